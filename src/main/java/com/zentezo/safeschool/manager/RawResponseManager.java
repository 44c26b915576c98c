/*
 * Returns the response body unchanged and is built with an extra false argument passed to the base
 * constructor.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

/**
 * resful接口成功返回结果之后，服务器端返回的RAW数据解析器
 * 
 */
public class RawResponseManager extends BaseHttpManager {
    public RawResponseManager(Context context, String resultCacheId, String httpURL) {
        // The fourth argument, false, selects a base-class option whose meaning is defined in the
        // base class.
        super(context, resultCacheId, httpURL, false);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected String handleResponse(String strResult) {
        return strResult;
    }
}
