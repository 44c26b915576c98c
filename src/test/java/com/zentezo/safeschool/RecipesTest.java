/*
 * Robolectric tests of the weekly recipes. A principal edits Monday's meals with a camera photo,
 * and a parent later sees that week. The parent also sees a home-tab dot whenever the recipes
 * version changed since it was last seen. Further tests cover the year-month/class/week picker
 * across the year's start and the week dates of DateUtils. relogin kills and relaunches the app
 * but keeps the server, so one user's save is what the next login reads. Background requests are
 * waited out with Host.until and settle before screens are read.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zentezo.safeschool.adapter.FeedPagerAdapter;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.baobeiquan.BabyquanPhotoSaveScreen;
import com.zentezo.safeschool.ui.feed.EditWeeklyRecipesActivity;
import com.zentezo.safeschool.ui.feed.SelectRecipes;
import com.zentezo.safeschool.ui.feed.WeeklyRecipesActivity;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.widget.FlowLayout;
import com.zentezo.safeschool.widget.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** R1–R3: weekly recipes, the principal's edit, choosing a week; the week dates and the recipes version. */
@RunWith(AppRunner.class)
public class RecipesTest {

	/**
	 * This prefix is how requests appear in the server log. redDot matches getRecipesVersion and
	 * getTicket against it.
	 */
	private static final String API = "mobile.campus.example/safeschoolapi/";

	/** Logs in again in the same app process, with what earlier users saved kept on the server. */
	private static MainTabActivity relogin(String[] account) {
		Host.kill();
		Host.launch();
		// After the relaunch, the login screen is awaited and filled before the main tabs are
		// expected.
		Host.typeLogin(Host.await(LoginActivity.class), account);
		return Host.await(MainTabActivity.class);
	}

