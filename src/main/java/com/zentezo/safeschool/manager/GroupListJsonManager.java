/*
 * Parses a group list reply into GroupModel objects. A guard returns null at once unless status is
 * present and equal to 1. Only then is the body passed to Logger.c and the data array decoded with
 * Gson. A malformed body is caught and also returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.GroupModel;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群组列表json解析
 * 
 */
public class GroupListJsonManager extends BaseHttpManager {

	public GroupListJsonManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected List<GroupModel> handleResponse(String ret) {
		List<GroupModel> result = null;
		try {
			JSONObject jobj = new JSONObject(ret);
			// Returning here skips both the Logger.c call and decoding for every non-success
			// reply, for example status 0 or 2.
			if (!jobj.has("status") || !"1".equalsIgnoreCase("" + jobj.getInt("status")))
				return result;
			Logger.c("json = " + ret);
			if (jobj.has("data")) {
				String data = jobj.getString("data");
				result = new Gson().fromJson(data, new TypeToken<List<GroupModel>>() {
				}.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
