package com.zentezo.safeschool;

import android.app.Activity;

import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The launcher (not a test; run it with the README's start command): starts the stand-ins, launches the app
 * from SplashActivity and prints each screen. With -Daccount=mobile:password it types the account into the
 * login screen and presses the button, as a user would, then prints the main screen.
 */
@RunWith(AppRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host.server();
		print(Host.launch());
		LoginActivity login = Host.await(LoginActivity.class);
		print(login);
		String account = System.getProperty("account");
		if (account == null || account.isEmpty()) {
			return;
		}
		Host.typeLogin(login, account.split(":", 2));
		print(Host.await(MainTabActivity.class));
	}

	private static void print(Activity a) {
		System.out.println("== screen: " + a.getClass().getSimpleName() + "  title: " + a.getTitle());
		for (String t : Host.texts(a)) {
			System.out.println("   " + t);
		}
	}
}
