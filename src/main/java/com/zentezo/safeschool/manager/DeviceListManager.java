/*
 * Logs the raw device reply, then returns "1" when status is 1 and null for any other status or
 * for unparsable JSON.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备接口成功返回结果之后，服务器端返回的JSON数据解析
 * 
 */
public class DeviceListManager extends BaseHttpManager {
    public DeviceListManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected String handleResponse(String strResult) {
        String loginResult = null;
        Logger.debug("DeviceListManager", strResult);
        try {
            JSONObject obj = new JSONObject(strResult);
            // Only status is inspected here; any other content of the reply is ignored.
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                loginResult = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
