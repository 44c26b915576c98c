/*
 * Tests for three areas, driven as a user would through Host: the 发现 tab's web feed, the
 * baby-guide article lists with their detail pages and picture viewer, and the web page screen's
 * JavaScript bridge. Each test logs in as a parent and then follows every activity the app starts
 * with Host.await, so a wrong screen fails at once. The bridge is exercised by calling the
 * registered Java object's method by reflection, which is what a page script would reach. The
 * offline test reads articles once online and then checks that the lists and the articles already
 * read come back with no network.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.babyguide.BabyActivity;
import com.zentezo.safeschool.babyguide.BabyDetailsActivity;
import com.zentezo.safeschool.babyguide.NewBabyActivity;
import com.zentezo.safeschool.babyguide.ShowWebImageActivity;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.feed.GrowUpRecordFragment2;
import com.zentezo.safeschool.ui.login.LoginActivity;
import com.zentezo.safeschool.widget.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import standin.Wire;

/** G1–G3: the 发现 tab, the baby-guide articles with their cache, the web page screen and its JS bridge. */
@RunWith(AppRunner.class)
public class GuideTest {

	/**
	 * The exact address the found tab must load; with "&page=2" added it also serves as a link
	 * that stays inside the feed.
	 */
	private static final String FEED = "https://youliao.163yun.com/h5/list/?appkey=YOUR_APP_KEY&secretkey=YOUR_SECRET_KEY&s=semi";
	/**
	 * An article address, which the feed's WebViewClient must hand to the web page screen instead
	 * of loading itself.
	 */
	private static final String ARTICLE = "https://youliao.163yun.com/h5/detail/?id=42";

	/** The host starts the article lists (no screen of the app starts them). */
	private static BabyActivity openArticles() {
		// Host.current() is the tab's activity when the main screen is on top, so the intent is
		// started from what the user sees.
		Activity from = Host.current();
		from.startActivity(new Intent(from, BabyActivity.class));
		return Host.await(BabyActivity.class);
	}

