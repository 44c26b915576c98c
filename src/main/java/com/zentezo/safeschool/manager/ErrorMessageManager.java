/*
 * Pulls the server's error text out of a reply. parseResponse forwards the body to handleResponse,
 * which returns errorMsg for a failed status and an empty string otherwise.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共错误信息返回类型
 * 
 */
public class ErrorMessageManager extends BaseHttpManager {

    public ErrorMessageManager(Context mContext, String url, String reqTag) {
        super(mContext, url, reqTag);
    }

    @Override
    protected Object parseResponse(String responseString) {
        return handleResponse(responseString);
    }

    /**
     * 功能描述: 处理服务器返回信息
     * 
     * @param responseString
     *            服务器返回的数据
     */
    protected String handleResponse(String responseString) {
        JSONObject jobj;
        String errorInfo = "";
        try {
            jobj = new JSONObject(responseString);
            // Status 1 leaves errorInfo empty whether or not data is present.
            if (jobj.has("status") && jobj.getInt("status") == 1) {
                if (jobj.has("data")) {
                }
            } else {
                // Any missing or non-1 status lands here; optString returns an empty string when
                // errorMsg is absent.
                errorInfo = jobj.optString("errorMsg");
            }
        } catch (JSONException e) {
            // Invalid JSON also returns the empty string, so callers cannot tell it from success.
            e.printStackTrace();
        }

        return errorInfo;
    }

}
