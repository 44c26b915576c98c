/*
 * Reduces an operation reply to a message string. Status 1 maps to the literal "OK", and status 0
 * maps to the server's errorMsg text. A missing status, any other status, or invalid JSON returns
 * null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回操作结果json解析
 * 
 */
public class ResultMessageManager2 extends BaseHttpManager {

	public ResultMessageManager2(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected String handleResponse(String ret) {
		String result = null;
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					result = "OK";
				} else if ("0".equalsIgnoreCase(status)) {
					// A status-0 reply without errorMsg throws here, and the catch below leaves
					// the result null.
					result = jobj.getString("errorMsg");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
