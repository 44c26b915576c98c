/*
 * Drives the 我 tab end to end through the Host helpers: each test logs in as a parent, teacher or
 * principal, opens the fourth tab, taps its entries, then checks screen texts, the requests the
 * test server saw and the state it keeps. Web entries are checked by decoding the sid parameter of
 * the URL the WebView loaded. Screens that belong to other apps (gallery, camera, crop, dialler)
 * are read from Host.external and answered with Host.reply. The toast, dialog and upload helpers
 * poll with Host.until, since requests finish on other threads.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zentezo.safeschool.config.StoragePaths;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.ui.more.AboutActivity;
import com.zentezo.safeschool.ui.more.AccountSecurityActivity;
import com.zentezo.safeschool.ui.more.DeviceManagerActivity;
import com.zentezo.safeschool.ui.more.FeedbackActivity;
import com.zentezo.safeschool.ui.more.SettingActivity;
import com.zentezo.safeschool.ui.more.UserInfoActivity;
import com.zentezo.safeschool.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;

import standin.MoreApi;
import standin.Wire;

/** M1–M8: the 我 (more) tab, then the rules they rest on. */
@RunWith(AppRunner.class)
public class MoreTest {

	private static Activity moreTab(String[] account) {
		MainTabActivity main = Host.login(account);
		// Tab index 3 is the fourth tab; after idling, Host.current() is the activity embedded in
		// that tab, not MainTabActivity itself.
		main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		Host.idle();
		return Host.current();
	}

	/** Taps the entry and returns the web page it opens: its title and loaded URL. */
	private static String[] openWeb(Activity from, int entry) {
		from.findViewById(entry).performClick();
		WebViewDetailActivity web = Host.await(WebViewDetailActivity.class);
		// The web screen's third text is its title; the URL is the last one handed to its WebView.
		String[] page = {Host.texts(web).get(2), shadowOf((WebView) web.findViewById(R.id.wb_webview)).getLastLoadedUrl()};
		// Going back after each page puts the caller on top again, so the next openWeb taps its
		// own screen.
		Host.back();
		return page;
	}

	/** The sid parameter after the marker, decrypted as the web server does. */
	private static String sid(String url, String marker) {
		// The value is everything after the marker, so a marker must include any "=" before it, as
		// the change-phone page's "/sid/=" does.
		String sid = url.substring(url.indexOf(marker) + marker.length());
		// The URL carries URL-safe Base64; turning '-' and '_' back into '+' and '/' gives the
		// text Wire.undes turns into JSON with SID_KEY.
		return Wire.undes(sid.replace('-', '+').replace('_', '/'), Wire.SID_KEY);
	}

