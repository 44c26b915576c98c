/*
 * Reads the order validity value: returns the data field as text when status is 1, and null
 * otherwise or when the JSON cannot be parsed.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单时效
 * 
 */
public class OrderExpireManager extends BaseHttpManager {
    public OrderExpireManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected String handleResponse(String strResult) {
        String loginResult = null;
        Logger.debug("OrderExpireManager = " + strResult);
        try {
            JSONObject obj = new JSONObject(strResult);
            // Plain equals is enough here because the int has already been turned into text.
            if (obj.has("status") && "1".equals("" + obj.getInt("status"))) {
                if (obj.has("data")) {
                    // optString converts a numeric or object data value to its text form, so this
                    // branch returns a string.
                    loginResult = obj.optString("data");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
