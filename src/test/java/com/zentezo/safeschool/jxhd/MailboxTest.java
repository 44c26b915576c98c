/*
 * Covers the inbox, the two sent boxes and the compose screen, each started by the host with an
 * empty intent after a login. The parent pages the inbox from ten to eleven rows by dragging and
 * replies to the teacher, who finds the reply after a restart; the teacher's outbox shows the
 * receivers of a sent item. The compose test sends once now to a picked member, then twice as a
 * timed message to a class, first a year back and then a year ahead. Checks read the screen texts,
 * the toasts and the last item in the notice store.
 */
package com.zentezo.safeschool.jxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.jxhd.ContactsSelect;
import com.zentezo.safeschool.ui.jxhd.InBoxActivity;
import com.zentezo.safeschool.ui.jxhd.InboxDetailActivity;
import com.zentezo.safeschool.ui.jxhd.OutBoxActivity;
import com.zentezo.safeschool.ui.jxhd.OutboxDetailActivity;
import com.zentezo.safeschool.ui.jxhd.SendMessageActivity;
import com.zentezo.safeschool.widget.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.NoticeApi;

/** I6 inbox with a parent's reply, I7 outbox, I8 composing a message now and timed (host-started screens). */
@RunWith(AppRunner.class)
public class MailboxTest {

	/**
	 * OutBoxActivity shows one title for the parent and another for the teacher, so tests read the
	 * title from the top bar.
	 */
	private static String title(android.app.Activity a) {
		return ((TopBarView) a.findViewById(R.id.top_bar)).getTitle().getText().toString();
	}

