/*
 * Decodes a teacher's class list into ClassOfTeacher objects. When the status is 1, the data array
 * is parsed with Gson. Any other status gives an empty list, and a body that is not valid JSON
 * returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.ClassOfTeacher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassOfTeacherManager extends BaseHttpManager {

	public ClassOfTeacherManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected List<ClassOfTeacher> handleResponse(String ret) {
		// Initialised empty, so a reply lacking a status key, or status 1 without data, returns an
		// empty list. For example, status 2 also ends as an empty list via the else branch.
		List<ClassOfTeacher> result = new ArrayList<ClassOfTeacher>();
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						List<ClassOfTeacher> temp = new Gson().fromJson(data, new TypeToken<List<ClassOfTeacher>>() {
						}.getType());
						result = temp;
					}
				} else {
					result = new ArrayList<ClassOfTeacher>();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}
