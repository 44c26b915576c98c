/*
 * Hands the response body back through the parse hook unchanged, with no logging or parsing.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

public class PassThroughManager extends BaseHttpManager {
    public PassThroughManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    /**
     * Returns exactly what it was given, including null or empty text.
     */
    protected String handleResponse(String strResult) {
        return strResult;
    }
}
