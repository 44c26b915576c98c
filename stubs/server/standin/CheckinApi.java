/*
 * Part of the HTTP stand-in (see ApiServer): attendance and alarm warnings. Its data is checkin.json beside
 * it: the card swipes of the children and teachers at the school gate (days counted back from today, so
 * today has swipes), the head teachers, the classes' grades and the warnings the school holds. It serves the
 * signed IndexQuery methods (plain JSON, "success"), the card photo page and the safeschoolapi attendance and
 * warning methods (ticket, encrypted reply); alarm() raises a new warning, as the school's alarm device does, and
 * has the IM server (ImServer) push it to the principals.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class CheckinApi {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss");

	/** One card swipe: "1" arriving, "2" leaving. */
	static class Swipe {
		String id, type, picUrl;
		long userId;
		LocalDateTime time;
	}

	/** What the school holds now: made from the data file after each reset of the stand-in. */
	static class State {
		School school;
		final List<Swipe> swipes = new ArrayList<>();
		final List<Map<String, Object>> warnings = new ArrayList<>();
	}

	private static JsonObject file;
	private static State state;

	static void register(final ApiServer s) {
		try {
			file = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/checkin.json")),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		indexQuery(s, "getAttendanceByTeacher", r -> {
			School.User u = s.data.user(number(r.get("teacherid")));
			if (u == null || u.userRole < 3) {
				return refuse("教师不存在");
			}
			List<Object> classes = new ArrayList<>();
			for (String classId : heads(u)) {
				classes.add(classInfo(s, classId));
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("success", 1);
			m.put("ishead", classes.isEmpty() ? 0 : 1);
			m.put("data", classes);
			return Wire.GSON.toJson(m);
		});
		indexQuery(s, "getclassList", r -> {
			School.User u = s.data.user(number(r.get("teacherid")));
			if (u == null || u.userRole < 3) {
				return refuse("教师不存在");
			}
			List<Object> classes = new ArrayList<>();
			for (String classId : u.userRole == 4 ? new ArrayList<>(s.data.classes.keySet()) : heads(u)) {
				classes.add(classInfo(s, classId));
			}
			return success(classes);
		});
		indexQuery(s, "getStudentList", r -> {
			String classId = r.get("classid");
			LocalDate day = day(r.get("date"));
			if (!s.data.classes.containsKey(classId) || day == null) {
				return refuse("班级不存在");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("classname", s.data.classes.get(classId));
			m.put("user", attendance(s, kidsOf(s, classId), day));
			return success(m);
		});
		indexQuery(s, "getTeacherAttendance", r -> {
			School.User u = s.data.user(number(r.get("userid")));
			LocalDate day = day(r.get("date"));
			if (u == null || u.userRole != 4 || day == null) {
				return refuse("没有权限");
			}
			List<Map<String, Object>> teachers = new ArrayList<>();
			for (School.User t : s.data.users) {
				if (t.userRole == 3) {
					teachers.add(person(t.userId, t.userName, t.classId, t.className, t.headImage));
				}
			}
			return success(attendance(s, teachers, day));
		});
		indexQuery(s, "getStudentCard", r -> {
			Map<String, Object> p = person(s, number(r.get("studentid")));
			return p == null ? refuse("用户不存在") : cards(s, p, day(r.get("date")));
		});
		indexQuery(s, "getKidByPid", r -> {
			School.User parent = s.data.user(number(r.get("parentid")));
			if (parent == null || parent.kids.isEmpty()) {
				return refuse("没有相关孩子信息");
			}
			return cards(s, person(s, parent.kids.get(0).kidId), day(r.get("date")));
		});
		for (JsonElement e : file.getAsJsonArray("swipes")) {
			for (JsonElement range : e.getAsJsonObject().getAsJsonArray("days")) {
				for (int d = range.getAsJsonArray().get(0).getAsInt(); d <= range.getAsJsonArray().get(1).getAsInt(); d++) {
					final String id = swipeId(e.getAsJsonObject().get("userId").getAsLong(), d, "1");
					s.route("service.campus.example/IndexQuery/cardPicDetail/id/" + id, r -> photoPage(s, id));
				}
			}
		}

		s.api("getKidsOfParent", r -> {
			School.User u = r.user();
			if (u == null) {
				return Wire.fail("请重新登录");
			}
			List<Object> kids = new ArrayList<>();
			for (School.Kid k : u.kids) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("kidId", "" + k.kidId);
				m.put("kidName", k.kidName);
				m.put("gradeType", grade(u.classId));
				m.put("className", u.className);
				m.put("ClassId", u.classId);
				kids.add(m);
			}
			return Wire.ok(kids);
		});
		s.api("getClassOfTeacher", r -> {
			School.User u = r.user();
			if (u == null || u.userRole < 3) {
				return Wire.fail("请重新登录");
			}
			List<Object> classes = new ArrayList<>();
			if (u.classId != null) {
				classes.add(classOfTeacher(s, u.classId));
			}
			return Wire.ok(classes);
		});
		s.api("getAttendanceClass", r -> {
			School.User u = r.user();
			if (u == null || u.userRole != 4) {
				return Wire.fail("没有权限");
			}
			List<Object> classes = new ArrayList<>();
			for (String classId : s.data.classes.keySet()) {
				if (grade(classId).equals(r.get("grade"))) {
					classes.add(classOfTeacher(s, classId));
				}
			}
			return Wire.ok(classes);
		});
		s.api("getAttendanceList", r -> {
			String classId = r.get("classId");
			LocalDate month = day(r.get("date") + "-01");
			if (!mayViewClass(r.user(), classId) || month == null) {
				return Wire.fail("没有权限");
			}
			List<Map<String, Object>> kids = kidsOf(s, classId);
			List<Object> days = new ArrayList<>();
			LocalDateTime newest = null;
			for (LocalDate d = month; d.getMonth() == month.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
				int checked = 0;
				for (Map<String, Object> kid : kids) {
					List<Swipe> swiped = swipes(s, (Long) kid.get("id"), d);
					if (!swiped.isEmpty()) {
						checked++;
						LocalDateTime last = swiped.get(swiped.size() - 1).time;
						newest = newest == null || last.isAfter(newest) ? last : newest;
					}
				}
				if (checked > 0) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("day", "" + d.getDayOfMonth());
					m.put("checkNum", "" + kids.size());
					m.put("checkedNum", "" + checked);
					m.put("isAll", checked == kids.size() ? "1" : "0");
					days.add(m);
				}
			}
			if (days.isEmpty()) {
				return Wire.fail("本月无考勤记录");
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("status", 1);
			m.put("modifyNewestTime", newest.format(TIME));
			m.put("data", days);
			return Wire.des(Wire.GSON.toJson(m));
		});
		s.api("getKidCheckInOfMonth", r -> {
			Map<String, Object> kid = person(s, number(r.get("kidId")));
			LocalDate month = day(r.get("date") + "-01");
			School.User u = r.user();
			if (kid == null || month == null || u == null
					|| !(mayViewClass(u, (String) kid.get("CLASS_ID")) || parentOf(u, (Long) kid.get("id")))) {
				return Wire.fail("没有权限");
			}
			List<Map<String, Object>> classmates = kidsOf(s, (String) kid.get("CLASS_ID"));
			List<Object> days = new ArrayList<>();
			for (LocalDate d = month; d.getMonth() == month.getMonth() && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
				// a school day is one on which the class swiped; on it the child swiped or is "2" (异常)
				if (attendance(s, classmates, d).stream().noneMatch(c -> "1".equals(c.get("ISCARD")))) {
					continue;
				}
				List<Swipe> swiped = swipes(s, (Long) kid.get("id"), d);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("day", "" + d.getDayOfMonth());
				m.put("checkinType", swiped.isEmpty() ? "2" : "1");
				m.put("checkInTime", times(swiped));
				days.add(m);
			}
			return days.isEmpty() ? Wire.fail("本月无考勤记录") : Wire.ok(days);
		});
		s.api("getKaoQingDetail", r -> {
			String classId = r.get("classId");
			LocalDate day = day(r.get("date"));
			if (!mayViewClass(r.user(), classId) || day == null) {
				return Wire.fail("没有权限");
			}
			List<Object> teachers = new ArrayList<>();
			for (School.User t : s.data.users) {
				if (t.userRole == 3 && classId.equals(t.classId)) {
					teachers.add(entry(s, t.userId, t.userName, "2", t.mobile, day));
				}
			}
			List<Object> students = new ArrayList<>();
			for (School.User parent : s.data.users) {
				for (School.Kid k : parent.kids) {
					if (classId.equals(parent.classId)) {
						students.add(entry(s, k.kidId, k.kidName, "1", parent.mobile, day));
					}
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("status", 1);
			m.put("teacherList", teachers);
			m.put("studentList", students);
			return Wire.des(Wire.GSON.toJson(m));
		});

		s.api("getWarnLogs", r -> {
			School.User u = r.user();
			if (u == null || u.userRole < 3) {
				return Wire.fail("没有权限");
			}
			return Wire.ok(state(s).warnings);
		});
		s.api("warnReport", r -> {
			School.User u = r.user();
			if (u == null || u.userRole < 3) {
				return Wire.fail("没有权限");
			}
			for (Map<String, Object> w : state(s).warnings) {
				if (w.get("warnId").equals(r.get("warnId"))) {
					w.put("warningStatus", 1);
					return Wire.ok(w);
				}
			}
			return Wire.fail("警情不存在");
		});
	}

	/**
	 * The school's alarm device raises a warning: it is held first in the list, with the given content and
	 * cameras nearby, and pushed through the IM server to the principals who are logged in (notice code 2).
	 * Returns the warning's JSON.
	 */
	public static String alarm(ApiServer s, String content, String... cameraIds) {
		String json;
		synchronized (s) {
			State st = state(s);
			int id = 0;
			for (Map<String, Object> w : st.warnings) {
				id = Math.max(id, Integer.parseInt((String) w.get("warnId")));
			}
			Map<String, Object> w = warning("" + (id + 1), LocalDateTime.now(), content, 0, "SN-ALARM", cameraIds);
			st.warnings.add(0, w);
			json = Wire.GSON.toJson(w);
		}
		for (School.User u : s.data.users) {
			if (u.userRole == 4) {
				s.im.notice(u.userId, 2, json);
			}
		}
		return json;
	}

	/** The warnings held now, newest first (for tests to look at). */
	public static List<Map<String, Object>> warnings(ApiServer s) {
		synchronized (s) {
			return state(s).warnings;
		}
	}

	private static State state(ApiServer s) {
		if (state == null || state.school != s.data) {
			State st = new State();
			st.school = s.data;
			LocalDate today = LocalDate.now();
			for (JsonElement e : file.getAsJsonArray("swipes")) {
				JsonObject o = e.getAsJsonObject();
				long userId = o.get("userId").getAsLong();
				String photo = s.store("card_" + userId + ".png", photo(userId));
				for (JsonElement range : o.getAsJsonArray("days")) {
					for (int d = range.getAsJsonArray().get(0).getAsInt(); d <= range.getAsJsonArray().get(1).getAsInt(); d++) {
						st.swipes.add(swipe(userId, d, "1", today.minusDays(d).atTime(LocalTime.parse(o.get("arrive").getAsString())), photo));
						st.swipes.add(swipe(userId, d, "2", today.minusDays(d).atTime(LocalTime.parse(o.get("leave").getAsString())), null));
					}
				}
			}
			for (JsonElement e : file.getAsJsonArray("warnings")) {
				JsonObject o = e.getAsJsonObject();
				List<String> cameras = new ArrayList<>();
				for (JsonElement c : o.getAsJsonArray("cameras")) {
					cameras.add(c.getAsString());
				}
				st.warnings.add(warning(o.get("warnId").getAsString(),
						today.minusDays(o.get("daysAgo").getAsInt()).atTime(LocalTime.parse(o.get("time").getAsString())),
						o.get("warningContent").getAsString(), o.get("warningStatus").getAsInt(), o.get("sn").getAsString(),
						cameras.toArray(new String[0])));
			}
			state = st;
		}
		return state;
	}

	private static Map<String, Object> warning(String id, LocalDateTime time, String content, int status, String sn,
			String... cameraIds) {
		List<Object> cameras = new ArrayList<>();
		for (String c : cameraIds) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("cameraId", c);
			cameras.add(m);
		}
		Map<String, Object> w = new LinkedHashMap<>();
		w.put("warnId", id);
		w.put("warningTime", time.format(TIME));
		w.put("warningContent", content);
		w.put("warningStatus", status);
		w.put("cameraInfoList", cameras);
		w.put("sn", sn);
		return w;
	}

	private static String swipeId(long userId, int daysAgo, String type) {
		return userId + String.format("%03d", daysAgo) + type;
	}

	private static Swipe swipe(long userId, int daysAgo, String type, LocalDateTime time, String picUrl) {
		Swipe w = new Swipe();
		w.id = swipeId(userId, daysAgo, type);
		w.userId = userId;
		w.type = type;
		w.time = time;
		w.picUrl = picUrl;
		return w;
	}

	/** A person's swipes of the day, in time order. */
	private static List<Swipe> swipes(ApiServer s, long userId, LocalDate day) {
		List<Swipe> out = new ArrayList<>();
		for (Swipe w : state(s).swipes) {
			if (w.userId == userId && w.time.toLocalDate().equals(day)) {
				out.add(w);
			}
		}
		out.sort((a, b) -> a.time.compareTo(b.time));
		return out;
	}

	/** The gate camera's snapshot of a person: a small picture in a colour of its own. */
	private static byte[] photo(long userId) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, (int) (userId * 2654435761L) & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String photoPage(ApiServer s, String id) {
		for (Swipe w : state(s).swipes) {
			if (w.id.equals(id)) {
				Map<String, Object> p = person(s, w.userId);
				return "<html><head><meta charset=\"utf-8\"><title>刷卡详情</title></head><body><h3>" + p.get("USER_NAME")
						+ " 入校 " + w.time.format(TIME) + "</h3><img src=\"" + w.picUrl + "\" width=\"100%\"></body></html>";
			}
		}
		throw new ApiServer.HttpError(404);
	}

	/** An IndexQuery method: its form is signed with the shared key; a wrong sign is refused. */
	private static void indexQuery(ApiServer s, String method, ApiServer.Handler h) {
		s.route("service.campus.example/IndexQuery/" + method, r -> {
			TreeMap<String, String> fields = new TreeMap<>(r.form);
			String sign = fields.remove("sign");
			return sign != null && sign.equals(Wire.sign(fields)) ? h.handle(r) : refuse("签名错误");
		});
	}

	private static String success(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", 1);
		m.put("data", data);
		return Wire.GSON.toJson(m);
	}

	private static String refuse(String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", 0);
		m.put("msg", msg);
		return Wire.GSON.toJson(m);
	}

	/** "yyyy-MM-dd" or "yyyy-M-d", else null. */
	private static LocalDate day(String s) {
		try {
			String[] p = s.split("-");
			return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static List<String> heads(School.User u) {
		List<String> classes = new ArrayList<>();
		JsonArray a = file.getAsJsonObject("heads").getAsJsonArray("" + u.userId);
		if (a != null) {
			for (JsonElement c : a) {
				classes.add(c.getAsString());
			}
		}
		return classes;
	}

	private static String grade(String classId) {
		JsonElement g = classId == null ? null : file.getAsJsonObject("grades").get(classId);
		return g == null ? "" : g.getAsString();
	}

	private static boolean mayViewClass(School.User u, String classId) {
		return u != null && classId != null && (u.userRole == 4 || (u.userRole == 3 && classId.equals(u.classId)));
	}

	private static boolean parentOf(School.User u, long kidId) {
		for (School.Kid k : u.kids) {
			if (k.kidId == kidId) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> classInfo(ApiServer s, String classId) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("CLASS_ID", classId);
		m.put("CLASS_NAME", s.data.classes.get(classId));
		return m;
	}

	private static Map<String, Object> classOfTeacher(ApiServer s, String classId) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ClassId", classId);
		m.put("gradeType", grade(classId));
		m.put("className", s.data.classes.get(classId));
		return m;
	}

	private static Map<String, Object> person(long id, String name, String classId, String className, String face) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("USER_NAME", name);
		m.put("CLASS_ID", classId);
		m.put("CLASS_NAME", className);
		m.put("FACE_IMG", face);
		return m;
	}

	/** A child (by kid id) or a member of staff (by user id), or null. */
	private static Map<String, Object> person(ApiServer s, long id) {
		for (School.User u : s.data.users) {
			if (u.userId == id && u.userRole >= 3) {
				return person(u.userId, u.userName, u.classId, u.className, u.headImage);
			}
			for (School.Kid k : u.kids) {
				if (k.kidId == id) {
					return person(k.kidId, k.kidName, u.classId, u.className, null);
				}
			}
		}
		return null;
	}

	private static List<Map<String, Object>> kidsOf(ApiServer s, String classId) {
		List<Map<String, Object>> kids = new ArrayList<>();
		for (School.User u : s.data.users) {
			for (School.Kid k : u.kids) {
				if (classId.equals(u.classId)) {
					kids.add(person(k.kidId, k.kidName, u.classId, u.className, null));
				}
			}
		}
		return kids;
	}

	/** People as the grid shows them: ISCARD "1" when they swiped that day. */
	private static List<Map<String, Object>> attendance(ApiServer s, List<Map<String, Object>> people, LocalDate day) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : people) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("USER_ID", "" + p.get("id"));
			m.put("USER_NAME", p.get("USER_NAME"));
			m.put("FACE_IMG", p.get("FACE_IMG"));
			m.put("ISCARD", swipes(s, (Long) p.get("id"), day).isEmpty() ? "0" : "1");
			out.add(m);
		}
		return out;
	}

	/** A person's swipes of the day, as one group of cards (none when there are none). */
	private static String cards(ApiServer s, Map<String, Object> p, LocalDate day) {
		if (day == null) {
			return refuse("日期错误");
		}
		List<Object> group = new ArrayList<>();
		for (Swipe w : swipes(s, (Long) p.get("id"), day)) {
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("ID", w.id);
			c.put("CARDTIME", w.time.format(TIME));
			c.put("PICURL", w.picUrl);
			c.put("CARDTYPE", w.type);
			group.add(c);
		}
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("CLASS_ID", p.get("CLASS_ID"));
		user.put("CLASS_NAME", p.get("CLASS_NAME"));
		user.put("USER_NAME", p.get("USER_NAME"));
		user.put("KID_ID", "" + p.get("id"));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("user", user);
		m.put("card", group.isEmpty() ? group : java.util.Collections.singletonList(group));
		return success(m);
	}

	private static List<String> times(List<Swipe> swiped) {
		List<String> t = new ArrayList<>();
		if (!swiped.isEmpty()) {
			t.add(swiped.get(0).time.format(CLOCK));
			t.add(swiped.get(swiped.size() - 1).time.format(CLOCK));
		}
		return t;
	}

	/** A row of the day's detail: "1" swiped with first and last time, "0" not swiped. */
	private static Map<String, Object> entry(ApiServer s, long id, String name, String personType, String phone,
			LocalDate day) {
		List<Swipe> swiped = swipes(s, id, day);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("name", name);
		m.put("checkinType", swiped.isEmpty() ? "0" : "1");
		m.put("personId", "" + id);
		m.put("personType", personType);
		m.put("contactPhone", phone);
		m.put("checkinTime", times(swiped));
		return m;
	}
}
