/*
 * Checks the home tab for each role by logging in through the UI against the test server and
 * acting on what appears: the greeting and tiles, pushed notices and recipe alerts, the
 * principal's warning shown once, and a parent's invite, expiry and coupon popups. home resets the
 * server before logging in, while homeAgain keeps what the server holds, so a later login in the
 * same test sees what earlier steps left. opens taps a tile, waits for the expected screen, then
 * finishes it and settles so the home tab is current for the next tap; dialog waits for a showing
 * dialog of a given type.
 */
package com.zentezo.safeschool.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.checkin.CheckInSelectActivity;
import com.zentezo.safeschool.checkin.CheckInStudentDetailActivity;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerParentActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanTopicListScreen;
import com.zentezo.safeschool.ui.feed.GrowUpRecordFragment2;
import com.zentezo.safeschool.ui.feed.WeeklyRecipesActivity;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.ui.jxhd.notification.ReceiveNotificationScreen;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.ui.more.UserInfoActivity;
import com.zentezo.safeschool.ui.warning.WarningInfoActivity;
import com.zentezo.safeschool.widget.InviteDialog;
import com.zentezo.safeschool.widget.ReceivedCouponDialog;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.WarningInfoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.VideoApi;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** H1–H3: the home tab for each role, its tiles, the parent's popups and the principal's warning. */
@RunWith(AppRunner.class)
public class HomeTest {

	/** A parent of 中一班 with family to invite and new coupons in the stand-in's data. */
	static final String[] PARENT3 = {"13900000022", "jz112233"};

	/**
	 * A clean server for each test that starts here.
	 */
	static GrowUpRecordFragment2 home(String[] account) {
		Host.server().reset();
		return homeAgain(account);
	}

	/** From the app's start to the home tab, the stand-in keeping what it holds. */
	static GrowUpRecordFragment2 homeAgain(String[] account) {
		Host.launch();
		Host.typeLogin(Host.await(LoginActivity.class), account);
		Host.await(MainTabActivity.class);
		// The screen the main tab shows first is the home screen used by every helper that
		// follows.
		final GrowUpRecordFragment2 home = (GrowUpRecordFragment2) Host.current();
		// refreshed for the user
		Host.until(() -> ((TextView) home.findViewById(R.id.txt_name)).getText().length() > 0);
		return home;
	}

	/** Taps the tile, checks the screen it opens, and goes back to the home tab. */
	static void opens(Activity home, int tile, Class<? extends Activity> screen) {
		View v = home.findViewById(tile);
		// A hidden tile fails here rather than on the click.
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		Activity opened = Host.await(screen);
		// Finishing the opened screen and settling brings the home tab back before the next tile.
		opened.finish();
		Host.settle();
	}

	@Test
	public void parentHomeGreetsAndEachTileOpensItsScreen() {
		GrowUpRecordFragment2 home = home(Host.PARENT);
		List<String> texts = Host.texts(home);
		assertTrue(texts.toString(), texts.contains("大一班") && texts.contains("张小明妈妈"));
		// A parent gets no warning panel and uses the second contact tile instead of the first.
		assertEquals(View.GONE, home.findViewById(R.id.warning_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.contact_icon).getVisibility());
		opens(home, R.id.baobao_quan_icon, BabyquanTopicListScreen.class);
		opens(home, R.id.baby_online_icon, MediaPlayerParentActivity.class);
		opens(home, R.id.baby_guidance_icon, CheckInStudentDetailActivity.class);
		opens(home, R.id.receipt_icon, WeeklyRecipesActivity.class);
		opens(home, R.id.master_mailbox2, WebViewDetailActivity.class);
		opens(home, R.id.contact_icon2, AddressBookActivity.class);
		opens(home, R.id.no_notifacation, UserInfoActivity.class);
		// the banner shows the school's picture and opens the school's page
		android.widget.ImageView banner = (android.widget.ImageView) home.findViewById(R.id.banner);
		// The banner counts as loaded once Glide has set a bitmap drawable.
		Host.until(() -> banner.getDrawable() instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable);
		banner.performClick();
		assertEquals(Host.server().data.schoolNet, Host.await(WebViewDetailActivity.class).getIntent().getStringExtra("URL"));
	}

