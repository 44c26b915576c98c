/*
 * Reads device and app facts from Android system services (the ANDROID_ID, this app's version
 * name, the connection type, whether a package is installed, external storage state) and opens the
 * dialer; the string getters give "" instead of null, so results can be shown or joined without
 * null checks.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.util.Collection;

/**
 * 设备、应用信息相关工具
 */
public class DeviceUtils {

	/**
	 * 设备标识（ANDROID_ID）
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return "wifi"、"mobile"，无网络时为 ""
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开拨号界面
	 */
	public static void callPhone(Context context, String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call; the
		// number is appended to "tel:" unchanged, so "123456" gives tel:123456.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		// NEW_TASK is needed because context may be an application context, from which
		// startActivity otherwise throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	/**
	 * 显示用文字，null 显示为 ""
	 */
	public static String safeText(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
