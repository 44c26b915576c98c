/*
 * Parses a device list response into DeviceInfo objects. Only status 1 with a data key fills the
 * result with Gson. Every other case returns null, including a missing status, any non-1 status,
 * or a parse error.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.DeviceInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListManager2 extends BaseHttpManager{

	public DeviceListManager2(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected List<DeviceInfo> handleResponse(String ret) {	
		Logger.c("DeviceListManager", ret);
		// Null rather than empty, so a failed request and an empty device array are told apart.
		List<DeviceInfo> result = null;		
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.optString("data");
						// The TypeToken asks Gson for an ArrayList, so a successful result is an
						// ArrayList instance.
						ArrayList<DeviceInfo> temp = new Gson().fromJson(data, new TypeToken<ArrayList<DeviceInfo>>() {
						}.getType());
						result = temp;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

}
