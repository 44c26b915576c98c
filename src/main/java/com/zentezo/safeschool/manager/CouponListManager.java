/*
 * Parses a coupon list response into a list of CouponInfo. When status is 1 the data field is
 * deserialized with Gson; any other status gives an empty list, and text that is not JSON gives
 * null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.CouponInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListManager extends BaseHttpManager {

    public CouponListManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<CouponInfo> handleResponse(String text) {
        Logger.debug("GetCouponManager = ", text);
        try {
            JSONObject json = new JSONObject(text);
            // optInt treats a missing or non-numeric status as 0, so only an explicit 1 takes the
            // parsing branch.
            if (json.has("status") && json.optInt("status") == 1) {
               // optString yields an empty string when data is absent, and that is still handed to
               // Gson.
               String  strResult = json.optString("data");
                Gson gson = new Gson();
                List<CouponInfo> coupons = gson.fromJson(strResult, new TypeToken<ArrayList<CouponInfo>>() {
                }.getType());
                return  coupons;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Reached for any status other than 1, so callers see an empty list rather than null for a
        // server-side refusal.
        return  new ArrayList<CouponInfo>();
    }
}
