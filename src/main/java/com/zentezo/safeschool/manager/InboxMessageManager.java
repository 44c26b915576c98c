/*
 * Turns an inbox reply into a list of InboxMessageModel objects with Gson when status is 1 and a
 * data field exists. Any other reply, or a body that is not valid JSON, gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.InboxMessageModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxMessageManager extends BaseHttpManager {
    public InboxMessageManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected List<InboxMessageModel> handleResponse(String strResult) {
        List<InboxMessageModel> loginResult = null;
        try {
            JSONObject object = new JSONObject(strResult);
            object = new JSONObject(strResult);
            if (object.has("status") && "1".equalsIgnoreCase("" + object.getInt("status"))) {
                if (object.has("data")) {
                    // getString returns the data array as JSON text, which Gson then reads into
                    // the list type captured by the TypeToken.
                    String msg = object.getString("data");
                    Gson gson = new Gson();
                    // A Gson syntax error is a runtime exception and is not caught by the
                    // JSONException handler.
                    loginResult = gson.fromJson(msg, new TypeToken<List<InboxMessageModel>>() {}.getType());
                    return loginResult;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
