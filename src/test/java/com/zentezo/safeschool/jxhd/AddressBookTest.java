/*
 * Exercises the address book: the full list, search by characters and by pinyin, the clear button,
 * the detail screen and the chat it opens. A second test adds a user to the server data, reloads
 * with the top bar's right button, and finds the new contact by pinyin. Each search result reads
 * as a name followed by its second text, a role or a class.
 */
package com.zentezo.safeschool.jxhd;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.ui.jxhd.ChatSessionActivity;
import com.zentezo.safeschool.ui.jxhd.ContacterDetail;
import com.zentezo.safeschool.widget.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import standin.School;

/** I1 the address book: search by name and pinyin, refresh, contact detail, chat. */
@RunWith(AppRunner.class)
public class AddressBookTest {

	/**
	 * Setting the text is enough to filter; no button is pressed, and Jxhd.rows lets 50 ms pass
	 * before reading the rows.
	 */
	private static String search(AddressBookActivity book, String text) {
		((EditText) book.findViewById(R.id.contact_search_bar)).setText(text);
		return Jxhd.rows((ListView) book.findViewById(R.id.lv_address_list));
	}

	@Test
	public void parentSearchesByNameAndPinyinOpensTheDetailAndChats() {
		MainTabActivity main = Host.login(Host.PARENT);
		((TopBarView) Jxhd.tab(main, 0).findViewById(R.id.top_bar)).getRightBtn().performClick();
		AddressBookActivity book = Host.await(AddressBookActivity.class);
		ListView list = (ListView) book.findViewById(R.id.lv_address_list);
		assertEquals("[李园长, 王老师, 赵老师, 刘小红爸爸, 陈乐乐妈妈]", Jxhd.rows(list));
		// A character and a pinyin fragment each match a single contact, in full or in part of the
		// name.
		assertEquals("[王老师, 老师]", search(book, "王"));
		assertEquals("[赵老师, 老师]", search(book, "zhao"));
		assertEquals("[刘小红爸爸, 大一班]", search(book, "xiaohong"));
		// Clearing brings back the full list in its first order.
		book.findViewById(R.id.search_clear_btn).performClick();
		assertEquals("[李园长, 王老师, 赵老师, 刘小红爸爸, 陈乐乐妈妈]", Jxhd.rows(list));

		// For a parent a tap on a result opens the detail screen; in the teacher's test below it
		// opens the chat directly.
		search(book, "wang");
		Jxhd.tapRow(list, 0);
		ContacterDetail detail = Host.await(ContacterDetail.class);
		assertEquals("[< 返回, 王老师, 王老师, 老师, 班级：, 大一班, 手机：, 13900000003, 发消息]", Host.texts(detail).toString());
		detail.findViewById(R.id.contact_chat_btn).performClick();
		ChatSessionActivity chat = Host.await(ChatSessionActivity.class);
		// getLongExtra falls back to 0 when the id is missing, so a missing extra fails the check.
		assertEquals(20001, chat.getIntent().getLongExtra("receiver_id", 0));
	}

	@Test
	public void refreshBringsNewContactsAndSearchLeavesOutTheUser() {
		MainTabActivity main = Host.login(Host.TEACHER);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_message).performClick();
		final AddressBookActivity book = Host.await(AddressBookActivity.class);
		final ListView list = (ListView) book.findViewById(R.id.lv_address_list);
		// The teacher's own entry is not in the list.
		assertEquals("[李园长, 赵老师, 张小明妈妈, 刘小红爸爸, 陈乐乐妈妈]", Jxhd.rows(list));
		// the user is not found, and a miss shows the tip
		assertEquals("[]", search(book, "王老师"));
		assertEquals(View.VISIBLE, book.findViewById(R.id.no_search_result_tv).getVisibility());
		// Emptying the search hides the no-result tip again.
		search(book, "");
		assertEquals(View.GONE, book.findViewById(R.id.no_search_result_tv).getVisibility());

		// a parent joins the school: refreshing brings them in
		School.User u = new School.User();
		u.userId = 10004;
		u.userName = "周小雨妈妈";
		u.mobile = "13900000032";
		u.userRole = 2;
		u.classId = "2002";
		u.className = "中一班";
		// Added straight to the server data; the book shows the user only after the refresh.
		Host.server().data.users.add(u);
		((TopBarView) book.findViewById(R.id.top_bar)).getRightBtn().performClick();
		// The count goes from five to six once the reload lands.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 6;
			}
		});
		assertEquals("[周小雨妈妈, 中一班]", search(book, "zhouxiao"));
		// here a tap opens the chat
		Jxhd.tapRow(list, 0);
		// The new user's id 10004 comes back as the chat's receiver.
		assertEquals(10004, Host.await(ChatSessionActivity.class).getIntent().getLongExtra("receiver_id", 0));
	}
}
