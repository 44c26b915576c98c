/*
 * Robolectric walk-throughs of ordering the baby-online video package. Each test logs in through
 * Host and reaches the order screen from the 我 tab or from the video tile. It then picks a
 * package, a coupon, a payment channel and auto-renewal, and confirms. Each check covers two
 * sides: the texts the screens show, and the order records and subscription end read back from the
 * server through OrderApi and VideoApi. Whether Alipay reports a payment is set with
 * PayTask.setAnswerPaid before confirming, and the WeChat and Alipay returns are replayed as
 * intents. Package cards are only read through row or card, which wait for the RecyclerView to lay
 * them out.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderResultActivity;
import com.zentezo.safeschool.ui.babyonline.MediaPlayerParentActivity;
import com.zentezo.safeschool.ui.more.OrderHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.OrderApi;
import standin.VideoApi;

/** O1–O4: ordering baby online, coupons, the payment result and the order history; then the rules. */
@RunWith(AppRunner.class)
public class OrdersTest {

	/**
	 * The two ids are the user ids under which the server records the orders of Host.PARENT and
	 * PARENT3. DAY is one day in milliseconds, so in(90) is now plus 90 × 86400000 ms, formatted
	 * as a yyyy-MM-dd day.
	 */
	private static final long PARENT_ID = 10001, PARENT3_ID = 10003, DAY = 86400000L;
	/** A parent who was granted a days coupon and a money coupon (stubs/server/coupons.json). */
	private static final String[] PARENT3 = {"13900000022", "jz112233"};

	/** From the app's start: 我 → 订购宝宝在线, the packages shown. */
	private static BabyOnlineOrderNewActivity orderFromMore(String[] account) {
		// order_camera sits on the tab that more() opens. packages() then holds the test until the
		// third package card exists.
		more(account).findViewById(R.id.order_camera).performClick();
		return packages(Host.await(BabyOnlineOrderNewActivity.class));
	}

	private static Activity more(String[] account) {
		MainTabActivity main = Host.login(account);
		// The tab widget counts from zero, so child 3 is the fourth tab. idle() lets the tab
		// switch run before current() is read.
		main.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		Host.idle();
		return Host.current();
	}

	private static BabyOnlineOrderNewActivity packages(BabyOnlineOrderNewActivity order) {
		// Waiting for adapter position 2 ensures all three package cards the tests read (positions
		// 0 to 2) are bound.
		row(order, 2);
		return order;
	}

