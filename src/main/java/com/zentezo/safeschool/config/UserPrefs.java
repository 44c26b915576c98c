/*
 * Lazily created singleton over the private shared-preferences file ms_preference. It stores the
 * login name, the password, a check flag and an order package price. GlobalContext.instance must
 * be set before the first getInstance call, because the constructor reads preferences from it.
 * Every save commits synchronously.
 */
package com.zentezo.safeschool.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zentezo.safeschool.GlobalContext;

public class UserPrefs {

	private static UserPrefs instance = null;

	private SharedPreferences prefs;

	private UserPrefs() {
		this.prefs = GlobalContext.instance.getSharedPreferences("ms_preference", Context.MODE_PRIVATE);
	}

	public static UserPrefs getInstance() {

		if (instance == null) {
			synchronized (UserPrefs.class) {
				if (instance == null) {
					instance = new UserPrefs();
				}
			}
		}
		return instance;
	}

	/**
	 * save the password
	 */
	public void savePassword(String pwd) {
		Editor editor = prefs.edit();
		editor.putString("pwd", pwd);
		editor.commit();
	}

	/**
	 * save username and password
	 */
	public void saveCredentials(String username, String pwd) {
		Editor editor = prefs.edit();
		editor.putString("username", username);
		editor.putString("pwd", pwd);
		editor.commit();
	}

	public void saveCheckState(boolean isChecked) {
		Editor editor = prefs.edit();
		editor.putBoolean("isCheck", isChecked);
		editor.commit();
	}

	public void saveOrderPkgPrice(String price) {
		Editor editor = prefs.edit();
		editor.putString("order_pkg_price", price);
		editor.commit();

		prefs.edit().putString("order_pkg_price", price).commit();
	}

	public final boolean isChecked() {
		return prefs.getBoolean("isCheck", false);
	}

	public String getUsername() {
		// Null until saveCredentials has run; savePassword does not set it.
		return prefs.getString("username", null);
	}

	public String getPassword() {
		return prefs.getString("pwd", null);
	}

	/**
	 * get server addr.
	 *
	 * @return server addr.
	 */
	public String getServerAddr() {
		// An unset address yields a single space, not null or an empty string; getOrderPkgPrice
		// uses the same default.
		return prefs.getString("server_addr", " ");
	}

	public String getOrderPkgPrice(){
		return prefs.getString("order_pkg_price", " ");
	}
}
