/*
 * Tests the baby circle end to end through the UI, with two parent accounts sharing one test
 * server: publishing text with album and camera pictures, liking, commenting, replying and
 * copying, paging with a fall-back to the cache when offline, and browsing and saving a topic's
 * pictures. The static helpers here are shared with CircleRulesTest and HomeTest: circle logs in
 * and opens the list, rows and row read it, reply and pull act on it, and comments and popup reach
 * views nested in rows or shown on top. Most helpers call Host.idle before reading views so that
 * queued main-thread work has run and the list's children exist.
 */
package com.zentezo.safeschool.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.PhoneGallery;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanBrowseImagesScreen;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanPhotoSaveScreen;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanPublishBrowseImagesScreen;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanPublishTopicActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanTopicListScreen;
import com.zentezo.safeschool.ui.baobeiquan.MultiPictureSelectorActivity;
import com.zentezo.safeschool.ui.baobeiquan.MultiPictureSelectorMenu;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.widget.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.FeedApi;

/** H4–H7: the baby circle between two users, with pictures. */
@RunWith(AppRunner.class)
public class CircleTest {

	/**
	 * Account ids as the test server knows them; MOTHER is passed to FeedApi.publish as a topic's
	 * author and matches the id the home tests wait on.
	 */
	static final long MOTHER = 10001, FATHER = 10002;

	/** From the app's start (the stand-in keeps what earlier logins sent) to the baby circle. */
	static BabyquanTopicListScreen circle(String[] account) {
		// Restarts the app and logs in each time, so a second call in one test switches account
		// while the server keeps its data.
		Host.launch();
		Host.typeLogin(Host.await(LoginActivity.class), account);
		Host.await(MainTabActivity.class);
		// The circle tile is tapped only after the main tab is up, so the tile's view exists.
		Host.current().findViewById(R.id.baobao_quan_icon).performClick();
		BabyquanTopicListScreen list = Host.await(BabyquanTopicListScreen.class);
		// && binds tighter than ||, so the wait ends when the screen is live and shows its empty
		// placeholder, or when any row has loaded.
		Host.until(() -> !list.isFinishing() && list.findViewById(R.id.empty_ll).getVisibility() == View.VISIBLE
				|| rows(list) > 0);
		return list;
	}

