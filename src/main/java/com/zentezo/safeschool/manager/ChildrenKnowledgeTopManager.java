/*
 * Decodes the data object of a response into a NewsTop when status is 1. Every other outcome
 * returns null, including a parse failure, because the catch falls through to the final return.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.NewsTop;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenKnowledgeTopManager extends BaseHttpManager {

	public ChildrenKnowledgeTopManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected NewsTop handleResponse(String ret) {
		NewsTop result = null;
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						result = new Gson().fromJson(data, NewsTop.class);
					}
				} else if (jobj.has("status") && "0".equalsIgnoreCase("" + jobj.getInt("status"))) {
					String msg = jobj.getString("errorMsg");
					Logger.b("GetChildrenKnowledgeTopManager", msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
