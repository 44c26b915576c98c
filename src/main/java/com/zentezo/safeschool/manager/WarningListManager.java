/*
 * Parses a warning list response into an ArrayList of WarningInfo. Status 1 with data yields the
 * Gson-parsed list, invalid JSON yields null, and every other case yields an empty list.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.WarningInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WarningListManager extends BaseHttpManager {

    public WarningListManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected ArrayList<WarningInfo> handleResponse(String text) {
        ArrayList<WarningInfo> mInfo = null;
        Logger.debug("GetWarningInfoManager", text);
        try {
            JSONObject json = new JSONObject(text);
            // getInt throws for a non-numeric status, which the catch below turns into null.
            if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("data")) {

                    String strResult = json.getString("data");
                    Gson gson = new Gson();
                    // The data array's JSON text is deserialized with a List type token and
                    // returned as this method's ArrayList result.
                    mInfo = gson.fromJson(strResult, new TypeToken<List<WarningInfo>>() {
                    }.getType());
                    return mInfo;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
       // Covers a missing or non-1 status and status 1 without data, all reported as an empty
       // list.
       return  new ArrayList<WarningInfo>();
    }
}
