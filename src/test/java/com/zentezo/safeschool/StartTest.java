/*
 * Drives the app's start-up, login, main tabs and ticket renewal end to end under Robolectric.
 * Host starts screens and waits on conditions, and ApiServer holds the data the app fetches along
 * with a log of request URLs. Each test resets or reuses the server, then launches or logs in. It
 * then checks the screen reached, texts, toasts and what the server logged. Version tests edit the
 * first entry of the server's version data between reset and launch, so that order must be kept.
 */
package com.zentezo.safeschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.SplashActivity;
import com.zentezo.safeschool.ui.jxhd.notification.ContactStore;
import com.zentezo.safeschool.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.ApiServer;

/** S1–S4: start, login, main screen, ticket refresh. */
@RunWith(AppRunner.class)
public class StartTest {

	/**
	 * Waits until the latest Robolectric dialog exists and is showing, then returns it. A dialog
	 * from an earlier step that is still showing would satisfy the wait as well.
	 */
	private static Dialog waitForDialog() {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static SplashActivity launchWithVersion(int verCode, int upgradeType) {
		ApiServer server = Host.server();
		// Reset comes first so the edits below land on fresh version data and are not wiped before
		// the launch.
		server.reset();
		// Callers pass verCode 2 as a newer version, and upgradeType 0 for the prompt that can be
		// declined or 1 for the forced one.
		JsonObject v = server.data.version.get(0).getAsJsonObject();
		v.addProperty("verCode", verCode);
		v.addProperty("verName", "2.0");
		v.addProperty("upgradeType", upgradeType);
		return Host.launch();
	}

	@Test
	public void sameVersionGoesToLoginWithStoredAccount() {
		Host.server().reset();
		Host.launch();
		// Credentials are stored after launch but before the login screen is awaited, and the
		// login fields are expected to show them.
		UserPrefs.getInstance().saveCredentials(Host.PARENT[0], Host.PARENT[1]);
		LoginActivity login = Host.await(LoginActivity.class);
		// The log is checked with contains, so the URL must match a whole entry.
		assertTrue(Host.server().log.contains("web.campus.example/ver.json"));
		assertEquals(Host.PARENT[0], ((TextView) login.findViewById(R.id.et_mobile)).getText().toString());
		assertEquals(Host.PARENT[1], ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		// ver.json can't be had: the login screen opens once
		Host.server().data.version = null;
		Host.launch();
		Host.await(LoginActivity.class);
		// After five more seconds Host.follow must return null, meaning the login screen was not
		// started a second time.
		Host.pass(java.time.Duration.ofSeconds(5));
		assertNull(Host.follow());
	}

	@Test
	public void newerVersionPromptsAndDecliningGoesToLogin() {
		launchWithVersion(2, 0);
		Dialog prompt = waitForDialog();
		assertTrue(Host.texts(prompt.getWindow().getDecorView()).toString().contains("2.0"));
		// Cancelling the dialog, rather than pressing one of its buttons, is the decline path
		// checked here.
		prompt.cancel();
		Host.await(LoginActivity.class);
	}

	@Test
	public void forcedUpgradeExitsOnAnyKey() {
		SplashActivity splash = launchWithVersion(2, 1);
		waitForDialog();
		// The back key goes straight to the splash activity while the forced prompt shows, and the
		// process is expected to kill itself with no screen following.
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(Host.follow());
	}

	@Test
	public void loginReachesMainScreenWithUserAndTicket() {
		MainTabActivity main = Host.login(Host.PARENT);
		GlobalContext app = GlobalContext.getInstance();
		assertEquals(10001, app.getUserEntity().getUserId());
		// The server's ticket map goes from an issued ticket to a user id, so this ties the app's
		// stored ticket to user 10001.
		assertEquals(Long.valueOf(10001), Host.server().tickets.get(app.getTicket()));
		assertEquals(Host.PARENT[0], UserPrefs.getInstance().getUsername());
		assertFalse(ContactStore.getInstance(main).allUsers.isEmpty());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = Host.start();
		// An empty mobile number is refused first, then an empty password, and neither may reach
		// the getTicket endpoint.
		Host.typeLogin(login, new String[] {"", "x"});
		assertEquals(login.getString(R.string.login_mobile_empty), ShadowToast.getTextOfLatestToast());
		Host.typeLogin(login, new String[] {Host.PARENT[0], ""});
		assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.server().log.contains("mobile.campus.example/safeschoolapi/getTicket"));
		Host.typeLogin(login, new String[] {Host.PARENT[0], "wrong"});
		// The wrong-password message is a toast with its own view, so the wait is for that view
		// rather than a toast text.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast().getView() != null;
			}
		});
		assertEquals("[用户名或密码错误]", Host.texts(ShadowToast.getLatestToast().getView()).toString());
		assertNull(Host.follow());
		assertNull(GlobalContext.getInstance().getUserEntity());
	}

	@Test
	public void tabsSwitchPagesIconsAndColours() {
		MainTabActivity main = Host.login(Host.TEACHER);
		TabHost tabs = main.getTabHost();
		int[] colours = new int[4];
		// Tabs are clicked from 3 down to 0 so tab 0 ends selected. Its label must then carry the
		// pressed colour, and tab 1's label the normal colour.
		for (int i = 3; i >= 0; i--) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			Host.idle();
			assertEquals(i, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
			TextView label = (TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_label);
			colours[i] = label.getCurrentTextColor();
		}
		assertEquals(main.getResources().getColor(R.color.bottom_text_pressed_f34d59), colours[0]);
		TextView other = (TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab_label);
		assertEquals(main.getResources().getColor(R.color.bottom_text_color_868ea1), other.getCurrentTextColor());
		assertEquals("校园", ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_label)).getText());
	}

	@Test
	public void staleTicketIsRenewedBeforeTheNextRequest() {
		MainTabActivity main = Host.login(Host.PARENT);
		final GlobalContext app = GlobalContext.getInstance();
		final String first = app.getTicket();
		ApiServer server = Host.server();
		// This is the getTicket count after login, and the renewal below must add exactly one.
		int logins = count(server, "getTicket");
		// a fresh ticket is used as it is
		ContactStore.getInstance(main).fetchContacts(app.getUserEntity(), Host.current(), true);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Login already made one contact-list request, so a count of 2 means this fetch
				// has reached the server.
				return count(Host.server(), "getContactList") == 2;
			}
		});
		assertEquals(logins, count(server, "getTicket"));
		// 91 minutes later the app logs in again with the stored account first
		app.setTicketTime(System.currentTimeMillis() - 91 * 60 * 1000);
		ContactStore.getInstance(main).fetchContacts(app.getUserEntity(), Host.current(), true);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return !first.equals(app.getTicket());
			}
		});
		assertEquals(logins + 1, count(server, "getTicket"));
		assertNotEquals(first, app.getTicket());
		// The renewal must also set the ticket time to within the last 60,000 ms.
		assertTrue(System.currentTimeMillis() - app.getTicketTime() < 60 * 1000);
	}

	private static int count(ApiServer server, String method) {
		int n = 0;
		// The count holds the server's monitor, so a writer locking the same object cannot change
		// the log mid-loop.
		synchronized (server) {
			for (String s : server.log) {
				// Matches on the last path segment, so a URL ending in /safeschoolapi/getTicket
				// counts for getTicket but one ending in /getTicketX does not.
				if (s.endsWith("/" + method)) {
					n++;
				}
			}
		}
		return n;
	}
}
