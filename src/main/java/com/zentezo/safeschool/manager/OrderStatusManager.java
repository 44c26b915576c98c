package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.UserOrderStatusInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusManager extends BaseHttpManager {

    public OrderStatusManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<UserOrderStatusInfo> handleResponse(String text) {
        try {
            JSONObject json1 = new JSONObject(text);
                if (json1.has("status") && "1".equalsIgnoreCase("" + json1.getInt("status"))) {
                if (json1.has("data")) {
                    String strResult1 = json1.getString("data");
                    Gson gson1 = new Gson();
                    List<UserOrderStatusInfo> mNameInfo = gson1.fromJson(strResult1, new TypeToken<List<UserOrderStatusInfo>>() {
                    }.getType());
                    return  mNameInfo;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return  new ArrayList<UserOrderStatusInfo>();
    }
}
