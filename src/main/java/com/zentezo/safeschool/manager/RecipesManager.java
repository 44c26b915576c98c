/*
 * Extracts the data field of a recipes response as a raw string when status is 1, leaving any
 * further parsing to the caller.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipesManager extends BaseHttpManager {

    public RecipesManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected String handleResponse(String text) {
        String str = null;
        Logger.debug("GetRecipesDataManager", text);
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("data")) {
                    // optString returns the value as text, so an object or array in data comes
                    // back as its JSON source.
                    str = json.optString("data");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when status is not 1, when data is absent, or after a caught JSONException, since
        // the catch does not return early.
        return str;
    }

}
