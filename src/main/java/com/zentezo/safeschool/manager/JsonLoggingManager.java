/*
 * Logs the response body at debug level and returns it unchanged, so callers can see the raw JSON.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

/**
 * 用来验证响应的json是否正常
 * 
 *
 */
public class JsonLoggingManager extends BaseHttpManager {
    public JsonLoggingManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    /**
     * No parsing takes place, so malformed text is returned as it came.
     */
    protected String handleResponse(String strResult) {
        Logger.debug("json:" + strResult);
        return strResult;
    }
}
