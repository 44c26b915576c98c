/*
 * Converts a user detail reply into a list of UserDetailInfo. Status 1 deserializes data. Status 0
 * whose errorMsg contains the fixed not-exist text gives an empty list. Anything else gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.safeschool.model.UserDetailInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailManager extends BaseHttpManager {
    public UserDetailManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected List<UserDetailInfo> handleResponse(String strResult) {
        List<UserDetailInfo> loginResult = null;
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                // data is read without a has check, so a missing data field throws a JSONException
                // and the method returns null.
                String msg = obj.getString("data");
                Gson gson = new Gson();
                loginResult = gson.fromJson(msg, new TypeToken<List<UserDetailInfo>>() {}.getType());
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
                String msg = obj.getString("errorMsg");
                // TextUtils.isEmpty stops an empty message from matching. The empty list lets a
                // user who does not exist be told apart from a failed request, which gives null.
                if (!TextUtils.isEmpty(msg) && msg.contains("不存在")) {
                    loginResult = new ArrayList<UserDetailInfo>();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