	/** The text of the next toast, plain or with the app's own view. */
	private static String waitForToast() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		Toast toast = ShadowToast.getLatestToast();
		// A toast built on the app's own view has no plain text, so the first text found in that
		// view is taken.
		String text = toast.getView() == null ? ShadowToast.getTextOfLatestToast() : Host.texts(toast.getView()).get(0);
		// Resetting makes the next call wait for a new toast instead of returning this one again.
		ShadowToast.reset();
		return text;
	}

	private static Dialog waitForDialog() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Requests show a ProgressDialog while loading; skipping those waits for the real
				// prompt.
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the loading dialog of a request is gone. */
	private static void waitForLoaded() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Relies on the latest dialog being the request's loading dialog, already shown
				// when this is called.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private static File picture(String name) throws Exception {
		// A real 64x48 PNG file, so the crop step and BitmapFactory can read it back.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The crop app: reads the picture it was given and answers it at the asked size in "data". */
	private static void cropAppAnswers(Uri picture) {
		// The crop request the app sent to another app, which this helper plays.
		Intent crop = Host.external;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap b = BitmapFactory.decodeFile(picture.getPath());
		int size = crop.getIntExtra("outputX", 0);
		// The answer is a square bitmap outputX pixels on each side in the "data" extra; with
		// outputX 200, the 64x48 picture comes back as 200x200.
		Host.reply(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(b, size, size, true)));
	}

	private static void waitForUpload(final int uploads) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The server holding the upload is not enough: cropImageBytes back at null marks
				// the app as done with it.
				return Host.server().stored.size() == uploads && GlobalContext.getInstance().cropImageBytes == null;
			}
		});
	}

	@Test
	public void parentSeesOrderEntriesAndWebPagesCarryTheUser() {
		Activity more = moreTab(Host.PARENT);
		// Order, coupon and invite entries appear for a parent; the teacher and principal lists
		// lack them.
		assertEquals(Arrays.asList("我", "张小明妈妈", "订购宝宝在线", "订单管理", "自动续费管理", "我的优惠券", "邀请家人", "我的邀请",
				"意见反馈", "账号与安全", "设置"), Host.texts(more));
		// Feedback and invite pages send these two fields in this order, while coupon and renew
		// pages put userid first and coupon adds two empty fields, so comparing exact strings
		// checks key order too.
		String user = "\"userMobile\":\"13900000002\",\"userid\":\"10001\"";
		String[] page = openWeb(more, R.id.feedback);
		assertEquals("意见反馈", page[0]);
		assertEquals("{" + user + "}", sid(page[1], "http://service.campus.example/Index/suggest/sid/"));
		page = openWeb(more, R.id.invite_family);
		assertEquals("{" + user + "}", sid(page[1], "http://service.campus.example/Invite/invite/sid/"));
		page = openWeb(more, R.id.my_invite);
		assertEquals("{" + user + "}", sid(page[1], "http://service.campus.example/Invite/myinvite/sid/"));
		page = openWeb(more, R.id.my_coupon);
		assertEquals("优惠券", page[0]);
		assertEquals("{\"userid\":\"10001\",\"userMobile\":\"13900000002\",\"package_code\":\"\",\"coupon_id\":\"\"}",
				sid(page[1], "http://service.campus.example/Coupon/mycoupon/sid/"));
		page = openWeb(more, R.id.order_renew_manager);
		assertEquals("{\"userid\":\"10001\",\"userMobile\":\"13900000002\"}",
				sid(page[1], "http://service.campus.example/AutoRenew/my/sid/"));
		// After each page's back, the main screen is on top again.
		assertTrue(Host.top() instanceof MainTabActivity);
	}

	@Test
	public void teacherSeesNoOrderInviteOrDeviceEntriesAndBackLeavesTheApp() {
		Activity more = moreTab(Host.TEACHER);
		assertEquals(Arrays.asList("我", "王老师", "意见反馈", "账号与安全", "设置"), Host.texts(more));
		// the back key on the tab asks, then the app's main screen closes
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		// Title, message and the two buttons of the exit prompt.
		assertEquals("[提示, 确定退出平安校园吗？, 取消, 确定]", Host.texts(exit.getWindow().getDecorView()).toString());
		exit.findViewById(R.id.confirm_btn).performClick();
		// Confirming closes the main screen, leaving no activity on top.
		assertNull(Host.top());
	}

	@Test
	public void avatarFromGalleryAndCameraIsCroppedUploadedAndShownOnTheTab() throws Exception {
		Activity more = moreTab(Host.PARENT);
		more.findViewById(R.id.user_avatar_iv).performClick();
		UserInfoActivity info = Host.await(UserInfoActivity.class);
		// Texts 3 to 6 are the name label and value, then the phone label and value.
		assertEquals(Arrays.asList("姓名", "张小明妈妈", "手机号", "13900000002"), Host.texts(info).subList(3, 7));
		// the gallery
		info.findViewById(R.id.user_avatar).performClick();
		// Item 1 of the avatar chooser is the gallery; item 0, used below, is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// follow() gives null for intents meant for another app; the intent is then read from
		// Host.external.
		assertNull(Host.follow());
		assertEquals(Intent.ACTION_PICK, Host.external.getAction());
		Uri picked = Uri.fromFile(picture("gallery.png"));
		// The gallery answers with a file URI of a real picture, and cropAppAnswers checks that
		// this same URI reaches the crop app.
		Host.reply(Activity.RESULT_OK, new Intent().setData(picked));
		assertNull(Host.follow());
		cropAppAnswers(picked);
		waitForUpload(1);
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		// the camera writes its photo where the app asked, and that is cropped
		info.findViewById(R.id.user_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(Host.follow());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Host.external.getAction());
		// The camera writes a 64x48 photo to the URI the app put in EXTRA_OUTPUT, and answers with
		// no data, so the app must use its own file.
		PhoneGallery.shoot(Host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 64, 48, 0x336699);
		Host.reply(Activity.RESULT_OK, null);
		assertNull(Host.follow());
		// the crop app gets the camera's photo in the app's avatar folder
		assertTrue(Host.external.getData().getPath().startsWith(StoragePaths.avatarCacheDir));
		cropAppAnswers(Host.external.getData());
		waitForUpload(2);
		final String url = GlobalContext.getInstance().getUserEntity().getHeadImage();
		assertEquals(url, Host.server().data.user(10001).headImage);
		// The server keeps each upload under the URL's last path segment.
		byte[] stored = Host.server().stored.get(url.substring(url.lastIndexOf('/') + 1));
		// The upload must be the cropped square, not the 64x48 original.
		assertEquals(200, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
		// back on the tab, the new avatar is fetched and shown
		Host.back();
		// The tab's avatar view, looked up again on the embedded activity now on top.
		final ImageView avatar = (ImageView) Host.current().findViewById(R.id.user_avatar_iv);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() instanceof GlideDrawable;
			}
		});
		assertTrue(Host.server().log.contains(url.substring(7)));
	}

	@Test
	public void accountSecurityOpensPhoneAndPasswordPagesForTheUser() {
		Activity more = moreTab(Host.TEACHER);
		more.findViewById(R.id.account_security).performClick();
		AccountSecurityActivity security = Host.await(AccountSecurityActivity.class);
		String[] page = openWeb(security, R.id.change_phone);
		assertEquals("更换手机号", page[0]);
		// This marker ends in "/sid/=", so the value starts after the "=".
		assertEquals("{\"userMobile\":\"13900000003\"}", sid(page[1], "http://service.campus.example/Reg/mod_mobile/sid/="));
		page = openWeb(security, R.id.change_password);
		assertEquals("修改密码", page[0]);
		// The password page lives on another host and takes sid as a query parameter.
		assertEquals("{\"userMobile\":\"13900000003\"}", sid(page[1], "http://web.campus.example/home/revisePassWord.action?sid="));
	}

	@Test
	public void settingsShowsAndClearsTheCacheAndDialsTheService() throws Exception {
		Activity more = moreTab(Host.PARENT);
		File dir = new File(StoragePaths.imageCacheDir);
		new File(dir, "sub").mkdirs();
		// the size is summed over the folders inside
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg")); FileOutputStream sub = new FileOutputStream(new File(dir, "sub/b.jpg"))) {
			out.write(new byte[1000]);
			sub.write(new byte[536]);
		}
		more.findViewById(R.id.setting).performClick();
		SettingActivity settings = Host.await(SettingActivity.class);
		// 1000 + 536 = 1536 bytes, and 1536 / 1024 shows as 1.50KB, so the file in the sub-folder
		// was counted.
		assertTrue(Host.texts(settings).contains("1.50KB"));
		settings.findViewById(R.id.clear_cache).performClick();
		// After clearing, the size reads 0B and the files are gone from disk.
		assertTrue(Host.texts(settings).contains("0B"));
		assertFalse(new File(dir, "a.jpg").exists());
		settings.findViewById(R.id.txt_phone).performClick();
		assertNull(Host.follow());
		assertEquals(Intent.ACTION_DIAL, Host.external.getAction());
		// The service number goes to the dialler, which the test plays as another app.
		assertEquals("tel:4000000000", Host.external.getDataString());
	}

	@Test
	public void logoutGoesToLoginAndTheNextLoginReachesTheMainScreen() {
		Activity more = moreTab(Host.PARENT);
		more.findViewById(R.id.setting).performClick();
		Host.await(SettingActivity.class).findViewById(R.id.btn_logout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Title, message and the two buttons of the logout prompt.
		assertEquals("[退出登录, 确定退出当前账号吗？, 取消, 注销]", Host.texts(confirm.getWindow().getDecorView()).toString());
		confirm.findViewById(R.id.confirm_btn).performClick();
		LoginActivity login = Host.await(LoginActivity.class);
		// The login screen is the only one left on top; the main screen has closed.
		assertEquals(login, Host.top());
		Host.typeLogin(login, Host.PRINCIPAL);
		MainTabActivity main = Host.await(MainTabActivity.class);
		main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		Host.idle();
		// A principal gets 设备管理 but no order or invite entries.
		assertEquals(Arrays.asList("我", "李园长", "设备管理", "意见反馈", "账号与安全", "设置"), Host.texts(Host.current()));
	}

	@Test
	public void aboutShowsTheVersionAndOpensTheAgreements() {
		Activity more = moreTab(Host.PARENT);
		more.findViewById(R.id.setting).performClick();
		Host.await(SettingActivity.class).findViewById(R.id.about_us).performClick();
		AboutActivity about = Host.await(AboutActivity.class);
		// The third text on the about screen is the version name.
		assertEquals("1.0", Host.texts(about).get(2));
		// The agreement pages load without any sid.
		assertEquals("[用户协议, http://service.campus.example/Index/serviceAgreement]",
				Arrays.toString(openWeb(about, R.id.txt_service_rule)));
		assertEquals("[隐私政策, http://service.campus.example/Index/privtAgreement]",
				Arrays.toString(openWeb(about, R.id.txt_private_rule)));
	}

	@Test
	public void feedbackIsSentAndEmptyFeedbackRefused() {
		Host.login(Host.PARENT);
		Application app = RuntimeEnvironment.getApplication();
		// Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
		app.startActivity(new Intent(app, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		FeedbackActivity feedback = Host.await(FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.et_content);
		// Text of only spaces and line breaks counts as empty.
		content.setText(" \n ");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入反馈内容", waitForToast());
		// The refused feedback must never reach the server.
		assertFalse(Host.server().log.contains("mobile.campus.example/safeschoolapi/submitFeedback"));
		content.setText("希望增加 接送提醒\n");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals("提交成功，感谢您的反馈", waitForToast());
		// Spaces and line breaks are removed everywhere, not just at the ends: "希望增加 接送提醒\n"
		// arrives as "希望增加接送提醒", recorded with the user id 10001.
		assertEquals(Arrays.asList("10001: 希望增加接送提醒"), MoreApi.feedback(Host.server()));
		// Sending closes the feedback screen and the main screen is back on top.
		assertTrue(Host.top() instanceof MainTabActivity);
	}

	@Test
	public void principalRenamesACameraAndTheListStaysWhole() {
		Activity more = moreTab(Host.PRINCIPAL);
		more.findViewById(R.id.devmanager).performClick();
		DeviceManagerActivity devices = Host.await(DeviceManagerActivity.class);
		ListView list = (ListView) devices.findViewById(R.id.device_listview);
		waitForLoaded();
		// populateItems lays out the rows so their texts can be read from the list's children.
		shadowOf(list).populateItems();
		// Each row shows the name, the serial and whether it is online.
		assertEquals("[大门口, 编号：BJ-0001, 在线, 厨房, 编号：BJ-0002, 离线, 大一班教室, 编号：WD-0001, 在线]",
				Host.texts(list).toString());
		devices.findViewById(R.id.camera_txt).performClick();
		shadowOf(list).populateItems();
		assertEquals("[操场, 操场东侧, 编号：SXT-0001, 在线, 摄像头, 大一班教室, 编号：SXT-0002, 离线]", Host.texts(list).toString());
		// Row 1 is the camera named 摄像头; its edit button opens the name field filled with that
		// name.
		list.getChildAt(1).findViewById(R.id.edit_device_name).performClick();
		EditText name = (EditText) devices.findViewById(R.id.position_edit);
		assertEquals("摄像头", name.getText().toString());
		name.setText("小班教室摄像头");
		devices.findViewById(R.id.confirm_txt).performClick();
		assertEquals("修改成功", waitForToast());
		shadowOf(list).populateItems();
		assertEquals("[操场, 操场东侧, 编号：SXT-0001, 在线, 小班教室摄像头, 大一班教室, 编号：SXT-0002, 离线]", Host.texts(list).toString());
		// Entry 4 of the server's device list holds the new name, and the rows above show the rest
		// unchanged.
		assertEquals("小班教室摄像头", MoreApi.state(Host.server()).get(4).name);
	}

	@Test
	public void weChatShareResultIsShownAndTheScreenCloses() {
		Host.login(Host.PARENT);
		int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL};
		String[] texts = {"操作成功", "已取消"};
		for (int i = 0; i < codes.length; i++) {
			// WeChat answers the share through the SDK's channel
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = codes[i];
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			// With this token entry, and the wrapper reporting WeChat's package name, the SDK's
			// send delivers the bundle to the app as WeChat's answer.
			bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
			MMessageActV2.Args args = new MMessageActV2.Args();
			args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
			args.bundle = bundle;
			MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
				@Override
				public String getPackageName() {
					return "com.tencent.mm";
				}
			}, args);
			WXEntryActivity entry = Host.await(WXEntryActivity.class);
			assertEquals(texts[i], waitForToast());
			// The entry screen finishes once it has shown the result.
			assertTrue(entry.isFinishing());
		}
		assertTrue(Host.top() instanceof MainTabActivity);
	}

	// the rules

	@Test
	public void checkForUpdateComparesVersionCodesNotNames() {
		Activity more = moreTab(Host.PARENT);
		more.findViewById(R.id.setting).performClick();
		SettingActivity settings = Host.await(SettingActivity.class);
		// Version code 1 with the higher name "9.9" is no update: only the code counts.
		MoreApi.setVersion(Host.server(), 1, "9.9");
		settings.findViewById(R.id.check_version).performClick();
		assertEquals("已是最新版本", waitForToast());
		// Code 2 with the lower name "1.0" is an update.
		MoreApi.setVersion(Host.server(), 2, "1.0");
		settings.findViewById(R.id.check_version).performClick();
		Dialog prompt = waitForDialog();
		assertEquals("[发现新版本 1.0, 修复已知问题, 立即更新, 以后再说]", Host.texts(prompt.getWindow().getDecorView()).toString());
		// Cancelling the prompt leaves the settings screen on top.
		prompt.cancel();
		Host.idle();
		assertEquals(settings, Host.top());
		// 立即更新 downloads the update named in ver.json and hands it to the installer
		settings.findViewById(R.id.check_version).performClick();
		// Button 1 of the prompt is 立即更新.
		waitForDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
		Host.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the downloaded file as an APK, and the file is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void aSchoolWithoutAlarmsFetchesAgainWithoutDuplicatingCameras() {
		Activity more = moreTab(Host.PRINCIPAL);
		// the school's alarms and sensors are taken away
		Iterator<MoreApi.Device> it = MoreApi.state(Host.server()).iterator();
		while (it.hasNext()) {
			// Only devices of type "2" stay, the two cameras the camera tab lists below.
			if (!"2".equals(it.next().type)) {
				it.remove();
			}
		}
		more.findViewById(R.id.devmanager).performClick();
		DeviceManagerActivity devices = Host.await(DeviceManagerActivity.class);
		ListView list = (ListView) devices.findViewById(R.id.device_listview);
		waitForLoaded();
		// the alarm tab, empty, asks again
		devices.findViewById(R.id.alarm_txt).performClick();
		waitForLoaded();
		// The empty alarm tab fetched again and still holds nothing.
		assertEquals(0, list.getAdapter().getCount());
		devices.findViewById(R.id.camera_txt).performClick();
		// Still two cameras: the second fetch did not add them again.
		assertEquals(2, list.getAdapter().getCount());
	}
}