	/** The rows the list shows (header and footer aside). */
	private static int rows(ListView list) {
		// A list with one header and one footer whose adapter counts 12 entries gives 12 - 1 - 1 =
		// 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitForRows(final ListView list, final int n) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null first because the list has none until its first
				// load has finished.
				return list.getAdapter() != null && rows(list) == n;
			}
		});
	}

	/** A page's script calls the method of the object the activity registered under that name. */
	private static void callJs(WebView web, String name, String method, Object... args) throws Exception {
		// If nothing was registered under the name, bridge is null and getClass() throws
		// NullPointerException.
		Object bridge = shadowOf(web).getJavascriptInterface(name);
		// Every public method with that name is invoked; an overload whose parameters don't fit
		// args would make invoke throw IllegalArgumentException.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				// The bridge's class may not be public, and invoking even a public method through
				// such a class from this package fails without this.
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
		// Runs whatever the bridge method posted to the main looper before the test looks at its
		// effects.
		Host.idle();
	}

	private static String rowTitle(ListView list, int row) {
		@SuppressWarnings("unchecked")
		java.util.Map<String, Object> item = (java.util.Map<String, Object>) list.getAdapter().getItem(row + list.getHeaderViewsCount());
		// Rows are maps, and the title sits under "news_title"; row 0 is read at adapter position
		// headers + 0.
		return (String) item.get("news_title");
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	private static Activity tab(MainTabActivity main, int index) {
		// Clicking the tab's indicator switches the TabHost; idle lets the tab's activity come up
		// so that Host.current() returns it.
		main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		Host.idle();
		return Host.current();
	}

	/** The web page screen's address as loaded. */
	private static String url(WebViewDetailActivity page) {
		// This is the latest loadUrl argument, so after a bridge call it can be a javascript: URL
		// rather than the page (see the share and contact tests).
		return shadowOf(web(page, R.id.wb_webview)).getLastLoadedUrl();
	}

	/** The phone's contacts, as the contacts provider answers: one contact with one number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			if (uri.getPath().startsWith("/people/")) {
				c = new MatrixCursor(new String[] {"_id"});
				c.addRow(new Object[] {uri.getLastPathSegment()});
			} else {
				c = new MatrixCursor(new String[] {"data1"});
				// Any other query gets the number only when the selection is exactly
				// "contact_id=7"; a different selection text yields an empty cursor.
				if ("contact_id=7".equals(selection)) {
					c.addRow(new Object[] {"+86 138 0013 8000"});
				}
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Requests for articles that reached the stand-in. */
	private static int guideRequests() {
		int n = 0;
		// Counts every logged request whose text contains "Knowledge", locking the server object
		// while reading its log, as Host.requests does.
		synchronized (Host.server()) {
			for (String request : Host.server().log) {
				n += request.contains("Knowledge") ? 1 : 0;
			}
		}
		return n;
	}

	private static void waitForHeadline(Activity baby, final String title) {
		final TextView head = (TextView) baby.findViewById(R.id.headNewsTittle);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The text is read afresh on each poll, so the wait ends once the headline is
				// filled in.
				return title.equals(head.getText().toString());
			}
		});
	}

	private static String waitForHtml(final WebView web) {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Non-null once the activity has called loadDataWithBaseURL; its data is the HTML
				// the article page builds.
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void g1FoundTabLoadsFeedAndArticleOpensWebPage() {
		MainTabActivity main = Host.login(Host.PARENT);
		NewBabyActivity found = (NewBabyActivity) tab(main, 2);
		WebView feed = web(found, R.id.newbaby_webview);
		assertEquals(FEED, shadowOf(feed).getLastLoadedUrl());
		assertEquals("发现", ((TopBarView) found.findViewById(R.id.top_bar)).getTitle().getText().toString());
		// links within the feed stay in it; an article opens the web page screen, without sid
		assertFalse(shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, FEED + "&page=2"));
		// shouldOverrideUrlLoading returned false, so the WebView keeps the link itself and no
		// activity may have been started.
		assertNull(Host.follow());
		// true means the app took the link over; it must start the web page screen with the
		// article address unchanged.
		assertTrue(shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, ARTICLE));
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		assertEquals(ARTICLE, url(page));
		assertEquals("发现", ((TopBarView) page.findViewById(R.id.top_bar)).getTitle().getText().toString());
		Host.back();
		// Leaving the page returns to the main screen still on tab 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void g2ArticleListsDetailAndPictureViewer() throws Exception {
		Host.login(Host.PARENT);
		BabyActivity baby = openArticles();
		final ListView list = (ListView) baby.findViewById(R.id.main_listview_list);
		// The first load of the list shows 10 rows; the test later asks for the two more the kind
		// has.
		waitForRows(list, 10);
		assertEquals("入园体检须知", rowTitle(list, 0));
		waitForHeadline(baby, "入园体检须知");
		// the top article, its picture
		baby.findViewById(R.id.newstopll).performClick();
		// The headline area opens the top article in the same detail screen as a list row.
		BabyDetailsActivity top = Host.await(BabyDetailsActivity.class);
		WebView page = (WebView) top.findViewById(R.id.news_details_webview);
		String html = waitForHtml(page);
		assertTrue(html, html.contains("入园体检须知") && html.contains("空腹抽血"));
		final String picture = "http://web.campus.example/files/guide/picture.png";
		assertTrue(html, html.contains(picture));
		// Calls openImage as the page's image click would, with the address found in the HTML.
		callJs(page, "imagelistner", "openImage", picture);
		ShowWebImageActivity viewer = Host.await(ShowWebImageActivity.class);
		final ImageView image = (ImageView) viewer.findViewById(R.id.show_webimage_imageview);
		// Waits until the viewer shows a bitmap and has written it to the image cache, whose file
		// name is the cache key of the address followed by "_".
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
						&& new java.io.File(com.zentezo.safeschool.config.StoragePaths.imageCacheDir
								+ com.zentezo.safeschool.utils.StoragePaths.toCacheKey(picture) + "_").exists();
			}
		});
		// 80 is the width of the picture the test server serves.
		assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// A long press shows the popup with the save button, which writes picture.png under the
		// save directory.
		image.performLongClick();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.pop_layout).getVisibility());
		viewer.findViewById(R.id.save_btn).performClick();
		assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new java.io.File(com.zentezo.safeschool.utils.StoragePaths.getSaveDir(), "picture.png").exists());
		Host.back();
		// Two backs: the first closes the viewer, the second the article, leaving the list.
		Host.back();
		assertTrue(Host.top() instanceof BabyActivity);
		// a kind with no articles yet shows none
		baby.findViewById(R.id.interestcultivation).performClick();
		// The list really empties: rows from the previous kind must not remain.
		waitForRows(list, 0);
		// health again: ten, and the two older ones on demand
		baby.findViewById(R.id.healthbaodian).performClick();
		waitForRows(list, 10);
		View more = baby.findViewById(R.id.foot_textview_load_more);
		// The load-more footer is shown because the kind has more than one page.
		assertEquals(View.VISIBLE, ((View) more.getParent()).getVisibility());
		more.performClick();
		// The next page's 2 rows are appended after the 10, so 秋季腹泻的预防 lands at row 11.
		waitForRows(list, 12);
		assertEquals("秋季腹泻的预防", rowTitle(list, 11));
		// another kind
		baby.findViewById(R.id.babypsychological).performClick();
		waitForRows(list, 3);
		assertEquals("夸奖要具体", rowTitle(list, 0));
		// an article
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		// Position is counted with headers, so headers + 1 opens the second row.
		BabyDetailsActivity details = Host.await(BabyDetailsActivity.class);
		html = waitForHtml((WebView) details.findViewById(R.id.news_details_webview));
		assertTrue(html, html.contains("如何面对孩子发脾气") && html.contains("先接纳情绪"));
	}

	@Test
	public void g3ShareWxAndGoHomeOnFoundArticle() throws Exception {
		MainTabActivity main = Host.login(Host.PARENT);
		WebView feed = web(tab(main, 2), R.id.newbaby_webview);
		shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, ARTICLE);
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		WebView web = web(page, R.id.wb_webview);
		// the page has loaded: the app asks it whether it may be shared
		shadowOf(web).getWebViewClient().onPageFinished(web, ARTICLE);
		// After onPageFinished the app loads a script asking the page whether it may be shared, so
		// the last loaded URL is that call.
		assertEquals("javascript:judgeIsShare()", shadowOf(web).getLastLoadedUrl());
		TopBarView bar = (TopBarView) page.findViewById(R.id.top_bar);
		bar.getRightBtn().performClick();
		android.widget.PopupWindow tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Until the page reports sharing, the tool popup hides the share row.
		assertEquals(View.GONE, tools.getContentView().findViewById(R.id.share_rl).getVisibility());
		tools.getContentView().findViewById(R.id.cancel_btn).performClick();
		// "0": share to a WeChat chat now (WeChat is not installed here)
		String share = "{\"title\":\"体检须知\",\"discribe\":\"空腹抽血\",\"operateType\":\"%s\",\"url\":\"" + ARTICLE + "\"}";
		// operateType "0" shares at once; with no WeChat installed the app only shows a toast.
		callJs(web, "safeschoolJS", "shareWx", String.format(share, "0"));
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// "2": the tool popup offers sharing
		callJs(web, "safeschoolJS", "shareWx", String.format(share, "2"));
		// After operateType "2" the tool popup offers the share row, and choosing a target
		// dismisses it.
		bar.getRightBtn().performClick();
		tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(View.VISIBLE, tools.getContentView().findViewById(R.id.share_rl).getVisibility());
		tools.getContentView().findViewById(R.id.wx_share_timeline_btn).performClick();
		assertFalse(tools.isShowing());
		// goHome(1): the page closes and the main screen shows its first tab
		callJs(web, "safeschoolJS", "goHome", 1);
		// goHome(1) finishes the page; Host.settle then removes it so the main screen resumes on
		// tab 0, whose activity is GrowUpRecordFragment2.
		assertTrue(page.isFinishing());
		Host.settle();
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(Host.current() instanceof GrowUpRecordFragment2);
	}

	@Test
	public void g3MailboxPageWithSidPicksAContact() throws Exception {
		Host.login(Host.PARENT);
		Host.current().findViewById(R.id.master_mailbox2).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		assertTrue(url(page), url(page).startsWith(ServerUrls.yzMailUrl + "?sid="));
		ShadowContentResolver.registerProviderInternal("contacts", new Contacts());
		ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
		callJs(web(page, R.id.wb_webview), "safeschoolJS", "getContact", "onPicked");
		// ACTION_PICK names no component of the app, so Host.follow returns null and keeps the
		// intent in Host.external.
		assertNull(Host.follow());
		assertEquals(Intent.ACTION_PICK, Host.external.getAction());
		// The picker answers with contact 7; the app queries the provider above for its _id and
		// then its number.
		Host.reply(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/7")));
		// The number reaches the page with its spaces dropped and its plus sign written as a
		// JavaScript unicode escape, followed by the callback name.
		assertEquals("javascript:returnContact('\\u002b8613800138000','onPicked')", url(page));
	}

	@Test
	public void g3CouponPageOpensOrderScreenWithTheCoupon() throws Exception {
		MainTabActivity main = Host.login(Host.PARENT);
		tab(main, 3).findViewById(R.id.my_coupon).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		assertTrue(url(page), url(page).startsWith(ServerUrls.myCouponUrl + "/sid/"));
		// The four bridge arguments arrive as the order screen's couponId, couponType, couponValue
		// and pkgCode extras.
		callJs(web(page, R.id.wb_webview), "safeschoolJS", "useMyCoupon", 7, 1, 20, "P01");
		BabyOnlineOrderNewActivity order = Host.await(BabyOnlineOrderNewActivity.class);
		Intent i = order.getIntent();
		assertEquals(7, i.getIntExtra("couponId", 0));
		assertEquals(1, i.getIntExtra("couponType", 0));
		assertEquals(20, i.getIntExtra("couponValue", 0));
		assertEquals("P01", i.getStringExtra("pkgCode"));
	}

	@Test
	public void g3PasswordChangedLogsInAgain() throws Exception {
		MainTabActivity main = Host.login(Host.PARENT);
		tab(main, 3).findViewById(R.id.account_security).performClick();
		Host.await(com.zentezo.safeschool.ui.more.AccountSecurityActivity.class).findViewById(R.id.change_password).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		assertTrue(url(page), url(page).startsWith(ServerUrls.revisePasswordUrl + "?sid="));
		// updatePwSuccess must clear the stored password, set needRelogin and open the login
		// screen with the mobile filled in and the password empty.
		callJs(web(page, R.id.wb_webview), "safeschoolJS", "updatePwSuccess");
		LoginActivity login = Host.await(LoginActivity.class);
		assertNull(UserPrefs.getInstance().getPassword());
		assertTrue(GlobalContext.getInstance().needRelogin);
		assertEquals(Host.PARENT[0], ((TextView) login.findViewById(R.id.et_mobile)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void sidIsTheUserEncryptedUrlSafe() {
		Host.login(Host.PARENT);
		Host.current().findViewById(R.id.master_mailbox2).performClick();
		WebViewDetailActivity page = Host.await(WebViewDetailActivity.class);
		// The 5 skips "?sid=", leaving the token alone.
		String sid = url(page).substring(url(page).indexOf("?sid=") + 5);
		assertFalse(sid, sid.contains("+") || sid.contains("/"));
		// Undoing the URL-safe replacements ('-' back to '+', '_' back to '/') gives the text
		// Wire.undes takes, which must be the JSON of school id, role "2" and user id.
		assertEquals("{\"schoolid\":\"" + Host.server().data.schoolId + "\",\"role\":\"2\",\"userid\":\"10001\"}",
				Wire.undes(sid.replace('-', '+').replace('_', '/'), Wire.SID_KEY));
		// a parent leaves a message: that page carries the same sid
		((TopBarView) page.findViewById(R.id.top_bar)).getRightBtn().performClick();
		// The send-mail page started from the mailbox page carries the very same sid.
		assertEquals(ServerUrls.sendMailUrl + "?sid=" + sid, url(Host.await(WebViewDetailActivity.class)));
	}

	@Test
	public void offlineArticlesComeFromTheCache() {
		Host.login(Host.PARENT);
		BabyActivity baby = openArticles();
		ListView list = (ListView) baby.findViewById(R.id.main_listview_list);
		waitForRows(list, 10);
		waitForHeadline(baby, "入园体检须知");
		// Reading the second row online is what puts that article in the cache for the offline
		// part.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		waitForHtml(web(Host.await(BabyDetailsActivity.class), R.id.news_details_webview));
		Host.back();
		// leaving the list asks first
		baby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key first shows a confirm dialog; only its confirm button finishes the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		assertTrue(baby.isFinishing());
		Host.settle();
		// the phone has no network and the server is out of reach
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The count taken now is compared at the end: equal counts show that no article request
		// was made offline.
		int served = guideRequests();
		System.clearProperty("http.proxyHost");
		baby = openArticles();
		list = (ListView) baby.findViewById(R.id.main_listview_list);
		// Opening offline shows the network error toast, yet the 10 cached rows and the headline
		// appear.
		assertTrue(ShadowToast.showedToast(baby.getString(R.string.network_error)));
		assertEquals(10, rows(list));
		assertEquals("过敏的孩子吃什么", rowTitle(list, 1));
		assertEquals("入园体检须知", ((TextView) baby.findViewById(R.id.headNewsTittle)).getText().toString());
		assertEquals("体检前一天早点睡，当天空腹抽血。", ((TextView) baby.findViewById(R.id.headNewsDes)).getText().toString());
		// an article read before opens from the cache; one never read can't
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		String html = waitForHtml(web(Host.await(BabyDetailsActivity.class), R.id.news_details_webview));
		assertTrue(html, html.contains("记下过敏食物"));
		Host.back();
		// Row 2 was never opened online, so its detail screen gets only the error toast and no
		// HTML.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		final BabyDetailsActivity other = Host.await(BabyDetailsActivity.class);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return other.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(web(other, R.id.news_details_webview)).getLastLoadDataWithBaseURL());
		// A failed article leaves the list's 10 rows untouched.
		assertEquals(10, rows(list));
		assertEquals(served, guideRequests());
	}
}
