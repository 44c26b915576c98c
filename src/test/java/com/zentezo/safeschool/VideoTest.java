/*
 * Walks the live-video features through the UI as parent, teacher and principal. VideoApi and
 * CheckinApi set the server's subscription, open hours and alarms, while Host logs in and follows
 * screens. Assertions read on-screen texts, toasts and counts of requests the server received. The
 * helpers chain in a fixed order: openVideo logs in, optionally sets open hours, then taps the
 * home tile; takeTrial and play need the player screen already up. play always answers the
 * mobile-data prompt before waiting for the live picture. Server edits made mid-test take effect
 * on the next screen that loads them.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineCamConfigActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineCamerasActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.babyonline.DistrictListActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerNewActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerNewTwoActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerParentActivity;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.ui.warning.WarningInfoActivity;
import com.zentezo.safeschool.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.CheckinApi;
import standin.VideoApi;

/** V1–V7: baby online, live camera video. */
@RunWith(AppRunner.class)
public class VideoTest {

	/**
	 * This is the parent account's user id, the same 10001 that StartTest sees after a parent
	 * login, and subscription and grant calls key on it.
	 */
	private static final long PARENT_ID = 10001;

	/** Open hours ("HHmmss" am start, am end, pm start, pm end) always and never open now. */
	private static final String[] ALWAYS = {"000000", "235959", "000000", "235959"}, NEVER = {"120000", "120000", "120000", "120000"};

	/** From the app's start to the video screen (the home tab's 宝宝在线 tile), the school open the hours given. */
	private static MediaPlayerParentActivity openVideo(String[] account, String... hours) {
		Host.login(account);
		// With no hours given, the server keeps the open hours it already has for school 1001.
		if (hours.length > 0) {
			VideoApi.openHours(Host.server(), "1001", hours);
		}
		return tile();
	}

	private static MediaPlayerParentActivity tile() {
		// The tile is looked up on the activity Host reports as current, so the home screen must
		// be in front.
		Host.current().findViewById(R.id.baby_online_icon).performClick();
		return Host.await(MediaPlayerParentActivity.class);
	}

	/** Logs in again in the same app run (the stand-in keeps what was sent). */
	private static void relogin(String[] account) {
		// Launch returns to the login screen, where the account is typed, and the call returns
		// only once the main tabs are up.
		Host.launch();
		Host.typeLogin(Host.await(LoginActivity.class), account);
		Host.await(MainTabActivity.class);
	}

