/*
 * Drives the baby-circle screens through the UI against the test server to check four rules:
 * paging goes on past the last topic shown until the server runs out, a visibility range must name
 * someone before a topic can be sent, the picture picker stops at nine, and only authors may
 * delete comments and topics. Each test resets Host.server() first, seeds topics with
 * FeedApi.publish where it needs them, logs in with CircleTest.circle and waits with Host.until
 * rather than fixed delays. The local helpers build on CircleTest's list helpers and run in a
 * fixed order for a new topic: compose opens and fills the editor, then send submits it and waits
 * for the list.
 */
package com.zentezo.safeschool.feed;

import static com.zentezo.safeschool.feed.CircleTest.MOTHER;
import static com.zentezo.safeschool.feed.CircleTest.circle;
import static com.zentezo.safeschool.feed.CircleTest.comments;
import static com.zentezo.safeschool.feed.CircleTest.listView;
import static com.zentezo.safeschool.feed.CircleTest.popup;
import static com.zentezo.safeschool.feed.CircleTest.reply;
import static com.zentezo.safeschool.feed.CircleTest.row;
import static com.zentezo.safeschool.feed.CircleTest.rows;
import static com.zentezo.safeschool.feed.CircleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.PhoneGallery;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.TopicInfo;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanPublishTopicActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanTopicListScreen;
import com.zentezo.safeschool.ui.baobeiquan.DynamicSelectRange;
import com.zentezo.safeschool.ui.baobeiquan.MultiPictureSelectorActivity;
import com.zentezo.safeschool.ui.baobeiquan.MultiPictureSelectorMenu;
import com.zentezo.safeschool.widget.TitledAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.FeedApi;

/** The rules the baby circle rests on: the paging cursor, the visibility range, nine pictures, deletion. */
@RunWith(AppRunner.class)
public class CircleRulesTest {

	/**
	 * Returns the content of each topic row in display order, newest first as the tests expect it;
	 * rows() excludes headers, so the loop runs over topics only.
	 */
	static List<String> contents(BabyquanTopicListScreen list) {
		ListView lv = listView(list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			// getItemAtPosition counts header views, so the header count is added to the topic
			// index; with one header, topic 0 sits at position 1.
			out.add(((TopicInfo) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).getContent());
		}
		return out;
	}

	/**
	 * Opens the editor from the list's top-bar button and types the text, but does not send, so
	 * callers can still add pictures or a range before calling send.
	 */
	static BabyquanPublishTopicActivity compose(BabyquanTopicListScreen list, String text) {
		((TopBarView) list.findViewById(R.id.top_bar)).getRightBtn().performClick();
		BabyquanPublishTopicActivity publish = Host.await(BabyquanPublishTopicActivity.class);
		((EditText) publish.findViewById(R.id.content_ed)).setText(text);
		return publish;
	}

