/*
 * Part of the HTTP stand-in (see ApiServer): baby online video. Its data (video.json beside school.json):
 * the trial's days, the cities' schools, each school's open hours and cameras (LeChange device id, channel,
 * online state). It keeps each parent's subscription (none at first; the free trial grants one for its days;
 * a paid order grants one through grant()), the open hours the principal saves, the covers uploaded, and the
 * LeChange access tokens it hands out. It also plays the LeChange cloud that the SDK stand-in asks whether a
 * device's channels are online (openapi.lechange.cn/openapi/deviceOnline).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VideoApi {

	static class Camera {
		String cameraId, cameraName, deviceId, page;
		int channelId;
		boolean onLine;
	}

	static class SchoolVideo {
		String schoolId, am_start, am_end, pm_start, pm_end;
		List<Camera> cameras = new ArrayList<>();
	}

	static class Data {
		int trialDays, tokenHours;
		Map<String, List<Map<String, String>>> cities = new HashMap<>();
		List<SchoolVideo> schools = new ArrayList<>();
	}

	/** A parent's service: the end (ms) of the free trial and of the paid service, 0 when never had. */
	public static class Subscription {
		public long trialEnd, paidEnd;
	}

	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** The school data the state below belongs to: ApiServer.reset() loads new data, and this state with it. */
	private static School of;
	private static Data data;
	private static Map<Long, Subscription> subscriptions;
	/** access token → end of its validity (ms) */
	private static Map<String, Long> tokens;

	private static void load(ApiServer s) {
		if (of == s.data) {
			return;
		}
		try {
			String text = new String(Files.readAllBytes(Paths.get("stubs/server/video.json")), StandardCharsets.UTF_8);
			data = Wire.GSON.fromJson(text, Data.class);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		of = s.data;
		subscriptions = new HashMap<>();
		tokens = new HashMap<>();
	}

	/** The user's subscription (made empty on first use). */
	public static Subscription subscription(ApiServer s, long userId) {
		synchronized (s) {
			load(s);
			Subscription sub = subscriptions.get(userId);
			if (sub == null) {
				sub = new Subscription();
				subscriptions.put(userId, sub);
			}
			return sub;
		}
	}

	/** A paid order grants the parent the service for the days bought, from today or from the end of the paid time left. */
	public static void grant(ApiServer s, long userId, int days) {
		synchronized (s) {
			Subscription sub = subscription(s, userId);
			sub.paidEnd = Math.max(sub.paidEnd, System.currentTimeMillis()) + days * DAY;
		}
	}

	/** Sets the school's open hours: am start, am end, pm start, pm end ("HHmmss"). */
	public static void openHours(ApiServer s, String schoolId, String... times) {
		synchronized (s) {
			load(s);
			SchoolVideo school = school(schoolId);
			school.am_start = times[0];
			school.am_end = times[1];
			school.pm_start = times[2];
			school.pm_end = times[3];
		}
	}

	/** 0 none yet (trial offered), 1 in the trial, 2 trial over, 3 paid, 4 paid time over. */
	static int status(Subscription sub, long now) {
		if (sub.paidEnd > now) {
			return 3;
		} else if (sub.trialEnd > now) {
			return 1;
		} else if (sub.paidEnd > 0) {
			return 4;
		}
		return sub.trialEnd > 0 ? 2 : 0;
	}

	static void register(final ApiServer s) {
		s.api("getUserBizInfo", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(s, r.form);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				List<Object> list = new ArrayList<>();
				list.add(statusInfo(s, u));
				return Wire.ok(list);
			}
		});
		s.api("probation", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = user(s, r.form);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				Subscription sub = subscription(s, u.userId);
				if (u.userRole > 2 || status(sub, System.currentTimeMillis()) != 0) {
					return Wire.fail("您已无法申请免费体验");
				}
				sub.trialEnd = System.currentTimeMillis() + data.trialDays * DAY;
				List<Object> list = new ArrayList<>();
				list.add(statusInfo(s, u));
				return Wire.ok(list);
			}
		});
		s.api("getCameraInfo", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				Map<String, String> f = fields(r);
				School.User u = user(s, f);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				String schoolId = f.get("schoolId") != null ? f.get("schoolId") : s.data.schoolId;
				SchoolVideo school = school(schoolId);
				if (school == null || !schoolId.equals(s.data.schoolId)) {
					return Wire.fail("无权查看该学校的监控");
				}
				if (u.userRole <= 2 && watchEnd(s, u) == 0) {
					return Wire.fail("您尚未开通宝宝在线");
				}
				List<Object> list = new ArrayList<>();
				for (Camera c : school.cameras) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("cameraId", c.cameraId);
					m.put("cameraName", c.cameraName);
					m.put("channelId", c.channelId);
					m.put("page", c.page);
					m.put("videoUrl", c.deviceId);
					m.put("onLine", c.onLine);
					m.put("AM", hhmm(school.am_start) + "-" + hhmm(school.am_end));
					m.put("PM", hhmm(school.pm_start) + "-" + hhmm(school.pm_end));
					list.add(m);
				}
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("am_start", school.am_start);
				d.put("am_end", school.am_end);
				d.put("pm_start", school.pm_start);
				d.put("pm_end", school.pm_end);
				d.put("dataList", list);
				return Wire.ok(d);
			}
		});
		s.api("cameraAuthorize", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				Map<String, String> f = fields(r);
				School.User u = user(s, f);
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				if (camera(school(s.data.schoolId), f.get("cameraId")) == null) {
					return Wire.fail("摄像头不存在");
				}
				long now = System.currentTimeMillis();
				long end = u.userRole <= 2 ? watchEnd(s, u) : now + DAY;
				if (end == 0) {
					return Wire.fail("您尚未开通宝宝在线");
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("effective_duration", (end - now) / 1000);
				List<Object> list = new ArrayList<>();
				list.add(m);
				return Wire.ok(list);
			}
		});
		s.api("setSchoolCameraAllowTime", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				School.User u = s.data.user(Long.parseLong(r.get("userId")));
				SchoolVideo school = school(r.get("schoolId"));
				if (u == null || u.userRole != 4 || school == null || !school.schoolId.equals(s.data.schoolId)) {
					return Wire.fail("只有园长可以设置开放时间");
				}
				String[] times = {r.get("am_start_time"), r.get("am_end_time"), r.get("pm_start"), r.get("pm_end")};
				for (String t : times) {
					if (t == null || !t.matches("([01]\\d|2[0-3])[0-5]\\d[0-5]\\d")) {
						return Wire.fail("时间格式错误");
					}
				}
				openHours(s, school.schoolId, times);
				return Wire.ok(null);
			}
		});
		s.api("updateCameraPage", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				Map<String, String> f = fields(r);
				SchoolVideo school = school(f.get("schoolId"));
				Camera c = school == null ? null : camera(school, f.get("cameraId"));
				byte[] image = r.files.get("image");
				if (c == null || image == null) {
					return Wire.fail("摄像头不存在");
				}
				c.page = s.store("cover_" + c.cameraId + ".png", image);
				return Wire.ok(null);
			}
		});
		s.api("getSchoolListByCity", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				if (r.user() == null) {
					return Wire.fail("请重新登录");
				}
				load(s);
				List<Map<String, String>> schools = data.cities.get(r.get("cityid"));
				return Wire.ok(schools != null ? schools : new ArrayList<>());
			}
		});
		ApiServer.Handler token = new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				String t = UUID.randomUUID().toString().replace("-", "");
				tokens.put(t, System.currentTimeMillis() + data.tokenHours * 3600 * 1000L);
				Map<String, Object> info = new LinkedHashMap<>();
				info.put("code", "0");
				info.put("msg", "操作成功");
				info.put("expireTime", data.tokenHours * 3600L);
				info.put("accessToken", t);
				Map<String, Object> result = new LinkedHashMap<>();
				result.put("code", "0");
				result.put("data", info);
				return Wire.GSON.toJson(java.util.Collections.singletonMap("result", result));
			}
		};
		s.route("api.video-service.example/lc_open_accesstoken.php", token);
		s.route("service.campus.example/lc_open_accesstoken.php", token);
		// the LeChange cloud: which channels of a device are online
		s.route("openapi.lechange.cn/openapi/deviceOnline", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				load(s);
				Long valid = tokens.get(r.get("token"));
				List<Object> channels = new ArrayList<>();
				for (SchoolVideo school : data.schools) {
					for (Camera c : school.cameras) {
						if (c.deviceId.equals(r.get("deviceId"))) {
							Map<String, Object> ch = new LinkedHashMap<>();
							ch.put("channelId", c.channelId);
							ch.put("onLine", c.onLine ? "1" : "0");
							channels.add(ch);
						}
					}
				}
				Map<String, Object> m = new LinkedHashMap<>();
				if (valid == null || valid < System.currentTimeMillis()) {
					m.put("code", "TK1002");
					m.put("msg", "accessToken无效");
				} else if (channels.isEmpty()) {
					m.put("code", "DV1002");
					m.put("msg", "设备不存在");
				} else {
					m.put("code", "0");
					m.put("msg", "操作成功");
					m.put("channels", channels);
				}
				return Wire.GSON.toJson(m);
			}
		});
	}

	/** The form's fields, with those of its AES `data` field when it has one. */
	private static Map<String, String> fields(ApiServer.Req r) {
		Map<String, String> f = new HashMap<>(r.form);
		String data = r.get("data");
		if (data != null) {
			for (Map.Entry<String, com.google.gson.JsonElement> e : com.google.gson.JsonParser
					.parseString(Wire.unaes(data)).getAsJsonObject().entrySet()) {
				f.put(e.getKey(), e.getValue().getAsString());
			}
		}
		return f;
	}

	/** The user whose ticket the fields carry, if the userId sent is theirs. */
	private static School.User user(ApiServer s, Map<String, String> f) {
		Long id = f.get("ticket") == null ? null : s.tickets.get(f.get("ticket"));
		return id == null || !id.toString().equals(f.get("userId")) ? null : s.data.user(id);
	}

	private static Map<String, Object> statusInfo(ApiServer s, School.User u) {
		Subscription sub = subscription(s, u.userId);
		int status = status(sub, System.currentTimeMillis());
		long end = status == 3 || status == 4 ? sub.paidEnd : sub.trialEnd;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("endDate", end == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(end)));
		m.put("freeDays", "" + data.trialDays);
		m.put("message", new String[] {"未开通", "免费体验中", "免费体验已结束", "已订购", "订购已到期"}[status]);
		return m;
	}

	/** When the parent's service ends, 0 when they have none now. */
	private static long watchEnd(ApiServer s, School.User u) {
		Subscription sub = subscription(s, u.userId);
		int status = status(sub, System.currentTimeMillis());
		return status == 3 ? sub.paidEnd : status == 1 ? sub.trialEnd : 0;
	}

	private static SchoolVideo school(String schoolId) {
		for (SchoolVideo school : data.schools) {
			if (school.schoolId.equals(schoolId)) {
				return school;
			}
		}
		return null;
	}

	private static Camera camera(SchoolVideo school, String cameraId) {
		for (Camera c : school.cameras) {
			if (c.cameraId.equals(cameraId)) {
				return c;
			}
		}
		return null;
	}

	private static String hhmm(String hhmmss) {
		return hhmmss.length() < 4 ? "" : hhmmss.substring(0, 2) + ":" + hhmmss.substring(2, 4);
	}
}
