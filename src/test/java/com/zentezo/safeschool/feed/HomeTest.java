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
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerParentActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanTopicListScreen;
import com.zentezo.safeschool.ui.feed.GrowUpRecordFragment2;
import com.zentezo.safeschool.ui.feed.WeeklyRecipesActivity;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.ui.jxhd.notification.ReceiveNotificationScreen;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.ui.more.UserInfoActivity;
import com.zentezo.safeschool.ui.warning.WarningInfoActivity;
import com.zentezo.safeschool.widget.InviteDialog;
import com.zentezo.safeschool.widget.ReceivedCouponDialog;
import com.zentezo.safeschool.widget.TitledAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** H1–H2: the home tab for each role, its tiles and the parent's popups. */
@RunWith(AppRunner.class)
public class HomeTest {

	/** A parent of 中一班 with invites, an ended subscription and new coupons in the stand-in's data. */
	static final String[] PARENT3 = {"13900000022", "jz112233"};

	static GrowUpRecordFragment2 home(String[] account) {
		Host.login(account);
		final GrowUpRecordFragment2 home = (GrowUpRecordFragment2) Host.current();
		// refreshed for the user
		Host.until(() -> ((TextView) home.findViewById(R.id.txt_name)).getText().length() > 0);
		return home;
	}

	/** Taps the tile, checks the screen it opens, and goes back to the home tab. */
	static void opens(Activity home, int tile, Class<? extends Activity> screen) {
		View v = home.findViewById(tile);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		Activity opened = Host.await(screen);
		opened.finish();
		Host.settle();
	}

	@Test
	public void parentHomeGreetsAndEachTileOpensItsScreen() {
		GrowUpRecordFragment2 home = home(Host.PARENT);
		List<String> texts = Host.texts(home);
		assertTrue(texts.toString(), texts.contains("大一班") && texts.contains("张小明妈妈"));
		assertEquals(View.GONE, home.findViewById(R.id.warning_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.contact_icon).getVisibility());
		opens(home, R.id.baobao_quan_icon, BabyquanTopicListScreen.class);
		opens(home, R.id.baby_online_icon, MediaPlayerParentActivity.class);
		opens(home, R.id.baby_guidance_icon, CheckInStudentDetailActivity.class);
		opens(home, R.id.receipt_icon, WeeklyRecipesActivity.class);
		opens(home, R.id.master_mailbox2, WebViewDetailActivity.class);
		opens(home, R.id.contact_icon2, AddressBookActivity.class);
		opens(home, R.id.no_notifacation, UserInfoActivity.class);
	}

	@Test
	public void pushedNoticesAndRecipesReachTheHomeTab() {
		GrowUpRecordFragment2 home = home(Host.PARENT);
		Host.until(() -> Host.server().im.online(10001));
		assertEquals(View.GONE, home.findViewById(R.id.layout_notifacation).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.unread_recipes_image).getVisibility());
		// code 1: the teacher's new notice takes the greeting's place
		assertTrue(Host.server().im.notice(10001, 1, "{\"messageContent\":\"明天放假\",\"sendTime\":\"2024-05-01 08:00:00\","
				+ "\"sendUrl\":\"\",\"sendId\":20001}"));
		Host.until(() -> home.findViewById(R.id.layout_notifacation).getVisibility() == View.VISIBLE);
		assertTrue(Host.texts(home).contains("明天放假"));
		assertEquals(View.GONE, home.findViewById(R.id.no_notifacation).getVisibility());
		opens(home, R.id.layout_notifacation, ReceiveNotificationScreen.class);
		// code 5: new recipes light the dot
		assertTrue(Host.server().im.notice(10001, 5, "{\"version\":2,\"grade_id\":4,\"grade_name\":\"大班\"}"));
		Host.until(() -> home.findViewById(R.id.unread_recipes_image).getVisibility() == View.VISIBLE);
	}

	@Test
	public void teacherHomeShowsTheContactTileAndNoMailbox() {
		GrowUpRecordFragment2 home = home(Host.TEACHER);
		assertTrue(Host.texts(home).contains("王老师"));
		assertEquals(View.GONE, home.findViewById(R.id.master_mailbox2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.warning_layout).getVisibility());
		opens(home, R.id.contact_icon, AddressBookActivity.class);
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
		home(PARENT3);
		InviteDialog invite = dialog(InviteDialog.class);
		assertTrue(Host.texts(invite.getWindow().getDecorView()).contains("您可以邀请3位家人一起关注宝宝"));
		TitledAlertDialog expiry = dialog(TitledAlertDialog.class);
		assertTrue(Host.texts(expiry.getWindow().getDecorView()).contains("您的宝宝在线服务已于2025-01-31到期，请及时续费。"));
		ReceivedCouponDialog coupons = dialog(ReceivedCouponDialog.class);
		assertTrue(Host.texts(coupons.getWindow().getDecorView()).containsAll(Arrays.asList("您收到2张优惠券",
				"宝宝在线体验券", "7天", "宝宝在线代金券", "10元")));
		View dot = MoreFragment.instance.findViewById(R.id.img_unread);
		assertEquals(View.VISIBLE, dot.getVisibility());
		// the coupons lead to the order screen; the dot goes once they are seen
		coupons.findViewById(R.id.img_handle).performClick();
		Host.await(BabyOnlineOrderNewActivity.class).finish();
		Host.settle();
		assertEquals(View.GONE, dot.getVisibility());
		// renewing from the expiry notice
		expiry.getConfirmButton().performClick();
		Host.await(BabyOnlineOrderNewActivity.class).finish();
		Host.settle();
		assertTrue(GlobalContext.expirePopupShown);
		// inviting family from the invite prompt
		invite.findViewById(R.id.img_invite_handle).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		assertTrue(page.getIntent().getStringExtra("URL").startsWith(ServerUrls.myInviteUrl + "/sid/"));
	}
}
