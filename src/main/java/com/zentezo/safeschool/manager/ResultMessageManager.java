/*
 * Reduces a response to one message: "OK" when status is 1, otherwise the server's errorMsg.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultMessageManager extends BaseHttpManager {

    public ResultMessageManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected String handleResponse(String text) {
        String str = null;
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                str = "OK";
            }else{
                // optString gives an empty string when errorMsg is absent, and a missing status
                // also lands here.
                str =  json.optString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null only after a JSONException, such as invalid text or a non-numeric status.
        return str;
    }

}
