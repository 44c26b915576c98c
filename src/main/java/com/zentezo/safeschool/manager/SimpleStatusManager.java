/*
 * Returns "1" when the reply's status is 1. Any other status, a missing status, or JSON that
 * cannot be parsed returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * resful接口成功返回结果之后，服务器端返回的JSON数据解析
 * 
 */
public class SimpleStatusManager extends BaseHttpManager {
    public SimpleStatusManager(Context context, String resultCacheId, String httpURL) {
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
            // getInt throws on a non-numeric status, which is caught and leaves the result null.
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                // The text is rebuilt from the int, so on this path it is always "1".
                loginResult = "" + obj.getInt("status");
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