	/** Home tab → 本周食谱, once the week is shown. */
	private static WeeklyRecipesActivity openRecipes() {
		Host.current().findViewById(R.id.receipt_icon).performClick();
		final WeeklyRecipesActivity w = Host.await(WeeklyRecipesActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Seven tabs (Monday to Sunday) mean the week's dates have been built.
				return ((TabLayout) w.findViewById(R.id.week_tabs)).getTabCount() == 7;
			}
		});
		return w;
	}

	/** Taps Monday's tab and returns its list of meals (null before the week's recipes are shown). */
	private static ListView monday(WeeklyRecipesActivity w) {
		((TabLayout) w.findViewById(R.id.week_tabs)).getTabAt(0).select();
		// idle() lets the tab selection switch the ViewPager page before the page is read.
		Host.idle();
		FeedPagerAdapter pages = (FeedPagerAdapter) ((ViewPager) w.findViewById(R.id.feed_viewpager)).getAdapter();
		// The adapter or the page's view is still null while the week is loading. Returning null
		// lets waitForMonday keep polling.
		View page = pages == null ? null : pages.getItem(0).getView();
		return page == null ? null : (ListView) page.findViewById(R.id.recipes_lv);
	}

	private static void waitForMonday(final WeeklyRecipesActivity w, final String breakfast) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = monday(w);
				// The check passes only once Monday's list holds the expected first meal, which
				// covers both the load and the refresh after a save.
				return list != null && Host.texts(list).contains(breakfast);
			}
		});
	}

	/** The day's six meals as its list holds them. */
	private static List<String> meals(ListView list) {
		List<String> out = new ArrayList<>();
		// The first six adapter items are the meal strings, in the order of the editor's six
		// fields.
		for (int i = 0; i < 6; i++) {
			out.add((String) list.getAdapter().getItem(i));
		}
		return out;
	}

	/** Scrolls to the end of the day's list, where its pictures are, and returns them. */
	private static List<ImageView> pictures(ListView list) {
		// A ListView only builds rows on screen, so it scrolls to the last row, where the
		// FlowLayout of pictures is bound.
		list.setSelection(list.getCount() - 1);
		Host.idle();
		List<ImageView> out = new ArrayList<>();
		collect(list, FlowLayout.class, out);
		return out;
	}

	@SuppressWarnings("unchecked")
	private static <T> void collect(View v, Class<?> parent, List<T> out) {
		// The whole tree is walked. Each direct child of any view that is an instance of parent is
		// collected, so FlowLayout gathers the pictures and ViewGroup gathers every view under the
		// root.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				if (parent.isInstance(v)) {
					out.add((T) c);
				}
				collect(c, parent, out);
			}
		}
	}

	/**
	 * The principal, on this week's recipes, edits Monday's meals, with a photo taken by the camera when asked;
	 * returns the week shown again after the upload.
	 */
	private static WeeklyRecipesActivity principalSavesMonday(WeeklyRecipesActivity w, String[] meals, boolean photo)
			throws Exception {
		// Monday's tab is selected before the editor opens.
		monday(w);
		w.findViewById(R.id.txt_edit_feed).performClick();
		EditWeeklyRecipesActivity e = Host.await(EditWeeklyRecipesActivity.class);
		// The fields follow the list's meal order. A shorter meals array leaves the later fields
		// as the editor filled them.
		int[] fields = {R.id.break_content_up_etit, R.id.break_content_down_edit, R.id.lunch_content_up_etit,
				R.id.lunch_content_down_edit, R.id.supper_content_up_etit, R.id.supper_content_down_edit};
		for (int i = 0; i < meals.length; i++) {
			((EditText) e.findViewById(fields[i])).setText(meals[i]);
		}
		if (photo) {
			GridView grid = (GridView) e.findViewById(R.id.image_grid);
			// The last grid cell opens the popup whose camera_btn starts the capture. After one
			// photo is saved, the grid holds 2 entries.
			grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.grid_image_iv).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.camera_btn).performClick();
			Host.follow();
			// the camera app takes the photo into the uri it was given
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Host.external.getAction());
			// A 64×48 JPEG is written into the EXTRA_OUTPUT uri the app handed the camera.
			PhoneGallery.shoot(Host.external.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 64, 48, 0xCC3300);
			// The reply carries no data intent, so the app has to read the photo from the uri it
			// gave out.
			Host.reply(Activity.RESULT_OK, null);
			Host.await(BabyquanPhotoSaveScreen.class).findViewById(R.id.save_btn).performClick();
			assertTrue(Host.top() == e);
			assertEquals(2, grid.getAdapter().getCount());
		}
		// The editor's txt_edit_feed uploads the week, and the recipes screen is shown again.
		e.findViewById(R.id.txt_edit_feed).performClick();
		WeeklyRecipesActivity again = Host.await(WeeklyRecipesActivity.class);
		waitForMonday(again, meals[0]);
		return again;
	}

	/** Waits until the app's requests are answered and handled: no request thread busy, nothing due on the main looper. */
	private static void settle() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Idle is checked both before and after scanning the threads. Work posted to the
				// main looper while a request thread finishes is still caught.
				boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					// A request thread of this name that is RUNNABLE means a request is still in
					// flight.
					if (t.getName().equals("afinal AsyncTask") && t.getState() == Thread.State.RUNNABLE) {
						return false;
					}
				}
				return idle && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	/** Whether the home tab shows the recipes dot, once it has asked for the versions since the last login. */
	private static boolean redDot() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				List<String> log = Host.server().log;
				synchronized (Host.server()) {
					// Only a version request made after the latest login (getTicket) counts. If
					// none was made yet, lastIndexOf gives −1 and the wait continues.
					return log.lastIndexOf(API + "getRecipesVersion") > log.lastIndexOf(API + "getTicket");
				}
			}
		});
		// settle() lets the version answer be handled before the dot's visibility is read.
		settle();
		return Host.current().findViewById(R.id.unread_recipes_image).getVisibility() == View.VISIBLE;
	}

	@Test
	public void principalEditsMondayWithAPicture() throws Exception {
		Host.login(Host.PRINCIPAL);
		WeeklyRecipesActivity w = openRecipes();
		// nothing yet: the tip, with the principal's link to the editor; today's tab is selected
		assertTrue(Host.texts(w).containsAll(Arrays.asList("本周暂无食谱", "编辑食谱")));
		TabLayout tabs = (TabLayout) w.findViewById(R.id.week_tabs);
		// Today's tab text ends with a newline and today's month-day in the form
		// DateUtils.toChineseMonthDay gives.
		String today = DateUtils.toChineseMonthDay(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		assertTrue(tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString().endsWith("\n" + today));

		String[] meals = {"牛奶 面包", "香蕉", "米饭 鸡腿 青菜", "酸奶", "鸡蛋面", "苹果"};
		WeeklyRecipesActivity shown = principalSavesMonday(w, meals, true);
		assertEquals("[上传成功]", Host.toast());
		ListView page = monday(shown);
		assertEquals(Arrays.asList(meals), meals(page));
		// the stand-in's other files aside (its card photos...): one recipe picture
		assertEquals(1, Host.server().stored.keySet().stream().filter(k -> k.contains("_recipe")).count());
		assertEquals(1, pictures(page).size());
		// the stored picture can no longer be fetched: the editor says so
		Host.server().stored.keySet().removeIf(k -> k.contains("_recipe"));
		shown.findViewById(R.id.txt_edit_feed).performClick();
		Host.await(EditWeeklyRecipesActivity.class);
		Host.until(() -> Host.toast().equals("[无法读取这张图片]"));
	}

	@Test
	public void parentSeesMondayAndTheRedDot() throws Exception {
		Host.login(Host.PARENT);
		// Before any recipes are saved, the parent sees no dot and an empty week with 反馈给园长.
		assertTrue(!redDot());
		WeeklyRecipesActivity empty = openRecipes();
		assertTrue(Host.texts(empty).containsAll(Arrays.asList("本周暂无食谱", "反馈给园长")));

		relogin(Host.PRINCIPAL);
		principalSavesMonday(openRecipes(), new String[] {"小米粥", "", "米饭 红烧肉"}, true);

		relogin(Host.PARENT);
		assertTrue(redDot());
		Activity home = Host.current();
		WeeklyRecipesActivity w = openRecipes();
		// Opening the recipes clears the home tab's dot.
		assertEquals(View.GONE, home.findViewById(R.id.unread_recipes_image).getVisibility());
		waitForMonday(w, "米饭 红烧肉");
		assertEquals("大一班", ((TextView) w.findViewById(R.id.recipes_class)).getText().toString());
		// Three meals were saved, so the last three come back empty.
		assertEquals(Arrays.asList("小米粥", "", "米饭 红烧肉", "", "", ""), meals(monday(w)));
		final List<ImageView> pictures = pictures(monday(w));
		assertEquals(1, pictures.size());
		// The picture has loaded once Glide has set its bitmap drawable.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return pictures.get(0).getDrawable() instanceof GlideBitmapDrawable;
			}
		});
	}

	private static void pickYearMonth(SelectRecipes s, int year, int month) {
		s.findViewById(R.id.selectyear_bt).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		List<View> views = new ArrayList<>();
		collect(d.getWindow().getDecorView(), ViewGroup.class, views);
		List<NumberPicker> wheels = new ArrayList<>();
		for (View v : views) {
			if (v instanceof NumberPicker) {
				wheels.add((NumberPicker) v);
			}
		}
		// The dialog's first NumberPicker is taken as the year and the second as the month. Each
		// Button of the dialog is then clicked.
		wheels.get(0).setValue(year);
		wheels.get(1).setValue(month);
		for (View v : views) {
			if (v instanceof Button) {
				v.performClick();
			}
		}
	}

	private static AlertDialog choose(int item) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The item is checked on the shadow, then the positive button applies it. idle() lets the
		// choice reach the screen.
		shadowOf(d).clickOnItem(item);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		return d;
	}

	@Test
	public void hostChoosesAWeekAcrossTheYearsStart() {
		Host.login(Host.PRINCIPAL);
		Host.current().startActivity(new Intent(Host.current(), SelectRecipes.class));
		final SelectRecipes s = Host.await(SelectRecipes.class);
		View confirm = ((TopBarView) s.findViewById(R.id.top_bar)).getRightText();
		// Checks follow the picking order: year-month first, then week, and a week cannot be
		// listed before a class is chosen.
		confirm.performClick();
		assertEquals("[请选择年月]", Host.toast());
		pickYearMonth(s, 2026, 1);
		confirm.performClick();
		assertEquals("[请选择周]", Host.toast());
		s.findViewById(R.id.selectweek_bt).performClick();
		assertEquals("[请选择班级]", Host.toast());
		// 托儿班 has no recipes that month
		s.findViewById(R.id.selectclass_bt).performClick();
		// Class item 0 has no recipes that month, so listing weeks only shows a toast.
		choose(0);
		s.findViewById(R.id.selectweek_bt).performClick();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.toast().equals("[本周未安排食谱]");
			}
		});
		s.findViewById(R.id.selectclass_bt).performClick();
		final AlertDialog classes = choose(3);
		s.findViewById(R.id.selectweek_bt).performClick();
		// The week list is a new dialog. Waiting until it replaces the classes dialog avoids
		// reading the old one.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != classes;
			}
		});
		// 1 January 2026 is a Thursday, so week 1 runs from 29 December 2025 to 4 January 2026.
		assertEquals("[请选择您要查询的周, 第1周(12月29日-1月4日), 第2周(1月5日-1月11日), 确定]",
				Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString());
		choose(0);
		confirm.performClick();
		WeeklyRecipesActivity w = Host.await(WeeklyRecipesActivity.class);
		waitForMonday(w, "小米粥 鸡蛋");
		TabLayout tabs = (TabLayout) w.findViewById(R.id.week_tabs);
		assertEquals("一\n12月29日", tabs.getTabAt(0).getText().toString());
		assertEquals("四\n1月1日", tabs.getTabAt(3).getText().toString());
		assertEquals("日\n1月4日", tabs.getTabAt(6).getText().toString());
		assertEquals("大班", ((TextView) w.findViewById(R.id.recipes_class)).getText().toString());
	}

	@Test
	public void weekDatesAcrossTheYearsStart() {
		// week 1 is the week, Monday to Sunday, that holds 1 January
		assertEquals(Arrays.asList("2024-12-30", "2024-12-31", "2025-01-01", "2025-01-02", "2025-01-03",
				"2025-01-04", "2025-01-05"), DateUtils.getWeekDates(2025, 1));
		assertEquals("2025-12-29", DateUtils.getWeekDates(2026, 1).get(0));
		assertEquals("2026-01-04", DateUtils.getWeekDates(2026, 1).get(6));
		// Week 52 of 2026 starts 51 × 7 = 357 days after 2025-12-29, which is 2026-12-21. 2027's
		// week 1 holds Friday 1 January and starts 2026-12-28.
		assertEquals("2026-12-21", DateUtils.getWeekDates(2026, 52).get(0));
		assertEquals("2026-12-28", DateUtils.getWeekDates(2027, 1).get(0));
		assertEquals("2027-01-03", DateUtils.getWeekDates(2027, 1).get(6));
		assertEquals("1月1日", DateUtils.toChineseMonthDay("2027-01-01"));
	}

	@Test
	public void recipesVersionShowsTheDotUntilSeen() throws Exception {
		Host.login(Host.PRINCIPAL);
		// Saving without a photo raises the recipes version, which the parent's next login sees as
		// a dot.
		principalSavesMonday(openRecipes(), new String[] {"粥"}, false);
		relogin(Host.PARENT);
		assertTrue(redDot());
		openRecipes();
		// After the parent has seen the recipes, the dot stays off, even across a new login with
		// the same version.
		Host.back();
		assertTrue(!redDot());
		// the same version again: no dot
		relogin(Host.PARENT);
		assertTrue(!redDot());
		// a newer version
		relogin(Host.PRINCIPAL);
		// Only a newer save by the principal brings the dot back.
		principalSavesMonday(openRecipes(), new String[] {"馒头"}, false);
		relogin(Host.PARENT);
		assertTrue(redDot());
	}
}
