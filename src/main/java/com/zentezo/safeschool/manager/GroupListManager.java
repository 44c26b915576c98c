/*
 * Decodes a group list response into GroupModel objects via Gson. This happens only when status is
 * 1 and a data key exists. Any other status, a missing status, or a JSONException all leave the
 * result null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.GroupModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupListManager extends BaseHttpManager {

	public GroupListManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return 	handleResponse(ret);
	}
	
	protected List<GroupModel> handleResponse(String ret) {
		// Stays null unless the success branch assigns it, so callers get null both for a failed
		// request and for a success without data.
		List<GroupModel> result = null;
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						List<GroupModel> g = new Gson().fromJson(data, new TypeToken<List<GroupModel>>() {
						}.getType());
						result = g;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
