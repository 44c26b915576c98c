/*
 * Drives the app through its real screens while the teacher's side is played by an ImPeer on the
 * IM server that Host.server() provides. Each test logs the parent in, acts on views and messages,
 * and then checks both what the app shows and what the peer, the server log or ChatManager's
 * stored chats hold. Asynchronous effects are awaited with waitFor, which hands a condition to
 * Host.until instead of sleeping a fixed time. List helpers find rows by the texts Host.texts
 * collects from their laid-out child views. Each test runs in its own app process (AppRunner), so
 * tests share no app state.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentezo.safeschool.manager.ChatManager;
import com.zentezo.safeschool.model.CMessage;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.ui.jxhd.ChatSessionActivity;
import com.zentezo.safeschool.ui.jxhd.ContacterDetail;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.photo.PhotoSaveActivity;
import com.zentezo.safeschool.widget.AudioDialog;
import com.zentezo.safeschool.widget.AudioImageView;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.obnolio.library.emoji.data.Emojicon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.ImPeer;

/** C1–C6 and S5: the parent (user 10001) chats with the teacher (user 20001), whose phone is an ImPeer. */
@RunWith(AppRunner.class)
public class ChatTest {

	/**
	 * The chat session is keyed by the teacher's id as a string, as in getChat("" + TEACHER).
	 */
	private static final long PARENT = 10001, TEACHER = 20001;

	/** From the start to the main screen as the parent, logged in to the IM server too. */
	private static MainTabActivity loginParent() {
		MainTabActivity main = Host.login(Host.PARENT);
		// One logged pull means the app has finished its first IM login before a test sends
		// anything. c2 later waits for the second pull after a reconnect.
		waitFor(() -> pulls() == 1);
		return main;
	}

	private static void waitFor(Callable<Boolean> condition) {
		Host.until(condition);
	}

	/** How often the parent's app pulled: it pulls after each login. */
	private static int pulls() {
		// Counts log entries that equal the parent's id followed by " 2104".
		return java.util.Collections.frequency(Host.server().im.log(), PARENT + " 2104");
	}

	/** The 互动 tab. */
	private static Activity interactTab(MainTabActivity main) {
		// Clicks the tab at index 1. Host.idle then runs the queued main-thread work, so
		// Host.current returns the tab's activity.
		main.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		Host.idle();
		return Host.current();
	}

	/** 互动 → 发消息 → the teacher in the address book → the chat. */
	private static ChatSessionActivity openChatWithTeacher(MainTabActivity main) {
		interactTab(main).findViewById(R.id.rlyt_send_message).performClick();
		AddressBookActivity book = Host.await(AddressBookActivity.class);
		ListView contacts = (ListView) book.findViewById(R.id.lv_address_list);
		clickRow(contacts, "王老师");
		return Host.await(ChatSessionActivity.class);
	}

