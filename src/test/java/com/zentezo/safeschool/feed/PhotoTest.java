/*
 * Drives the photo pickers through Robolectric as a user would, and reads what each screen hands
 * back. The first test has a parent open a chat from the address book, pick two pictures from one
 * album and shoot a third with the camera, waiting each time for the chat to count the picture
 * messages. The other tests start the bucket list in single-select mode and the crop and browse
 * screens with startActivityForResult, then read the result intent the finished screen set. The
 * helpers chain: chat() gives the session, album() opens an album and waits for its grid to fill,
 * tap() waits for a thumbnail before clicking it, and pictures() counts message rows.
 */
package com.zentezo.safeschool.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.model.CMessage;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.PhoneGallery;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.photo.PhotoBrowserActivity;
import com.zentezo.safeschool.photo.PhotoBucketsActivity;
import com.zentezo.safeschool.photo.PhotoClipActivity;
import com.zentezo.safeschool.photo.PhotoSaveActivity;
import com.zentezo.safeschool.photo.PhotoSelectActivity;
import com.zentezo.safeschool.ui.jxhd.AddressBookActivity;
import com.zentezo.safeschool.ui.jxhd.ChatSessionActivity;
import com.zentezo.safeschool.ui.jxhd.ContacterDetail;
import com.zentezo.safeschool.utils.OutputPathStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** H8: the photo pickers other jobs use: albums, multi and single select, save, crop, browse. */
@RunWith(AppRunner.class)
public class PhotoTest {

