/*
 * Robolectric tests of daily-performance reports. The teacher picks a kind and template on the
 * send screen and chooses receivers in the same picker as notices, all through the send helper.
 * The stored items are then checked for type, content and receiver ids. Parent flows check the
 * received list's order and icons, its paging and offline cache, and the empty tip.
 */
package com.zentezo.safeschool.jxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.AppRunner;
import com.zentezo.safeschool.Host;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.jxhd.notification.NoticeSelectReceiverScreen;
import com.zentezo.safeschool.ui.jxhd.notification.ReceiveNotificationScreen;
import com.zentezo.safeschool.ui.jxhd.notification.ReceivePerformanceScreen;
import com.zentezo.safeschool.ui.jxhd.notification.SendDailyPerformanceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.NoticeApi;

/** I3 send daily-performance reports, I5 the performance list. */
@RunWith(AppRunner.class)
public class PerformanceTest {

	/**
	 * Same wait as NoticeTest.awaitList, for the performance screen: the condition holds once the
	 * data list has an adapter.
	 */
	private static ReceivePerformanceScreen awaitList(final ReceivePerformanceScreen list) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) list.findViewById(R.id.data_listview)).getAdapter() != null;
			}
		});
		return list;
	}

	/** Picks a template of the kind (0: the kind shown), then the receivers row of the tree, and sends. */
	private static SendDailyPerformanceScreen send(SendDailyPerformanceScreen screen, int kind, int template, int treeRow) {
		// Kind 0 clicks no kind, so the screen keeps the kind it shows.
		if (kind != 0) {
			screen.findViewById(kind).performClick();
		}
		Jxhd.tapRow((ListView) screen.findViewById(R.id.template_list), template);
		screen.findViewById(R.id.receiver_choose_ll).performClick();
		NoticeSelectReceiverScreen pick = Host.await(NoticeSelectReceiverScreen.class);
		ListView tree = (ListView) pick.findViewById(R.id.contact_listview);
		// Rows 0 and 1 need no expansion. Any higher row expands the first class, so rows 2 and 3
		// are its members and row 4 is the second class.
		if (treeRow > 1) {
			tree.getChildAt(1).findViewById(R.id.iv_expanded).performClick();
		}
		Jxhd.tapRow(tree, treeRow);
		pick.findViewById(R.id.btn_confirm).performClick();
		// Confirming the picker returns to the send screen, which is looked up again.
		screen = Host.await(SendDailyPerformanceScreen.class);
		// Clears old toasts, so awaitToast can only match the toast of this send.
		Jxhd.clearToasts();
		screen.findViewById(R.id.send_btn).performClick();
		assertEquals("发送成功", Jxhd.awaitToast());
		return screen;
	}

	@Test
	public void teacherSendsGoodAndEffortReportsAndTheParentSeesThem() {
		MainTabActivity main = Host.login(Host.TEACHER);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_performance).performClick();
		SendDailyPerformanceScreen screen = Host.await(SendDailyPerformanceScreen.class);
		// a good report to one parent, then an effort one to the class
		screen = send(screen, R.id.good_iv, 3, 2);
		// Effort kind, first template, to the whole first class (row 1).
		screen = send(screen, R.id.effort_iv, 0, 1);
		List<NoticeApi.Item> items = NoticeApi.store(Host.server()).items;
		// The two sends are the last two items, good before effort.
		NoticeApi.Item good = items.get(items.size() - 2), effort = items.get(items.size() - 1);
		// Good reports are stored as type 31 and effort ones as 32.
		assertEquals(31, good.type);
		assertEquals("今天主动帮助了小朋友。", good.content);
		assertEquals("[10001]", good.receivers.toString());
		assertEquals(32, effort.type);
		assertEquals("今天吃饭有点慢，还要加油哦。", effort.content);
		// The first class expands to both its members, 10001 and 10002.
		assertEquals("[10001, 10002]", effort.receivers.toString());
		// the screen still shows effort: the next report, to another row, is one too
		int sent = items.size();
		// Sends to the second class (row 4) without clicking a kind.
		send(screen, 0, 0, 4);
		// The item at index sent is the one just added, and it is still an effort report.
		assertEquals(32, items.get(sent).type);

		main = Jxhd.loginAgain(Host.PARENT);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_performance).performClick();
		ReceivePerformanceScreen list = awaitList(Host.await(ReceivePerformanceScreen.class));
		ListView lv = (ListView) list.findViewById(R.id.data_listview);
		String rows = Jxhd.rows(lv);
		// Newest first: the effort report comes before the good one.
		assertTrue(rows, rows.matches("\\[王老师, [-0-9: ]+, 今天吃饭有点慢，还要加油哦。, 王老师, [-0-9: ]+, 今天主动帮助了小朋友。, .*"));
		// The icon follows each row's type.
		assertEquals(R.drawable.icon_performance_item_effort, icon(lv, 0));
		assertEquals(R.drawable.icon_performance_item_good, icon(lv, 1));
	}

	@Test
	public void listPagesByTheLastIdAndShowsTheCacheOffline() {
		MainTabActivity main = Host.login(Host.PARENT);
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_performance).performClick();
		ReceivePerformanceScreen list = awaitList(Host.await(ReceivePerformanceScreen.class));
		assertEquals("收到的表现", text(list));
		final ListView lv = (ListView) list.findViewById(R.id.data_listview);
		assertEquals(10, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		String first = Jxhd.rows(lv);
		Jxhd.scrollToEnd(lv);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// One older report follows the first page of 10, giving 11.
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 11;
			}
		});
		// Brings the eleventh row into view before the rows are read.
		lv.setSelection(10);
		String last = Jxhd.rows(lv);
		assertTrue(last, last.endsWith("王老师, 2024-09-02 16:00:00, 张小明今天主动帮助小朋友]"));

		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Host.back();
		Host.current().findViewById(R.id.rlyt_send_performance).performClick();
		list = Host.await(ReceivePerformanceScreen.class);
		// Offline, the reopened list must equal the first page read online.
		assertEquals(first, Jxhd.rows((ListView) list.findViewById(R.id.data_listview)));
	}

	@Test
	public void aParentWithoutReportsSeesTheEmptyTip() {
		MainTabActivity main = Host.login(new String[] {"13900000022", "jz112233"});
		Jxhd.tab(main, 1).findViewById(R.id.rlyt_send_notice).performClick();
		// the notices they received come first, then the reports: none
		NoticeTest.awaitList(Host.await(ReceiveNotificationScreen.class));
		Host.back();
		Host.current().findViewById(R.id.rlyt_send_performance).performClick();
		final ReceivePerformanceScreen list = Host.await(ReceivePerformanceScreen.class);
		// Waits until the empty tip is visible, since the list has no rows to wait on.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) list.findViewById(R.id.no_data_tip)).getVisibility() == android.view.View.VISIBLE;
			}
		});
		assertEquals("暂无收到的表现", ((TextView) list.findViewById(R.id.no_data_tip)).getText().toString());
	}

	private static String text(ReceivePerformanceScreen list) {
		return ((com.zentezo.safeschool.widget.TopBar) list.findViewById(R.id.top_bar)).getTilte().getText().toString();
	}

	/**
	 * Reads the row's laid-out child view, so the position must be on screen. The shadow gives the
	 * resource id the drawable was created from.
	 */
	private static int icon(ListView lv, int position) {
		ImageView type = (ImageView) lv.getChildAt(position).findViewById(R.id.type_iv);
		return shadowOf(type.getDrawable()).getCreatedFromResId();
	}
}
