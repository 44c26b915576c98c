/*
 * Extracts a count string from the reply: on status 1 it scans the data array and returns the
 * count of the first element whose count is not null, or null otherwise.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildCountManager extends BaseHttpManager {
    public ChildCountManager(Context context, String resultCacheId, String httpURL) {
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
            if (obj.has("status") && "1".equals("" + obj.getInt("status"))) {
                // optJSONArray gives null when data is missing or is not an array, and the loop
                // condition then stops at once, so the result is null.
                JSONArray array = obj.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject strData = array.getJSONObject(i);
                    // Example: data [{}, {"count":3}] skips the first element and returns "3",
                    // because optString turns a number into text.
                    if (!strData.isNull("count")) {
                        loginResult = strData.optString("count");
                        return loginResult;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
