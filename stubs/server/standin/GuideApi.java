/*
 * Part of the HTTP stand-in (see ApiServer): baby guide articles (the top article of a type, the paged list,
 * an article's details) from guide.json beside school.json; their pictures (files in guide/) are served as data files.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GuideApi {

	static void register(final ApiServer s) {
		final List<JsonObject> articles = new ArrayList<>();
		try {
			String text = new String(Files.readAllBytes(Paths.get(ApiServer.DATA + "guide.json")), StandardCharsets.UTF_8);
			for (JsonElement e : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("articles")) {
				articles.add(e.getAsJsonObject());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// newest first
		articles.sort((a, b) -> Long.compare(b.get("articleId").getAsLong(), a.get("articleId").getAsLong()));

		s.api("getChildrenKnowledgeTop", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				if (r.user() == null) {
					return Wire.fail("请重新登录");
				}
				for (JsonObject a : articles) {
					if (a.get("type").getAsString().equals(r.get("type")) && a.has("top")) {
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("articleId", a.get("articleId").getAsString());
						m.put("title", a.get("title").getAsString());
						m.put("sendTime", a.get("sendTime").getAsString());
						m.put("topImgUrl", a.get("topImgUrl").getAsString());
						m.put("description", a.get("description").getAsString());
						return Wire.ok(m);
					}
				}
				return Wire.fail("没有头条");
			}
		});
		s.api("getChildrenKnowledgeList", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null || !("" + u.userId).equals(r.get("userId"))) {
					return Wire.fail("请重新登录");
				}
				int size = Integer.parseInt(r.get("pageSize"));
				int skip = (Integer.parseInt(r.get("pageIndex")) - 1) * size;
				List<Object> page = new ArrayList<>();
				for (JsonObject a : articles) {
					if (a.get("type").getAsString().equals(r.get("type")) && skip-- <= 0 && page.size() < size) {
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("title", a.get("title").getAsString());
						m.put("articleId", a.get("articleId").getAsString());
						m.put("sendTime", a.get("sendTime").getAsString());
						page.add(m);
					}
				}
				return page.isEmpty() ? Wire.fail("没有查询到知识库信息") : Wire.ok(page);
			}
		});
		s.api("getChildrenRaisingKnowledgeDetails", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				if (r.user() == null) {
					return Wire.fail("请重新登录");
				}
				for (JsonObject a : articles) {
					if (a.get("articleId").getAsString().equals(r.get("articleId"))) {
						String content = a.get("content").getAsString();
						// the details come at the top level, not under "data"
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("status", 1);
						m.put("title", a.get("title").getAsString());
						m.put("content", content);
						m.put("createDate", a.get("sendTime").getAsString());
						return Wire.des(Wire.GSON.toJson(m));
					}
				}
				return Wire.fail("文章不存在");
			}
		});
	}
}