	/** The package's card, once laid out. */
	private static View row(Activity order, int i) {
		RecyclerView list = (RecyclerView) order.findViewById(R.id.recycleview_order);
		// A view holder exists only after pending adapter updates are applied and layout has run.
		// Read earlier, findViewHolderForAdapterPosition returns null and the next line would
		// throw.
		Host.until(() -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(i) != null);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	private static String card(Activity order, int i) {
		// List.toString gives the "[a, b, c]" form, which the tests compare as one whole string.
		return Host.texts(row(order, i)).toString();
	}

	private static boolean checked(View v, int id) {
		return ((RadioButton) v.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String day(long ms) {
		// The format uses the default time zone. The tests compare days only, so the time of day
		// of the test run drops out.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	private static String in(int days) {
		// days * DAY promotes days to long, so even 732 days are computed without int overflow.
		return day(System.currentTimeMillis() + days * DAY);
	}

	private static List<OrderApi.Order> orders(long userId) {
		return OrderApi.orders(Host.server(), userId);
	}

	/** Presses 确认支付 and returns the result screen. */
	private static BabyOnlineOrderResultActivity confirm(Activity order) {
		order.findViewById(R.id.order_confirm).performClick();
		// This only fits paths where a result screen follows the click. The WeChat and
		// uninstalled-Alipay paths click order_confirm directly and wait for a toast instead.
		return Host.await(BabyOnlineOrderResultActivity.class);
	}

	/** Taps 领取 on the coupon of the 领取优惠券 dialog. */
	private static void receive(Dialog coupons, int i) {
		ListView list = (ListView) coupons.findViewById(R.id.listview_coupon);
		// The row is built fresh with a null convertView. Its 领取 view is clicked for position i
		// without the dialog's ListView having to lay that row out.
		list.getAdapter().getView(i, null, list).findViewById(R.id.txt_get_coupon).performClick();
	}

	private static Dialog couponDialog(Activity order) {
		order.findViewById(R.id.txt_get_coupon).performClick();
		// This waits until the latest dialog is the coupon dialog, so a dialog shown earlier is
		// never returned.
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview_coupon) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** 我的优惠券 opens the coupon page; the page's script uses the coupon the parent picks there. */
	private static void useCoupon(Activity order, Object... coupon) throws Exception {
		order.findViewById(R.id.layout_my_coupon).performClick();
		WebView page = (WebView) Host.await(WebViewDetailActivity.class).findViewById(R.id.wb_webview);
		// The coupon page must load from the usecoupon address before its script interface is
		// used.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://service.campus.example/Coupon/usecoupon/sid/"));
		Object bridge = shadowOf(page).getJavascriptInterface("safeschoolJS");
		// The app's object registered as "safeschoolJS" is reached by reflection. Every public
		// method named useMyCoupon is invoked with the given arguments, as the page script would
		// call it.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals("useMyCoupon")) {
				// setAccessible lets the call go through even when the bridge's class is not
				// public.
				m.setAccessible(true);
				m.invoke(bridge, coupon);
			}
		}
		// After the script's call, the same order activity instance must be on top again, not a
		// new one.
		assertSame(order, Host.await(BabyOnlineOrderNewActivity.class));
	}

	private static MediaPlayerParentActivity videoTile() {
		// Viewing hours from 000000 to 235959 keep the tile's hour check independent of when the
		// test runs.
		VideoApi.openHours(Host.server(), "1001", "000000", "235959", "000000", "235959");
		Host.current().findViewById(R.id.baby_online_icon).performClick();
		return Host.await(MediaPlayerParentActivity.class);
	}

	private static GridView cameras(Activity a) {
		return (GridView) a.findViewById(R.id.cameras_gv);
	}

	// O1

	@Test
	public void unpaidOrderFailsAndNoVideoPlays() {
		// The first card's radio button starts checked, and checking card 1 unchecks card 0: one
		// package is chosen at a time.
		BabyOnlineOrderNewActivity order = orderFromMore(Host.PARENT);
		// The expiry is today plus the package's days: 90 for 季付 and 184 for 半年付.
		assertEquals("[季付, ￥90.0, 原价￥90, 有效期至" + in(90) + ", 选择]", card(order, 0));
		assertEquals("[8.5折优惠, 半年付, ￥153.0, 原价￥180, 有效期至" + in(184) + ", 选择]", card(order, 1));
		assertTrue(checked(row(order, 0), R.id.package_rb));
		row(order, 1).performClick();
		assertTrue(checked(row(order, 1), R.id.package_rb));
		assertFalse(checked(row(order, 0), R.id.package_rb));
		assertEquals("到期后自动续费，每次续订6个月", text(order, R.id.txt_renew_tip));

		// Alipay answers unpaid
		BabyOnlineOrderResultActivity result = confirm(order);
		assertEquals(Arrays.asList("< 返回", "订单详情", "支付失败", "支付失败", "重新提交订单", "查看订单记录"), Host.texts(result));
		// An unpaid Alipay order is still recorded. For the half-year package, 180 × 0.85 =
		// 153.00, and paid is false.
		OrderApi.Order o = orders(PARENT_ID).get(0);
		assertEquals("PAXY184 153.00 false", o.code + " " + o.price + " " + o.paid);

		// order again, with WeChat: not installed
		result.findViewById(R.id.back_to_video_btn).performClick();
		order = packages(Host.await(BabyOnlineOrderNewActivity.class));
		// After choosing WeChat, the order is placed on the server (two orders now), but the app
		// stops at the not-installed toast and stays on the order screen.
		order.findViewById(R.id.wxpay_rl).performClick();
		assertTrue(checked(order.getWindow().getDecorView(), R.id.wxpay_rb));
		order.findViewById(R.id.order_confirm).performClick();
		Host.until(() -> Host.toast().equals("[您还没有微信App,请下载安装]"));
		assertEquals(2, orders(PARENT_ID).size());
		assertSame(order, Host.top());

		// neither order grants video: the home tab's 宝宝在线
		Host.back();
		((MainTabActivity) Host.top()).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		Host.idle();
		MediaPlayerParentActivity player = videoTile();
		Host.until(() -> visible(player, R.id.no_auth_tip));
		// paidEnd 0 means no paid time was granted. The player shows the no-auth tip and never
		// asks for cameras.
		assertEquals(0, VideoApi.subscription(Host.server(), PARENT_ID).paidEnd);
		assertEquals(0, Host.requests("getCameraInfo"));
	}

	@Test
	public void paidOrderGrantsVideoThatPlays() {
		Host.login(Host.PARENT);
		MediaPlayerParentActivity player = videoTile();
		Host.until(() -> visible(player, R.id.no_auth_tip));
		player.findViewById(R.id.order_btn).performClick();
		BabyOnlineOrderNewActivity order = packages(Host.await(BabyOnlineOrderNewActivity.class));
		// PayTask is told to report a payment before confirming. This test leaves the setting in
		// place afterwards.
		PayTask.setAnswerPaid(true);
		BabyOnlineOrderResultActivity result = confirm(order);
		OrderApi.Order o = orders(PARENT_ID).get(0);
		assertTrue(o.paid);
		List<String> texts = Host.texts(result);
		// The subLists skip the top bar's texts (indices 0 to 1) and the texts at 6 to 7, then
		// compare the fixed positions of the result layout.
		assertEquals(Arrays.asList("支付成功", "您已成功订购季付", "订单编号：", o.outTradeNo), texts.subList(2, 6));
		assertEquals(Arrays.asList("订单金额：", "90.0", "观看视频", "查看订单记录"), texts.subList(8, 12));
		// A paid 季付 order sets the subscription end to today plus 90 days.
		assertEquals(in(90), day(VideoApi.subscription(Host.server(), PARENT_ID).paidEnd));

		result.findViewById(R.id.back_to_video_btn).performClick();
		// 观看视频 returns to the same player instance, which then loads the school's three cameras.
		assertSame(player, Host.await(MediaPlayerParentActivity.class));
		Host.until(() -> cameras(player).getVisibility() == View.VISIBLE && cameras(player).getAdapter().getCount() == 3);
		player.findViewById(R.id.img_play).performClick();
		// Robolectric's network is mobile data: the player asks first
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The positive button accepts playing over mobile data, which starts the live view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> Host.texts(player.findViewById(R.id.live_window_content)).toString().contains("直播中 5G01A7PAZ2 通道0"));
	}