	/**
	 * Logs in as a parent, opens the address book from the contacts icon, then row 1's detail and
	 * its chat button. Row 1 is used, not row 0, so the list must hold at least two contacts,
	 * which the wait below checks.
	 */
	static ChatSessionActivity chat() {
		Host.login(Host.PARENT);
		Host.current().findViewById(R.id.contact_icon2).performClick();
		AddressBookActivity book = Host.await(AddressBookActivity.class);
		ListView contacts = (ListView) book.findViewById(R.id.lv_address_list);
		// The adapter stays null until the contacts load, so the wait checks it before counting.
		Host.until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 1);
		// The row view is built from the adapter and the id is passed as the position, not read
		// from the adapter.
		contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
		Host.await(ContacterDetail.class).findViewById(R.id.contact_chat_btn).performClick();
		return Host.await(ChatSessionActivity.class);
	}

	/**
	 * Walks every adapter item, not only the rows on screen, and counts CMessage items whose
	 * contentType is 2; items of any other type add nothing. In the first test the count goes 0,
	 * then 2, then 3 as the pictures arrive.
	 */
	static int pictures(ChatSessionActivity chat) {
		ListView messages = (ListView) chat.findViewById(R.id.prlv_chat);
		int n = 0;
		for (int i = 0; i < messages.getCount(); i++) {
			Object m = messages.getItemAtPosition(i);
			n += m instanceof CMessage && ((CMessage) m).contentType == 2 ? 1 : 0;
		}
		return n;
	}

	static PhotoSelectActivity album(PhotoBucketsActivity buckets, String name) {
		ListView list = (ListView) buckets.findViewById(R.id.bucket_lv);
		// Waits for exactly two buckets, the two albums each test seeds; seeding another number of
		// albums would not get past this wait.
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The loop does not stop at the first match, so every bucket whose texts contain the
			// name is clicked.
			if (Host.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		PhotoSelectActivity select = Host.await(PhotoSelectActivity.class);
		GridView grid = (GridView) select.findViewById(R.id.photoes_grid);
		// Once every grid cell has a child view, tap() can reach any index through getChildAt.
		Host.until(() -> grid.getChildCount() == grid.getAdapter().getCount());
		return select;
	}

	/** Taps the picture once its thumbnail shows (a tap on an empty tile does nothing). */
	static void tap(PhotoSelectActivity select, int i) {
		GridView grid = (GridView) select.findViewById(R.id.photoes_grid);
		// thumbnail gives null until a BitmapDrawable is set, so this waits for the tile's image
		// to load.
		Host.until(() -> thumbnail(grid, i) != null);
		grid.getChildAt(i).findViewById(R.id.child_image).performClick();
	}

	/**
	 * Returns the bitmap only when the tile's ImageView holds a BitmapDrawable; any other drawable
	 * gives null. getChildAt indexes visible children, so i matches the adapter position only
	 * while the grid shows its first item at the top.
	 */
	static Bitmap thumbnail(GridView grid, int i) {
		Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.child_image)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void albumAndCameraPicturesReachTheChatThroughThePickers() {
		// Two pictures in one album and one in another, so the bucket list must show the counts 2
		// and 1.
		PhoneGallery.add("Camera", "a.jpg", 640, 480, 0xff0000);
		PhoneGallery.add("Camera", "b.jpg", 640, 480, 0x0000ff);
		PhoneGallery.add("微信", "c.jpg", 640, 480, 0x00ff00);
		ChatSessionActivity chat = chat();
		// album buckets, then two pictures of one
		chat.findViewById(R.id.iir_photo).performClick();
		PhotoBucketsActivity buckets = Host.await(PhotoBucketsActivity.class);
		Host.until(() -> Host.texts(buckets).containsAll(Arrays.asList("Camera", "2", "微信", "1")));
		PhotoSelectActivity select = album(buckets, "Camera");
		tap(select, 0);
		tap(select, 1);
		LinearLayout chosen = (LinearLayout) select.findViewById(R.id.photo_sel_ll);
		// Each tapped picture adds one view to the chosen strip, and the done label carries the
		// same count.
		Host.until(() -> chosen.getChildCount() == 2);
		assertTrue(Host.texts(select).contains("完成(2)"));
		select.findViewById(R.id.photo_sel_ok).performClick();
		Host.settle();
		// Confirming closes both the select and the bucket screens, which leaves the chat on top.
		assertEquals(chat, Host.top());
		Host.until(() -> pictures(chat) == 2);
		// the camera, then the save screen
		chat.findViewById(R.id.iir_camera).performClick();
		Host.follow();
		// The picture is written to the uri the app put in EXTRA_OUTPUT, and the reply carries no
		// data, so the app has to read the shot from the path it passed.
		PhoneGallery.shoot(Host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600, 0x00ff00);
		Host.reply(Activity.RESULT_OK, null);
		Host.await(PhotoSaveActivity.class).findViewById(R.id.save_btn).performClick();
		Host.settle();
		// Saving the shot adds a third picture message to the chat.
		Host.until(() -> pictures(chat) == 3);
	}

	@Test
	public void singleSelectReturnsTheFirstPictureTapped() {
		PhoneGallery.add("Camera", "a.jpg", 640, 480, 0xff0000);
		PhoneGallery.add("微信", "c.jpg", 640, 480, 0x00ff00);
		Host.login(Host.PARENT);
		// as a screen asks for one picture (BaseActivity.openSinglePhotoPicker)
		Activity caller = Host.current();
		// The false extra asks for single select; the request code only has to be passed through.
		caller.startActivityForResult(new Intent(caller, PhotoBucketsActivity.class)
				.putExtra("photo_is_multi_select", false), 104);
		PhotoSelectActivity select = album(Host.await(PhotoBucketsActivity.class), "微信");
		// In single select the bottom bar with the done button is hidden.
		assertEquals(android.view.View.GONE, select.findViewById(R.id.rl_bottom_bar).getVisibility());
		tap(select, 0);
		// The first tap finishes the select screen itself, so the result is read from its shadow,
		// not from the caller.
		Host.until(() -> select.isFinishing());
		Intent result = shadowOf(select).getResultIntent();
		String[] paths = result.getStringArrayExtra("photo_paths");
		assertEquals(1, paths.length);
		// One path comes back, naming a file that is not empty.
		assertTrue(new File(paths[0]).length() > 0);
	}

	@Test
	public void theHostStartsCropAndBrowseScreens() {
		Host.login(Host.PARENT);
		Activity caller = Host.current();
		// crop: a square out of the picture
		File photo = new File(caller.getCacheDir(), "wide.jpg");
		PhoneGallery.write(photo, 900, 600, 0x336699);
		// The intent carries no path, so the picture to crop is set in OutputPathStore before the
		// screen starts.
		OutputPathStore.getInstance().setOutputPath(photo.getPath());
		caller.startActivityForResult(new Intent(caller, PhotoClipActivity.class), 103);
		PhotoClipActivity clip = Host.await(PhotoClipActivity.class);
		clip.findViewById(R.id.modify_avatar_save).performClick();
		String clipped = shadowOf(clip).getResultIntent().getStringExtra("file_path");
		// inJustDecodeBounds reads only the dimensions, without decoding the pixels.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(clipped, size);
		assertTrue(size.outWidth > 0);
		// A 900 by 600 picture comes back with equal width and height, so the crop made a square.
		assertEquals(size.outWidth, size.outHeight);
		// Lets the crop screen finish before the browser starts from the same caller.
		Host.settle();
		// browse three pictures, delete the second, go back with the two left
		ArrayList<String> urls = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			File f = new File(caller.getCacheDir(), i + ".jpg");
			// Each file gets a distinct colour: 0, 0x100000 and 0x200000.
			PhoneGallery.write(f, 60, 40, 0x100000 * i);
			// each item as the pager reads it: the picture's url and size
			urls.add("{\"url\":\"" + f.getPath() + "\",\"width\":60,\"height\":40}");
		}
		// Deleting the item at position 1 should leave items 0 and 2, in that order.
		java.util.List<String> left = Arrays.asList(urls.get(0), urls.get(2));
		caller.startActivityForResult(new Intent(caller, PhotoBrowserActivity.class).putExtra("photo_urls", urls)
				.putExtra("PHOTO_BROWER_POSITION", 1).putExtra("PHOTO_BROWER_MODEL", 1), 105);
		PhotoBrowserActivity browser = Host.await(PhotoBrowserActivity.class);
		TextView position = (TextView) browser.findViewById(R.id.tv_position);
		TextView total = (TextView) browser.findViewById(R.id.tv_total);
		// The counter is one-based: starting at index 1 of three shows 2/3.
		assertEquals("2/3", position.getText() + "/" + total.getText());
		// the pages show their pictures
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) browser.findViewById(R.id.vp_viewpager);
		// Passes only when three pages exist and each shows a TransitionDrawable whose second
		// layer is Glide's bitmap; a page still on its placeholder fails.
		Host.until(() -> {
			for (int i = 0; i < pages.getChildCount(); i++) {
				// the picture fades in over the placeholder
				android.graphics.drawable.Drawable d = ((android.widget.ImageView) pages.getChildAt(i)).getDrawable();
				if (!(d instanceof android.graphics.drawable.TransitionDrawable
						&& ((android.graphics.drawable.TransitionDrawable) d).getDrawable(1) instanceof GlideBitmapDrawable)) {
					return false;
				}
			}
			// With no children the loop passes vacuously, so the page count is checked as well.
			return pages.getChildCount() == 3;
		});
		browser.findViewById(R.id.tv_delete).performClick();
		// After the delete, two items are left and the third moves into position 2, so the counter
		// reads 2/2.
		assertEquals("2/2", position.getText() + "/" + total.getText());
		browser.findViewById(R.id.tv_back).performClick();
		// Going back returns the remaining urls, equal in content and order to the two kept.
		assertEquals(left, shadowOf(browser).getResultIntent().getStringArrayListExtra("photo_urls"));
	}
}