	/**
	 * Submits from the editor's top bar and waits for the list screen to be on top again; the rows
	 * are read from the list passed in, so it should be the screen the editor was opened from.
	 */
	static void send(BabyquanPublishTopicActivity publish, BabyquanTopicListScreen list) {
		((TopBarView) publish.findViewById(R.id.topbar)).getRightText().performClick();
		Host.await(BabyquanTopicListScreen.class);
		// Waiting for both a row and a toast covers the upload and the list reload that follow the
		// send.
		Host.until(() -> rows(list) > 0 && ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void eachPageStartsAfterTheLastTopicShownUntilNoneAreLeft() {
		// Twenty topics by one author, published 1 to 20, so the list shows them newest first, 20
		// down to 1.
		Host.server().reset();
		for (int i = 1; i <= 20; i++) {
			FeedApi.publish(Host.server(), MOTHER, "第" + i + "条", "", "");
		}
		BabyquanTopicListScreen list = circle(Host.PARENT2);
		// The click target is the footer text's parent, the load-more row, and the same view is
		// clicked again later.
		View more = (View) list.findViewById(R.id.foot_textview_load_more).getParent();
		more.performClick();
		// With pages of ten, the first login shows topics 20 to 11 and this click loads 10 to 1;
		// an exact count of 20 plus the ordered comparison below show the second page began right
		// after the last topic shown, with no repeat and no gap.
		Host.until(() -> rows(list) == 20);
		List<String> expected = new ArrayList<>();
		for (int i = 20; i >= 1; i--) {
			expected.add("第" + i + "条");
		}
		assertEquals(expected, contents(list));
		// a full last page offers more; the server has none left
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The third request returns nothing: the no-more-data toast appears and the twenty rows
		// stay unchanged.
		Host.until(() -> list.getString(R.string.tip_no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(expected, contents(list));
	}

	@Test
	public void aTopicForChosenPeopleIsRefusedWithNoneAndSentWithOne() {
		Host.server().reset();
		BabyquanTopicListScreen list = circle(Host.PARENT);
		BabyquanPublishTopicActivity publish = compose(list, "只给小红爸爸看");
		// Opens the visibility-range screen from the editor; group 0 is the choice of everyone and
		// group 1 holds the parents of the class.
		publish.findViewById(R.id.inviblell).performClick();
		DynamicSelectRange range = Host.await(DynamicSelectRange.class);
		ExpandableListView groups = (ExpandableListView) range.findViewById(R.id.expand_contact);
		// neither everyone nor anyone: refused
		groups.getExpandableListAdapter().getGroupView(0, false, null, groups).findViewById(R.id.groupCheckBox)
				.performClick();
		((TopBarView) range.findViewById(R.id.topBarView)).getRightText().performClick();
		// The refused confirm leaves the range screen open, and the hint to choose a range arrives
		// as a toast whose view is searched for its text.
		assertFalse(range.isFinishing());
		assertTrue(Host.texts(ShadowToast.getLatestToast().getView()).contains("请先选择可见范围"));
		// the parents of 大一班: the father
		assertEquals("[同班家长]", text(groups.getExpandableListAdapter().getGroupView(1, false, null, groups)));
		// Group 1 is expanded before its children are read; the parent's child index is found by
		// row text because the contact order comes from the server.
		groups.expandGroup(1);
		int father = -1;
		for (int i = 0; i < groups.getExpandableListAdapter().getChildrenCount(1); i++) {
			View child = groups.getExpandableListAdapter().getChildView(1, i, false, null, groups);
			// Keeps the index of the last child whose text names that parent; the index stays -1
			// until a match is seen.
			father = text(child).contains("刘小红爸爸") ? i : father;
		}
		groups.getExpandableListAdapter().getChildView(1, father, false, null, groups).findViewById(R.id.user_cb)
				.performClick();
		((TopBarView) range.findViewById(R.id.topBarView)).getRightText().performClick();
		// settle lets the range screen finish and the editor resume before its range label is
		// read.
		Host.settle();
		// Choosing one person shows the multi-person label on the editor.
		assertEquals("多人", ((android.widget.TextView) publish.findViewById(R.id.publictip)).getText().toString());
		send(publish, list);
		// The poster sees exactly one topic, the one just sent.
		assertEquals("[只给小红爸爸看]", contents(list).toString());
		// the next account on the phone, not chosen, sees none of it
		assertEquals(0, rows(circle(HomeTest.PARENT3)));
	}

	@Test
	public void aTopicTakesNineAlbumPicturesAtMost() {
		// Ten pictures in the one album, one more than a topic can take.
		Host.server().reset();
		for (int i = 0; i < 10; i++) {
			PhoneGallery.add("Camera", "p" + i + ".jpg", 64, 48, 0x101010 * i);
		}
		BabyquanTopicListScreen list = circle(Host.PARENT);
		BabyquanPublishTopicActivity publish = compose(list, "九张");
		GridView grid = (GridView) publish.findViewById(R.id.uploadImagesGv);
		// idle lets the empty grid lay out its first cell before getChildAt(0) is read.
		Host.idle();
		grid.getChildAt(0).findViewById(R.id.grid_image_iv).performClick();
		popup().getContentView().findViewById(R.id.photos_btn).performClick();
		MultiPictureSelectorMenu menu = Host.await(MultiPictureSelectorMenu.class);
		ListView albums = (ListView) menu.findViewById(R.id.multi_picture_select_listview);
		// All ten pictures are in one album, so the menu has a single entry.
		Host.until(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		MultiPictureSelectorActivity picker = Host.await(MultiPictureSelectorActivity.class);
		GridView pictures = (GridView) picker.findViewById(R.id.albums);
		Host.until(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 10);
		// Each picture is clicked in turn; the tenth is refused.
		for (int i = 0; i < 10; i++) {
			pictures.performItemClick(pictures.getAdapter().getView(i, null, pictures), i, i);
		}
		// After the tenth click the selection-full toast shows and the counter reads nine chosen,
		// none left.
		assertEquals(publish.getString(R.string.multi_picture_selected_full), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(picker).contains("已选9张，还可选0张"));
		((TopBarView) picker.findViewById(R.id.top_bar)).getRightText().performClick();
		Host.await(BabyquanPublishTopicActivity.class);
		// nine pictures and no slot to add a tenth
		Host.idle();
		// One picture gives two cells, the picture and the add slot (see CircleTest), but at nine
		// the count stays nine because the add slot is dropped.
		assertEquals(9, grid.getAdapter().getCount());
		for (int i = 0; i < 9; i++) {
			// No cell shows the add label.
			assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.grid_add_tv).getVisibility());
		}
		send(publish, list);
		// The posted topic's row shows all nine thumbnails once they load.
		Host.until(() -> ((GridView) row(list, 0).findViewById(R.id.imagesGv)).getChildCount() == 9);
	}

	@Test
	public void onlyAuthorsDeleteCommentsAndTopicsAndDeletingATopicWarnsOfItsComments() {
		Host.server().reset();
		// A topic by MOTHER, so the second parent account views it as someone else's.
		FeedApi.publish(Host.server(), MOTHER, "今天去公园", "", "");
		BabyquanTopicListScreen his = circle(Host.PARENT2);
		// Not the author: the row's delete control is INVISIBLE.
		assertEquals(View.INVISIBLE, row(his, 0).findViewById(R.id.delete_tv).getVisibility());
		row(his, 0).findViewById(R.id.comment_iv).performClick();
		// Two comments by the same account, in order, so comment 0 is the first one.
		reply(his, "真好看");
		row(his, 0).findViewById(R.id.comment_iv).performClick();
		reply(his, "下次一起去");
		// the topic's author: a tap on another's comment replies, with no delete button
		BabyquanTopicListScreen mine = circle(Host.PARENT);
		// The topic's author taps the first comment; the reply bar opens inside the screen rather
		// than as a popup.
		comments(mine, 0).performItemClick(comments(mine, 0).getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.reply_comment_pop_window_layout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.delete_btn).getVisibility());
		// the comment's author deletes it, for everyone
		his = circle(Host.PARENT2);
		// The comment's own author taps it and gets the popup that carries the delete button.
		comments(his, 0).performItemClick(comments(his, 0).getChildAt(0), 0, 0);
		popup().getContentView().findViewById(R.id.delete_btn).performClick();
		// Copied to locals that are never reassigned so the lambda can capture them; his and mine
		// are reassigned by later logins.
		BabyquanTopicListScreen father = his;
		// Only the second comment remains.
		Host.until(() -> comments(father, 0).getChildCount() == 1);
		mine = circle(Host.PARENT);
		// After a fresh login as the topic's author, the deleted comment is gone there too.
		assertEquals(1, comments(mine, 0).getChildCount());
		assertTrue(text(comments(mine, 0)).contains("下次一起去"));
		// deleting the topic takes its comments with it, after a warning
		row(mine, 0).findViewById(R.id.delete_tv).performClick();
		// The latest dialog is the delete confirmation, and its text warns that the topic's
		// comments go with it.
		TitledAlertDialog confirm = (TitledAlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains(mine.getString(R.string.confirm_delete_topic_comment)));
		confirm.getConfirmButton().performClick();
		BabyquanTopicListScreen mother = mine;
		// The list is emptied by the deletion, and the empty placeholder is shown in its place.
		Host.until(() -> rows(mother) == 0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.empty_ll).getVisibility());
	}
}
