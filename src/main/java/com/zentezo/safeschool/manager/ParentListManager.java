/*
 * Parses a response listing parents' children into a list of KidsOfParents. Status 1 with data
 * yields the parsed list, status 0 yields an empty list whatever the message, and other outcomes
 * yield null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.KidsOfParents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentListManager extends BaseHttpManager {

    public ParentListManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<KidsOfParents> handleResponse(String text) {
        // Stays null when status is 1 but data is missing, or when status is neither 0 nor 1.
        List<KidsOfParents> list = null;
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("data")) {
                    String strResult = json.getString("data");
                    Gson gson = new Gson();
                    // Gson builds the list from the data array's JSON text using the generic list
                    // type.
                    list = gson.fromJson(strResult, new TypeToken<List<KidsOfParents>>() {
                    }.getType());
                }
            } else if (json.has("status") && "0".equalsIgnoreCase("" + json.getInt("status"))) {
                // Any status 0 response is treated as having no children, not as a failure.
                return new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON or a non-numeric status ends here with null, which callers can tell
            // apart from the empty list.
            return null;
        }
        return list;
    }
}
