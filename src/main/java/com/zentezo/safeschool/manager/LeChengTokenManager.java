/*
 * Parses a token response into a list holding at most one LeChengTokenInfo. The manager is built
 * with decryption off, so the raw body is read as JSON and the token object is taken from
 * result.data.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.LeChengTokenInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeChengTokenManager extends BaseHttpManager {

    public LeChengTokenManager(Context context, String baseUrl, String url) {
        // Passing false makes the base class skip DES decryption for this endpoint's responses.
        super(context, baseUrl, url, false);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<LeChengTokenInfo> handleResponse(String text) {
        Logger.debug("GetLechengTokenManager", text);
        // Starts empty, so a response without result or without result.data returns an empty list.
        List<LeChengTokenInfo> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(text);
            if (json.has("result")) {
                // Throws when result is present but not an object, which the catch turns into
                // null.
                JSONObject resultJson = json.getJSONObject("result");
                if (resultJson.has("data")) {
                    String strResult = resultJson.getString("data");
                    Gson gson = new Gson();
                    // Deserialized as a single object, not an array, and wrapped in the list:
                    // {"result":{"data":{...}}} gives a list of size 1.
                    LeChengTokenInfo tokenInfo = gson.fromJson(strResult, new TypeToken<LeChengTokenInfo>() {
                    }.getType());
                    list.add(tokenInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