	/**
	 * The newest item is at the end of the store's list; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private static NoticeApi.Item last() {
		List<NoticeApi.Item> items = NoticeApi.store(Host.server()).items;
		return items.get(items.size() - 1);
	}

	@Test
	public void parentReadsTheInboxByPagesAndRepliesToTheTeacher() {
		Host.login(Host.PARENT);
		InBoxActivity inbox = Jxhd.hostStarts(InBoxActivity.class, new Intent());
		assertEquals("收件箱", title(inbox));
		// The first page holds ten rows; dragging to the end loads the eleventh.
		ListView list = Jxhd.awaitRows((ListView) inbox.findViewById(R.id.received_listview), 10);
		String rows = Jxhd.rows(list);
		assertTrue(rows, rows.startsWith("[王老师(教师), 2024-09-12 17:00:00, 周五下午提前放学, 王老师(教师), 2024-09-11 17:00:00, 请检查孩子书包"));
		Jxhd.scrollToEnd(list);
		Jxhd.awaitRows(list, 11);

		// Back to the top, so row 0 is a visible child when tapRow subtracts the first visible
		// position.
		list.setSelection(0);
		Jxhd.tapRow(list, 0);
		InboxDetailActivity detail = Host.await(InboxDetailActivity.class);
		assertEquals("王老师", ((TextView) detail.findViewById(R.id.user_name_detail)).getText().toString());
		assertEquals("周五下午提前放学", ((TextView) detail.findViewById(R.id.msg_content)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_ll).getVisibility());
		// An empty reply is refused with a toast.
		detail.findViewById(R.id.ButtonSend_Msg_detail).performClick();
		assertEquals("内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.input_message_detail)).setText("收到，谢谢王老师");
		// Clears the earlier toast so awaitToast waits for this send's result.
		Jxhd.clearToasts();
		detail.findViewById(R.id.ButtonSend_Msg_detail).performClick();
		assertEquals("发送成功", Jxhd.awaitToast());
		// The reply goes to the teacher's user id alone.
		assertEquals("[20001]", last().receivers.toString());

		// the parent's sent box lists the reply
		Host.back();
		Host.back();
		OutBoxActivity replied = Jxhd.hostStarts(OutBoxActivity.class, new Intent());
		assertEquals("已回复信箱", title(replied));
		rows = Jxhd.rows(Jxhd.awaitRows((ListView) replied.findViewById(R.id.received_listview), 1));
		assertTrue(rows, rows.contains("收到，谢谢王老师"));

		// the teacher finds the reply in the inbox, where there is no reply box
		Jxhd.loginAgain(Host.TEACHER);
		inbox = Jxhd.hostStarts(InBoxActivity.class, new Intent());
		list = Jxhd.awaitRows((ListView) inbox.findViewById(R.id.received_listview), 2);
		rows = Jxhd.rows(list);
		// The reply, timed when it was sent, is listed ahead of the older item.
		assertTrue(rows, rows.matches("\\[张小明妈妈\\(家长\\), [-0-9: ]+, 收到，谢谢王老师, 李园长\\(管理员\\), 2024-09-17 10:00:00, 王老师请来园长室一趟\\]"));
		Jxhd.tapRow(list, 0);
		assertEquals(View.GONE, Host.await(InboxDetailActivity.class).findViewById(R.id.reply_ll).getVisibility());
	}

	@Test
	public void teachersOutboxPagesAndShowsTheReceivers() {
		Host.login(Host.TEACHER);
		OutBoxActivity outbox = Jxhd.hostStarts(OutBoxActivity.class, new Intent());
		assertEquals("发件箱", title(outbox));
		ListView list = Jxhd.awaitRows((ListView) outbox.findViewById(R.id.received_listview), 10);
		Jxhd.scrollToEnd(list);
		Jxhd.awaitRows(list, 11);
		list.setSelection(0);
		Jxhd.tapRow(list, 0);
		OutboxDetailActivity detail = Host.await(OutboxDetailActivity.class);
		// Receivers are joined with a semicolon after each name.
		assertEquals("张小明妈妈;刘小红爸爸;", ((TextView) detail.findViewById(R.id.user_name_detail)).getText().toString());
		assertEquals("周五下午提前放学", ((TextView) detail.findViewById(R.id.msg_content)).getText().toString());
		// what was sent has no reply box
		assertEquals(View.GONE, detail.findViewById(R.id.reply_ll).getVisibility());
	}

	@Test
	public void composeSendsNowToAMemberAndLaterToAClass() {
		Host.login(Host.TEACHER);
		SendMessageActivity compose = Jxhd.hostStarts(SendMessageActivity.class, new Intent());
		// a member from the contacts page, sent now
		compose.findViewById(R.id.SelectContacts).performClick();
		ContactsSelect select = Host.await(ContactsSelect.class);
		ExpandableListView members = (ExpandableListView) select.findViewById(R.id.expand_contact);
		// An ExpandableListView is a ListView, so awaitRows can count its three groups.
		Jxhd.awaitRows(members, 3);
		members.expandGroup(0);
		Host.pass(java.time.Duration.ofMillis(50));
		// Child 0 is the expanded group's header, so child 1 is its first member.
		members.getChildAt(1).findViewById(R.id.user_cb).performClick();
		assertEquals("张小明妈妈;", ((TextView) select.findViewById(R.id.contacts_selected_list)).getText().toString());
		((TopBarView) select.findViewById(R.id.top_bar)).getRightText().performClick();
		assertEquals(compose, Host.top());
		assertEquals("张小明妈妈;", ((TextView) compose.findViewById(R.id.input_contact)).getText().toString());
		((EditText) compose.findViewById(R.id.input_message)).setText("明天带水杯");
		// The counter shows the characters left of 260: this five-character text leaves 255.
		assertEquals("255/260", ((TextView) compose.findViewById(R.id.font_number)).getText().toString());
		send(compose, 0);
		assertEquals("发送成功", Jxhd.awaitToast());
		assertEquals("[10001]", last().receivers.toString());
		// A message sent now carries a time within a minute of the test's clock.
		assertTrue(Math.abs(last().time - System.currentTimeMillis()) < 60000);

		// a class from the groups page, at a time to pick: a past time is refused, a later one kept
		compose.findViewById(R.id.SelectContacts).performClick();
		select = Host.await(ContactsSelect.class);
		select.findViewById(R.id.tab1).performClick();
		ListView groups = Jxhd.awaitRows((ListView) select.findViewById(R.id.group_list), 3);
		Jxhd.rows(groups);
		// The second group row is the class whose id 10003 is checked below.
		groups.getChildAt(1).findViewById(R.id.cb_group).performClick();
		((TopBarView) select.findViewById(R.id.top_bar)).getRightText().performClick();
		assertEquals("中一班;", ((TextView) Host.top().findViewById(R.id.input_contact)).getText().toString());
		((EditText) compose.findViewById(R.id.input_message)).setText("周一交秋游回执");
		// The size is noted to show that a refused timed send adds nothing.
		int sent = NoticeApi.store(Host.server()).items.size();
		send(compose, 1);
		// A year back gives a past time, which the app refuses with a toast.
		pickTime(-1);
		assertEquals("定时短信时间小于当前系统时间,请重新选择时间", Jxhd.awaitToast());
		assertEquals(sent, NoticeApi.store(Host.server()).items.size());
		send(compose, 1);
		pickTime(1);
		assertEquals("发送成功", Jxhd.awaitToast());
		assertEquals("[10003]", last().receivers.toString());
		// More than 300 days ahead shows the year moved forward.
		assertTrue(last().time > System.currentTimeMillis() + 300L * 24 * 3600 * 1000);
		// A successful send empties the contact field.
		assertEquals("", ((TextView) compose.findViewById(R.id.input_contact)).getText().toString());
	}

	/** Presses send and takes the way of sending (0 now, 1 timed), past the app's 0.8 s guard against a double send. */
	private static void send(SendMessageActivity compose, int way) {
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Clears toasts first, so the caller's awaitToast sees only this send's result.
		Jxhd.clearToasts();
		((TopBarView) compose.findViewById(R.id.top_bar)).getRightText().performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem picks the way by its index in the dialog's list; the positive button then
		// confirms it.
		shadowOf(dialog).clickOnItem(way);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** Moves the time picker's year by the given years and confirms. */
	private static void pickTime(int years) {
		Dialog picker = ShadowDialog.getLatestDialog();
		// The wheels sit at index 0 of the dialog content's first child and the confirm button at
		// index 1, so this depends on that layout order.
		ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup content = (ViewGroup) wheels.getChildAt(0);
		NumberPicker year = (NumberPicker) content.getChildAt(0);
		// A years value of -1 gives a past time and 1 a later one.
		year.setValue(year.getValue() + years);
		((Button) wheels.getChildAt(1)).performClick();
		Host.idle();
	}
}
