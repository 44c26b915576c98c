/*
 * Passes the raw response text to Logger.c and returns it unchanged, so parseResponse hands back
 * the server's string with no JSON parsing at all.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

public class BabaOnlineOrderInfoManager extends BaseHttpManager {

	public BabaOnlineOrderInfoManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected String handleResponse(String ret) {
		Logger.c("GetBabaOnlineOrderInfoManager = " + ret);
		return ret;
	}
}