	@Test
	public void theLatestNoticeOrAGreetingAndPushedRecipes() throws Exception {
		GrowUpRecordFragment2 home = home(Host.PARENT);
		// Waits until the parent's id is online on the server's messaging side before anything is
		// pushed.
		Host.until(() -> Host.server().im.online(10001));
		// nothing new since the app last looked: a greeting
		TextView greeting = (TextView) home.findViewById(R.id.no_notifacation);
		assertEquals(View.VISIBLE, greeting.getVisibility());
		// The pattern leaves the text before the greeting word open and fixes the class and the
		// parent's name after it.
		assertTrue(greeting.getText().toString(), greeting.getText().toString().matches(".+好，大一班张小明妈妈"));
		// the teacher's phone sends the class a notice: pushed (code 1), it takes the greeting's place
		Host.post("sendMessage", "userId", "20001", "receiverIDs", "{\"classIds\":[2001]}", "messageContent", "明天停水，请带水杯",
				"sendType", "0", "time", "0", "messageType", "1");
		Host.until(() -> home.findViewById(R.id.layout_notifacation).getVisibility() == View.VISIBLE);
		assertTrue(Host.texts(home).contains("明天停水，请带水杯"));
		assertEquals(View.GONE, greeting.getVisibility());
		// back on the tab later, the list's newest notice is the one shown
		MainTabActivity main = (MainTabActivity) Host.top();
		// Records the index of the last notice-list request so that switching tabs away and back
		// can be shown to ask again.
		int asked = Host.server().log.lastIndexOf("mobile.campus.example/safeschoolapi/getMessageList");
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		Host.until(() -> Host.server().log.lastIndexOf("mobile.campus.example/safeschoolapi/getMessageList") > asked);
		// The extra second lets the reply be applied before the text is read.
		Host.pass(java.time.Duration.ofSeconds(1));
		assertTrue(Host.texts(home).contains("明天停水，请带水杯"));
		opens(home, R.id.layout_notifacation, ReceiveNotificationScreen.class);
		// code 5: new recipes light the dot
		assertTrue(Host.server().im.notice(10001, 5, "{\"version\":2,\"grade_id\":4,\"grade_name\":\"大班\"}"));
		Host.until(() -> home.findViewById(R.id.unread_recipes_image).getVisibility() == View.VISIBLE);
	}

