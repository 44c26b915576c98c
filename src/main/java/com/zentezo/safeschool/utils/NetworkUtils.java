/*
 * Reports whether the active network is connected; checkNetwork can also show a short toast with
 * the network_error string when it is not.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.zentezo.safeschool.R;

/**
 * 网络状态检查
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network, or one not yet connected all give
		// false.
		return info != null && info.isConnected();
	}

	/**
	 * 检查网络，不可用且 showTip 时提示用户
	 */
	public static boolean checkNetwork(Context context, boolean showTip) {
		boolean available = isNetworkAvailable(context);
		if (!available && showTip) {
			Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
		return available;
	}
}
