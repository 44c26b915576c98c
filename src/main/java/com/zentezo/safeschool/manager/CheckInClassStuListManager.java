/*
 * Parses the reply listing a check-in class's students. parseResponse forwards the body to
 * handleResponse, which wraps the student array in a single CheckInClassDetailInfo so callers get
 * the same shape as the class detail reply.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.CheckInClassDetailInfo;
import com.zentezo.safeschool.model.CheckInStuInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 获取签到班级人员列表管理
 * 
 */
public class CheckInClassStuListManager extends BaseHttpManager {

	public CheckInClassStuListManager(Context mContext, String url,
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
		List<CheckInClassDetailInfo> data = new ArrayList<CheckInClassDetailInfo>();
		try {
			JSONObject jobj = new JSONObject(responseString);
			// Proceeds only when success is present and equals 1; otherwise the empty list is
			// returned.
			if (jobj.has("success")
					&& "1".equalsIgnoreCase(jobj.getInt("success") + "")) {
				if (jobj.has("data")) {
					String json = jobj.getString("data");
					Gson gson = new Gson();
					// data is a JSON array of students.
					List<CheckInStuInfo> stuList = gson.fromJson(json,
							new TypeToken<List<CheckInStuInfo>>() {
							}.getType());
					// The wrapper gets an empty class name because the reply carries only the
					// student list; the result always has one element on success.
					CheckInClassDetailInfo cls = new CheckInClassDetailInfo();
					cls.classname = "";
					cls.user = stuList;
					data.add(cls);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Invalid JSON returns null rather than the empty list.
			return null;
		}
		return data;
	}

}
