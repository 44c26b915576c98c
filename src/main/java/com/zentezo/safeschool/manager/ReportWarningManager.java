/*
 * Interprets the alarm report reply and returns "1" for status 1 with a data field. Any other
 * status, or a missing status, returns the server's errorMsg. Status 1 without data, or JSON that
 * cannot be parsed, returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：上报报警信息接口
 * 
 */
public class ReportWarningManager extends BaseHttpManager {
    public ReportWarningManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected String handleResponse(String strResult) {
        String loginResult = null;
        Logger.debug("ReportWarningInfoManager", strResult);
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                if (obj.has("data")) {
                    loginResult = "1";
                }
            } else {
                // This branch also runs when status is absent. optString gives an empty string
                // when errorMsg is missing, so a failure returns non-null text that differs from
                // success only by not being "1".
                loginResult = obj.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
