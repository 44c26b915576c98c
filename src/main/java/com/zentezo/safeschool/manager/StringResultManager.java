/*
 * Returns the data field as text on status 1 and the errorMsg text on status 0. Other statuses, a
 * missing field, or JSON that cannot be parsed give null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class StringResultManager extends BaseHttpManager {
    public StringResultManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected String handleResponse(String strResult) {
        String loginResult = null;
        try {
            JSONObject obj = new JSONObject(strResult);

            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                // Success and failure both return a plain string, so the returned value alone does
                // not show which branch produced it.
                loginResult = obj.getString("data");
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
                loginResult = obj.getString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
