/* Part of the HTTP stand-in (see ApiServer): version file, login, user info and the contact list. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountApi {

	static void register(final ApiServer s) {
		s.route("web.campus.example/ver.json", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				return s.data.version.toString();
			}
		});
		s.api("getTicket", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				String mobile = Wire.unaes(r.get("mobile"));
				String password = Wire.unaes(r.get("password"));
				School.User u = mobile == null ? null : s.data.userByMobile(mobile);
				if (u == null || !u.password.equals(password)) {
					return Wire.fail("用户名或密码错误");
				}
				String ticket = UUID.randomUUID().toString().replace("-", "");
				s.tickets.put(ticket, u.userId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("status", 1);
				m.put("ticket", ticket);
				m.put("data", u.entity(s.data));
				return Wire.des(Wire.GSON.toJson(m));
			}
		});
		s.api("getUserInfo", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User asking = r.user();
				School.User u = s.data.userByMobile(r.get("mobile"));
				if (asking == null || u == null) {
					return Wire.fail("用户不存在");
				}
				List<Object> list = new ArrayList<>();
				list.add(u.entity(s.data));
				return Wire.ok(list);
			}
		});
		s.api("getContactList", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User asking = s.data.user(Long.parseLong(r.get("userId")));
				if (asking == null || !s.data.schoolId.equals(r.get("schoolId"))) {
					return Wire.fail("用户不存在");
				}
				List<Object> groups = new ArrayList<>();
				// one group of parents per class (groupType 2), then the school's staff (groupType 3)
				for (Map.Entry<String, String> c : s.data.classes.entrySet()) {
					List<Object> members = new ArrayList<>();
					for (School.User u : s.data.users) {
						if (u.userRole == 2 && c.getKey().equals(u.classId)) {
							members.add(u.entity(s.data));
						}
					}
					groups.add(group(c.getKey(), c.getValue(), "2", members));
				}
				List<Object> staff = new ArrayList<>();
				for (School.User u : s.data.users) {
					if (u.userRole >= 3) {
						staff.add(u.entity(s.data));
					}
				}
				groups.add(group(s.data.schoolId, "老师", "3", staff));
				return Wire.ok(groups);
			}
		});
	}

	private static Map<String, Object> group(String id, String name, String type, List<Object> members) {
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("groupId", id);
		g.put("groupName", name);
		g.put("groupType", type);
		g.put("userCount", "" + members.size());
		g.put("list", members);
		return g;
	}
}
