/*
 * Covers the principal's alarm handling: the live alarm dialog and its buttons, the warning list
 * and signing a warning off, reporting from the dialog, and reuse of a dialog that is already
 * showing. alarm() has CheckinApi raise a warning on the server and then waits for the app to
 * react. It is called only after the principal is on the attendance screen and the IM connection
 * shows them online. Results are checked in three places: the latest Robolectric dialog, the
 * intents the application started, and the warning records the server keeps.
 */
package com.zentezo.safeschool.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineCamerasActivity;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.ui.warning.WarningInfoActivity;
import com.zentezo.safeschool.ui.warning.WarningReportSuccessActivity;
import com.zentezo.safeschool.utils.PreferenceStore;
import com.zentezo.safeschool.widget.WarningInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.CheckinApi;

/** A6–A8: the live alarm dialog, the warning list and its sign-off, reporting from the dialog. */
@RunWith(AppRunner.class)
public class WarningTest {

	/**
	 * The principal's id, which the IM server must show online before a push can reach the app.
	 */
	static final long PRINCIPAL = 30001;

	/** The dialog on top once it shows. */
	static Dialog dialog() {
		// Polls because the pushed alarm reaches the UI asynchronously.
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	static String content(Dialog d) {
		return ((TextView) d.findViewById(R.id.warninfo_content)).getText().toString();
	}

	/** The principal logs in and opens attendance: the screen the alarms come to. */
	static CheckInSelectActivity principalOnAttendance() {
		return CheckinTest.openAttendance(Host.PRINCIPAL, CheckInSelectActivity.class);
	}

	/** The school's alarm device raises a warning; the IM server pushes it to the principal (notice code 2). */
	static String alarm(String content, String... cameras) {
		// A push sent before the principal is online would not reach the app, so the test waits
		// first.
		Host.until(() -> Host.server().im.online(PRINCIPAL));
		Dialog before = ShadowDialog.getLatestDialog();
		String json = CheckinApi.alarm(Host.server(), content, cameras);
		// The wait ends either when a new dialog appears, or when the old dialog is still showing
		// and now holds the new content, because a showing dialog is reused.
		Host.until(() -> ShadowDialog.getLatestDialog() != before
				|| (before != null && before.isShowing() && content.equals(content(before))));
		return json;
	}

	/** The activity whose window the dialog shows in. */
	static Context shownOn(Dialog d) {
		// Unwraps the dialog's context to the one it was built on, so it can be compared with the
		// activity or with MoreFragment.instance.
		return ((ContextWrapper) d.getContext()).getBaseContext();
	}

	static Intent started() {
		// Takes the next started intent off the queue, so each call returns a later start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void pushedAlarmOpensTheDialogWhoseButtonsWork() {
		CheckInSelectActivity screen = principalOnAttendance();
		alarm("中班教室烟感报警", "5G01B3KQX8");
		Dialog d = dialog();
		assertEquals("中班教室烟感报警", content(d));
		assertSame(screen, shownOn(d));
		d.findViewById(R.id.warninfo_cameras_btn).performClick();
		// The camera button closes the dialog before it starts the camera screen with the alarm's
		// camera ids.
		assertFalse(d.isShowing());
		Intent cameras = started();
		assertEquals(BabyOnlineCamerasActivity.class.getName(), cameras.getComponent().getClassName());
		assertEquals("[5G01B3KQX8]", cameras.getStringArrayListExtra("cameras").toString());
		// one without cameras nearby
		alarm("围墙西侧红外报警");
		dialog().findViewById(R.id.warninfo_cameras_btn).performClick();
		// An alarm with no cameras attached shows a toast instead of starting anything.
		assertEquals(screen.getString(R.string.bady_online_no_around), ShadowToast.getTextOfLatestToast());
		alarm("大门口一键报警");
		dialog().findViewById(R.id.warninfo_call119_btn).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:119", dial.getDataString());
		alarm("大门口一键报警");
		dialog().findViewById(R.id.warninfo_record_txt).performClick();
		assertEquals(WarningInfoActivity.class.getName(), started().getComponent().getClassName());
		// in the background the alarm is also a notification
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		alarm("厨房燃气报警");
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("厨房燃气报警", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void warningListSignsOneOff() {
		principalOnAttendance();
		alarm("中班教室烟感报警", "5G01B3KQX8");
		dialog().findViewById(R.id.warninfo_record_txt).performClick();
		WarningInfoActivity list = Host.await(WarningInfoActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.warning_list);
		// The list starts with the alarm just pushed, then one from yesterday, then one already
		// signed off.
		assertEquals("[" + CheckinTest.day(1, "yyyy-MM-dd") + " 10:12:30, 大门口一键报警按钮被按下, 未签注, 查看监控]",
				Host.texts(CheckinTest.rows(rows, 3).get(1)).toString());
		// subList(1, 4) skips row 0's time, which depends on when the alarm was pushed.
		assertEquals("[中班教室烟感报警, 未签注, 查看监控]", Host.texts(CheckinTest.rows(rows, 3).get(0)).subList(1, 4).toString());
		assertEquals("已签注", status(rows, 2));
		CheckinTest.rows(rows, 3).get(0).performClick();
		// Confirming on row 0 signs it off. The row turns to signed, and the server record gets
		// warningStatus 1 while the other stays 0.
		dialog().findViewById(R.id.confirm_btn).performClick();
		Host.until(() -> "已签注".equals(status(rows, 0)));
		assertEquals(list.getString(R.string.warning_info_report_success), Host.texts(ShadowToast.getLatestToast().getView()).get(0));
		assertEquals(1, CheckinApi.warnings(Host.server()).get(0).get("warningStatus"));
		assertEquals(0, CheckinApi.warnings(Host.server()).get(1).get("warningStatus"));
		// a signed-off warning asks nothing more
		Dialog before = ShadowDialog.getLatestDialog();
		CheckinTest.rows(rows, 3).get(2).performClick();
		// Tapping an entry that is already signed off opens no new dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	static String status(ListView rows, int i) {
		// Renders all three rows again each time, so the status reflects the adapter's current
		// data.
		return ((TextView) CheckinTest.rows(rows, 3).get(i).findViewById(R.id.warning_status)).getText().toString();
	}

	@Test
	public void reportFromTheDialogShowsSuccess() {
		principalOnAttendance();
		alarm("大门口一键报警");
		Dialog alarm = dialog();
		// Report opens a second confirmation dialog on top of the alarm dialog.
		alarm.findViewById(R.id.warninfo_report_btn).performClick();
		Dialog confirm = dialog();
		assertNotSame(alarm, confirm);
		assertEquals(confirm.getContext().getString(R.string.warning_report_confirm),
				((TextView) confirm.findViewById(R.id.warning_content)).getText().toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		WarningReportSuccessActivity done = Host.await(WarningReportSuccessActivity.class);
		assertEquals(done.getString(R.string.warning_info_report_success), CheckinTest.title(done));
		// The newest warning on the server is the reported one, and it is marked with status 1.
		Map<String, Object> reported = CheckinApi.warnings(Host.server()).get(0);
		assertEquals("大门口一键报警", reported.get("warningContent"));
		assertEquals(1, reported.get("warningStatus"));
	}

	@Test
	public void aSecondWarningUpdatesTheShowingDialogAndOneAfterTheScreenClosesShowsOnTheMainScreen() {
		CheckInSelectActivity screen = principalOnAttendance();
		alarm("一号警情");
		Dialog first = dialog();
		alarm("二号警情");
		// A second alarm while the dialog is showing updates that same dialog rather than opening
		// another.
		assertSame(first, dialog());
		assertEquals("二号警情", content(first));
		String second = (String) CheckinApi.warnings(Host.server()).get(0).get("warnId");
		// The preference keeps the id of the newest warning, so it follows the second alarm.
		assertEquals(second, PreferenceStore.getInstance().getWarningInfoLastId());
		first.findViewById(R.id.warninfo_close_image).performClick();
		// the screen that heard the alarms is closed: the next one shows on the main screen's 我 tab
		Host.back();
		assertTrue(screen.isDestroyed());
		alarm("三号警情");
		Dialog third = dialog();
		assertNotSame(first, third);
		assertEquals("三号警情", content(third));
		assertSame(MoreFragment.instance, shownOn(third));
	}
}
