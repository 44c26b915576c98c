/*
 * Parses a check-in detail response into a list holding at most one CheckInStuDetailInfo. The flag
 * is read from the success key, not status. When it is 1, the data object is decoded by Gson and
 * added to the list. Otherwise the list stays empty, and JSON that cannot be parsed returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.CheckInStuDetailInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInStuDetailManager2 extends BaseHttpManager {

	public CheckInStuDetailManager2(Context context, String reqUrl, String params) {
		super(context, reqUrl, params, false);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);

	}

	protected List<CheckInStuDetailInfo> handleResponse(String ret) {
		Logger.c("CheckinStuDetailManager", ret);
		List<CheckInStuDetailInfo> res = new ArrayList<CheckInStuDetailInfo>();
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("success")) {
				// getInt throws JSONException for a non-numeric value, which the catch below turns
				// into a null result.
				String statusCode = "" + jobj.getInt("success");
				if ("1".equalsIgnoreCase(statusCode)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						// data is decoded as one object rather than an array, so success 1 with a
						// data object gives a list of size 1.
						CheckInStuDetailInfo temp = new Gson().fromJson(data, new TypeToken<CheckInStuDetailInfo>() {
						}.getType());
						res.add(temp);
					}
				} else {
					res = new ArrayList<CheckInStuDetailInfo>();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return res;
	}
}
