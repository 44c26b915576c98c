/*
 * Parses the check-in class detail reply into a list. parseResponse forwards the raw body to
 * handleResponse, which reads the success flag and turns the data object into one
 * CheckInClassDetailInfo.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.CheckInClassDetailInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 获取签到班级详情列表管理
 * 
 */
public class CheckInClassDetailManager extends BaseHttpManager {

	public CheckInClassDetailManager(Context mContext, String url,
			String reqTag) {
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
	protected List<CheckInClassDetailInfo> handleResponse(String responseString) {
		Logger.log("CheckinClassDetailManager", responseString);
		List<CheckInClassDetailInfo> data = new ArrayList<CheckInClassDetailInfo>();
		try {
			JSONObject jobj = new JSONObject(responseString);
			// The flag must exist and read as the int 1; a value getInt cannot read throws
			// JSONException, which makes the method return null.
			if (jobj.has("success")
					&& "1".equalsIgnoreCase(jobj.getInt("success") + "")) {
				// A success reply without data returns the empty list, not null.
				if (jobj.has("data")) {
					String json = jobj.getString("data");
					Gson gson = new Gson();
					// One object is wrapped into a one-element list.
					CheckInClassDetailInfo cls = gson.fromJson(json,
							new TypeToken<CheckInClassDetailInfo>() {
							}.getType());
					data.add(cls);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable JSON gives null, distinct from the empty list.
			return null;
		}
		return data;
	}

}
