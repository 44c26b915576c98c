/*
 * Part of the HTTP stand-in (see ApiServer): weekly recipes. Its data (the grades and the days saved before,
 * stubs/server/recipes.json) is read again whenever the stand-in's data is reset. A week is numbered as the
 * app numbers it: weeks start on Monday and week 1 of a year is the week that holds 1 January. Each grade has
 * a version that every save raises; the app compares it with the one it saw last.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class RecipeApi {

	private static final WeekFields WEEKS = WeekFields.of(DayOfWeek.MONDAY, 1);
	private static final String[] DAYS = {"一", "二", "三", "四", "五", "六", "日"};
	private static final String[] MEALS = {"breakfast", "breakfastSnack", "lunch", "lunchSnack", "supper", "supperSnack"};

	/** The recipes of the school, belonging to one state of the stand-in's data. */
	private static class Book {
		School school;
		/** grade name → grade_id, version */
		final Map<String, int[]> grades = new LinkedHashMap<>();
		/** grade name → date → the day as the app reads it */
		final Map<String, TreeMap<LocalDate, Map<String, Object>>> days = new HashMap<>();
		/** user id → the grade last asked for: a week saved without a recipesId goes to it */
		final Map<Long, String> lastGrade = new HashMap<>();
		int nextId = 1;
	}

	private static Book book;

	private static synchronized Book book(ApiServer s) {
		if (book == null || book.school != s.data) {
			Book b = new Book();
			b.school = s.data;
			try {
				JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/recipes.json")),
						StandardCharsets.UTF_8)).getAsJsonObject();
				for (JsonElement g : json.getAsJsonArray("grades")) {
					b.grades.put(g.getAsJsonObject().get("grade_name").getAsString(),
							new int[] {g.getAsJsonObject().get("grade_id").getAsInt(), 0});
				}
				for (JsonElement d : json.getAsJsonArray("days")) {
					JsonObject o = d.getAsJsonObject();
					Map<String, Object> day = day(b, o.get("grade_name").getAsString(), LocalDate.parse(o.get("date").getAsString()));
					for (String meal : MEALS) {
						day.put(meal, o.get(meal).getAsString());
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			book = b;
		}
		return book;
	}

	/** The saved day of the grade, made when there is none yet. */
	private static Map<String, Object> day(Book b, String grade, LocalDate date) {
		TreeMap<LocalDate, Map<String, Object>> saved = b.days.get(grade);
		if (saved == null) {
			saved = new TreeMap<>();
			b.days.put(grade, saved);
		}
		Map<String, Object> day = saved.get(date);
		if (day == null) {
			day = blank(grade, date);
			day.put("id", "" + b.nextId++);
			saved.put(date, day);
		}
		return day;
	}

	private static Map<String, Object> blank(String grade, LocalDate date) {
		Map<String, Object> day = new LinkedHashMap<>();
		day.put("id", "");
		day.put("recipesId", recipesId(grade, date));
		day.put("day", DAYS[date.getDayOfWeek().getValue() - 1]);
		day.put("date", date.toString());
		for (String meal : MEALS) {
			day.put(meal, "");
		}
		day.put("pictures", new ArrayList<Object>());
		return day;
	}

	/** A week of a grade: "grade/week-year/week". */
	private static String recipesId(String grade, LocalDate date) {
		return grade + "/" + date.get(WEEKS.weekBasedYear()) + "/" + date.get(WEEKS.weekOfWeekBasedYear());
	}

	/** Monday of the week of the year, as the app's DateUtils.getWeekDates finds it. */
	private static LocalDate monday(int year, int week) {
		LocalDate first = LocalDate.of(year, 1, 1);
		return first.minusDays(first.getDayOfWeek().getValue() - 1).plusWeeks(week - 1);
	}

	/** The seven days of the week from Monday, or null when nothing of it is saved. */
	private static List<Object> week(Book b, String grade, LocalDate monday) {
		TreeMap<LocalDate, Map<String, Object>> saved = b.days.get(grade);
		if (saved == null || saved.subMap(monday, monday.plusDays(7)).isEmpty()) {
			return null;
		}
		List<Object> week = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			Map<String, Object> day = saved.get(monday.plusDays(i));
			week.add(day != null ? day : blank(grade, monday.plusDays(i)));
		}
		return week;
	}

	static void register(final ApiServer s) {
		s.api("getRecipes", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null) {
					return Wire.fail("请重新登录");
				}
				Book b = book(s);
				String grade = r.get("gradeName");
				b.lastGrade.put(u.userId, grade);
				int week = Integer.parseInt(r.get("week"));
				List<Object> days = week(b, grade, monday(Integer.parseInt(r.get("year")), week));
				if (days == null) {
					return Wire.fail("本周未安排食谱");
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("status", 1);
				m.put("week", week);
				m.put("data", days);
				return Wire.des(Wire.GSON.toJson(m));
			}
		});
		s.api("getAvailableWeeks", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				if (r.user() == null) {
					return Wire.fail("请重新登录");
				}
				int year = Integer.parseInt(r.get("year"));
				int month = Integer.parseInt(r.get("month"));
				TreeMap<LocalDate, Map<String, Object>> saved = book(s).days.get(r.get("gradeName"));
				// the weeks of that year that have a saved day and a day in that month
				Map<Integer, Object> weeks = new TreeMap<>();
				for (LocalDate d = LocalDate.of(year, month, 1); d.getMonthValue() == month; d = d.plusDays(1)) {
					LocalDate monday = d.with(DayOfWeek.MONDAY);
					int week = d.get(WEEKS.weekOfWeekBasedYear());
					if (saved != null && d.get(WEEKS.weekBasedYear()) == year && !weeks.containsKey(week)
							&& !saved.subMap(monday, monday.plusDays(7)).isEmpty()) {
						Map<String, Object> w = new LinkedHashMap<>();
						w.put("weekId", week);
						w.put("weekName", "第" + week + "周(" + monday.getMonthValue() + "月" + monday.getDayOfMonth() + "日-"
								+ monday.plusDays(6).getMonthValue() + "月" + monday.plusDays(6).getDayOfMonth() + "日)");
						weeks.put(week, w);
					}
				}
				return weeks.isEmpty() ? Wire.ok("尚未创建食谱") : Wire.ok(new ArrayList<>(weeks.values()));
			}
		});
		s.api("updateOrAddRecipes", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				School.User u = r.user();
				if (u == null || u.userRole != 4) {
					return Wire.fail("没有权限编辑食谱");
				}
				Book b = book(s);
				String recipesId = r.get("recipesId");
				String grade = recipesId == null || recipesId.isEmpty() ? b.lastGrade.get(u.userId)
						: recipesId.substring(0, recipesId.indexOf('/'));
				if (!b.grades.containsKey(grade)) {
					return Wire.fail("班级不存在");
				}
				Map<String, Object> day = day(b, grade, LocalDate.parse(r.get("date")));
				for (String meal : MEALS) {
					day.put(meal, r.get(meal) == null ? "" : r.get(meal));
				}
				// the pictures sent replace the day's pictures: the editor sends the ones kept too
				List<Object> pictures = new ArrayList<>();
				for (int i = 0; r.files.containsKey("image" + i); i++) {
					Map<String, Object> p = new LinkedHashMap<>();
					p.put("url", s.store("recipe" + day.get("id") + "_" + i + ".jpg", r.files.get("image" + i)));
					pictures.add(p);
				}
				day.put("pictures", pictures);
				b.grades.get(grade)[1]++;
				return Wire.ok(null);
			}
		});
		s.api("getRecipesVersion", new ApiServer.Handler() {
			public String handle(ApiServer.Req r) {
				if (r.user() == null) {
					return Wire.fail("请重新登录");
				}
				List<Object> versions = new ArrayList<>();
				for (Map.Entry<String, int[]> g : book(s).grades.entrySet()) {
					Map<String, Object> v = new LinkedHashMap<>();
					v.put("version", g.getValue()[1]);
					v.put("grade_id", g.getValue()[0]);
					v.put("grade_name", g.getKey());
					versions.add(v);
				}
				return Wire.ok(versions);
			}
		});
	}
}