	/**
	 * Only laid-out children are searched, so the returned index is relative to the first visible
	 * row. A row scrolled off screen fails with the texts of the rows that are shown.
	 */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows(list));
	}

	private static void clickRow(ListView list, String text) {
		int i = row(list, text);
		// The adapter position is the first visible position plus the child index: with row 3
		// first on screen, child 2 is position 5.
		list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
	}

	/** Long-presses the row and picks the context menu's entry. */
	private static void contextMenu(ListView list, String text, String entry) {
		// Opens the row's context menu as a long press would. The menu is the latest dialog, and
		// its entries are matched by the toString of the adapter items.
		list.showContextMenuForChild(list.getChildAt(row(list, text)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (entry.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				Host.idle();
				return;
			}
		}
		throw new AssertionError(entry + " not in the menu");
	}

	/** The first row showing a view with this id. */
	private static View rowWith(ListView list, int id) {
		// Tells message kinds apart by a view only that kind of row has, such as iv_content for a
		// picture or rl_audio for voice.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + id);
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(Host.texts(list.getChildAt(i)));
		}
		return out;
	}

	private static ImPeer.Msg received(final ImPeer peer) {
		// A one-element array, because the lambda cannot assign a local. Polls peer.next() until
		// it returns a message and keeps that message.
		final ImPeer.Msg[] m = new ImPeer.Msg[1];
		waitFor(() -> (m[0] = peer.next()) != null);
		return m[0];
	}

	/** Types into the field: the text, the cursor after it. */
	private static void type(EditText field, String text) {
		field.setText(text);
		// The cursor goes to the end so that an emoji picked next is inserted after the text; c2
		// expects "老师好" followed by the emoji.
		field.setSelection(text.length());
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// A single event at (1, 1), with the down time and the event time both set to now.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the uploaded file back over its URL, so a test checks the stored bytes and not
		// just the JSON that points to them.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void c1ChatListShowsSessionsWithUnreadAndOpensDeletes() throws Exception {
		MainTabActivity main = loginParent();
		ImPeer teacher = new ImPeer(TEACHER);
		// Two messages, so the session row should show the unread count 2 and the later text.
		teacher.send(PARENT, 1, "明天带水杯");
		teacher.send(PARENT, 1, "记得哦");
		Activity tab = interactTab(main);
		final ListView list = (ListView) tab.findViewById(R.id.lv_latest_topic);
		// The session list fills asynchronously after the push, so the test waits for the last
		// message's text before reading the row.
		waitFor(() -> rows(list).toString().contains("记得哦"));
		List<String> row = Host.texts(list.getChildAt(row(list, "王老师")));
		assertTrue(row.toString(), row.contains("2") && row.contains("记得哦") && row.contains("刚刚"));

		clickRow(list, "王老师");
		ChatSessionActivity chat = Host.await(ChatSessionActivity.class);
		List<String> texts = Host.texts(chat);
		assertTrue(texts.toString(), texts.contains("王老师") && texts.contains("明天带水杯") && texts.contains("记得哦"));
		Host.back();
		// Reading the chat clears the unread badge. The list refreshes after returning, hence the
		// wait.
		waitFor(() -> list.getChildAt(row(list, "王老师")).findViewById(R.id.tv_unread).getVisibility() == View.GONE);

		contextMenu(list, "王老师", "删除");
		assertFalse(rows(list).toString().contains("王老师"));
		// Re-reading the stored chats shows that the delete reached storage and not only the list
		// on screen.
		ChatManager.getInstance(tab).reloadChats();
		assertNull(ChatManager.getInstance(tab).getChat("" + TEACHER));
	}

	@Test
	public void c2TextAndEmojiBothWaysAndResendAfterAFailure() throws Exception {
		MainTabActivity main = loginParent();
		ImPeer teacher = new ImPeer(TEACHER);
		final ChatSessionActivity chat = openChatWithTeacher(main);
		EditText input = (EditText) chat.findViewById(R.id.et_input);
		final ListView list = (ListView) chat.findViewById(R.id.prlv_chat);

		chat.findViewById(R.id.btn_send_message).performClick();
		// An empty input only shows this toast and sends nothing.
		assertEquals(chat.getString(R.string.tip_input_not_empty), ShadowToast.getTextOfLatestToast());
		type(input, "老师好");
		chat.findViewById(R.id.iir_emoji).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.emoji_rl).getVisibility());
		final ViewGroup pager = (ViewGroup) chat.findViewById(R.id.emojis_pager);
		// Emoji pages are filled asynchronously, so the test waits until the first page's grid has
		// cells. The first emoji's string comes from the adapter, to compare with what the teacher
		// receives.
		waitFor(() -> pager.getChildCount() > 0 && ((ViewGroup) pager.getChildAt(0).findViewById(R.id.Emoji_GridView)).getChildCount() > 0);
		GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.Emoji_GridView);
		String emoji = ((Emojicon) grid.getAdapter().getItem(0)).getEmoji();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		chat.findViewById(R.id.btn_send_message).performClick();
		ImPeer.Msg got = received(teacher);
		assertEquals(PARENT, got.senderId);
		assertEquals("老师好" + emoji, got.content);
		// The input is cleared after a successful send.
		assertEquals("", input.getText().toString());

		teacher.send(PARENT, 1, "收到");
		waitFor(() -> Host.texts(chat).contains("收到"));

		// the connection drops: the message is marked failed; once the app is back, a tap on the mark resends it
		Host.server().im.drop(PARENT);
		type(input, "还在吗");
		chat.findViewById(R.id.btn_send_message).performClick();
		final View[] mark = new View[1];
		waitFor(() -> {
			Host.idle();
			// Host.idle runs in each poll because the failed mark is set by main-thread work. The
			// view is kept for the tap below.
			mark[0] = list.getChildAt(row(list, "还在吗")).findViewById(R.id.iv_send_state);
			return mark[0].getVisibility() == View.VISIBLE;
		});
		// The resend has to wait until the app is logged in again, which the second pull shows;
		// otherwise it would fail as well.
		waitFor(() -> pulls() == 2);
		mark[0].performClick();
		TitledAlertDialog confirm = (TitledAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains(chat.getString(R.string.tip_is_resend)));
		confirm.getConfirmButton().performClick();
		assertEquals("还在吗", received(teacher).content);
		// The mark hides once the resent message is delivered.
		waitFor(() -> {
			Host.idle();
			return list.getChildAt(row(list, "还在吗")).findViewById(R.id.iv_send_state).getVisibility() == View.GONE;
		});
	}

	@Test
	public void c3VoiceIsRecordedPreviewedUploadedAndSent() throws Exception {
		MainTabActivity main = loginParent();
		ImPeer teacher = new ImPeer(TEACHER);
		final ChatSessionActivity chat = openChatWithTeacher(main);
		// Switches the input to voice and shows the press-to-speak button.
		chat.findViewById(R.id.iv_select_keyboard).performClick();
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		assertEquals(View.VISIBLE, speak.getVisibility());

		touch(speak, MotionEvent.ACTION_DOWN);
		touch(speak, MotionEvent.ACTION_UP);
		// A press released at once is rejected with this toast and sends nothing.
		assertEquals("录音时长太短", ShadowToast.getTextOfLatestToast());

		// the recorder measures the press on the wall clock: hold it for a second
		touch(speak, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.view_audio_recording).getVisibility());
		final long pressed = System.currentTimeMillis();
		// A little over 1000 ms, so the duration comes out as one second, shown as "1秒" in the
		// preview and sent as duration 1.
		waitFor(() -> System.currentTimeMillis() - pressed >= 1100);
		touch(speak, MotionEvent.ACTION_UP);
		final AudioDialog preview = (AudioDialog) ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(preview.getWindow().getDecorView()).contains("1秒"));
		preview.findViewById(R.id.rl_audio).performClick();
		// The preview plays when tapped, and playing is seen as the icon's running animation.
		waitFor(() -> playing((AudioImageView) preview.findViewById(R.id.aiv_audio)));
		preview.findViewById(R.id.tv_send).performClick();

		ImPeer.Msg got = received(teacher);
		// Type 4 carries JSON with a duration and the url of the uploaded file.
		assertEquals(4, got.contentType);
		JsonObject voice = JsonParser.parseString(got.content).getAsJsonObject();
		assertEquals(1, voice.get("duration").getAsInt());
		byte[] file = fetch(voice.get("url").getAsString());
		assertEquals("#!AMR\n", new String(file, 0, 6, "US-ASCII"));
		assertTrue(Host.texts(chat).contains("1秒"));
	}

	/**
	 * The icon shows playback as a running AnimationDrawable; any other drawable means it is idle.
	 */
	private static boolean playing(AudioImageView view) {
		return view.getDrawable() instanceof AnimationDrawable && ((AnimationDrawable) view.getDrawable()).isRunning();
	}

	@Test
	public void c4PictureFromTheCameraIsSavedUploadedAndSent() throws Exception {
		MainTabActivity main = loginParent();
		ImPeer teacher = new ImPeer(TEACHER);
		ChatSessionActivity chat = openChatWithTeacher(main);
		chat.findViewById(R.id.iv_select_plus).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_plus).getVisibility());
		chat.findViewById(R.id.iir_camera).performClick();
		// The camera intent goes to an outside app, so nothing is followed and Host.external
		// records the intent.
		assertNull(Host.follow());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Host.external.getAction());
		// the camera app takes the picture into the uri it was given
		PhoneGallery.shoot(Host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 64, 48, 0x000000);
		// RESULT_OK with no data intent, since the picture is already written to the EXTRA_OUTPUT
		// uri.
		Host.reply(Activity.RESULT_OK, null);
		PhotoSaveActivity save = Host.follow();
		save.findViewById(R.id.save_btn).performClick();
		Host.settle();

		ImPeer.Msg got = received(teacher);
		// Type 2 carries JSON with the url and size. A 64 by 48 shot must arrive as 64 and 48, and
		// the downloaded bytes must decode to the same width.
		assertEquals(2, got.contentType);
		JsonObject image = JsonParser.parseString(got.content).getAsJsonObject();
		assertEquals(64, image.get("width").getAsInt());
		assertEquals(48, image.get("height").getAsInt());
		byte[] file = fetch(image.get("url").getAsString());
		Bitmap sent = BitmapFactory.decodeByteArray(file, 0, file.length);
		assertEquals(64, sent.getWidth());
		ListView list = (ListView) chat.findViewById(R.id.prlv_chat);
		View last = list.getChildAt(list.getChildCount() - 1);
		// The newest row's send-state mark is hidden, so the picture message went through.
		assertEquals(View.GONE, last.findViewById(R.id.iv_send_state).getVisibility());
	}

	@Test
	public void c5MessagesAreStoredListedCountedAndNotifiedInTheBackground() throws Exception {
		// the teacher writes while the parent's app isn't logged in: the app pulls it after logging in
		LoginActivity login = Host.start();
		ImPeer teacher = new ImPeer(TEACHER);
		teacher.send(PARENT, 1, "今天表现很好");
		Host.typeLogin(login, Host.PARENT);
		MainTabActivity main = Host.await(MainTabActivity.class);
		final Activity tab = interactTab(main);
		final ListView list = (ListView) tab.findViewById(R.id.lv_latest_topic);
		waitFor(() -> rows(list).toString().contains("今天表现很好"));
		// The teacher's session row shows an unread count of 1.
		assertTrue(rows(list).toString(), rows(list).get(row(list, "王老师")).contains("1"));
		// a pushed notice (code 1) marks the notices unread
		assertEquals(View.GONE, tab.findViewById(R.id.tv_notice_unread).getVisibility());
		assertTrue(Host.server().im.notice(PARENT, 1, "{\"messageContent\":\"明天放假\",\"sendTime\":\"2024-05-01 08:00:00\"}"));
		waitFor(() -> tab.findViewById(R.id.tv_notice_unread).getVisibility() == View.VISIBLE);

		// in the background a pushed message is stored and notified
		Host.home();
		teacher.send(PARENT, 1, "请回复");
		final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).size() == 1);
		assertEquals("您有新的消息", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		ChatManager store = ChatManager.getInstance(main);
		store.reloadChats();
		// Two unread: the message pulled at login plus the one that arrived in the background.
		assertEquals(2, store.getChat("" + TEACHER).unReadCnt);
		assertEquals("请回复", store.getChat("" + TEACHER).content);
		assertTrue(Host.server().im.log().contains(PARENT + " 2106"));
	}

	@Test
	public void c6MessageActions() throws Exception {
		MainTabActivity main = loginParent();
		ImPeer teacher = new ImPeer(TEACHER);
		// An 80 by 60 JPEG stored on the server, sent as type 2 with the matching width and
		// height.
		Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String url = Host.server().store("photo.jpg", jpeg.toByteArray());
		teacher.send(PARENT, 2, "{\"url\":\"" + url + "\",\"width\":80,\"height\":60}");
		// A 1606-byte file: the 6-byte header followed by 1600 zero bytes.
		byte[] amr = new byte[6 + 50 * 32];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		url = Host.server().store("voice.amr", amr);
		teacher.send(PARENT, 4, "{\"url\":\"" + url + "\",\"duration\":1}");
		teacher.send(PARENT, 1, "家长会改到周五");
		final ListView sessions = (ListView) interactTab(main).findViewById(R.id.lv_latest_topic);
		// The text is the last of the three messages, so once it shows in the list all three are
		// there.
		waitFor(() -> rows(sessions).toString().contains("家长会改到周五"));
		clickRow(sessions, "王老师");
		final ChatSessionActivity chat = Host.await(ChatSessionActivity.class);
		final ListView list = (ListView) chat.findViewById(R.id.prlv_chat);
		waitFor(() -> Host.texts(chat).contains("家长会改到周五"));

		// the picture full size; back closes it
		rowWith(list, R.id.iv_content).findViewById(R.id.iv_content).performClick();
		final ImageView full = (ImageView) chat.findViewById(R.id.msg_show_pic);
		waitFor(() -> full.getVisibility() == View.VISIBLE);
		Host.back();
		// Back hides the full-size picture's container and leaves the chat open.
		assertEquals(View.GONE, chat.findViewById(R.id.msg_show_pic_rlayout).getVisibility());

		// the voice message plays once it is downloaded
		final CMessage voice = (CMessage) list.getItemAtPosition(list.getPositionForView(rowWith(list, R.id.rl_audio)));
		// The voice row's CMessage has an empty path until its file has been downloaded, so the
		// test waits before tapping play.
		waitFor(() -> !voice.path.isEmpty());
		rowWith(list, R.id.rl_audio).findViewById(R.id.rl_audio).performClick();
		waitFor(() -> playing((AudioImageView) rowWith(list, R.id.aiv_audio).findViewById(R.id.aiv_audio)));

		// copy the teacher's text; delete the parent's own answer, which stays deleted
		contextMenu(list, "家长会改到周五", "复制");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("家长会改到周五", clipboard.getText().toString());
		type((EditText) chat.findViewById(R.id.et_input), "知道了");
		chat.findViewById(R.id.btn_send_message).performClick();
		assertEquals("知道了", received(teacher).content);
		waitFor(() -> Host.texts(chat).contains("知道了"));
		contextMenu(list, "知道了", "删除");
		assertFalse(Host.texts(chat).contains("知道了"));
		ChatManager store = ChatManager.getInstance(chat);
		store.reloadChats();
		// Only the teacher's three messages remain after re-reading, so deleting the parent's
		// answer was stored.
		assertEquals(3, store.getChat("" + TEACHER).messageList.size());

		// the sender's contact detail
		rowWith(list, R.id.iv_content).findViewById(R.id.iv_avatar).performClick();
		ContacterDetail detail = Host.await(ContacterDetail.class);
		assertTrue(Host.texts(detail).contains("王老师"));
	}

	@Test
	public void c7AMessageOfAnotherKindShowsAsText() throws Exception {
		MainTabActivity main = loginParent();
		// Content type 3 has no special layout, so its content must show as plain text.
		new ImPeer(TEACHER).send(PARENT, 3, "新类型");
		final ListView sessions = (ListView) interactTab(main).findViewById(R.id.lv_latest_topic);
		waitFor(() -> rows(sessions).toString().contains("王老师"));
		clickRow(sessions, "王老师");
		final ChatSessionActivity chat = Host.await(ChatSessionActivity.class);
		waitFor(() -> Host.texts(chat).contains("新类型"));
	}

	@Test
	public void s5SecondLoginElsewhereKicksTheAppOutToTheLoginScreen() throws Exception {
		loginParent();
		// A second connection with the parent's id, which should make the app show the
		// logged-in-elsewhere dialog.
		ImPeer otherPhone = new ImPeer(PARENT);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TitledAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		TitledAlertDialog dialog = (TitledAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("您已在别的设备登录."));
		dialog.getConfirmButton().performClick();
		Host.await(LoginActivity.class);
		// the app doesn't log in again by itself (that would kick the other phone out)
		final long now = System.currentTimeMillis();
		// A one-second wait gives an automatic re-login time to happen. The other connection must
		// stay unkicked and the parent must stay online.
		waitFor(() -> System.currentTimeMillis() - now > 1000);
		assertFalse(otherPhone.kicked());
		assertTrue(Host.server().im.online(PARENT));
	}
}
