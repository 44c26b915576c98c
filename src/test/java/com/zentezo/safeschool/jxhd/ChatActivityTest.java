/*
 * A teacher opens the chat with a parent, waits for eleven history rows, sends a message and sees
 * it as the twelfth with the input cleared. The app then restarts as the parent, whose chat with
 * the teacher shows the same message with the send bar hidden.
 */
package com.zentezo.safeschool.jxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.ui.jxhd.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** C7 the older HTTP chat (host-started ChatActivity): history and send. */
@RunWith(AppRunner.class)
public class ChatActivityTest {

	private static ChatActivity chatWith(UserEntity partner) {
		return Jxhd.hostStarts(ChatActivity.class, new Intent().putExtra("user", partner));
	}

	@Test
	public void teacherSeesTheHistorySendsAndTheParentReadsIt() {
		Host.login(Host.TEACHER);
		ChatActivity chat = chatWith(new UserEntity(10001, "张小明妈妈", "13900000002", 2));
		// awaitRows counts adapter items minus footers, here eleven.
		ListView list = Jxhd.awaitRows((ListView) chat.findViewById(R.id.chat_list), 11);
		String rows = Jxhd.rows(list);
		assertTrue(rows, rows.startsWith("[我, 2024-09-02 17:00:00, 今天孩子们午饭吃得很好, 我, 2024-09-03 17:00:00"));
		((EditText) chat.findViewById(R.id.input_message)).setText("张小明今天有点发烧，请早点来接");
		chat.findViewById(R.id.ButtonSend).performClick();
		Jxhd.awaitRows(list, 12);
		assertEquals("", ((EditText) chat.findViewById(R.id.input_message)).getText().toString());
		// Scrolls the last row on screen, since rows reads only the rows shown.
		list.setSelection(11);
		rows = Jxhd.rows(list);
		// The sent row carries the time it was sent, so the pattern accepts any digits there.
		assertTrue(rows, rows.matches(".*我, 2024-09-12 17:00:00, 周五下午提前放学, 我, [-0-9: ]+, 张小明今天有点发烧，请早点来接\\]"));

		// the parent reads it from the teacher, with no send bar
		Jxhd.loginAgain(Host.PARENT);
		chat = chatWith(new UserEntity(20001, "王老师", "13900000003", 3));
		list = Jxhd.awaitRows((ListView) chat.findViewById(R.id.chat_list), 12);
		// For the parent the send bar is gone.
		assertEquals(View.GONE, chat.findViewById(R.id.sendmsg_ll).getVisibility());
		list.setSelection(11);
		rows = Jxhd.rows(list);
		// The parent sees the sender's name with the role in brackets.
		assertTrue(rows, rows.matches(".*王老师\\(教师\\), [-0-9: ]+, 张小明今天有点发烧，请早点来接\\]"));
	}
}
