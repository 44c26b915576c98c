/*
 * Turns an order-history response into a list of OrderHistoryInfo. parseResponse forwards to
 * handleResponse, which reads the numeric status and, when it is 1, decodes the data array with
 * Gson. Any other status yields an empty list, and a body that is not a valid JSON object yields
 * null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.OrderHistoryInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyOnlineOrderHistoryManager extends BaseHttpManager {

	public BabyOnlineOrderHistoryManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected List<OrderHistoryInfo> handleResponse(String ret) {
		Logger.c("GetBabyOnlineOrderHistoryManager", ret);
		// Starts empty, so a response with no status key, or with status 1 but no data key, still
		// returns an empty list rather than null.
		List<OrderHistoryInfo> result = new ArrayList<OrderHistoryInfo>();
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						List<OrderHistoryInfo> temp = new Gson().fromJson(data, new TypeToken<List<OrderHistoryInfo>>() {
						}.getType());
						result = temp;
					}
				} else {
					result = new ArrayList<OrderHistoryInfo>();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
