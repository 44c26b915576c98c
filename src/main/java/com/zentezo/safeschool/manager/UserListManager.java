/*
 * Converts a user list reply into UserEntity objects with Gson when status is 1 and a data field
 * exists. Any other status, a missing status, or JSON that cannot be parsed gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.UserEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListManager extends BaseHttpManager {
    public UserListManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected List<UserEntity> handleResponse(String strResult) {
        List<UserEntity> loginResult = null;
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                if (obj.has("data")) {
                    // The data array is taken as JSON text so Gson can fill the generic list type
                    // captured by the TypeToken.
                    String msg = obj.getString("data");
                    Gson gson = new Gson();
                    // A Gson syntax error escapes as a runtime exception, because only
                    // JSONException is caught.
                    loginResult = gson.fromJson(msg, new TypeToken<List<UserEntity>>() {}.getType());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
