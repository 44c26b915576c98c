/*
 * Parses a child's monthly attendance response into a list of MonthOfKidKaoqin. The result has
 * three meanings: a parsed list when status is 1 with data, an empty list when status is 0 with
 * one specific error message, and null for everything else.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.MonthOfKidKaoqin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthKaoqinManager extends BaseHttpManager {

    public MonthKaoqinManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<MonthOfKidKaoqin> handleResponse(String text) {
        // Stays null when status is 1 without data, when status is neither 0 nor 1, or when status
        // 0 carries a different message.
        List<MonthOfKidKaoqin> list = null;
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("data")) {
                    String strResult = json.getString("data");
                    Gson gson = new Gson();
                    list = gson.fromJson(strResult, new TypeToken<List<MonthOfKidKaoqin>>() {
                    }.getType());
                }
            } else if (json.has("status") && "0".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("errorMsg")) {
                    String error = json.getString("errorMsg");
                    if ("本月无考勤记录".equalsIgnoreCase(error)){
                        // The empty list lets callers show an empty month while null still marks a
                        // failure.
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