	static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.pull_listview);
	}

	/** Topic rows in the list (header and footer aside). */
	static int rows(Activity list) {
		// idle first so adapter updates posted to the main looper are applied before counting.
		Host.idle();
		ListView lv = listView(list);
		// The ListView's adapter counts headers and footers too; with one header and the load-more
		// footer, an adapter count of 12 means 10 topics. A missing adapter counts as no topics.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(Activity list, int i) {
		ListView lv = listView(list);
		Host.idle();
		// ListView children hold only the rows on screen, so the header offset is added and the
		// first visible position subtracted; with one header and the list at its top, topic 0 is
		// child 1.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	static String text(View v) {
		return Host.texts(v).toString();
	}

	static PopupWindow popup() {
		// Robolectric's application shadow keeps the most recently shown PopupWindow, which is how
		// the picture-source and comment menus are reached.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Types into the reply bar and sends, then waits for the bar to close. */
	static void reply(Activity list, String text) {
		// Fails at once if the tap before this call did not open the reply bar.
		assertEquals(View.VISIBLE, list.findViewById(R.id.reply_comment_pop_window_layout).getVisibility());
		((EditText) list.findViewById(R.id.input_ed)).setText(text);
		list.findViewById(R.id.send_btn).performClick();
		// The bar closing marks the send as done, so callers can read the comments right after.
		Host.until(() -> list.findViewById(R.id.reply_comment_pop_window_layout).getVisibility() == View.GONE);
	}

	/** A finger drags the list down from its top and lets go. */
	static void pull(Activity list) {
		ListView lv = listView(list);
		// All events share the down time t while their event times advance, so they form one
		// gesture.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// From y=100 down to 700 in steps of 20: thirty moves, then the release, long enough that
		// the offline test sees a refresh.
		for (int y = 120; y <= 700; y += 20) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
		Host.idle();
	}

	static ListView comments(Activity list, int topic) {
		// The comments list is nested inside the topic's row; idle after finding it so its rows
		// are laid out.
		ListView lv = (ListView) row(list, topic).findViewById(R.id.commentsLv);
		Host.idle();
		return lv;
	}

	@Test
	public void publishTextWithAnAlbumPictureAndACameraPicture() {
		Host.server().reset();
		// One album holding two pictures.
		PhoneGallery.add("Camera", "park.jpg", 640, 480, 0xff0000);
		PhoneGallery.add("Camera", "lake.jpg", 640, 480, 0x0000ff);
		BabyquanTopicListScreen list = circle(Host.PARENT);
		((TopBarView) list.findViewById(R.id.top_bar)).getRightBtn().performClick();
		BabyquanPublishTopicActivity publish = Host.await(BabyquanPublishTopicActivity.class);
		((EditText) publish.findViewById(R.id.content_ed)).setText("今天去公园");
		GridView grid = (GridView) publish.findViewById(R.id.uploadImagesGv);
		// the album: its two pictures
		Host.idle();
		// With no pictures yet, tapping the first cell opens the picture-source popup.
		grid.getChildAt(0).findViewById(R.id.grid_image_iv).performClick();
		popup().getContentView().findViewById(R.id.photos_btn).performClick();
		MultiPictureSelectorMenu menu = Host.await(MultiPictureSelectorMenu.class);
		ListView albums = (ListView) menu.findViewById(R.id.multi_picture_select_listview);
		Host.until(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		// The menu lists the single album by its name and picture count.
		assertTrue(Host.texts(menu).containsAll(java.util.Arrays.asList("Camera", "2")));
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		MultiPictureSelectorActivity picker = Host.await(MultiPictureSelectorActivity.class);
		GridView pictures = (GridView) picker.findViewById(R.id.albums);
		Host.until(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		// After two picks the counter reads two chosen and seven left, out of the limit of nine.
		assertTrue(Host.texts(picker).contains("已选2张，还可选7张"));
		((TopBarView) picker.findViewById(R.id.top_bar)).getRightText().performClick();
		// Confirming returns to the same editor instance, with its typed text and grid.
		assertEquals(publish, Host.await(BabyquanPublishTopicActivity.class));
		// the second, seen again and deleted
		Host.idle();
		// Cell 1 is the second picture; tapping it opens the editor's own browser.
		grid.getChildAt(1).findViewById(R.id.grid_image_iv).performClick();
		TopBarView bar = (TopBarView) Host.await(BabyquanPublishBrowseImagesScreen.class).findViewById(R.id.top_bar);
		// The browser's right action removes the picture shown, and the title then reads 1 / 1.
		bar.getRightText().performClick();
		assertEquals("1 / 1", bar.getTitle().getText().toString());
		bar.getLeftBtn().performClick();
		assertEquals(publish, Host.top());
		// the camera
		Host.idle();
		// One picture plus the add slot gives two cells, so cell 1 is the add slot.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getChildAt(1).findViewById(R.id.grid_image_iv).performClick();
		popup().getContentView().findViewById(R.id.camera_btn).performClick();
		// follow takes the camera intent the app launched; the picture is written to that intent's
		// EXTRA_OUTPUT uri, and the reply carries RESULT_OK with no data intent, so the app has to
		// read the picture from the uri it supplied.
		Host.follow();
		PhoneGallery.shoot(Host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600, 0x00ff00);
		Host.reply(Activity.RESULT_OK, null);
		Host.await(BabyquanPhotoSaveScreen.class).findViewById(R.id.save_btn).performClick();
		// settle and idle let the save screen close and the editor's grid redraw before counting.
		Host.settle();
		Host.idle();
		// Two pictures plus the add slot.
		assertEquals(3, grid.getAdapter().getCount());
		// publish: the pictures go up, then the topic; the list shows it
		((TopBarView) publish.findViewById(R.id.topbar)).getRightText().performClick();
		// Publishing returns to the same list instance.
		assertEquals(list, Host.await(BabyquanTopicListScreen.class));
		Host.until(() -> text(listView(list)).contains("今天去公园"));
		assertTrue(text(row(list, 0)).contains("张小明妈妈( 家长 )"));
		// Two thumbnails, the album picture and the camera picture.
		Host.until(() -> ((GridView) row(list, 0).findViewById(R.id.imagesGv)).getChildCount() == 2);
		// each picture is kept with a smaller copy
		assertEquals(4, Host.server().stored.size());
		assertTrue(Host.server().stored.get("1_baby0_s.jpg").length < Host.server().stored.get("0_baby0.jpg").length);
	}

	@Test
	public void othersSeeLikeAndCommentTheAuthorRepliesAndDeletesHisReply() {
		Host.server().reset();
		FeedApi.publish(Host.server(), MOTHER, "今天去公园", "", "");
		BabyquanTopicListScreen list = circle(Host.PARENT2);
		assertTrue(text(row(list, 0)).contains("今天去公园"));
		// like
		row(list, 0).findViewById(R.id.prefer_img).performClick();
		// The like counts as shown once the button's background was created from the liked
		// drawable; the wait covers the server round trip.
		Host.until(() -> shadowOf(row(list, 0).findViewById(R.id.prefer_img).getBackground()).getCreatedFromResId()
				== R.drawable.prefer_1);
		// comment
		row(list, 0).findViewById(R.id.comment_iv).performClick();
		reply(list, "真好看");
		assertTrue(text(comments(list, 0)).contains("真好看"));
		// the author sees both, replies to the comment, then deletes the reply
		BabyquanTopicListScreen mine = circle(Host.PARENT);
		// The author's view shows the commenter's name before the comment text.
		assertTrue(text(comments(mine, 0)), text(comments(mine, 0)).contains("刘小红爸爸: 真好看"));
		// The author taps the comment to reply; the reply is appended as a second row that also
		// names the commenter.
		comments(mine, 0).performItemClick(comments(mine, 0).getChildAt(0), 0, 0);
		reply(mine, "谢谢");
		assertEquals(2, comments(mine, 0).getChildCount());
		String replied = text(comments(mine, 0).getChildAt(1));
		assertTrue(replied, replied.contains("谢谢") && replied.contains("刘小红爸爸"));
		// The author taps their own reply and deletes it from the popup; one comment remains and a
		// deletion toast appears.
		comments(mine, 0).performItemClick(comments(mine, 0).getChildAt(1), 1, 1);
		popup().getContentView().findViewById(R.id.delete_btn).performClick();
		Host.until(() -> comments(mine, 0).getChildCount() == 1);
		assertEquals("评论已删除", ShadowToast.getTextOfLatestToast());
		// the father sees the like kept and only his comment
		BabyquanTopicListScreen his = circle(Host.PARENT2);
		// A fresh login as the commenter still shows the like.
		assertEquals(R.drawable.prefer_1, shadowOf(row(his, 0).findViewById(R.id.prefer_img).getBackground())
				.getCreatedFromResId());
		assertEquals(1, comments(his, 0).getChildCount());
		// copying a comment
		comments(his, 0).getOnItemLongClickListener().onItemLongClick(comments(his, 0),
				comments(his, 0).getChildAt(0), 0, 0);
		// The long press opens an AlertDialog; item 0 copies the comment text to the clipboard.
		android.app.AlertDialog copy = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(copy).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) his.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("真好看", clip.getText().toString());
	}

	@Test
	public void topicsComeInPagesOfTenAndOfflineFromTheCache() {
		Host.server().reset();
		// Twelve topics make a full first page of ten and a second page of two.
		for (int i = 1; i <= 12; i++) {
			FeedApi.publish(Host.server(), MOTHER, "第" + i + "条", "", "");
		}
		BabyquanTopicListScreen list = circle(Host.PARENT2);
		assertEquals(10, rows(list));
		View footer = list.findViewById(R.id.foot_textview_load_more);
		assertEquals(View.VISIBLE, footer.getVisibility());
		((View) footer.getParent()).performClick();
		Host.until(() -> rows(list) == 12);
		// a like, then the network goes: pulling shows the first page from the cache, like kept
		row(list, 0).findViewById(R.id.prefer_img).performClick();
		// Liking topic 0, the newest, before going offline, so the cache must carry the like.
		Host.until(() -> shadowOf(row(list, 0).findViewById(R.id.prefer_img).getBackground()).getCreatedFromResId()
				== R.drawable.prefer_1);
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees no connection, and the log size taken before the
		// pull shows that no request was made.
		shadowOf(cm).setActiveNetworkInfo(null);
		int requests = Host.server().log.size();
		pull(list);
		// Offline, the pull shows only the cached first page: ten rows, newest first, with the
		// like kept.
		Host.until(() -> rows(list) == 10);
		assertEquals(list.getString(R.string.tip_network_disable2), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, Host.server().log.size());
		assertTrue(text(row(list, 0)).contains("第12条"));
		assertEquals(R.drawable.prefer_1, shadowOf(row(list, 0).findViewById(R.id.prefer_img).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void browseATopicsPicturesAndSaveOne() {
		Host.server().reset();
		// Pictures are put on the server first; store returns a reference, and the topic lists
		// them red then blue, comma-separated.
		String red = Host.server().store("red.jpg", PhoneGallery.jpeg(400, 300, 0xff0000));
		String blue = Host.server().store("blue.jpg", PhoneGallery.jpeg(400, 300, 0x0000ff));
		FeedApi.publish(Host.server(), MOTHER, "两张照片", red + "," + blue, "");
		BabyquanTopicListScreen list = circle(Host.PARENT2);
		GridView thumbs = (GridView) row(list, 0).findViewById(R.id.imagesGv);
		Host.until(() -> thumbs.getChildCount() == 2);
		// Tapping the second thumbnail opens the browser at page index 1.
		thumbs.performItemClick(thumbs.getChildAt(1), 1, 1);
		BabyquanBrowseImagesScreen browser = Host.await(BabyquanBrowseImagesScreen.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) browser.findViewById(R.id.image_pager);
		assertEquals(1, pager.getCurrentItem());
		// a long press on the picture, once it has loaded, offers to save the one shown
		Host.until(() -> pager.getChildCount() == 2 && pager.getChildAt(0).findViewById(R.id.image_iv).isLongClickable()
				&& pager.getChildAt(1).findViewById(R.id.image_iv).isLongClickable());
		// The test treats child 0 as the page shown, the blue picture, which is the file expected
		// below.
		View shown = pager.getChildAt(0).findViewById(R.id.image_iv);
		shown.performLongClick();
		assertEquals(View.VISIBLE, browser.findViewById(R.id.pop_layout).getVisibility());
		browser.findViewById(R.id.save_btn).performClick();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		// The file is expected in the save directory under the last path segment of blue's
		// reference.
		File saved = new File(com.zentezo.safeschool.utils.StoragePaths.getSaveDir(), blue.substring(blue.lastIndexOf('/') + 1));
		assertTrue(saved.length() > 0);
		// The last broadcast intent carries the saved file's uri as its data.
		assertEquals(Uri.fromFile(saved), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getData());
	}
}
