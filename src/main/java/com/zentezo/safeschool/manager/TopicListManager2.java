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
        List<TopicInfo> list = null;
        try {
            JSONObject json1 = new JSONObject(text);
            System.out.println("GetToplistManager json=" + json1);
            if (json1.has("status") && "1".equalsIgnoreCase("" + json1.getInt("status"))) {
                if (json1.has("data")) {
                    String strResult1 = json1.getString("data");
                    Gson gson1 = new Gson();
                    list = gson1.fromJson(strResult1, new TypeToken<List<TopicInfo>>() {
                    }.getType());
                }
            } else if (json1.has("status") && "0".equalsIgnoreCase("" + json1.getInt("status"))) {
                if (json1.has("errorMsg")) {
                    String error_no = json1.getString("errorMsg");
                    if (error_no.contains("没有更多数据")) {
                        list = new ArrayList<>();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