	// O2

	@Test
	public void parentReceivesACouponThatTheOrderThenUses() {
		BabyOnlineOrderNewActivity order = orderFromMore(Host.PARENT);
		// The coupon count stays hidden while the parent holds no coupon.
		assertFalse(visible(order, R.id.txt_my_coupon_num));
		Dialog coupons = couponDialog(order);
		ListView list = (ListView) coupons.findViewById(R.id.listview_coupon);
		assertEquals("[10元, 宝宝在线代金券, 订购宝宝在线套餐立减10元, 有效期：2025-01-01至2026-12-31, 领取]",
				Host.texts(list.getAdapter().getView(0, null, list)).toString());
		receive(coupons, 1);
		Host.until(() -> Host.toast().equals("[领取成功]"));
		// Clearing the recorded toasts means the next wait can only match a toast raised by the
		// second 领取.
		ShadowToast.reset();
		receive(coupons, 1);
		Host.until(() -> Host.toast().equals("[您已领取过该优惠券]"));
		coupons.findViewById(R.id.img_close).performClick();
		assertFalse(coupons.isShowing());

		// the order screen again: the coupon is offered, and the list shows it received
		Host.back();
		// Reopening the order screen makes it load the parent's coupons again, now including the
		// one received.
		Host.current().findViewById(R.id.order_camera).performClick();
		order = packages(Host.await(BabyOnlineOrderNewActivity.class));
		assertEquals("1张优惠券可用", text(order, R.id.txt_my_coupon_num));
		assertEquals("8折优惠", text(order, R.id.txt_coupon_tip));
		// The 8折 coupon applies to the 90 package: 90 × 0.8 = 72.0.
		assertTrue(card(order, 0).contains("￥72.0"));
		coupons = couponDialog(order);
		list = (ListView) coupons.findViewById(R.id.listview_coupon);
		assertEquals("已领取", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_get_coupon)).getText());
		coupons.dismiss();
		PayTask.setAnswerPaid(true);
		confirm(order);
		// The placed order records the discounted price 72.00 and coupon id 3.
		assertEquals("72.00 3", orders(PARENT_ID).get(0).price + " " + orders(PARENT_ID).get(0).couponId);
	}

	// O3

	@Test
	public void alipayReturnLinkShowsTheResultButOnlyAPaymentGrantsVideo() {
		Host.login(Host.PARENT);
		// the phone has the Alipay app, which signs auto-renewal
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// Installing a package with this name makes the app find the Alipay app, which the
		// auto-renewal path needs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		Host.current().findViewById(R.id.baby_online_icon).performClick();
		MediaPlayerParentActivity player = Host.await(MediaPlayerParentActivity.class);
		Host.until(() -> visible(player, R.id.no_auth_tip));
		player.findViewById(R.id.order_btn).performClick();
		BabyOnlineOrderNewActivity order = packages(Host.await(BabyOnlineOrderNewActivity.class));
		order.findViewById(R.id.rb_renewal).performClick();
		order.findViewById(R.id.order_confirm).performClick();
		// The wait ends once the order exists on the server and an activity was started outside
		// the app. follow() then yields no screen of the app, and the started intent is read from
		// Host.external.
		Host.until(() -> orders(PARENT_ID).size() == 1 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(null, Host.follow());
		OrderApi.Order o = orders(PARENT_ID).get(0);
		// The Alipay intent carries the recorded order's out_trade_no.
		assertTrue(Host.external.getDataString().startsWith("alipays://platformapi/startapp?out_trade_no=" + o.outTradeNo));

		// Alipay's page returns through the app's link, as a browser opens it
		BabyOnlineOrderResultActivity result = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("safeschool://alipay/return")));
		List<String> texts = Host.texts(result);
		assertEquals(Arrays.asList("支付成功", "您已成功订购季付", "订单编号：", o.outTradeNo), texts.subList(2, 6));
		// With auto-renewal, the order costs 85.0 instead of the package's 90.
		assertEquals(Arrays.asList("订单金额：", "85.0"), texts.subList(8, 10));
		// nothing was paid: the video screen gets no cameras
		result.findViewById(R.id.back_to_video_btn).performClick();
		assertSame(player, Host.await(MediaPlayerParentActivity.class));
		// One camera request is answered with no cameras, because the return link alone granted no
		// paid time.
		Host.until(() -> Host.requests("getCameraInfo") == 1 && Host.toast().equals("[暂无摄像头信息]"));
		assertEquals(0, cameras(player).getAdapter().getCount());
		assertFalse(o.paid);

		// The result link shows 支付失败, and the history lists the order as failed and unpaid.
		result = Host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("safeschool://alipay/result")));
		assertEquals("支付失败", text(result, R.id.order_result_tv));
		result.findViewById(R.id.show_order_history).performClick();
		ListView history = (ListView) Host.await(OrderHistoryActivity.class).findViewById(R.id.order_history_list);
		Host.until(() -> history.getAdapter().getCount() == 1);
		assertTrue(Host.texts(history.getAdapter().getView(0, null, history)).containsAll(Arrays.asList("订购失败", "未支付")));
	}

	@Test
	public void wechatPayCallbackShowsTheResult() {
		BabyOnlineOrderNewActivity order = orderFromMore(Host.PARENT);
		// Card 1 is the half-year package, so the result below names 半年付 and 153.0.
		row(order, 1).performClick();
		order.findViewById(R.id.wxpay_rl).performClick();
		order.findViewById(R.id.order_confirm).performClick();
		Host.until(() -> Host.toast().equals("[您还没有微信App,请下载安装]"));
		String tradeNo = orders(PARENT_ID).get(0).outTradeNo;

		// WeChat answers the app's WXPayEntryActivity as its SDK does
		BabyOnlineOrderResultActivity result = wechatAnswers(0);
		List<String> texts = Host.texts(result);
		assertEquals(Arrays.asList("支付成功", "您已成功订购半年付", "订单编号：", tradeNo), texts.subList(2, 6));
		assertEquals(Arrays.asList("订单金额：", "153.0"), texts.subList(8, 10));
		Host.back();
		assertEquals("支付失败", text(wechatAnswers(-2), R.id.order_result_tv));
		assertEquals(0, VideoApi.subscription(Host.server(), PARENT_ID).paidEnd);
	}

	private static BabyOnlineOrderResultActivity wechatAnswers(int errCode) {
		// The response is packed into a Bundle by PayResp.toBundle, with the token entry the SDK's
		// message carries.
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.prepayId = "wx0001";
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
		// The target is the app's wxapi.WXPayEntryActivity, the class name the WeChat SDK delivers
		// pay responses to.
		args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
		args.content = "weixin://sendresp";
		args.bundle = b;
		MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
		// follow() runs the started entry activity, which then opens the result screen this method
		// waits for.
		Host.follow();
		return Host.await(BabyOnlineOrderResultActivity.class);
	}

	// O4

	@Test
	public void orderHistoryListsOrdersAndRenewOrdersThePackageAgain() {
		BabyOnlineOrderNewActivity order = orderFromMore(Host.PARENT);
		// Card 2 is the 12-month package at 288.00. The first confirm is unpaid, so 重新提交订单 leads
		// back to order again.
		row(order, 2).performClick();
		confirm(order).findViewById(R.id.back_to_video_btn).performClick(); // not paid: order again
		order = packages(Host.await(BabyOnlineOrderNewActivity.class));
		row(order, 2).performClick();
		PayTask.setAnswerPaid(true);
		confirm(order).findViewById(R.id.show_order_history).performClick();
		ListView history = (ListView) Host.await(OrderHistoryActivity.class).findViewById(R.id.order_history_list);
		Host.until(() -> history.getAdapter().getCount() == 2);
		List<OrderApi.Order> orders = orders(PARENT_ID);
		// The history lists the newest order first: view 0 is orders.get(1) (paid), and view 1 is
		// orders.get(0) (unpaid).
		View paid = history.getAdapter().getView(0, null, history), unpaid = history.getAdapter().getView(1, null, history);
		// The paid 12-month order expires today plus 366 days, and only the paid entry offers 续费.
		assertEquals(Arrays.asList("宝宝在线", in(366) + " 业务到期", "12个月", "￥288.00", "订购时间：" + orders.get(1).orderdate,
				"订单号：" + orders.get(1).outTradeNo, "已支付", "续费"), Host.texts(paid));
		assertEquals(Arrays.asList("宝宝在线", "订购失败", "12个月", "￥288.00", "订购时间：" + orders.get(0).orderdate,
				"订单号：" + orders.get(0).outTradeNo, "未支付"), Host.texts(unpaid));

		// renew: the same package, from the end of the paid time
		paid.findViewById(R.id.order_status).performClick();
		order = packages(Host.await(BabyOnlineOrderNewActivity.class));
		assertTrue(checked(row(order, 2), R.id.package_rb));
		// The renewal counts from the end of the paid time: 366 + 366 = 732 days from today.
		assertTrue(card(order, 2).contains("有效期至" + in(732)));
		row(order, 0).performClick(); // another package may still be chosen
		assertTrue(checked(row(order, 0), R.id.package_rb));
		assertFalse(checked(row(order, 2), R.id.package_rb));
		row(order, 2).performClick();
		// PayTask still reports payment from the earlier setAnswerPaid call, so the subscription
		// end moves to in(732).
		confirm(order);
		assertEquals("PAXY366", orders(PARENT_ID).get(2).code);
		assertEquals(in(732), day(VideoApi.subscription(Host.server(), PARENT_ID).paidEnd));
	}

	// the rules

	@Test
	public void couponKindsAndTheAgreementGiveThePrice() throws Exception {
		// PARENT3 starts with two coupons. The best one is applied first: the 10-yuan coupon makes
		// 90 − 10 = 80.0.
		BabyOnlineOrderNewActivity order = orderFromMore(PARENT3);
		// the coupon that makes it cheapest comes first: money
		assertEquals("2张优惠券可用", text(order, R.id.txt_my_coupon_num));
		assertEquals("立减10元", text(order, R.id.txt_coupon_tip));
		assertTrue(card(order, 0).contains("￥80.0"));
		// a discount coupon received
		Dialog coupons = couponDialog(order);
		receive(coupons, 1);
		Host.until(() -> Host.toast().equals("[领取成功]"));
		coupons.dismiss();
		// Through the coupon page's script, the received discount coupon replaces the money
		// coupon: 90 × 0.8 = 72.0.
		useCoupon(order, 3, 3, 8, "PAXY90");
		assertEquals("8折优惠", text(order, R.id.txt_coupon_tip));
		assertTrue(card(order, 0).contains("￥72.0"));
		// days: the price stays, the service lasts longer
		useCoupon(order, 1, 1, 7, "PAXY90");
		assertEquals("可多得7天", text(order, R.id.txt_coupon_tip));
		String longer = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 97 * DAY));
		assertEquals("[季付, ￥90.0, 原价￥90, 有效期至" + longer + ", 选择]", card(order, 0));

		// not agreed: no order
		order.findViewById(R.id.rb_user_rule).performClick();
		order.findViewById(R.id.order_confirm).performClick();
		assertEquals("[请先阅读并同意用户协议]", Host.toast());
		assertEquals(0, Host.requests("placeAnOrder"));
		order.findViewById(R.id.rb_user_rule).performClick();
		PayTask.setAnswerPaid(true);
		confirm(order);
		OrderApi.Order o = orders(PARENT3_ID).get(0);
		// The days coupon is recorded as id 1 at the full price, and the paid time runs to today
		// plus 97 days.
		assertEquals("90.00 1", o.price + " " + o.couponId);
		assertEquals(in(97), day(VideoApi.subscription(Host.server(), PARENT3_ID).paidEnd));
	}

	@Test
	public void autoRenewPaysByAlipayAtTheRenewalPrice() {
		BabyOnlineOrderNewActivity order = orderFromMore(Host.PARENT);
		View screen = order.getWindow().getDecorView();
		order.findViewById(R.id.wxpay_rl).performClick();
		// Turning auto-renewal on switches the payment to Alipay even after WeChat was chosen,
		// hides WeChat and shows the renewal link.
		order.findViewById(R.id.rb_renewal).performClick();
		assertTrue(checked(screen, R.id.alipay_rb));
		assertFalse(checked(screen, R.id.wxpay_rb));
		assertFalse(visible(order, R.id.wxpay_rl));
		assertTrue(visible(order, R.id.txt_renewal_link));
		order.findViewById(R.id.order_confirm).performClick();
		Host.until(() -> Host.toast().equals("[未安装支付宝]"));
		OrderApi.Order o = orders(PARENT_ID).get(0);
		// Without the Alipay app, the auto-renewal order is still recorded with autorenew 1 at the
		// renewal price 85.00.
		assertEquals("1 1 85.00", o.channel + " " + o.autorenew + " " + o.price);

		// off again: WeChat may be chosen, the price is the package's
		order.findViewById(R.id.rb_renewal).performClick();
		assertTrue(visible(order, R.id.wxpay_rl));
		assertFalse(visible(order, R.id.txt_renewal_link));
		assertEquals("90.0", text(confirm(order), R.id.order_cost_tv));
		o = orders(PARENT_ID).get(1);
		assertEquals("1 0 90.00", o.channel + " " + o.autorenew + " " + o.price);
	}
}
