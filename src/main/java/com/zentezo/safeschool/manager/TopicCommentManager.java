/*
 * Parses a topic comment reply into a single TopicCommentInfo. Status 1 deserializes the data
 * object with Gson, and status 2 returns a new object whose id is -1. Status 0, any other status,
 * or JSON that cannot be parsed returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.TopicCommentInfo;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicCommentManager extends BaseHttpManager {
    public TopicCommentManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected TopicCommentInfo handleResponse(String strResult) {
        TopicCommentInfo loginResult = null;
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                if (obj.has("data")) {
                    String strCommentListResult = obj.getString("data");
                    Gson gson = new Gson();
                    // data holds a single object, not a list, so the class literal is passed
                    // instead of a TypeToken.
                    loginResult = gson.fromJson(strCommentListResult, TopicCommentInfo.class);
                }
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
            } else if (obj.has("status") && "2".equalsIgnoreCase("" + obj.getInt("status"))) {
                loginResult = new TopicCommentInfo();
                // An id of -1 lets callers tell status 2 apart from both a parsed comment and
                // null.
                loginResult.setId(-1L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