	@Test
	public void thePrincipalSeesTheNewestWarningOnce() {
		home(Host.PRINCIPAL);
		WarningInfoDialog warning = dialog(WarningInfoDialog.class);
		assertTrue(Host.texts(warning.getWindow().getDecorView()).contains("大门口一键报警按钮被按下"));
		// Closing the warning marks it as seen.
		warning.findViewById(R.id.warninfo_close_image).performClick();
		// seen: the next login shows none
		int shown = ShadowDialog.getShownDialogs().size();
		homeAgain(Host.PRINCIPAL);
		// Waits for a warning-log request made after the second login's latest ticket request,
		// then one more second for its reply.
		int asked = Host.server().log.lastIndexOf("mobile.campus.example/safeschoolapi/getTicket");
		Host.until(() -> Host.server().log.lastIndexOf("mobile.campus.example/safeschoolapi/getWarnLogs") > asked);
		Host.pass(java.time.Duration.ofSeconds(1));
		// None of the dialogs shown since is a warning dialog.
		for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			assertFalse(d instanceof WarningInfoDialog);
		}
	}

	@Test
	public void teacherHomeShowsTheContactTileAndNoMailbox() {
		GrowUpRecordFragment2 home = home(Host.TEACHER);
		assertTrue(Host.texts(home).contains("王老师"));
		// A teacher has no mailbox tile and no warning panel.
		assertEquals(View.GONE, home.findViewById(R.id.master_mailbox2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.warning_layout).getVisibility());
		opens(home, R.id.contact_icon, AddressBookActivity.class);
		// the head teacher of 大一班 (the server says so) chooses among classes
		opens(home, R.id.baby_guidance_icon, CheckInSelectActivity.class);
		opens(home, R.id.baobao_quan_icon, BabyquanTopicListScreen.class);
		opens(home, R.id.receipt_icon, WeeklyRecipesActivity.class);
	}

	@Test
	public void principalHomeShowsWarningsMailboxAndContacts() {
		GrowUpRecordFragment2 home = home(Host.PRINCIPAL);
		assertTrue(Host.texts(home).contains("李园长"));
		opens(home, R.id.warning_layout, WarningInfoActivity.class);
		opens(home, R.id.baby_guidance_icon, CheckInSelectActivity.class);
		opens(home, R.id.master_mailbox2, WebViewDetailActivity.class);
		opens(home, R.id.contact_icon2, AddressBookActivity.class);
	}

	static <T extends Dialog> T dialog(final Class<T> type) {
		// A one-element array lets the anonymous Callable store its find; the loop keeps the last
		// showing dialog of the type in the shown list, so with several the later one wins.
		final Dialog[] found = new Dialog[1];
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					found[0] = type.isInstance(d) && d.isShowing() ? d : found[0];
				}
				return found[0] != null;
			}
		});
		return type.cast(found[0]);
	}

	@Test
	public void parentPopupsLeadToInvitesAndTheOrderScreen() {
		// the paid service ends in three days
		Host.server().reset();
		// Gives account 10003 a paid service that ends in three days.
		VideoApi.grant(Host.server(), 10003, 3);
		// The end date is formatted as yyyy-MM-dd, the form in which the expiry notice shows it.
		String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(VideoApi.subscription(Host.server(), 10003).paidEnd));
		// homeAgain rather than home, so the grant just made survives the login.
		homeAgain(PARENT3);
		InviteDialog invite = dialog(InviteDialog.class);
		assertTrue(Host.texts(invite.getWindow().getDecorView()).contains("您可以邀请3位家人一起关注宝宝"));
		TitledAlertDialog expiry = dialog(TitledAlertDialog.class);
		assertTrue(Host.texts(expiry.getWindow().getDecorView()).contains("您的宝宝在线服务将于" + end + "到期，请及时续费。"));
		ReceivedCouponDialog coupons = dialog(ReceivedCouponDialog.class);
		assertTrue(Host.texts(coupons.getWindow().getDecorView()).containsAll(Arrays.asList("您收到2张优惠券",
				"宝宝在线体验券", "7天", "宝宝在线代金券", "10元")));
		// MoreFragment.instance is read statically; its unread dot reflects the new coupons.
		View dot = MoreFragment.instance.findViewById(R.id.img_unread);
		assertEquals(View.VISIBLE, dot.getVisibility());
		// the coupons lead to the order screen; the dot goes once they are seen
		coupons.findViewById(R.id.img_handle).performClick();
		Host.await(BabyOnlineOrderNewActivity.class).finish();
		Host.settle();
		// The dot is GONE once the coupons are seen through the order screen.
		assertEquals(View.GONE, dot.getVisibility());
		// renewing from the expiry notice
		expiry.getConfirmButton().performClick();
		Host.await(BabyOnlineOrderNewActivity.class).finish();
		Host.settle();
		// The expiry notice sets GlobalContext.expirePopupShown.
		assertTrue(GlobalContext.expirePopupShown);
		// inviting family from the invite prompt
		invite.findViewById(R.id.img_invite_handle).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		// The invite page's URL is built from ServerUrls.myInviteUrl followed by "/sid/".
		assertTrue(page.getIntent().getStringExtra("URL").startsWith(ServerUrls.myInviteUrl + "/sid/"));
	}
}
