/*
 * Parses the check-in detail reply for a student. parseResponse forwards the body to
 * handleResponse, which returns the data object as a one-element list of CheckInStuDetailInfo.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.CheckInStuDetailInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 获取签到信息列表管理
 * 
 */
public class CheckInStuDetailManager extends BaseHttpManager {

	public CheckInStuDetailManager(Context mContext, String url, String reqTag) {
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
	protected List<CheckInStuDetailInfo> handleResponse(String responseString) {
		List<CheckInStuDetailInfo> data = new ArrayList<CheckInStuDetailInfo>();
		try {
			JSONObject jobj = new JSONObject(responseString);
			// Requires success present and equal to 1; any other value returns the empty list.
			if (jobj.has("success")
					&& "1".equalsIgnoreCase(jobj.getInt("success") + "")) {
				if (jobj.has("data")) {
					String json = jobj.getString("data");
					Gson gson = new Gson();
					// A single object is parsed and wrapped so callers always receive a list.
					CheckInStuDetailInfo info = gson.fromJson(json,
							new TypeToken<CheckInStuDetailInfo>() {
							}.getType());
					data.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only invalid JSON yields null; a reply without data yields the empty list.
			return null;
		}
		return data;
	}

}
