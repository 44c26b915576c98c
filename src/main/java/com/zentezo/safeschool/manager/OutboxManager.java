/*
 * Converts an outbox reply into a list of OutboxItem objects with Gson when status is 1 and a data
 * field exists. Every other reply, and any unparsable body, gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.OutboxItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutboxManager extends BaseHttpManager {
    public OutboxManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected List<OutboxItem> handleResponse(String strResult) {
        List<OutboxItem> loginResult = null;
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                if (obj.has("data")) {
                    // The data array is taken as JSON text so Gson can deserialize it into the
                    // generic list type.
                    String msg = obj.getString("data");
                    Gson gson = new Gson();
                    loginResult = gson.fromJson(msg, new TypeToken<List<OutboxItem>>() {}.getType());
                    // Returns straight away. A Gson syntax error would escape as a runtime
                    // exception, because only JSONException is caught.
                    return loginResult;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
