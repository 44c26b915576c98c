/*
 * Reads a class list response into ClassEntity objects. The result has three shapes: status 1 with
 * data gives the Gson-decoded list, and status 0 gives an empty list. A missing status, any other
 * status value such as 2, or unparseable JSON gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.ClassEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassListManager extends BaseHttpManager {

	public ClassListManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected List<ClassEntity> handleResponse(String ret) {
		// Starts as null, so only the two status branches below can replace it.
		List<ClassEntity> result = null;
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						List<ClassEntity> g = new Gson().fromJson(data, new TypeToken<List<ClassEntity>>() {
						}.getType());
						result = g;
					}
				} else if (jobj.has("status") && "0".equalsIgnoreCase("" + jobj.getInt("status"))) {
					// An empty list here marks a status-0 reply, as distinct from the null
					// returned for other failures.
					result = new ArrayList<ClassEntity>();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
