/*
 * Parses a school list response into a list of DistrictInfo. When status is 1 the data field is
 * deserialized with Gson; any other status gives an empty list and invalid JSON gives null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.DistrictInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListManager extends BaseHttpManager {

    public SchoolListManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);
    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected List<DistrictInfo> handleResponse(String text) {
        Logger.debug("GetSchoolsManager", text);
        try {
            JSONObject json = new JSONObject(text);

            // optInt returns 0 for a missing or non-numeric status, so those responses take the
            // empty-list path instead of failing.
            if (json.optInt("status") == 1) {
               // optString yields an empty string when data is absent, and that is still passed to
               // Gson.
               String  strResult = json.optString("data");
                Gson gson = new Gson();
                List<DistrictInfo> districts = gson.fromJson(strResult, new TypeToken<List<DistrictInfo>>() {
                }.getType());
                return  districts;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Reached for any status other than 1, including a missing one.
        return  new ArrayList<DistrictInfo>();
    }
}
