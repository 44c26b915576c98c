/*
 * Returns the response text exactly as received, without parsing or logging, so parseResponse
 * yields the raw string.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

public class RawStringManager2 extends BaseHttpManager {

	public RawStringManager2(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected String handleResponse(String ret) {
		String raw = ret;
		return raw;
	}

}
