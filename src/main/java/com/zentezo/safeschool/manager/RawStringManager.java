/*
 * Returns the server's response body unchanged as the parsed result, for requests whose callers
 * read the raw text themselves without JSON handling.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

public class RawStringManager extends BaseHttpManager {

    public RawStringManager(Context context, String url, String reqTag) {
        super(context, url, reqTag);
    }

    @Override
    protected Object parseResponse(String responseString) {
        return handleResponse(responseString);
    }

    protected String handleResponse(String responseString) {
        return responseString;
    }

}
