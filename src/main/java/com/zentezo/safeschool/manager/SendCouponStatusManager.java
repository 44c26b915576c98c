/*
 * Reads the coupon send reply and returns "1" when status is 1. Any other status returns the
 * errorMsg text. A missing status, or JSON that cannot be parsed, returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCouponStatusManager extends BaseHttpManager {
    public SendCouponStatusManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected String handleResponse(String strResult) {
        String loginResult = null;
        Logger.debug("SendCouponStatusManager = ", strResult);
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status")) {
                // optString compares status as text, so both 1 and "1" in the JSON count as
                // success.
                if (obj.optString("status").equals("1")) {
                    loginResult = "1";
                } else {
                    // Gives an empty string when errorMsg is absent.
                    loginResult = obj.optString("errorMsg");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
