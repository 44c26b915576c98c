/*
 * Checks the rules attendance depends on, in three tests. The first parses the form bodies that
 * ApiRequestBuilder produces and checks each one's sign against Wire.sign over its other fields.
 * The second and third drive the day screen and the month screen through Host and look at what
 * they refuse. Those screens ask for no data, or show a toast in place of a calendar. The request
 * counts that Host records show which screens fetched data and which did not.
 */
package com.zentezo.safeschool.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.obnolio.safeschool.wheelview.WheelView;
import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.config.ApiRequestBuilder;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.TreeMap;

import standin.Wire;

/** The rules attendance rests on: the sign, no dates after today, months without records. */
@RunWith(AppRunner.class)
public class CheckinRulesTest {

	/**
	 * Turns a URL-encoded body into a map sorted by key, so keySet().toString() lists the field
	 * names alphabetically. Every pair must contain an '='. The split limit of 2 keeps any later
	 * '=' inside the value.
	 */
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
		// Works on a copy, so the caller's map keeps its sign. If there is no sign field, the
		// removed value is null and the comparison is false.
		TreeMap<String, String> rest = new TreeMap<>(fields);
		String sign = rest.remove("sign");
		return Wire.sign(rest).equals(sign);
	}

	@Test
	public void theSignCoversEveryOtherFieldInKeyOrder() throws Exception {
		// The class and date form has exactly three fields, and the sign checks out.
		TreeMap<String, String> day = form(ApiRequestBuilder.buildClassSignEntity("2001", "2024-03-05"));
		assertEquals("[classid, date, sign]", day.keySet().toString());
		assertTrue(signed(day));
		// Changing one field after signing must break the match, which shows that the date is
		// inside the signed text.
		day.put("date", "2024-03-06");
		assertFalse(signed(day));
		// a teacher without a date signs the id alone; a parent's day is signed under parentid
		TreeMap<String, String> teacher = form(ApiRequestBuilder.buildTeacherDateEntity("20001", null));
		assertEquals("[sign, teacherid]", teacher.keySet().toString());
		assertTrue(signed(teacher));
		// Same id and date, differing only in the boolean flag. The two signs must differ, so the
		// flag changes what gets signed.
		TreeMap<String, String> parent = form(ApiRequestBuilder.buildAttendanceSignEntity("10001", false, "2024-03-05"));
		TreeMap<String, String> student = form(ApiRequestBuilder.buildAttendanceSignEntity("10001", true, "2024-03-05"));
		assertTrue(signed(parent) && signed(student));
		assertNotEquals(parent.get("sign"), student.get("sign"));
	}

	@Test
	public void noDayOrMonthAfterToday() {
		// Signs in as the head teacher and goes from the select screen to his class's day view.
		CheckinTest.openAttendance(Host.TEACHER, CheckInSelectActivity.class).findViewById(R.id.tv_checkin_student)
				.performClick();
		Host.await(CheckInClassSelectActivity.class);
		CheckInClassDetailActivity today = Host.await(CheckInClassDetailActivity.class);
		// The first load of today's list counts as request 1.
		Host.until(() -> Host.requests("getStudentList") == 1);
		// Going forward from today leaves the date alone and sends no request.
		today.findViewById(R.id.day_after_tv).performClick();
		assertEquals(CheckinTest.day(0, "yyyy年MM月dd日"), CheckinTest.text(today, R.id.date));
		today.findViewById(R.id.day_before_tv).performClick();
		today.findViewById(R.id.day_after_tv).performClick();
		assertEquals(CheckinTest.day(0, "yyyy年MM月dd日"), CheckinTest.text(today, R.id.date));
		// The back click and the forward click each fetch once, which brings the count to 3. The
		// second forward click, at today, added nothing.
		Host.until(() -> Host.requests("getStudentList") == 3);
		// the month screen refuses next month
		SelectCheckConditionsActivity month = CheckinTest.openMonth(null);
		Host.until(() -> GlobalContext.getInstance().classEntries != null);
		WheelView years = (WheelView) month.findViewById(R.id.year);
		// One year ahead is in the future, so the screen shows a toast and sends no attendance
		// request.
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
		// A parent's month screen. The wheels wait for kidEntries to load.
		SelectCheckConditionsActivity month = CheckinTest.openMonth(Host.PARENT);
		Host.until(() -> GlobalContext.getInstance().kidEntries != null);
		WheelView years = (WheelView) month.findViewById(R.id.year);
		// Last year: one request for the child's month comes back empty, shows the toast and
		// starts nothing.
		years.setCurrentItem(years.getCurrentItem() - 1);
		month.findViewById(R.id.mActionRightText).performClick();
		Host.until(() -> "没有相关记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Host.requests("getKidCheckInOfMonth"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
