/*
 * Turns an image list reply into an ArrayList of PublicImageInfo when status is 1. The list is
 * read from the images_List field, not from data.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.PublicImageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicImageManager extends BaseHttpManager {
    public PublicImageManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected ArrayList<PublicImageInfo> handleResponse(String strResult) {
        ArrayList<PublicImageInfo> loginResult = null;
        Gson gson = new Gson();
        try {
            JSONObject object = new JSONObject(strResult);
            if (object.has("status") && "1".equals("" + object.getInt("status"))) {
                // When images_List is missing, getString throws a JSONException, which is caught,
                // and the method returns null.
                loginResult =
                    gson.fromJson(object.getString("images_List"),
                        new TypeToken<List<PublicImageInfo>>() {}.getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
