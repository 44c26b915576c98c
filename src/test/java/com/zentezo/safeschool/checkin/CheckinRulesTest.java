package com.zentezo.safeschool.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obnolio.safeschool.wheelview.WheelView;
import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.model.CheckEntity;
import com.zentezo.safeschool.model.CheckInItem;
import com.zentezo.safeschool.model.MonthOfKidKaoqin;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.TreeMap;

import standin.Wire;

/** The rules attendance rests on: the sign, no dates after today, the month grid, months without records. */
@RunWith(AppRunner.class)
public class CheckinRulesTest {

	static TreeMap<String, String> form(HttpEntity entity) throws Exception {
		TreeMap<String, String> fields = new TreeMap<>();
		for (String pair : EntityUtils.toString(entity).split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	/** True when the form's sign is the one the server computes over its other fields. */
	static boolean signed(TreeMap<String, String> fields) {
		TreeMap<String, String> rest = new TreeMap<>(fields);
		String sign = rest.remove("sign");
		return Wire.sign(rest).equals(sign);
	}

	@Test
	public void theSignCoversEveryOtherFieldInKeyOrder() throws Exception {
		TreeMap<String, String> day = form(ApiRequestBuilder.buildClassSignEntity("2001", "2024-03-05"));
		assertEquals("[classid, date, sign]", day.keySet().toString());
		assertTrue(signed(day));
		day.put("date", "2024-03-06");
		assertFalse(signed(day));
		// a teacher without a date signs the id alone; a parent's day is signed under parentid
		TreeMap<String, String> teacher = form(ApiRequestBuilder.buildTeacherDateEntity("20001", null));
		assertEquals("[sign, teacherid]", teacher.keySet().toString());
		assertTrue(signed(teacher));
		TreeMap<String, String> parent = form(ApiRequestBuilder.buildAttendanceSignEntity("10001", false, "2024-03-05"));
		TreeMap<String, String> student = form(ApiRequestBuilder.buildAttendanceSignEntity("10001", true, "2024-03-05"));
		assertTrue(signed(parent) && signed(student));
		assertNotEquals(parent.get("sign"), student.get("sign"));
	}

	@Test
	public void noDayOrMonthAfterToday() {
		CheckinTest.openAttendance(Host.TEACHER, CheckInSelectActivity.class).findViewById(R.id.tv_checkin_student)
				.performClick();
		Host.await(CheckInClassSelectActivity.class);
		CheckInClassDetailActivity today = Host.await(CheckInClassDetailActivity.class);
		Host.until(() -> Host.requests("getStudentList") == 1);
		today.findViewById(R.id.day_after_tv).performClick();
		assertEquals(CheckinTest.day(0, "yyyy年MM月dd日"), CheckinTest.text(today, R.id.date));
		today.findViewById(R.id.day_before_tv).performClick();
		today.findViewById(R.id.day_after_tv).performClick();
		assertEquals(CheckinTest.day(0, "yyyy年MM月dd日"), CheckinTest.text(today, R.id.date));
		Host.until(() -> Host.requests("getStudentList") == 3);
		// the month screen refuses next month
		SelectCheckConditionsActivity month = CheckinTest.openMonth(null);
		Host.until(() -> GlobalContext.getInstance().classEntries != null);
		WheelView years = (WheelView) month.findViewById(R.id.year);
		years.setCurrentItem(years.getCurrentItem() + 1);
		month.findViewById(R.id.mActionRightText).performClick();
		assertEquals(month.getString(R.string.tip_checkin_cannot_after_current_time), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.requests("getAttendanceList"));
		// a month long before the swipes began has no records
		years.setCurrentItem(years.getCurrentItem() - 2);
		month.findViewById(R.id.mActionRightText).performClick();
		Host.until(() -> month.getString(R.string.tip_temptory_data).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// this month: his class's calendar
		years.setCurrentItem(years.getCurrentItem() + 1);
		month.findViewById(R.id.mActionRightText).performClick();
		CalendarActivity calendar = Host.await(CalendarActivity.class);
		assertTrue(CheckinTest.title(calendar).endsWith("大一班"));
	}

	@Test
	public void aChildsMonthWithoutRecordsSaysSo() {
		SelectCheckConditionsActivity month = CheckinTest.openMonth(Host.PARENT);
		Host.until(() -> GlobalContext.getInstance().kidEntries != null);
		WheelView years = (WheelView) month.findViewById(R.id.year);
		years.setCurrentItem(years.getCurrentItem() - 1);
		month.findViewById(R.id.mActionRightText).performClick();
		Host.until(() -> "没有相关记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Host.requests("getKidCheckInOfMonth"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	static CheckInItem item(String day, String checked, String all) {
		CheckInItem i = new CheckInItem();
		i.setDay(day);
		i.setCheckedNum(checked);
		i.setCheckNum("2");
		i.setIsAll(all);
		return i;
	}

	static String cell(CalendarAdapter a, int position) {
		return ((TextView) a.getView(position, null, null)).getText().toString();
	}

	@Test
	public void theMonthGridStartsOnTheFirstsWeekdayAndMarksTheDays() {
		GlobalContext app = GlobalContext.getInstance();
		// February 2024 begins on a Thursday and has 29 days
		CheckEntity month = new CheckEntity("", "2024-02", "2001", Arrays.asList(item("5", "2", "1"), item("29", "1", "0")));
		CalendarAdapter feb = new CalendarAdapter(app, app.getResources(), 2024, 2, 1, "2001", null, month, null);
		assertEquals(4, feb.getStartPosition());
		assertEquals(32, feb.getEndPosition());
		assertEquals(35, feb.getCount());
		assertEquals("", feb.getDateString(3));
		assertEquals("1", feb.getDateString(4));
		assertEquals("29", feb.getDateString(32));
		assertEquals("5\n2/2", cell(feb, 8));
		assertEquals("29\n1/2", cell(feb, 32));
		assertEquals("6", cell(feb, 9));
		// its weekends take no taps: Saturday 3rd and Sunday 4th are positions 6 and 7
		assertTrue(app.weekList.containsAll(Arrays.asList(6, 7, 13, 14, 27, 28)));
		assertFalse(app.weekList.contains(5) || app.weekList.contains(8));
		// September 2024 begins on a Sunday; a child's month marks swiped and missed days
		app.weekList.clear();
		MonthOfKidKaoqin swiped = new MonthOfKidKaoqin();
		swiped.setDay("2");
		swiped.setCheckinType("1");
		MonthOfKidKaoqin missed = new MonthOfKidKaoqin();
		missed.setDay("3");
		missed.setCheckinType("2");
		CalendarAdapter sep = new CalendarAdapter(app, app.getResources(), 2024, 9, 1, null, "50001", null,
				Arrays.asList(swiped, missed));
		assertEquals(0, sep.getStartPosition());
		assertEquals(29, sep.getEndPosition());
		assertEquals(35, sep.getCount());
		assertEquals("2\n刷卡", cell(sep, 1));
		assertEquals("3\n异常", cell(sep, 2));
		assertEquals(Arrays.asList(0, 6, 7, 13, 14, 20, 21, 27, 28), app.weekList);
	}
}
