/*
 * Part of the HTTP stand-in (see ApiServer): the more tab. Avatar upload, feedback, and the school's devices
 * (read from more.json beside it, back to the file's state when the server is reset).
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

public class MoreApi {

	public static class Device {
		public String schoolId, id, type, number, name, content, deviceStatus;
	}

	/** The data the devices and feedback belong to: a reset gives a new one. */
	private static School loadedFor;
	private static final List<Device> devices = new ArrayList<>();
	private static final List<String> feedback = new ArrayList<>();

	static void register(final ApiServer s) {
		s.api("postHeadImage", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null || !("" + u.userId).equals(r.get("userId"))) {
					return Wire.fail("请重新登录");
				}
				// the image's bytes arrive as an ISO-8859-1 string
				byte[] image = r.get("headImage").getBytes(StandardCharsets.ISO_8859_1);
				u.headImage = s.store("avatar_" + u.userId + "." + r.get("imgType").toLowerCase(), image);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("status", 1);
				m.put("headImage", u.headImage);
				return Wire.des(Wire.GSON.toJson(m));
			}
		});
		s.api("submitFeedback", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null || !("" + u.userId).equals(r.get("userId"))) {
					return Wire.fail("请重新登录");
				}
				state(s);
				feedback.add(u.userId + ": " + r.get("feedback"));
				return Wire.ok(null);
			}
		});
		s.api("getDeviceInfo", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				List<Device> list = new ArrayList<>();
				for (Device d : state(s)) {
					if (d.schoolId.equals(r.get("schoolId"))) {
						list.add(d);
					}
				}
				return Wire.ok(list);
			}
		});
		s.api("updateDeviceInfo", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				for (Device d : state(s)) {
					if (d.id.equals(r.get("id"))) {
						// the app sends the name of a camera or the place of another device; the other is empty
						if (!r.get("name").isEmpty()) {
							d.name = r.get("name");
						}
						if (!r.get("content").isEmpty()) {
							d.content = r.get("content");
						}
						return Wire.ok(null);
					}
				}
				return Wire.fail("设备不存在");
			}
		});
	}

	/** The feedback received since the reset, "userId: text", in order. */
	public static synchronized List<String> feedback(ApiServer s) {
		state(s);
		return feedback;
	}

	/** Makes ver.json serve another version (a test's call). */
	public static void setVersion(ApiServer s, int verCode, String verName) {
		JsonObject v = s.data.version.get(0).getAsJsonObject();
		v.addProperty("verCode", verCode);
		v.addProperty("verName", verName);
	}

	/** The devices as they stand now, loaded again from more.json after a reset. */
	public static synchronized List<Device> state(ApiServer s) {
		if (loadedFor != s.data) {
			loadedFor = s.data;
			devices.clear();
			feedback.clear();
			try {
				String text = new String(Files.readAllBytes(Paths.get("stubs/server/more.json")), StandardCharsets.UTF_8);
				for (JsonElement d : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("devices")) {
					devices.add(Wire.GSON.fromJson(d, Device.class));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return devices;
	}
}
