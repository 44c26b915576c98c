/*
 * Parses a coupon list response into PkgListCoupon objects. When status is 1, the data array is
 * decoded with Gson. Any other status yields an empty list, and a body that cannot be parsed as a
 * JSON object yields null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.PkgListCoupon;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表查询
 */
public class PkgListCouponManager extends BaseHttpManager {

	public PkgListCouponManager(Context context, String reqUrl, String params) {
		super(context, reqUrl, params);
	}

	@Override
	protected Object parseResponse(String ret) {
		return handleResponse(ret);
	}

	protected List<PkgListCoupon> handleResponse(String ret) {
		// Empty by default, so a response without a status key, or status 1 without data, returns
		// an empty list.
		List<PkgListCoupon> result = new ArrayList<PkgListCoupon>();
		try {
			JSONObject jobj = new JSONObject(ret);
			if (jobj.has("status")) {
				String status = "" + jobj.getInt("status");
				if ("1".equalsIgnoreCase(status)) {
					if (jobj.has("data")) {
						String data = jobj.getString("data");
						List<PkgListCoupon> coupons = new Gson().fromJson(data, new TypeToken<List<PkgListCoupon>>() {
						}.getType());
						result = coupons;
					}
				} else {
					result = new ArrayList<PkgListCoupon>();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Null is kept apart from the empty list, marking a body that was not valid JSON or a
			// status that was not numeric.
			return null;
		}
		return result;
	}

}
