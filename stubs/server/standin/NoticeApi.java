/*
 * Part of the HTTP stand-in (see ApiServer): notices, performance reports and the mailbox (short messages,
 * now or timed, also read as the HTTP chat's history). It starts from notice.json beside it (what was sent
 * before) and keeps what the app sends; each user's lists hold what was really sent to or by them. A new
 * notice or report is pushed to its receivers through the IM stand-in.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NoticeApi {

	/** A notice (type 1) or a performance report (31 good, 32 effort), or a short message (type 0). */
	public static class Item {
		public long id, senderId, time;
		public int type;
		/** For notices and reports: the receiverIDs JSON as sent. */
		public String content, receiverIDs;
		public final Set<Long> receivers = new LinkedHashSet<>();
	}

	/** What was sent, in the order it was sent; ids rise with it. */
	public static class Store {
		final School school;
		public final List<Item> items = new ArrayList<>();

		Store(School school) {
			this.school = school;
		}
	}

	private static Store store;

	/** The store of the stand-in's current data (a reset of the stand-in starts a new one from notice.json). */
	public static synchronized Store store(ApiServer s) {
		if (store == null || store.school != s.data) {
			store = new Store(s.data);
			try {
				String text = new String(Files.readAllBytes(Paths.get("stubs/server/notice.json")), StandardCharsets.UTF_8);
				for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject();
					Item it = add(store, o.get("senderId").getAsLong(), o.get("type").getAsInt(),
							o.get("content").getAsString(), parseTime(o.get("time").getAsString()));
					if (o.has("receiverIDs")) {
						noticeReceivers(s.data, o.get("receiverIDs").toString(), it.receivers);
					} else {
						messageReceivers(s.data, o.get("tusers").getAsString(), o.get("tusersType").getAsString(), it.receivers);
					}
				}
			} catch (IOException | ParseException e) {
				throw new IllegalStateException(e);
			}
		}
		return store;
	}

	static void register(final ApiServer s) {
		s.api("sendMessage", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) throws Exception {
				School.User u = user(s, r.get("userId"));
				if (u == null) {
					return Wire.fail("用户不存在");
				}
				if (r.get("receiverIDs") != null) {
					// a notice or a performance report, from staff to parents
					int type = Integer.parseInt(r.get("messageType"));
					if (u.userRole < 3 || (type != 1 && type != 31 && type != 32)) {
						return Wire.fail("没有发送权限");
					}
					Set<Long> to = new LinkedHashSet<>();
					noticeReceivers(s.data, r.get("receiverIDs"), to);
					if (to.isEmpty() || isBlank(r.get("messageContent"))) {
						return Wire.fail("接收人或内容为空");
					}
					Item it = add(store(s), u.userId, type, r.get("messageContent"), System.currentTimeMillis());
					it.receiverIDs = r.get("receiverIDs");
					it.receivers.addAll(to);
					// receivers logged in to the IM server hear of it at once (code 1 a notice, 31/32 a report)
					for (long id : to) {
						s.im.notice(id, type, Wire.GSON.toJson(notice(s, it, s.data.user(id))));
					}
					return Wire.ok("发送成功");
				}
				// a short message, now (sendType 0) or at the given time (1)
				Set<Long> to = new LinkedHashSet<>();
				messageReceivers(s.data, r.get("tusers"), r.get("type"), to);
				to.remove(u.userId);
				if (to.isEmpty()) {
					return Wire.fail("查询不到短信接收人");
				}
				long time = System.currentTimeMillis();
				if ("1".equals(r.get("sendType"))) {
					time = parseTime(r.get("time"));
					if (time < System.currentTimeMillis()) {
						return Wire.fail("定时短信时间小于当前系统时间");
					}
				}
				add(store(s), u.userId, 0, r.get("messageContent"), time).receivers.addAll(to);
				return Wire.ok("短信发送成功");
			}
		});
		s.api("getMessageList", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = user(s, r.get("userId"));
				if (u == null) {
					return Wire.fail("用户不存在");
				}
				int size = Integer.parseInt(r.get("pageSize"));
				List<Object> out = new ArrayList<>();
				if (r.get("sendrecv") != null) {
					// the mailbox: received (1) or sent (0) short messages, newest first, by page from 1
					boolean in = "1".equals(r.get("sendrecv"));
					List<Item> list = new ArrayList<>();
					for (Item it : store(s).items) {
						if (it.type == 0 && (in ? it.receivers.contains(u.userId) && it.time <= System.currentTimeMillis()
								: it.senderId == u.userId)) {
							list.add(0, it);
						}
					}
					int from = (Integer.parseInt(r.get("page")) - 1) * size;
					for (Item it : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
						out.add(in ? inboxItem(s, it, u) : outboxItem(s, it, u));
					}
					return Wire.ok(out);
				}
				// notices (messageType 1) or performance reports ("31,32"), received (sendOrRecv 1) or sent (0),
				// newest first; optType 2 asks for those older than messageId
				boolean notices = "1".equals(r.get("messageType"));
				boolean received = "1".equals(r.get("sendOrRecv"));
				boolean older = "2".equals(r.get("optType"));
				long before = Long.parseLong(r.get("messageId"));
				List<Item> all = store(s).items;
				for (int i = all.size() - 1; i >= 0 && out.size() < size; i--) {
					Item it = all.get(i);
					if ((notices ? it.type == 1 : it.type == 31 || it.type == 32)
							&& (received ? it.receivers.contains(u.userId) : it.senderId == u.userId)
							&& (!older || it.id < before)) {
						out.add(notice(s, it, u));
					}
				}
				return Wire.ok(out);
			}
		});
		s.api("getChatMessageList", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = user(s, r.get("userId"));
				School.User friend = user(s, r.get("friendId"));
				if (u == null || friend == null) {
					return Wire.fail("用户不存在");
				}
				// the short messages between the two, oldest first
				List<Object> out = new ArrayList<>();
				for (Item it : store(s).items) {
					boolean mine = it.senderId == u.userId && it.receivers.contains(friend.userId);
					if (it.type == 0 && it.time <= System.currentTimeMillis()
							&& (mine || it.senderId == friend.userId && it.receivers.contains(u.userId))) {
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("messageId", "" + it.id);
						m.put("messageContent", it.content);
						m.put("sendDate", format(it.time));
						m.put("ismy", mine ? 1 : 2);
						m.put("friendId", friend.userId);
						m.put("userId", u.userId);
						out.add(m);
					}
				}
				return Wire.ok(out);
			}
		});
	}

	private static Item add(Store st, long senderId, int type, String content, long time) {
		Item it = new Item();
		it.id = st.items.size() + 1;
		it.senderId = senderId;
		it.type = type;
		it.content = content;
		it.time = time;
		st.items.add(it);
		return it;
	}

	/** receiverIDs JSON: parents by id, whole classes by class id, teachers by id. */
	private static void noticeReceivers(School school, String json, Set<Long> into) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		for (String key : new String[] {"parentIds", "teacherIds"}) {
			if (o.has(key) && o.get(key).isJsonArray()) {
				for (JsonElement id : o.getAsJsonArray(key)) {
					if (school.user(id.getAsLong()) != null) {
						into.add(id.getAsLong());
					}
				}
			}
		}
		if (o.has("classIds") && o.get("classIds").isJsonArray()) {
			for (JsonElement id : o.getAsJsonArray("classIds")) {
				into.addAll(groupMembers(school, id.getAsString(), "2"));
			}
		}
	}

	/** tusers "id@x,id@x": users (type 1) or groups "groupId@groupType" (type 2), as getContactList lists them. */
	private static void messageReceivers(School school, String tusers, String type, Set<Long> into) {
		if (tusers == null) {
			return;
		}
		for (String t : tusers.split(",")) {
			String[] p = t.trim().split("@");
			if (p[0].isEmpty()) {
				continue;
			}
			if ("2".equals(type)) {
				into.addAll(groupMembers(school, p[0], p.length > 1 ? p[1] : ""));
			} else if (school.user(Long.parseLong(p[0])) != null) {
				into.add(Long.parseLong(p[0]));
			}
		}
	}

	/** A class's parents (groupType 2) or the school's staff (3, the group id being the school's). */
	private static List<Long> groupMembers(School school, String groupId, String groupType) {
		List<Long> ids = new ArrayList<>();
		for (School.User u : school.users) {
			if ("2".equals(groupType) ? u.userRole == 2 && groupId.equals(u.classId)
					: "3".equals(groupType) && u.userRole >= 3 && groupId.equals(school.schoolId)) {
				ids.add(u.userId);
			}
		}
		return ids;
	}

	private static Map<String, Object> notice(ApiServer s, Item it, School.User asking) {
		School.User sender = s.data.user(it.senderId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("messageContent", it.content);
		m.put("messageId", it.id);
		m.put("noticeType", it.type);
		m.put("sendFlag", 0);
		m.put("sendId", it.senderId);
		m.put("sendName", sender.userName);
		m.put("sendTime", format(it.time));
		m.put("sendUrl", sender.headImage);
		m.put("userId", asking.userId);
		return m;
	}

	private static Map<String, Object> inboxItem(ApiServer s, Item it, School.User asking) {
		School.User sender = s.data.user(it.senderId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("messageContent", it.content);
		m.put("messageId", "" + it.id);
		m.put("messageStatus", "0");
		m.put("sendId", "" + it.senderId);
		m.put("sendName", sender.userName);
		m.put("sendTime", format(it.time));
		m.put("userId", "" + asking.userId);
		m.put("userRole", "" + sender.userRole);
		m.put("headUrl", sender.headImage);
		return m;
	}

	private static Map<String, Object> outboxItem(ApiServer s, Item it, School.User asking) {
		List<String> names = new ArrayList<>();
		for (long id : it.receivers) {
			names.add(s.data.user(id).userName);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("messageContent", it.content);
		m.put("sendCount", "" + names.size());
		m.put("sendTime", format(it.time));
		m.put("userId", "" + asking.userId);
		m.put("headUrl", asking.headImage);
		m.put("userNames", names);
		m.put("messageId", "" + it.id);
		return m;
	}

	private static School.User user(ApiServer s, String id) {
		try {
			return id == null ? null : s.data.user(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	/** "yyyy-MM-dd HH:mm:ss", however many spaces stand between date and time. */
	private static long parseTime(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim().replaceAll("\\s+", " ")).getTime();
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
