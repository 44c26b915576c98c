/*
 * Reduces an operation reply to one string. parseResponse forwards the body to handleResponse,
 * which returns "OK" on success, the server's error text on failure, or null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 操作结果管理类
 * 
 */
public class OperationResultManager extends BaseHttpManager {

	public OperationResultManager(Context mContext, String url, String reqTag) {
		super(mContext, url, reqTag);
	}

	@Override
	protected Object parseResponse(String responseString) {
		return handleResponse(responseString);
	}

	/**
	 * 功能描述: 处理服务器返回信息
	 * 
	 * @param responseString
	 *            服务器返回的数据
	 */
	protected String handleResponse(String responseString) {
		JSONObject jobj;
		String result = null;
		try {
			jobj = new JSONObject(responseString);
			// Status 1 gives "OK".
			if (jobj.has("status")
					&& "1".equalsIgnoreCase(jobj.getInt("status") + "")) {
				result = "OK";
			} else if (jobj.has("status")
					&& "0".equalsIgnoreCase(jobj.getInt("status") + "")) {
				// Status 0 returns errorMsg; if errorMsg is missing, getString throws and the
				// result stays null.
				result = jobj.getString("errorMsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// null also covers a missing status, any other status value and invalid JSON.
		return result;
	}

}
