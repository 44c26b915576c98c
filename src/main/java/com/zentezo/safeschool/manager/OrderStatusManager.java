/*
 * Parses an order status response into a list of UserOrderStatusInfo. Status 1 with a data field
 * yields the Gson-parsed list, invalid JSON yields null, and every other case yields an empty
 * list.
 */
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
            JSONObject json = new JSONObject(text);
                // getInt throws for a non-numeric status, which the catch below turns into null.
                if (json.has("status") && "1".equalsIgnoreCase("" + json.getInt("status"))) {
                if (json.has("data")) {
                    // getString returns the data array as JSON text so that Gson can deserialize
                    // it with the generic list type.
                    String strResult = json.getString("data");
                    Gson gson = new Gson();
                    List<UserOrderStatusInfo> orderStatuses = gson.fromJson(strResult, new TypeToken<List<UserOrderStatusInfo>>() {
                    }.getType());
                    return  orderStatuses;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Reached when status is missing, is not 1, or data is absent, so these cases look the
        // same as a list with no entries.
        return  new ArrayList<UserOrderStatusInfo>();
    }
}
