/*
 * Parses the check-in class list reply. parseResponse forwards the body to handleResponse, which
 * returns the data array as a list of CheckInClassInfo.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.CheckInClassInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 获取签到班级列表管理
 * 
 */
public class CheckInClassListManager extends BaseHttpManager {

	public CheckInClassListManager(Context mContext, String url, String reqTag) {
		super(mContext, url, reqTag, false);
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
	protected List<CheckInClassInfo> handleResponse(String responseString) {
		Logger.log("CheckinClassListManager", responseString);
		List<CheckInClassInfo> data = new ArrayList<CheckInClassInfo>();
		try {
			JSONObject jobj = new JSONObject(responseString);
			// The flag must be present and equal to 1; otherwise the empty list created above is
			// returned.
			if (jobj.has("success")
					&& "1".equalsIgnoreCase(jobj.getInt("success") + "")) {
				if (jobj.has("data")) {
					String json = jobj.getString("data");
					Gson gson = new Gson();
					// The data value is a JSON array and Gson's list replaces the empty default.
					data = gson.fromJson(json,
							new TypeToken<List<CheckInClassInfo>>() {
							}.getType());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only a JSONException returns null; a failed success check or missing data still
			// returns the empty list.
			return null;
		}
		return data;
	}

}
