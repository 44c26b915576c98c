/*
 * Maps the numeric status of a reply to a string code. Status 1 gives "1" and status 2 gives "2".
 * Status 0, any other value, a missing status, or unparseable JSON all give null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回status代码json解析
 * 
 */
public class StatusCodeManager2 extends BaseHttpManager {

	public StatusCodeManager2(Context context, String reqUrl, String params) {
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
			if (jobj.has("status") && "1".equalsIgnoreCase("" + jobj.getInt("status"))) {
				result = "1";
			} else if (jobj.has("status") && "0".equalsIgnoreCase("" + jobj.getInt("status"))) {
				// Status 0 returns null explicitly, so it cannot be told apart from a missing
				// status, an unknown status or a parse error.
				result = null;
			}
			else if (jobj.has("status") && "2".equalsIgnoreCase("" + jobj.getInt("status"))) {
				result = "2";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
