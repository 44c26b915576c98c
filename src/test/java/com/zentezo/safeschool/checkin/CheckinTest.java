/*
 * Walks each role's attendance screens from the home tile: the parent, both kinds of teacher and
 * the principal. It checks the day lists, the class grids, the card photo page and the month
 * calendar. Host supplies the login, polling (until), waiting for an activity (await) and request
 * counts. The static helpers here are also used by CheckinRulesTest and WarningTest. Rows and
 * cells are read by building fresh adapter views, so each check sees the adapter's current data
 * rather than what is attached on screen.
 */
package com.zentezo.safeschool.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.safeschool.wheelview.WheelView;
import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.widget.DateWheelView;
import com.zentezo.safeschool.widget.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;


/** A1–A5: attendance from the home tile per role, the day views, the card photo page, the month calendar. */
@RunWith(AppRunner.class)
public class CheckinTest {

	/**
	 * Login pair for the second teacher account. The home tile sends it straight to that teacher's
	 * own record.
	 */
	static final String[] TEACHER2 = {"13900000013", "ls654321"};

	/** From the start to the attendance screen the home tile opens for the account. */
	static <T extends Activity> T openAttendance(String[] account, Class<T> screen) {
		Host.login(account);
		return tile(screen);
	}

	/** The attendance tile of the home tab, and the screen it opens. */
	static <T extends Activity> T tile(Class<T> screen) {
		// Taps the tile on whatever activity Host reports as current, so the home screen must be
		// on top.
		Host.current().findViewById(R.id.baby_guidance_icon).performClick();
		return Host.await(screen);
	}

