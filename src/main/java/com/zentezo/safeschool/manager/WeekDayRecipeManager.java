/*
 * Parses one week's recipe reply into an ArrayList of WeekDayRecipeItem and records the week
 * number the server sends. Callers read that number through getWeek after parsing.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.WeekDayRecipeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekDayRecipeManager extends BaseHttpManager {
    /**
     * Stays 0 until a successful reply carries week, and keeps its previous value when a later
     * reply leaves week out.
     */
    private int week;

    public WeekDayRecipeManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    public int getWeek() {
        return week;
    }

    protected ArrayList<WeekDayRecipeItem> handleResponse(String strResult) {
        ArrayList<WeekDayRecipeItem> loginResult = null;
        Gson gson = new Gson();
        try {
            JSONObject object = new JSONObject(strResult);
            if (object.has("status") && "1".equals("" + object.getInt("status"))) {
                if (object.has("week")) {
                    // Set before data is parsed, so it updates even when data is missing.
                    week = object.getInt("week");
                }
                if (object.has("data")) {
                    // The TypeToken names ArrayList directly, so Gson builds that concrete type,
                    // which matches the return type.
                    loginResult =
                        gson.fromJson(object.getString("data"),
                            new TypeToken<ArrayList<WeekDayRecipeItem>>() {}.getType());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