	private static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.cameras_gv);
	}

	private static void waitForCameras(final Activity a, final int n) {
		// Waits for the grid to show with exactly n cameras. n is 3 for a school's list and 2 for
		// a warning's list in these tests.
		Host.until(() -> grid(a).getVisibility() == View.VISIBLE && grid(a).getAdapter().getCount() == n);
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The parent takes the free trial on the video screen. */
	private static void takeTrial(MediaPlayerParentActivity player) {
		// The trial button must also be clickable; after a trial has ended it is not clickable, as
		// the subscription-status test checks.
		Host.until(() -> visible(player, R.id.no_auth_tip) && player.findViewById(R.id.get_free_trial_btn).isClickable());
		player.findViewById(R.id.get_free_trial_btn).performClick();
		// The confirmation is taken as the latest dialog right after the click, so the click must
		// show it at once.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("您可以免费体验宝宝在线，是否立即开始？"));
		confirm.findViewById(R.id.confirm_btn).performClick();
		// Three cameras show that the trial took effect and the list loaded.
		waitForCameras(player, 3);
	}

	/** Presses play (going on over mobile data) and waits for the picture. */
	private static void play(Activity a) {
		a.findViewById(R.id.img_play).performClick();
		// Every play in these tests meets the mobile-data prompt, so it is answered before waiting
		// for the live picture.
		goOnOverMobileData();
		Host.until(() -> picture(a).contains("直播中"));
	}

	/** Robolectric's network is mobile data: the player asks before it plays, and the user goes on. */
	private static void goOnOverMobileData() {
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("当前不是WiFi网络，继续播放将使用手机流量"));
		// The positive button goes on playing, while assertOpen presses the negative one to back
		// out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String picture(Activity a) {
		// The live window's texts describe the player state, holding the camera id, channel and
		// stream once live.
		return Host.texts(a.findViewById(R.id.live_window_content)).toString();
	}

	/** Picks a time in the open-hours row's picker. */
	private static void pick(Activity config, int row, int hour, int minute) {
		config.findViewById(row).performClick();
		// The latest dialog is taken to be the time picker the row just opened.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picked time reach the row before the caller presses OK.
		Host.idle();
	}

	// V1, V2

	@Test
	public void unsubscribedParentSeesTheTipAndNothingPlays() {
		MediaPlayerParentActivity player = openVideo(Host.PARENT, ALWAYS);
		Host.until(() -> visible(player, R.id.no_auth_tip));
		// texts lists every visible string on the screen, so this exact list also proves that no
		// camera names show.
		assertEquals("[首次开通可免费体验7天, 免费体验, 立即订购]", Host.texts(player).toString());
		player.findViewById(R.id.img_play).performClick();
		assertEquals("[暂无摄像头信息]", Host.toast());
		// Pressing play with no cameras neither fetches camera info nor asks for authorisation.
		assertEquals(0, Host.requests("getCameraInfo"));
		assertEquals(0, Host.requests("cameraAuthorize"));
	}

	@Test
	public void trialListsCamerasAndOnePlaysAndSwitchesStream() {
		MediaPlayerParentActivity player = openVideo(Host.PARENT, ALWAYS);
		takeTrial(player);
		assertFalse(visible(player, R.id.no_auth_tip));
		assertTrue(Host.texts(player.findViewById(R.id.free_tip_rl)).contains(
				new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 7 * 86400000L))));
		assertEquals("大一班教室", ((BabyOnlineCameraInfo) grid(player).getAdapter().getItem(0)).getCameraName());

		play(player);
		// The message argument prints the picture text if the check fails.
		assertTrue(picture(player), picture(player).contains("直播中 5G01A7PAZ2 通道0 标清"));
		assertFalse(visible(player, R.id.img_play));
		// One play has sent exactly one authorisation request.
		assertEquals(1, Host.requests("cameraAuthorize"));

		// full screen and back
		player.findViewById(R.id.expand_view_iv).performClick();
		Host.turn();
		android.view.ViewGroup.LayoutParams window = player.findViewById(R.id.live_window).getLayoutParams();
		assertFalse(visible(player, R.id.free_tip_rl));
		assertTrue(window.width * 9 / 16 != window.height); // the whole screen, not 16:9
		player.findViewById(R.id.img_back).performClick();
		Host.turn();
		// the tip comes back only while a trial may still be taken
		assertFalse(visible(player, R.id.free_tip_rl));
		// Back in portrait the window is 16:9 again, with integer division: a width of 1080 needs
		// a height of 1080 * 9 / 16 = 607.
		assertEquals(window.width * 9 / 16, window.height);
		assertFalse(player.isFinishing());

		player.findViewById(R.id.stream_main_btn).performClick();
		Host.until(() -> picture(player).contains("直播中 5G01A7PAZ2 通道0 高清"));

		// Clicking grid position 1 starts the second camera on channel 1 and brings up the
		// mobile-data prompt again.
		grid(player).performItemClick(null, 1, 0);
		goOnOverMobileData();
		// cameraAuthorize reaches 3 here: one from the first play and two more across the stream
		// switch and the second camera.
		Host.until(() -> picture(player).contains("直播中 5G01A7PAZ2 通道1 高清") && Host.requests("cameraAuthorize") == 3);
	}

	@Test
	public void playStopsWhenTheAuthorisedTimeRunsOutOrIsRefused() {
		MediaPlayerParentActivity player = openVideo(Host.PARENT, ALWAYS);
		takeTrial(player);
		// the trial has 60 s left: the server authorises 60 s of watching
		VideoApi.subscription(Host.server(), PARENT_ID).trialEnd = System.currentTimeMillis() + 60000;
		play(player);
		// When the authorised time runs out, the player shows an alert and returns to the stopped
		// state with the play button visible.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("本次观看时间已到"));
		assertTrue(visible(player, R.id.img_play));
		assertTrue(picture(player).contains("已停止"));
		// The positive button only closes the alert before the next play is tried.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the trial is over: the server refuses the next play, and it stops
		VideoApi.subscription(Host.server(), PARENT_ID).trialEnd = System.currentTimeMillis() - 1000;
		player.findViewById(R.id.img_play).performClick();
		goOnOverMobileData();
		// A refused play shows up as a toast, not an alert, and leaves the player stopped.
		Host.until(() -> Host.toast().equals("[您尚未开通宝宝在线]"));
		assertTrue(visible(player, R.id.img_play));
		assertTrue(picture(player).contains("已停止"));
	}

	@Test
	public void outsideOpenHoursAndOfflineCameraShowTips() {
		MediaPlayerParentActivity player = openVideo(Host.PARENT, NEVER);
		takeTrial(player);
		// NEVER's 120000 values print as 12:00 in both windows.
		assertTrue(Host.texts(player).contains("视频开放时段:上午 12:00-12:00,下午 12:00-12:00"));
		player.findViewById(R.id.img_play).performClick();
		assertEquals("[现在不在摄像头开放时间内]", Host.toast());

		// The hours are opened up before going back, so the reopened list reads the new hours.
		VideoApi.openHours(Host.server(), "1001", ALWAYS);
		Host.back();
		player = tile();
		waitForCameras(player, 3);
		// Position 2 is the third camera, and tapping it gives a toast and, as checked below, no
		// authorisation request.
		grid(player).performItemClick(null, 2, 0);
		assertEquals("[摄像头不在线]", Host.toast());
		assertEquals(0, Host.requests("cameraAuthorize"));
	}

	@Test
	public void teacherPlaysWithoutSubscriptionCheck() {
		// a teacher may watch outside the open hours too
		MediaPlayerParentActivity player = openVideo(Host.TEACHER, NEVER);
		waitForCameras(player, 3);
		play(player);
		assertTrue(picture(player).contains("直播中 5G01A7PAZ2 通道0"));
		// A teacher's play requests neither the user's service info nor an authorisation.
		assertEquals(0, Host.requests("getUserBizInfo"));
		assertEquals(0, Host.requests("cameraAuthorize"));
	}

	// V3

	@Test
	public void principalSetsOpenHoursAndParentSeesThem() {
		// No hours are passed, so the principal sees the server's current hours, 08:00-11:30 and
		// 14:00-17:30, as asserted below.
		MediaPlayerParentActivity player = openVideo(Host.PRINCIPAL);
		waitForCameras(player, 3);
		player.findViewById(R.id.img_time_config).performClick();
		BabyOnlineCamConfigActivity config = Host.await(BabyOnlineCamConfigActivity.class);
		assertTrue(Host.texts(config).containsAll(Arrays.asList("08:00", "11:30", "14:00", "17:30")));
		// Saving times that were not changed is refused with a toast.
		config.findViewById(R.id.btn_ok).performClick();
		assertEquals("[时间没有改动]", Host.toast());
		// A 12:00 morning start falls after the 11:30 morning end, so this save is refused.
		pick(config, R.id.camera_config_moring_start, 12, 0);
		config.findViewById(R.id.btn_ok).performClick();
		assertEquals("[结束时间不能早于开始时间]", Host.toast());
		// A 07:30 morning start lies before 11:30, so this save goes through and the screen
		// closes.
		pick(config, R.id.camera_config_moring_start, 7, 30);
		config.findViewById(R.id.btn_ok).performClick();
		Host.until(() -> config.isFinishing());
		assertEquals("[设置成功]", Host.toast());
		// Settling lets the save finish before the next tap on the player.
		Host.settle();

		// the principal opens the settings again: the saved times
		player.findViewById(R.id.img_time_config).performClick();
		assertTrue(Host.texts(Host.await(BabyOnlineCamConfigActivity.class)).contains("07:30"));

		// grant gives the parent access, so the parent logged in below can see the cameras.
		VideoApi.grant(Host.server(), PARENT_ID, 90);
		relogin(Host.PARENT);
		MediaPlayerParentActivity parents = tile();
		waitForCameras(parents, 3);
		// The parent's tip shows the principal's 07:30 morning start with the other three bounds
		// unchanged.
		assertTrue(Host.texts(parents).contains("视频开放时段:上午 07:30-11:30,下午 14:00-17:30"));
	}

	// V4

	@Test
	public void screenshotIsSavedAndThePrincipalSetsItAsCover() {
		MediaPlayerParentActivity player = openVideo(Host.PARENT, ALWAYS);
		takeTrial(player);
		play(player);
		player.findViewById(R.id.img_screenshot).performClick();
		Dialog shot = ShadowDialog.getLatestDialog();
		// A parent's screenshot dialog hides the set-cover option.
		assertFalse(shot.findViewById(R.id.txt_set_cover).getVisibility() == View.VISIBLE);
		shot.findViewById(R.id.txt_ok).performClick();
		assertEquals("[图片已保存]", Host.toast());
		// it is in the gallery, written and no longer pending
		try (android.database.Cursor c = player.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_data"}, null, null, "_id desc")) {
			assertTrue(c.moveToFirst());
			assertTrue(android.graphics.BitmapFactory.decodeFile(c.getString(0)).getWidth() > 0);
		}

		relogin(Host.PRINCIPAL);
		MediaPlayerParentActivity principal = tile();
		waitForCameras(principal, 3);
		play(principal);
		principal.findViewById(R.id.img_screenshot).performClick();
		Dialog cover = ShadowDialog.getLatestDialog();
		// The principal's dialog shows the set-cover option, which uploads the shot to the server.
		cover.findViewById(R.id.txt_set_cover).performClick();
		Host.until(() -> !cover.isShowing());
		assertEquals("[封面设置成功]", Host.toast());
		String key = null;
		// Finds the key under which the server stored the cover by its file-name ending; if
		// several match, the last one wins.
		for (String k : Host.server().stored.keySet()) {
			key = k.endsWith("cover_3001.png") ? k : key;
		}
		byte[] png = Host.server().stored.get(key);
		// A PNG file starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
		// check the upload's format.
		assertEquals("PNG", new String(png, 1, 3));

		// the list shows the new cover
		Host.back();
		MediaPlayerParentActivity again = tile();
		waitForCameras(again, 3);
		// The first camera's image URL is the server's files base followed by the stored key.
		assertEquals("http://web.campus.example/files/" + key,
				((BabyOnlineCameraInfo) grid(again).getAdapter().getItem(0)).getImageUrl());
	}

	// V5

	@Test
	public void camerasOfAWarning() {
		// the principal: the home tab's warnings, a warning's cameras
		Host.login(Host.PRINCIPAL);
		// The alarm names two camera ids, and the warning's camera list below expects exactly
		// these two.
		CheckinApi.alarm(Host.server(), "大一班教室烟感报警", "5G01A7PAZ2", "5G01B3KQX8");
		Host.current().findViewById(R.id.warning_layout).performClick();
		ListView warnings = (ListView) Host.await(WarningInfoActivity.class).findViewById(R.id.warning_list);
		// Three warnings are expected, and the first row is the one opened.
		Host.until(() -> warnings.getAdapter() != null && warnings.getAdapter().getCount() == 3);
		// The row view is built from the adapter directly and its cameras button clicked, with no
		// list layout needed.
		warnings.getAdapter().getView(0, null, warnings).findViewById(R.id.warning_cameras_btn).performClick();
		BabyOnlineCamerasActivity principal = Host.await(BabyOnlineCamerasActivity.class);
		waitForCameras(principal, 2);
		// no online state is known for them: no status shows
		assertEquals(View.GONE, grid(principal).getAdapter().getView(0, null, grid(principal)).findViewById(R.id.status_camera_tv).getVisibility());
		assertTrue(Host.texts(principal).contains("警情周边监控"));
		// The right action icon, which opens the hours settings from a school's list in
		// cityThenSchoolThenCameras, is hidden for a warning's list.
		assertFalse(principal.findViewById(R.id.mActionRightIv).getVisibility() == View.VISIBLE);
		// The second camera's video URL is the second id given to the alarm.
		assertEquals("5G01B3KQX8", ((BabyOnlineCameraInfo) grid(principal).getAdapter().getItem(1)).getVideoUrl());

		// a parent's list started as the warning screens start it: the status, the trial, the online check
		relogin(Host.PARENT);
		// The principal's intent, extras included, is reused to start the same screen for the
		// parent.
		Host.current().startActivity(principal.getIntent());
		BabyOnlineCamerasActivity cameras = Host.follow();
		// The wait also needs a camera token stored in preferences before the trial is taken.
		Host.until(() -> visible(cameras, R.id.no_auth_tip) && PreferenceStore.getInstance().getCameraToken().length() > 0);
		cameras.findViewById(R.id.get_free_trial_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitForCameras(cameras, 3);
		assertTrue(visible(cameras, R.id.free_tip_rl));
		// the LeChange cloud tells which cameras are online
		Host.until(() -> Host.requests("deviceOnline") == 3);
		// Idling lets the three online replies reach the rows before statuses reads them.
		Host.idle();
		assertEquals("[在线, 在线, 离线]", statuses(cameras));
	}

	/**
	 * Builds each row view from the adapter and collects its status text in grid order.
	 */
	private static String statuses(Activity a) {
		GridView g = grid(a);
		java.util.List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			View row = g.getAdapter().getView(i, null, g);
			out.add(((android.widget.TextView) row.findViewById(R.id.status_camera_tv)).getText().toString());
		}
		return out.toString();
	}

	// V6

	@Test
	public void cityThenSchoolThenCameras() {
		Host.login(Host.PRINCIPAL);
		// The district list is started directly with districtType set to city, and 14 cities are
		// expected.
		Host.current().startActivity(new Intent(Host.current(), DistrictListActivity.class).putExtra("districtType", "city"));
		DistrictListActivity cities = Host.follow();
		ListView list = (ListView) cities.findViewById(R.id.district_list);
		assertEquals(14, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		DistrictListActivity schools = Host.await(DistrictListActivity.class);
		ListView schoolList = (ListView) schools.findViewById(R.id.district_list);
		// Picking the first city lists two schools, and the first school opens its list of three
		// cameras.
		Host.until(() -> schoolList.getAdapter().getCount() == 2);
		schoolList.performItemClick(null, 0, 0);
		BabyOnlineCamerasActivity cameras = Host.await(BabyOnlineCamerasActivity.class);
		waitForCameras(cameras, 3);
		// From a school's list, the right action icon opens the hours settings with the server's
		// current hours.
		cameras.findViewById(R.id.mActionRightIv).performClick();
		BabyOnlineCamConfigActivity config = Host.await(BabyOnlineCamConfigActivity.class);
		assertTrue(Host.texts(config).containsAll(Arrays.asList("08:00", "11:30", "14:00", "17:30")));
	}

	// V7

	@Test
	public void otherPlayersForAParentWithATrial() {
		MediaPlayerParentActivity list = openVideo(Host.PARENT, ALWAYS);
		takeTrial(list);
		// the host starts these players only for a user who may watch
		assertTrue(VideoApi.subscription(Host.server(), PARENT_ID).trialEnd > System.currentTimeMillis());
		ArrayList<BabyOnlineCameraInfo> cameras = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			cameras.add((BabyOnlineCameraInfo) grid(list).getAdapter().getItem(i));
		}

		// The camera at position 1 is passed as media_info, so the single player opens on channel
		// 1.
		list.startActivity(new Intent(list, MediaPlayerActivity.class).putExtra("media_info", cameras.get(1)));
		MediaPlayerActivity one = Host.follow();
		goOnOverMobileData();
		Host.until(() -> picture(one).contains("直播中 5G01A7PAZ2 通道1 高清"));
		// the stream it plays is the one ticked
		assertTrue(((android.widget.RadioButton) one.findViewById(R.id.stream_main_btn)).isChecked());
		Host.back();

		// The pager player gets both cameras with start position 0, and moving the pager to item 1
		// switches to channel 1.
		list.startActivity(new Intent(list, MediaPlayerNewActivity.class).putExtra("cameraList", cameras).putExtra("position", 0));
		MediaPlayerNewActivity pager = Host.follow();
		Host.until(() -> Host.texts(pager).toString().contains("直播中 5G01A7PAZ2 通道0"));
		((android.support.v4.view.ViewPager) pager.findViewById(R.id.media_viewpager)).setCurrentItem(1);
		Host.until(() -> Host.texts(pager).toString().contains("直播中 5G01A7PAZ2 通道1"));
		Host.back();

		list.startActivity(new Intent(list, MediaPlayerNewTwoActivity.class).putExtra("cameraList", cameras).putExtra("position", 0));
		MediaPlayerNewTwoActivity two = Host.follow();
		goOnOverMobileData();
		Host.until(() -> picture(two).contains("直播中 5G01A7PAZ2 通道0"));
		// a swipe to the left: the next camera
		int width = two.getResources().getDisplayMetrics().widthPixels;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			// Each event is built at time 0 with y = 100: DOWN at x = width - 1, then MOVE and UP
			// at x = 0. On a 480-pixel screen that is a leftward swipe from 479 to 0.
			two.onTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? width - 1 : 0, 100, 0));
		}
		Host.until(() -> picture(two).contains("直播中 5G01A7PAZ2 通道1"));
	}

	// the rules

	@Test
	public void subscriptionStatusesDecideWhatAParentSees() {
		Host.login(Host.PARENT);
		VideoApi.Subscription sub = VideoApi.subscription(Host.server(), PARENT_ID);
		// now is read once, so every case's end times are set relative to the same instant.
		long now = System.currentTimeMillis();
		// (0, none yet: unsubscribedParentSeesTheTipAndNothingPlays)
		// 1: in the trial: the cameras and the trial's end
		sub.trialEnd = now + 86400000L;
		MediaPlayerParentActivity trial = tile();
		waitForCameras(trial, 3);
		assertTrue(Host.texts(trial.findViewById(R.id.free_tip_rl)).contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(sub.trialEnd))));
		Host.back();
		// 2: the trial is over: no cameras, no second trial, asked to order
		sub.trialEnd = now - 1000;
		MediaPlayerParentActivity over = tile();
		// Once the trial is over, opening the screen shows a dialog by itself.
		Host.until(() -> ShadowDialog.getLatestDialog().isShowing()
				&& Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("免费体验已结束，订购后可继续观看"));
		assertFalse(over.findViewById(R.id.get_free_trial_btn).isClickable());
		assertFalse(visible(over, R.id.cameras_gv));
		ShadowDialog.getLatestDialog().dismiss();
		Host.back();
		// 3: paid (an order grants it): the cameras, no trial tip
		VideoApi.grant(Host.server(), PARENT_ID, 90);
		MediaPlayerParentActivity paid = tile();
		waitForCameras(paid, 3);
		assertFalse(visible(paid, R.id.free_tip_rl));
		Host.back();
		// 4: the paid time is over: no cameras, no trial, ordering offered
		sub.paidEnd = now - 1000;
		MediaPlayerParentActivity ended = tile();
		Host.until(() -> visible(ended, R.id.no_auth_tip));
		assertFalse(visible(ended, R.id.cameras_gv));
		// With the paid time over, the trial button opens a dialog whose confirm button leads to
		// ordering.
		ended.findViewById(R.id.get_free_trial_btn).performClick();
		Dialog order = ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(order.getWindow().getDecorView()).contains("免费体验已结束，订购后可继续观看"));
		order.findViewById(R.id.confirm_btn).performClick();
		// peekNextStartedActivity reads the next intent queued on the application, which
		// identifies the screen started.
		assertEquals(BabyOnlineOrderNewActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noStartOrExtraLetsAnUnsubscribedParentWatch() {
		Host.login(Host.PARENT);
		Activity home = Host.current();
		// "watch video" of the payment result screen, after an order that wasn't paid
		home.startActivity(new Intent(home, MediaPlayerParentActivity.class).putExtra("ordered_success", true));
		MediaPlayerParentActivity player = Host.follow();
		// the server gives no cameras to a parent without the service
		Host.until(() -> Host.requests("getCameraInfo") == 1 && Host.toast().equals("[暂无摄像头信息]"));
		// Resetting the toasts ensures that the toast after the play tap is a new one.
		ShadowToast.reset();
		player.findViewById(R.id.img_play).performClick();
		assertEquals("[暂无摄像头信息]", Host.toast());
		Host.back();
		// The camera list screen is started the same way, with the school id given, and must fetch
		// once more and list nothing.
		home.startActivity(new Intent(home, BabyOnlineCamerasActivity.class).putExtra("ordered_success", true).putExtra("schoolId", "1001"));
		BabyOnlineCamerasActivity cameras = Host.follow();
		Host.until(() -> Host.requests("getCameraInfo") == 2);
		Host.idle();
		assertEquals(0, grid(cameras).getAdapter().getCount());
		assertEquals(0, Host.requests("cameraAuthorize"));
	}

	@Test
	public void openHoursAreEitherWindowWithItsBoundsOutside() {
		MediaPlayerParentActivity player = openVideo(Host.PARENT, "000000", "235959", "120000", "120000");
		takeTrial(player);
		// Here only the morning window covers the whole day, then only the afternoon; either one
		// alone makes now open, while NEVER closes it.
		assertOpen(player, true);
		reload(player, "120000", "120000", "000000", "235959");
		assertOpen(player, true);
		reload(player, NEVER);
		assertOpen(player, false);
	}

	/** The list again, as after an order: the open hours are read anew. */
	private static void reload(MediaPlayerParentActivity player, String... hours) {
		VideoApi.openHours(Host.server(), "1001", hours);
		int lists = Host.requests("getCameraInfo");
		// Starting the player with ordered_success makes it request the camera list again, and the
		// wait is for one more getCameraInfo than before.
		player.startActivity(new Intent(player, MediaPlayerParentActivity.class).putExtra("ordered_success", true));
		Host.follow();
		Host.until(() -> Host.requests("getCameraInfo") == lists + 1 && grid(player).getAdapter().getCount() == 3);
		Host.idle();
	}

	private static void assertOpen(MediaPlayerParentActivity player, boolean open) {
		// Toasts are reset so that an earlier toast cannot pass the closed-hours check.
		ShadowToast.reset();
		player.findViewById(R.id.img_play).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(open, ask != null && ask.isShowing() // open: asked whether to play over mobile data
				&& Host.texts(ask.getWindow().getDecorView()).contains("当前不是WiFi网络，继续播放将使用手机流量"));
		if (open) {
			// The negative button backs out of playing, so the next reload starts stopped.
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			assertEquals("[现在不在摄像头开放时间内]", Host.toast());
		}
	}

	@Test
	public void openHoursChecksAndARefusedSave() {
		Host.login(Host.PRINCIPAL);
		VideoApi.openHours(Host.server(), "1001", "", "", "", ""); // never set
		MediaPlayerParentActivity player = tile();
		waitForCameras(player, 3);
		player.findViewById(R.id.img_time_config).performClick();
		BabyOnlineCamConfigActivity config = Host.await(BabyOnlineCamConfigActivity.class);
		pick(config, R.id.camera_config_moring_start, 8, 0);
		config.findViewById(R.id.btn_ok).performClick();
		// With only one of the four times set, the save is refused before any overlap check.
		assertEquals("[请设置全部四个时间]", Host.toast());
		pick(config, R.id.camera_config_moring_end, 12, 0);
		// An 11:00 afternoon start falls before the 12:00 morning end, so the two windows overlap.
		pick(config, R.id.camera_config_after_start, 11, 0);
		pick(config, R.id.camera_config_after_end, 17, 0);
		config.findViewById(R.id.btn_ok).performClick();
		assertEquals("[上午和下午的时间不能重叠]", Host.toast());
		// the afternoon may start when the morning ends; the server refuses the save of one no longer principal
		pick(config, R.id.camera_config_after_start, 12, 0);
		// Only the server's record of user 30001 changes, so the refusal can only come from the
		// server's reply to the save.
		Host.server().data.user(30001).userRole = 3;
		config.findViewById(R.id.btn_ok).performClick();
		Host.until(() -> Host.toast().equals("[只有园长可以设置开放时间]"));
		// A refused save leaves the settings screen open.
		assertFalse(config.isFinishing());
	}
}
