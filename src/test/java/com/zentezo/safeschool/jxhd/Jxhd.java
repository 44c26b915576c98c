package com.zentezo.safeschool.jxhd;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** What the interaction tests do as a user does: log in again, switch tabs, tap rows, scroll, read toasts. */
final class Jxhd {

	private Jxhd() {
	}

	/**
	 * The app starts again and another account logs in (as on a second phone); the stand-ins keep what the
	 * earlier session sent.
	 */
	static MainTabActivity loginAgain(String[] account) {
		Host.kill();
		Host.launch();
		Host.typeLogin(Host.await(LoginActivity.class), account);
		return Host.await(MainTabActivity.class);
	}

	/** The host (no screen of the app) starts the activity with the intent's extras. */
	static <T extends Activity> T hostStarts(Class<T> cls, Intent intent) {
		RuntimeEnvironment.getApplication().startActivity(
				intent.setClass(RuntimeEnvironment.getApplication(), cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return Host.await(cls);
	}

	/** Waits until the list has an adapter with the number of rows (footers left out). */
	static ListView awaitRows(final ListView list, final int rows) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
		return list;
	}

	/** Taps the main screen's tab and returns its page. */
	static Activity tab(MainTabActivity main, int index) {
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle();
		return Host.current();
	}

	/** Taps the list's row at the adapter position (it must be on screen). */
	static void tapRow(ListView list, int position) {
		Host.pass(Duration.ofMillis(50));
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
		Host.idle();
	}

	/** Drags the list up with a finger until its last row shows. */
	static void scrollToEnd(ListView list) {
		for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			long t = SystemClock.uptimeMillis();
			int x = list.getWidth() / 2;
			int y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int step = 1; step <= 10; step++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
						y - step * (list.getHeight() - 20) / 10, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10, 0));
			Host.idle();
		}
	}

	/** Forgets the toasts shown so far. */
	static void clearToasts() {
		ShadowToast.reset();
	}

	/** Waits for a toast and returns what it says. */
	static String awaitToast() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		Toast t = ShadowToast.getLatestToast();
		View v = t.getView();
		List<String> texts = v == null ? null : Host.texts(v);
		return texts == null || texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : String.join(" ", texts);
	}

	/** The texts of the list's rows on screen. */
	static String rows(ListView list) {
		Host.pass(Duration.ofMillis(50));
		return Host.texts(list).toString();
	}
}
