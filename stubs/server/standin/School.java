/* Part of the HTTP stand-in (see ApiServer): its data, read from school.json beside it. */
package standin;

import com.google.gson.JsonArray;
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

public class School {

	public static class Kid {
		public long kidId;
		public String kidName;
	}

	public static class User {
		public long userId;
		public String userName, mobile, password, classId, className, headImage;
		public int userRole, gender;
		public List<Kid> kids = new ArrayList<>();

		/** The user as the app's UserEntity reads it (no password). */
		public Map<String, Object> entity(School school) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("userId", userId);
			m.put("userName", userName);
			m.put("gender", gender);
			m.put("mobile", mobile);
			m.put("className", className);
			m.put("classId", classId);
			m.put("schoolId", school.schoolId);
			m.put("schoolName", school.schoolName);
			m.put("schoolpage", school.schoolPage);
			m.put("schoolnet", school.schoolNet);
			m.put("headImage", headImage);
			m.put("userRole", userRole);
			return m;
		}
	}

	public String schoolId, schoolName;
	/** The school's banner picture and its web page. */
	public String schoolPage, schoolNet;
	/** ver.json as served. */
	public JsonArray version;
	/** classId → className, in file order. */
	public final Map<String, String> classes = new LinkedHashMap<>();
	public final List<User> users = new ArrayList<>();
	/** The whole file, for areas that keep more data in it. */
	public JsonObject json;

	static School load() {
		try {
			String text = new String(Files.readAllBytes(Paths.get("stubs/server/school.json")), StandardCharsets.UTF_8);
			School s = new School();
			s.json = JsonParser.parseString(text).getAsJsonObject();
			s.version = s.json.getAsJsonArray("version");
			JsonObject school = s.json.getAsJsonObject("school");
			s.schoolId = school.get("schoolId").getAsString();
			s.schoolName = school.get("schoolName").getAsString();
			s.schoolPage = school.get("schoolpage").getAsString();
			s.schoolNet = school.get("schoolnet").getAsString();
			for (com.google.gson.JsonElement c : s.json.getAsJsonArray("classes")) {
				s.classes.put(c.getAsJsonObject().get("classId").getAsString(), c.getAsJsonObject().get("className").getAsString());
			}
			for (com.google.gson.JsonElement u : s.json.getAsJsonArray("users")) {
				s.users.add(Wire.GSON.fromJson(u, User.class));
			}
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public User user(long id) {
		for (User u : users) {
			if (u.userId == id) {
				return u;
			}
		}
		return null;
	}

	public User userByMobile(String mobile) {
		for (User u : users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}
}
