/*
 * Parses a topic list response into a list of TopicInfo. Status 1 with data yields the parsed
 * list, status 0 whose errorMsg contains a fixed phrase yields an empty list, and everything else
 * yields null, so callers can tell an empty page from a failure.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.TopicInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListManager2 extends BaseHttpManager {

    public TopicListManager2(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<TopicInfo> handleResponse(String text) {
        // Stays null when status is 1 without data, when status is neither 0 nor 1, or when the
        // status 0 message lacks the phrase.
        List<TopicInfo> list = null;
        try {
            JSONObject json = new JSONObject(text);
            System.out.println("GetToplistManager json=" + json);
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("data")) {
                    String strResult = json.getString("data");
                    Gson gson = new Gson();
                    list = gson.fromJson(strResult, new TypeToken<List<TopicInfo>>() {
                    }.getType());
                }
            } else if (json.has("status") && "0".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("errorMsg")) {
                    String errorMsg = json.getString("errorMsg");
                    // A substring match, so any message containing the phrase counts as having no
                    // further items.
                    if (errorMsg.contains("没有更多数据")) {
                        list = new ArrayList<>();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON, a non-numeric status or a non-string errorMsg all end here with null.
            return null;
        }
        return list;
    }
}
