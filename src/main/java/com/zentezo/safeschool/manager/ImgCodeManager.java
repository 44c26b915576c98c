/*
 * Logs the decrypted response and returns the text itself as the parsed result, with no JSON
 * handling.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

public class ImgCodeManager extends BaseHttpManager {

    public ImgCodeManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return  handleResponse(text);
    }

    protected String handleResponse(String text) {
        Logger.debug("ImgCodeManager = "+ text);
        return text;
    }
}
