/*
 * Parses an inbox response into a list of InboxItem when status is 1 and a data field is present.
 * Every other outcome, including invalid JSON, yields null, so callers cannot tell an error apart
 * from a refused request.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.InboxItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxManager extends BaseHttpManager {

    public InboxManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<InboxItem> handleResponse(String text) {
        try {
           JSONObject json = new JSONObject(text);
            JSONObject json1 = new JSONObject(text);
            // getInt throws for a non-numeric status, which is caught below and also ends in null.
            if (json1.has("status") && "1".equalsIgnoreCase("" + json1.getInt("status"))) {
                if (json1.has("data")) {
                    String strResult = json1.getString("data");
                    Gson gson = new Gson();
                    List<InboxItem> inboxItems = gson.fromJson(strResult, new TypeToken<List<InboxItem>>() {
                    }.getType());
                    return inboxItems;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached both after a caught JSONException and when status is not 1 or data is missing.
        return null;
    }
}
