/*
 * Robolectric tests that drive the notice screens by clicking views, much as a user would. The
 * teacher flow opens the send screen from tab 1, picks receivers in the contact tree, confirms,
 * sends, and then checks the screens' rows as strings from Jxhd.rows. Some tests also check the
 * stored items through NoticeApi.store(Host.server()). The parent flows use the same tab entry to
 * reach the received list and check paging, the offline cache and the unread badges. awaitList is
 * shared with PerformanceTest.
 */
package com.zentezo.safeschool.jxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.jxhd.notification.NoticeSelectReceiverScreen;
import com.zentezo.safeschool.ui.jxhd.notification.ReceiveNotificationScreen;
import com.zentezo.safeschool.ui.jxhd.notification.SendNotificationScreen;
import com.zentezo.safeschool.widget.TopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.NoticeApi;

/** I2 send a notice, I4 the notice list; the picker's rules, the receiver JSON and the list's paging. */
@RunWith(AppRunner.class)
public class NoticeTest {

	/**
	 * Returns the screen only after Host.until is given a condition that holds once the data list
	 * view has an adapter, so callers never read rows from an unfilled list. It is package-private
	 * because PerformanceTest reuses it for a parent's notice list.
	 */
	static ReceiveNotificationScreen awaitList(final ReceiveNotificationScreen list) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) list.findViewById(R.id.data_listview)).getAdapter() != null;
			}
		});
		return list;
	}

	/**
	 * Casts the view to TextView, so an id that names no TextView fails with a ClassCastException
	 * or a NullPointerException rather than returning an empty string.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void teacherSendsNoticeToClassAndSingleParentAndTheParentSeesIt() {
		MainTabActivity main = Host.login(Host.TEACHER);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_notice).performClick();
		SendNotificationScreen send = Host.await(SendNotificationScreen.class);
		send.findViewById(R.id.receiver_choose).performClick();
		NoticeSelectReceiverScreen pick = Host.await(NoticeSelectReceiverScreen.class);
		ListView tree = (ListView) pick.findViewById(R.id.contact_listview);
		// Only the top level and the two class rows show at first; each count is selected/total
		// members, so (0/2) is a class of two with none picked.
		assertEquals("[班级, 大一班, (0/2), 中一班, (0/1)]", Jxhd.rows(tree));
		// Child 1 is the first class; expanding it inserts its two members, so the rows become
		// root 0, class 1, members 2 and 3, and the second class 4.
		tree.getChildAt(1).findViewById(R.id.iv_expanded).performClick();
		Jxhd.tapRow(tree, 2);
		Jxhd.tapRow(tree, 4);
		// Picks are listed in tap order, each followed by the separator; a whole class counts as
		// one entry, which is why the button shows 2.
		assertEquals("已选中：张小明妈妈、中一班、", text(pick, R.id.contacts_select_view));
		assertEquals("确定(2)", text(pick, R.id.btn_confirm));
		pick.findViewById(R.id.btn_confirm).performClick();

		// the picker brings back the same send screen
		assertSame(send, Host.await(SendNotificationScreen.class));
		// Back on the send screen the same names are joined without the trailing separator.
		assertEquals("张小明妈妈、中一班", text(send, R.id.contacts_ed));
		((EditText) send.findViewById(R.id.content_ed)).setText("明天上午十点春游，请穿运动鞋");
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("发送成功", Jxhd.awaitToast());
		// A successful send clears the content field.
		assertEquals("", text(send, R.id.content_ed));
		// the teacher's list holds what was sent, newest first
		((TopBar) send.findViewById(R.id.top_bar)).getRightTextBtn().performClick();
		ReceiveNotificationScreen sent = awaitList(Host.await(ReceiveNotificationScreen.class));
		assertEquals("通知列表", ((TopBar) sent.findViewById(R.id.top_bar)).getTilte().getText().toString());
		String rows = Jxhd.rows((ListView) sent.findViewById(R.id.data_listview));
		// The new notice carries the current time, so the regex accepts any digits, dashes, colons
		// and spaces there. It must come before the seeded older notice, and ".*" lets the rest of
		// the list vary.
		assertTrue(rows, rows.matches("\\[王老师, [-0-9: ]+, 明天上午十点春游，请穿运动鞋, 王老师, 2024-09-13 08:00:00, 国庆节放假安排, .*"));

		// the parent finds it in the notices they received
		main = Jxhd.loginAgain(Host.PARENT);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_notice).performClick();
		ReceiveNotificationScreen list = awaitList(Host.await(ReceiveNotificationScreen.class));
		rows = Jxhd.rows((ListView) list.findViewById(R.id.data_listview));
		assertTrue(rows, rows.matches("\\[王老师, [-0-9: ]+, 明天上午十点春游，请穿运动鞋, 李园长, 2024-09-16 09:00:00, 全园消防演练通知, .*"));
	}

	@Test
	public void parentsListPagesByTheLastIdAndShowsTheCacheOffline() {
		MainTabActivity main = Host.login(Host.PARENT);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_notice).performClick();
		ReceiveNotificationScreen list = awaitList(Host.await(ReceiveNotificationScreen.class));
		assertEquals("收到的通知", ((TopBar) list.findViewById(R.id.top_bar)).getTilte().getText().toString());
		final ListView lv = (ListView) list.findViewById(R.id.data_listview);
		// Footer views are subtracted so that only notice rows count; the first page holds 10.
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		String first = Jxhd.rows(lv);
		assertTrue(first, first.startsWith("[李园长, 2024-09-16 09:00:00, 全园消防演练通知, 王老师, 2024-09-13 08:00:00, 国庆节放假安排"));
		// scrolling to the end fetches the three older ones after the last shown
		Jxhd.scrollToEnd(lv);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// 13 = the first page of 10 plus the 3 older notices fetched after the last shown
				// id.
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 13;
			}
		});
		// Brings the thirteenth row into view before the rows are read, so the oldest entries
		// appear in the string.
		lv.setSelection(12);
		String last = Jxhd.rows(lv);
		assertTrue(last, last.endsWith("王老师, 2024-09-03 08:00:00, 请家长为孩子准备午睡被褥, 王老师, 2024-09-02 08:00:00, 开学典礼周一上午九点举行]"));

		// offline, the list comes from the phone's cache
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Host.back();
		Host.current().findViewById(R.id.rlyt_send_notice).performClick();
		// awaitList is not used here, so the cached rows must already be in place when the screen
		// comes up without a network.
		list = Host.await(ReceiveNotificationScreen.class);
		assertEquals(first, Jxhd.rows((ListView) list.findViewById(R.id.data_listview)));
	}

	@Test
	public void pickerCascadesAndTheReceiverJsonFollowsTheTree() {
		MainTabActivity main = Host.login(Host.TEACHER);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_notice).performClick();
		Host.await(SendNotificationScreen.class).findViewById(R.id.receiver_choose).performClick();
		NoticeSelectReceiverScreen pick = Host.await(NoticeSelectReceiverScreen.class);
		ListView tree = (ListView) pick.findViewById(R.id.contact_listview);
		// a class selects its members; a member left out unselects the class
		tree.getChildAt(1).findViewById(R.id.iv_expanded).performClick();
		// Tapping the class row checks it and both its members, giving (2/2).
		Jxhd.tapRow(tree, 1);
		assertEquals("[班级, 大一班, (2/2), 张小明妈妈, 刘小红爸爸, 中一班, (0/1)]", Jxhd.rows(tree));
		// Unchecking one member drops the class to (1/2); the summary then names only the
		// remaining member, not the class.
		Jxhd.tapRow(tree, 2);
		assertEquals("已选中：刘小红爸爸、", text(pick, R.id.contacts_select_view));
		assertEquals("[班级, 大一班, (1/2), 张小明妈妈, 刘小红爸爸, 中一班, (0/1)]", Jxhd.rows(tree));
		// selecting every class selects the level above
		Jxhd.tapRow(tree, 2);
		Jxhd.tapRow(tree, 4);
		// Rechecking the member and checking the second class makes every class whole, so the top
		// row's checkbox turns checked.
		assertTrue(((android.widget.CheckBox) tree.getChildAt(0).findViewById(R.id.addrbook_user_cb)).isChecked());
		Jxhd.tapRow(tree, 0);
		// Tapping the top row clears everything: the summary shows only its prefix, and the button
		// loses its count.
		assertEquals("已选中：", text(pick, R.id.contacts_select_view));
		assertEquals("确定", text(pick, R.id.btn_confirm));
		// the search page finds a member by name and picks them
		pick.findViewById(R.id.contact_search_rl).performClick();
		((EditText) pick.findViewById(R.id.receiver_search_bar)).setText("刘");
		ListView found = (ListView) pick.findViewById(R.id.search_listview);
		// The search gives one match, shown with its class name as a second row entry.
		assertEquals("[刘小红爸爸, 大一班]", Jxhd.rows(found));
		Jxhd.tapRow(found, 0);
		// The tree is still expanded, so row 4 is still the second class.
		Jxhd.tapRow(tree, 4);
		assertEquals("已选中：刘小红爸爸、中一班、", text(pick, R.id.contacts_select_view));
		pick.findViewById(R.id.btn_confirm).performClick();

		SendNotificationScreen send = Host.await(SendNotificationScreen.class);
		((EditText) send.findViewById(R.id.content_ed)).setText("下午有雨，请带伞");
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("发送成功", Jxhd.awaitToast());
		// a whole class goes by its id, a member of a class not wholly chosen by theirs
		NoticeApi.Item sent = last();
		// The first class is not wholly chosen, so its member goes by parent id 10002. The second
		// class is whole and goes by class id 2002.
		assertEquals(JsonParser.parseString("{\"parentIds\":[10002],\"classIds\":[2002]}"),
				JsonParser.parseString(sent.receiverIDs));
		// The receivers expand the class into its one member: 10002 plus 10003 gives two parents.
		assertEquals("[10002, 10003]", sent.receivers.toString());
	}

	@Test
	public void emptyFieldsAreRefusedAndTheDraftIsKeptOnBack() {
		MainTabActivity main = Host.login(Host.TEACHER);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_notice).performClick();
		SendNotificationScreen send = Host.await(SendNotificationScreen.class);
		((EditText) send.findViewById(R.id.content_ed)).setText("周五开家长会");
		// Content alone is refused when no receiver is chosen.
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.receiver_choose).performClick();
		NoticeSelectReceiverScreen pick = Host.await(NoticeSelectReceiverScreen.class);
		// Clears the earlier toast, so the next assertion can only pass if the empty confirm
		// raises its own toast.
		Jxhd.clearToasts();
		pick.findViewById(R.id.btn_confirm).performClick();
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		// Confirming with nothing picked keeps the picker on top.
		assertEquals(pick, Host.top());
		// Without expanding, row 1 is the first class.
		Jxhd.tapRow((ListView) pick.findViewById(R.id.contact_listview), 1);
		pick.findViewById(R.id.btn_confirm).performClick();
		send = Host.await(SendNotificationScreen.class);
		// The typed content survives the round trip through the picker.
		assertEquals("周五开家长会", text(send, R.id.content_ed));
		((EditText) send.findViewById(R.id.content_ed)).setText("  ");
		// Content of spaces only is refused, so the check looks past whitespace.
		send.findViewById(R.id.send_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// back keeps what was typed for the next time
		((EditText) send.findViewById(R.id.content_ed)).setText("周五下午开家长会");
		((TopBar) send.findViewById(R.id.top_bar)).getLeftBtn().performClick();
		Host.await(MainTabActivity.class);
		Host.current().findViewById(R.id.rlyt_send_notice).performClick();
		send = Host.await(SendNotificationScreen.class);
		assertEquals("周五下午开家长会", text(send, R.id.content_ed));
		// Only the content draft is kept; the chosen receivers are not restored.
		assertEquals("", text(send, R.id.contacts_ed));
		// None of the refused attempts reached the server's sendMessage.
		assertEquals(0, Host.requests("sendMessage"));
	}

	/**
	 * Returns the newest stored item; an empty store makes get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	private static NoticeApi.Item last() {
		java.util.List<NoticeApi.Item> items = NoticeApi.store(Host.server()).items;
		return items.get(items.size() - 1);
	}

	@Test
	public void newNoticesAndReportsMarkTheButtonsUntilOpened() throws Exception {
		MainTabActivity main = Host.login(Host.PARENT);
		final android.app.Activity tab = Jxhd.tab(main, 1);
		// Waits until the server's im reports user 10001 online, so that the pushes from the posts
		// below can reach this phone.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.server().im.online(10001);
			}
		});
		// Both unread badges start hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_notice_unread).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.tv_performance_unread).getVisibility());
		// the teacher's phone sends a notice and a report to the class
		for (String type : new String[] {"1", "31"}) {
			// Posts straight to the server as user 20001, to class 2001. Type "1" is a notice and
			// "31" the same type that a good report gets in PerformanceTest.
			Host.post("sendMessage", "userId", "20001", "receiverIDs", "{\"classIds\":[2001]}", "messageContent",
					type.equals("1") ? "明天停水，请带水杯" : "全班今天很有礼貌", "sendType", "0", "time", "0", "messageType", type);
		}
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return tab.findViewById(R.id.tv_notice_unread).getVisibility() == View.VISIBLE
						&& tab.findViewById(R.id.tv_performance_unread).getVisibility() == View.VISIBLE;
			}
		});
		tab.findViewById(R.id.rlyt_send_notice).performClick();
		ReceiveNotificationScreen list = awaitList(Host.await(ReceiveNotificationScreen.class));
		String rows = Jxhd.rows((ListView) list.findViewById(R.id.data_listview));
		assertTrue(rows, rows.startsWith("[王老师, "));
		assertTrue(rows, rows.contains("明天停水，请带水杯"));
		Host.back();
		// Opening the notice list and coming back hides the notice badge.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_notice_unread).getVisibility());
		tab.findViewById(R.id.rlyt_send_performance).performClick();
		Host.await(com.zentezo.safeschool.ui.jxhd.notification.ReceivePerformanceScreen.class);
		Host.back();
		// Opening the performance screen hides its badge too.
		assertEquals(View.GONE, tab.findViewById(R.id.tv_performance_unread).getVisibility());
	}
}
