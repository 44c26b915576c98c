/*
 * Part of the HTTP stand-in (see ApiServer): the home tab's prompts (invite, subscription expiry, new coupons)
 * and the baby circle (topics, pictures, likes, comments). Its data: feed.json (how many family members each
 * parent may invite) and coupons.json (coupons and those granted to users) beside school.json, read again on
 * each reset; the subscriptions are VideoApi's.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class FeedApi {

	static class Comment {
		long id, author, topicId;
		/** The comment this one replies to, 0 for none. */
		long parent;
		String content, time;
	}

	static class Topic {
		long id, author;
		String content, time;
		List<String> images = new ArrayList<>(), thumbs = new ArrayList<>();
		/** Who may see it besides the author; empty: everyone in the school. */
		Set<Long> visible = new HashSet<>();
		Set<Long> likes = new HashSet<>();
		List<Comment> comments = new ArrayList<>();
	}

	/** What the stand-in holds for this area, made again from the data files when the server is reset. */
	static class State {
		JsonObject feed, coupons;
		final Map<Long, Integer> invites = new HashMap<>();
		final Set<String> announcedCoupons = new HashSet<>();
		final TreeMap<Long, Topic> topics = new TreeMap<>();
		/** Big picture URL → small one, as PostBabyImage answered them. */
		final Map<String, String> smallOf = new HashMap<>();
		long nextTopic = 1, nextComment = 1;
	}

	private static School stateOf;
	private static State state;

	static synchronized State state(ApiServer s) {
		if (stateOf != s.data) {
			stateOf = s.data;
			state = new State();
			state.feed = read("stubs/server/feed.json");
			state.coupons = read("stubs/server/coupons.json");
			for (Map.Entry<String, JsonElement> e : state.feed.getAsJsonObject("invites").entrySet()) {
				state.invites.put(Long.parseLong(e.getKey()), e.getValue().getAsInt());
			}
		}
		return state;
	}

	private static JsonObject read(String path) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static Map<String, Object> status(int status) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		return m;
	}

	static void register(final ApiServer s) {
		// how many family members the parent may invite, prompted once: later asks find none
		s.api("getInvitePrompt", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null || !u.mobile.equals(r.get("mobile"))) {
					return Wire.fail("登录超时");
				}
				Integer count = state(s).invites.remove(u.userId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("count", count == null ? 0 : count);
				List<Object> data = new ArrayList<>();
				data.add(m);
				return Wire.ok(data);
			}
		});
		// the paid baby-online service (VideoApi's subscription) that has ended or ends within 7 days
		s.api("orderExpirePopups", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				long end = VideoApi.subscription(s, Long.parseLong(r.get("userId"))).paidEnd;
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("isshow", "0");
				m.put("content", "");
				if (end > 0 && end - System.currentTimeMillis() < 7 * 86400000L) {
					m.put("isshow", "1");
					m.put("content", "您的宝宝在线服务" + (end < System.currentTimeMillis() ? "已于" : "将于")
							+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)) + "到期，请及时续费。");
				}
				List<Object> data = new ArrayList<>();
				data.add(m);
				return Wire.ok(data);
			}
		});
		// coupons granted to the user and not yet announced
		s.api("GetNewCoupon", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null || !String.valueOf(u.userId).equals(r.get("userId"))) {
					return Wire.fail("登录超时");
				}
				State st = state(s);
				List<Object> data = new ArrayList<>();
				for (JsonElement g : st.coupons.getAsJsonArray("granted")) {
					JsonObject grant = g.getAsJsonObject();
					String key = grant.get("userId").getAsString() + "/" + grant.get("couponId").getAsString();
					if (grant.get("userId").getAsLong() == u.userId && st.announcedCoupons.add(key)) {
						for (JsonElement c : st.coupons.getAsJsonArray("coupons")) {
							if (c.getAsJsonObject().get("couponId").equals(grant.get("couponId"))) {
								data.add(c);
							}
						}
					}
				}
				return Wire.ok(data);
			}
		});
		// newest 10 topics (mode 1), or the 10 before the given topic id (mode 2), that the user may see
		s.api("getTopicList", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null) {
					return Wire.fail("登录超时");
				}
				State st = state(s);
				Map<Long, Topic> older = "2".equals(r.get("mode"))
						? st.topics.headMap(Long.parseLong(r.get("topicId")), false).descendingMap()
						: st.topics.descendingMap();
				List<Object> data = new ArrayList<>();
				for (Topic t : older.values()) {
					if (data.size() == 10) {
						break;
					}
					if (t.author == u.userId || t.visible.isEmpty() || t.visible.contains(u.userId)) {
						data.add(json(s, t, u));
					}
				}
				return data.isEmpty() ? Wire.fail("没有更多数据") : Wire.ok(data);
			}
		});
		s.api("modifyBabyPrefer", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null) {
					return Wire.fail("登录超时");
				}
				Topic t = state(s).topics.get(Long.parseLong(r.get("topicId")));
				if (t == null) {
					return Wire.des(Wire.GSON.toJson(status(2)));
				}
				if ("1".equals(r.get("isPrefer"))) {
					t.likes.add(u.userId);
				} else {
					t.likes.remove(u.userId);
				}
				return Wire.des(Wire.GSON.toJson(status(1)));
			}
		});
		// a comment on the topic, or a reply to one of its comments (commentId)
		s.api("publishComment", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null) {
					return Wire.fail("登录超时");
				}
				State st = state(s);
				Topic t = st.topics.get(Long.parseLong(r.get("topicId")));
				String parent = r.get("commentId");
				Comment c = new Comment();
				c.parent = parent == null || parent.isEmpty() ? 0 : Long.parseLong(parent);
				if (t == null || (c.parent != 0 && comment(t, c.parent) == null)) {
					return Wire.des(Wire.GSON.toJson(status(2)));
				}
				c.id = st.nextComment++;
				c.author = u.userId;
				c.topicId = t.id;
				c.content = r.get("content");
				c.time = now();
				t.comments.add(c);
				Map<String, Object> data = new LinkedHashMap<>();
				data.put("id", c.id);
				data.put("time", c.time);
				data.put("authorUrl", u.headImage);
				return Wire.ok(data);
			}
		});
		// type 0: a topic, type 1: a comment; only its author may delete it
		s.api("generalDelete", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null) {
					return Wire.fail("登录超时");
				}
				State st = state(s);
				long id = Long.parseLong(r.get("Id"));
				if ("0".equals(r.get("type"))) {
					Topic t = st.topics.get(id);
					if (t == null) {
						return Wire.des(Wire.GSON.toJson(status(2)));
					}
					if (t.author != u.userId) {
						return Wire.fail("无权删除");
					}
					st.topics.remove(id);
				} else {
					Comment c = null;
					for (Topic t : st.topics.values()) {
						c = c != null ? c : comment(t, id);
					}
					if (c == null) {
						return Wire.des(Wire.GSON.toJson(status(2)));
					}
					if (c.author != u.userId) {
						return Wire.fail("无权删除");
					}
					st.topics.get(c.topicId).comments.remove(c);
				}
				return Wire.des(Wire.GSON.toJson(status(1)));
			}
		});
		// pictures image0, image1...: each stored with a smaller copy
		s.api("PostBabyImage", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) throws Exception {
				if (r.user() == null) {
					return Wire.fail("登录超时");
				}
				List<Object> list = new ArrayList<>();
				for (int i = 0; r.files.containsKey("image" + i); i++) {
					byte[] bytes = r.files.get("image" + i);
					Map<String, Object> m = new LinkedHashMap<>();
					String big = s.store("baby" + i + ".jpg", bytes);
					String small = s.store("baby" + i + "_s.jpg", small(bytes));
					state(s).smallOf.put(big, small);
					m.put("image_big", big);
					m.put("image_small", small);
					list.add(m);
				}
				Map<String, Object> m = status(1);
				m.put("images_List", list);
				return Wire.des(Wire.GSON.toJson(m));
			}
		});
		s.api("publishTopic", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null) {
					return Wire.fail("登录超时");
				}
				publish(s, u.userId, r.get("text"), r.get("images_url"), r.get("visiblePerson"));
				return Wire.des(Wire.GSON.toJson(status(1)));
			}
		});
	}

	/**
	 * Keeps a topic as publishTopic does: pictures as their URLs joined by commas, visibility as "userId@role"
	 * entries joined by commas (empty: everyone). Tests use it to give the circle more topics.
	 */
	public static long publish(ApiServer s, long author, String text, String images, String visible) {
		synchronized (s) {
			State st = state(s);
			Topic t = new Topic();
			t.id = st.nextTopic++;
			t.author = author;
			t.content = text;
			t.time = now();
			for (String url : images == null ? new String[0] : images.split(",")) {
				if (!url.isEmpty()) {
					t.images.add(url);
					t.thumbs.add(st.smallOf.containsKey(url) ? st.smallOf.get(url) : url);
				}
			}
			for (String uid : visible == null ? new String[0] : visible.split(",")) {
				if (!uid.isEmpty()) {
					t.visible.add(Long.parseLong(uid.split("@")[0]));
				}
			}
			st.topics.put(t.id, t);
			return t.id;
		}
	}

	private static Comment comment(Topic t, long id) {
		for (Comment c : t.comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	/** The topic as the app's TopicInfo reads it, seen by the user. */
	private static Map<String, Object> json(ApiServer s, Topic t, School.User viewer) {
		School.User author = s.data.user(t.author);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", t.id);
		m.put("author", t.author);
		m.put("authorName", author.userName);
		m.put("authorUrl", author.headImage);
		m.put("authorRole", "" + author.userRole);
		m.put("content", t.content);
		m.put("time", t.time);
		m.put("isPrefer", t.likes.contains(viewer.userId) ? "1" : "0");
		m.put("imageUrl", t.images);
		m.put("thumbnailsUrl", t.thumbs);
		List<Object> comments = new ArrayList<>();
		for (Comment c : t.comments) {
			School.User by = s.data.user(c.author);
			Comment parent = c.parent == 0 ? null : comment(t, c.parent);
			Map<String, Object> cm = new LinkedHashMap<>();
			cm.put("id", c.id);
			cm.put("author", c.author);
			cm.put("authorName", by.userName);
			cm.put("authorUrl", by.headImage);
			cm.put("reply", parent == null ? "" : "" + parent.author);
			cm.put("replyName", parent == null ? "" : s.data.user(parent.author).userName);
			cm.put("content", c.content);
			cm.put("time", c.time);
			comments.add(cm);
		}
		m.put("commentsList", comments);
		return m;
	}

	/** A copy at most 240 pixels wide, or the bytes themselves if they are no picture Java reads. */
	private static byte[] small(byte[] bytes) throws java.io.IOException {
		BufferedImage in = ImageIO.read(new ByteArrayInputStream(bytes));
		if (in == null || in.getWidth() <= 240) {
			return bytes;
		}
		int h = Math.max(1, in.getHeight() * 240 / in.getWidth());
		BufferedImage out = new BufferedImage(240, h, BufferedImage.TYPE_INT_RGB);
		out.createGraphics().drawImage(in, 0, 0, 240, h, null);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bos);
		return bos.toByteArray();
	}
}
