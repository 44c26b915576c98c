/*
 * Maps the reply to text. Any non-zero status becomes its decimal string and status 0 becomes the
 * errorMsg. A missing status or a parse failure gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * resful接口成功返回结果之后，服务器端返回的JSON数据解析
 * 
 */
public class StatusCodeManager extends BaseHttpManager {
    public StatusCodeManager(Context context, String resultCacheId, String httpURL) {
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
            // Example: status 2 returns "2" and status -1 returns "-1", so callers receive the
            // number itself rather than a fixed success marker.
            if (obj.has("status") && !"0".equalsIgnoreCase("" + obj.getInt("status"))) {
                loginResult = "" + obj.getInt("status");
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
                // getString throws when errorMsg is absent; the exception is caught and the method
                // returns null.
                loginResult = obj.getString("errorMsg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