	/** The rows (or cells) of a list or grid as the adapter builds them, once it has at least n. */
	static List<View> rows(final AdapterView<?> list, final int n) {
		// With n = 0 this only waits for an adapter to exist. Every item is then rendered, not
		// just the first n.
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	static void tap(AdapterView<?> list, int position) {
		// Renders a fresh view for the position and uses the position as the item id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static int icon(View row, int id) {
		// Returns the resource id the drawable was inflated from, so a test can compare it with
		// R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title(Activity a) {
		return text(a, R.id.mTitle);
	}

	/** The day that many days before today, in the pattern. */
	static String day(int daysAgo, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		// A positive daysAgo goes back in time and 0 is today. Locale.CHINA fixes how the pattern
		// is rendered.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	/** A person's card swipes of the day as the list shows them: time and kind. */
	static List<String> swipes(ListView list) {
		List<String> out = new ArrayList<>();
		for (View row : rows(list, 0)) {
			// Each swipe of a row is one child of this container, and it becomes the list of its
			// texts, such as [入校时间, 07:52:18].
			ViewGroup cards = (ViewGroup) row.findViewById(R.id.card_info_item_ll);
			for (int i = 0; i < cards.getChildCount(); i++) {
				out.add(Host.texts(cards.getChildAt(i)).toString());
			}
		}
		return out;
	}

	/** Picks the date in the date picker popup, as a user turns its wheels, and confirms. */
	static void pickDate(int daysAgo) {
		// Works on the popup that opened most recently, so the date field must have been tapped
		// just before.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		View v = popup.getContentView();
		((DateWheelView) v.findViewById(R.id.wv_birth_year)).setCurrentItem(c.get(Calendar.YEAR) - 1950);
		((DateWheelView) v.findViewById(R.id.wv_birth_month)).setCurrentItem(c.get(Calendar.MONTH));
		((DateWheelView) v.findViewById(R.id.wv_birth_day)).setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
		v.findViewById(R.id.btn_myinfo_sure).performClick();
		// Confirming must close the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void parentSeesTheChildsSwipesAndTheirPhotoPage() throws Exception {
		CheckInStudentDetailActivity detail = openAttendance(Host.PARENT, CheckInStudentDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.student_checkin_info_list);
		// Waits for the child lookup and for the title to be filled in, since both arrive after
		// the screen opens.
		Host.until(() -> Host.requests("getKidByPid") == 1 && !title(detail).isEmpty());
		assertEquals("张小明考勤", title(detail));
		assertEquals(day(0, "yyyy年MM月dd日"), text(detail, R.id.date_tv));
		assertEquals("[[入校时间, 07:52:18], [离校时间, 16:31:05]]", swipes(list).toString());
		// the arrival was photographed at the gate: its row opens the photo page
		ViewGroup cards = (ViewGroup) rows(list, 1).get(0).findViewById(R.id.card_info_item_ll);
		// Only the arrival swipe has a photo, so only its icon is visible and only its row leads
		// to the page.
		assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.img_checkin_info).getVisibility());
		assertEquals(View.GONE, cards.getChildAt(1).findViewById(R.id.img_checkin_info).getVisibility());
		cards.getChildAt(0).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.wb_webview)).getLastLoadedUrl();
		assertEquals("http://service.campus.example/IndexQuery/cardPicDetail/id/500010001", url);
		// what the page shows: whose arrival, when, and the photo
		String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(html.contains("张小明 入校 " + day(0, "yyyy-MM-dd") + " 07:52:18"));
		assertTrue(html.contains("<img src=\"http://web.campus.example/files/"));
	}

	@Test
	public void teacherSeesOwnRecord() {
		CheckInTeacherDetailActivity mine = openAttendance(TEACHER2, CheckInTeacherDetailActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.student_checkin_info_list);
		assertEquals("[[入校时间, 07:35:51], [离校时间, 17:10:16]]", waitSwipes(list));
		assertEquals("赵老师考勤", title(mine));
	}

	static String waitSwipes(final ListView list) {
		// Assumes the adapter is already set. It waits for at least one row before reading the
		// swipes.
		Host.until(() -> list.getAdapter().getCount() > 0);
		return swipes(list).toString();
	}

	@Test
	public void headTeacherBrowsesHisClassByDay() {
		CheckInSelectActivity select = openAttendance(Host.TEACHER, CheckInSelectActivity.class);
		assertEquals("我的考勤", text(select, R.id.tv_checkin_teacher));
		select.findViewById(R.id.tv_checkin_student).performClick();
		// The class picker shows briefly. With one class it moves on to the day view by itself.
		Host.await(CheckInClassSelectActivity.class);
		// his only class opens at once
		CheckInClassDetailActivity day = Host.await(CheckInClassDetailActivity.class);
		AdapterView<?> grid = (AdapterView<?>) day.findViewById(R.id.student_gv);
		List<View> kids = rows(grid, 2);
		assertEquals("大一班考勤", title(day));
		assertEquals("[张小明]", Host.texts(kids.get(0)).toString());
		// The first child has swiped today and the second has not.
		assertEquals(R.drawable.checked_in_small_icon, icon(kids.get(0), R.id.checkin_status));
		assertEquals(R.drawable.not_check_in_small_icon, icon(kids.get(1), R.id.checkin_status));
		// the day before: both swiped
		day.findViewById(R.id.day_before_tv).performClick();
		assertEquals(day(1, "yyyy年MM月dd日"), text(day, R.id.date));
		Host.until(() -> Host.requests("getStudentList") == 2);
		// Polls because the icons change only after the second request for the previous day
		// returns.
		Host.until(() -> icon(rows(grid, 2).get(1), R.id.checkin_status) == R.drawable.checked_in_small_icon);
		// the date picker: its days follow the month; three days ago 张小明 stayed at home
		day.findViewById(R.id.date).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DateWheelView) picker.findViewById(R.id.wv_birth_month)).setCurrentItem(1);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year % 4 == 0 ? 29 : 28,
				((DateWheelView) picker.findViewById(R.id.wv_birth_day)).getViewAdapter().getItemsCount());
		pickDate(3);
		// After picking from the wheels, the date is written without zero padding, unlike the
		// padded form the arrows use.
		assertEquals(day(3, "yyyy年M月d日"), text(day, R.id.date));
		Host.until(() -> Host.requests("getStudentList") == 3);
		// Three days back, the first child shows as absent and the second as present.
		Host.until(() -> icon(rows(grid, 2).get(0), R.id.checkin_status) == R.drawable.not_check_in_small_icon);
		assertEquals(R.drawable.checked_in_small_icon, icon(rows(grid, 2).get(1), R.id.checkin_status));
	}

	@Test
	public void principalOpensAClassAndAStudentsDay() {
		CheckInSelectActivity select = openAttendance(Host.PRINCIPAL, CheckInSelectActivity.class);
		select.findViewById(R.id.tv_checkin_student).performClick();
		CheckInClassSelectActivity classes = Host.await(CheckInClassSelectActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.class_list);
		// The principal sees at least two classes. Row 1 opens the second one.
		assertEquals("[大一班]", Host.texts(rows(list, 2).get(0)).toString());
		tap(list, 1);
		CheckInClassDetailActivity day = Host.await(CheckInClassDetailActivity.class);
		AdapterView<?> grid = (AdapterView<?>) day.findViewById(R.id.student_gv);
		assertEquals("[陈乐乐]", Host.texts(rows(grid, 1).get(0)).toString());
		assertEquals("中一班考勤", title(day));
		tap(grid, 0);
		CheckInStudentDetailActivity kid = Host.await(CheckInStudentDetailActivity.class);
		assertEquals("陈乐乐考勤", title(kid));
		assertEquals("[[入校时间, 07:47:09], [离校时间, 16:20:33]]",
				waitSwipes((ListView) kid.findViewById(R.id.student_checkin_info_list)));
		// Opening the student's day fetches that student's card records exactly once.
		assertEquals(1, Host.requests("getStudentCard"));
	}

	@Test
	public void principalSeesTheTeachersAndOnesRecord() {
		CheckInSelectActivity select = openAttendance(Host.PRINCIPAL, CheckInSelectActivity.class);
		select.findViewById(R.id.tv_checkin_teacher).performClick();
		CheckInTeacherListActivity teachers = Host.await(CheckInTeacherListActivity.class);
		AdapterView<?> grid = (AdapterView<?>) teachers.findViewById(R.id.student_gv);
		// The principal's teacher grid. Cell 1 is the teacher from the TEACHER2 account, who
		// swiped today.
		List<View> cells = rows(grid, 2);
		assertEquals("阳光幼儿园教师考勤", title(teachers));
		assertEquals("[赵老师]", Host.texts(cells.get(1)).toString());
		assertEquals(R.drawable.checked_in_small_icon, icon(cells.get(1), R.id.checkin_status));
		tap(grid, 1);
		CheckInTeacherDetailActivity one = Host.await(CheckInTeacherDetailActivity.class);
		assertEquals("[[入校时间, 07:35:51], [离校时间, 17:10:16]]",
				waitSwipes((ListView) one.findViewById(R.id.student_checkin_info_list)));
		assertEquals("赵老师考勤", title(one));
	}

	/** The month screen as the host starts it (after logging in with the account, if one is given). */
	static SelectCheckConditionsActivity openMonth(String[] account) {
		if (account != null) {
			Host.login(account);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCheckConditionsActivity.class);
		// The screen is started with flag 0, as the host app starts it, rather than from the home
		// tile.
		intent.putExtra("flag", 0);
		return Host.open(intent);
	}

	/** The calendar cell of a school day with a mark (not a weekend), latest first. */
	static int markedWeekday(AdapterView<?> grid) {
		CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
		for (int pos = adapter.getEndPosition(); pos >= adapter.getStartPosition(); pos--) {
			String cell = Host.texts(adapter.getView(pos, null, grid)).toString();
			if (pos % 7 != 0 && pos % 7 != 6 && cell.contains("\n")) {
				return pos;
			}
		}
		return -1;
	}

	@Test
	public void principalsMonthOfAClassThenADay() {
		SelectCheckConditionsActivity select = openMonth(Host.PRINCIPAL);
		// Waits until all four grades have loaded into the course map before touching the wheels.
		Host.until(() -> GlobalContext.getInstance().getCourseMap().size() == 4);
		// 托儿班 has no class: a toast, and nothing opens
		select.findViewById(R.id.mActionRightText).performClick();
		assertEquals("[请选择有效的班级]", Host.toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
		// 大班 and its class, last month
		((WheelView) select.findViewById(R.id.selectgrade_wheel)).setCurrentItem(3);
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		((WheelView) select.findViewById(R.id.year)).setCurrentItem(month.get(Calendar.YEAR) - 2013);
		((WheelView) select.findViewById(R.id.month)).setCurrentItem(month.get(Calendar.MONTH));
		select.findViewById(R.id.mActionRightText).performClick();
		CalendarActivity calendar = Host.await(CalendarActivity.class);
		assertEquals("大一班", title(calendar));
		assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", text(calendar, R.id.topDate).trim());
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) calendar.findViewById(R.id.flipper)).getChildAt(0);
		CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
		// a Sunday opens nothing
		tap(grid, days.getStartPosition() + (7 - days.getStartPosition() % 7) % 7);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// the month's last school day: 张小明 was away three days ago
		int pos = markedWeekday(grid);
		// The cell position gives the day of the month. With the start at 3 and pos at 30, the day
		// is 28.
		month.set(Calendar.DAY_OF_MONTH, pos - days.getStartPosition() + 1);
		// The first child is absent three days ago. If that is the chosen day, the cell reads 1/2
		// present rather than 2/2.
		boolean away = day(3, "yyyy-M-d").equals(new SimpleDateFormat("yyyy-M-d").format(month.getTime()));
		assertEquals(days.getDateString(pos) + "\n" + (away ? "1/2" : "2/2"), Host.texts(days.getView(pos, null, grid)).get(0));
		tap(grid, pos);
		KaoQingDetailActivity detail = Host.await(KaoQingDetailActivity.class);
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(month.getTime()), title(detail));
		List<View> rows = rows((ListView) detail.findViewById(R.id.listview_kaoqing), 2);
		assertEquals(away ? "[姓名/电话, 打卡时间, 状态, 张小明, 13900000002, 异常]"
				: "[姓名/电话, 打卡时间, 状态, 张小明, 13900000002, 首次07:52:18, 末次16:31:05, 刷卡]",
				Host.texts(rows.get(0)).toString());
		assertEquals("[刘小红, 13900000012, 首次08:03:41, 末次16:45:27, 刷卡]", Host.texts(rows.get(1)).toString());

		// the server can't be reached: the tip in place of the list
		Host.back();
		// Clearing kaoqinMap means the day's rows are not already held there, so tapping again has
		// to reach the server.
		GlobalContext.getInstance().kaoqinMap.clear();
		// Setting this system property is how the test cuts the app off from the server.
		// Host.server() is called at the end of the test.
		System.setProperty("http.proxyPort", "1");
		tap(grid, pos);
		KaoQingDetailActivity failed = Host.await(KaoQingDetailActivity.class);
		Host.until(() -> failed.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		// The failure must show the network-error toast and the no-data layout, and must leave no
		// loading dialog showing.
		assertEquals("[" + failed.getString(R.string.network_error) + "]", Host.toast());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing()));
		Host.server();
	}

	@Test
	public void parentsMonthOfTheChild() {
		SelectCheckConditionsActivity select = openMonth(Host.PARENT);
		Host.until(() -> GlobalContext.getInstance().kidEntries != null);
		// Confirms the default choice, the current month, without turning any wheel.
		select.findViewById(R.id.mActionRightText).performClick();
		CalendarActivity calendar = Host.await(CalendarActivity.class);
		assertEquals("张小明--大一班", title(calendar));
		assertEquals(calendar.getString(R.string.select_checkin_condition), text(calendar, R.id.nextText));
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) calendar.findViewById(R.id.flipper)).getChildAt(0);
		CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Today's cell sits at the first-day position plus today minus 1, and shows it as a swipe
		// day.
		assertEquals(today + "\n刷卡", Host.texts(days.getView(days.getStartPosition() + today - 1, null, grid)).get(0));
		// The day of absence three days back only falls in this month once today is after the 3rd.
		if (today > 3) {
			assertEquals((today - 3) + "\n异常", Host.texts(days.getView(days.getStartPosition() + today - 4, null, grid)).get(0));
		}
		assertEquals(1, Host.requests("getKidCheckInOfMonth"));
	}
}
