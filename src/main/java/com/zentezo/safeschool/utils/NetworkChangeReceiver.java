/*
 * On every broadcast delivered to it, logs the type from DeviceUtils.getNetworkType at info level;
 * an empty type means no connected network.
 */
package com.zentezo.safeschool.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化通知（BaseActivity 注册 CONNECTIVITY_ACTION）：记录当前网络状态
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info(Logger.TAG, "network changed, type=" + DeviceUtils.getNetworkType(context));
	}
}
