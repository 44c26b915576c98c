/*
 * Reads the installed app's version code, and fetches the text at the configured version URL,
 * passing the outcome to a ResultCallback.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zentezo.safeschool.config.ServerUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionChecker {

	public interface ResultCallback {
		/**
		 * @param code
		 *            : 5-请求失败；2-请求结束，data 为读取到的内容
		 */
		void onResult(int code, String data);
	}

	public static int getVersionCode(Context context) {
		// Stays -1 if the package manager cannot find this package.
		int code = -1;
		try {
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return code;
	}

	public static void checkVersion(ResultCallback callback) {
		// Network I/O runs on the calling thread and can wait 15 s to connect plus 15 s per read,
		// so this must not be called on Android's main thread.
		HttpURLConnection connection = null;
		InputStream is = null;
		StringBuilder response = new StringBuilder();
		try {
			URL url = new URL(ServerUrls.versionUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// Lines are appended without separators, so a multi-line body arrives as one joined
			// string.
			String line = reader.readLine();
			while (line != null) {
				response.append(line);
				line = reader.readLine();
			}
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, reports
			// code 5 with null data and returns; the finally block still disconnects and closes
			// the stream.
			callback.onResult(5, null);
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after the whole body has been read, and after finally has closed the
		// stream.
		callback.onResult(2, response.toString());
	}
}
