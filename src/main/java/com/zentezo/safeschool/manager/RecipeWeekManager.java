/*
 * Parses the weekly recipe reply into a list of Weeks objects when status is 1 and data is
 * present, and returns null in every other case.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.Weeks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeWeekManager extends BaseHttpManager {
    public RecipeWeekManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected List<Weeks> handleResponse(String strResult) {
        List<Weeks> loginResult = null;
        Gson gson = new Gson();
        try {
            JSONObject object = new JSONObject(strResult);
            if (object.has("status") && "1".equals("" + object.getInt("status"))) {
                if (object.has("data")) {
                    String data = object.getString("data");
                    // data can hold this fixed text instead of an array. It is matched
                    // case-insensitively and mapped to null, so Gson never tries to parse it.
                    if ("尚未创建食谱".equalsIgnoreCase(data)) {
                        loginResult = null;
                    } else {
                        // Any other data string goes to Gson. A string that is not a JSON array
                        // raises a Gson runtime error, not a JSONException.
                        loginResult = gson.fromJson(data, new TypeToken<List<Weeks>>() {}.getType());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
