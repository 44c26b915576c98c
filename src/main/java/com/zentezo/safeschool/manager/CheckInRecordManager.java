/*
 * Parses the check-in record reply with org.json and Gson. On status 1 it stores the server's
 * modifyNewestTime in the global context and converts the data array into CheckInItem objects. On
 * status 0 with the exact no-records message, it stores that message globally.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.model.CheckInItem;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得考勤记录列表
 * 
 */
public class CheckInRecordManager extends BaseHttpManager {
    public CheckInRecordManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    /**
     * Returns null, not an empty list, when data is absent or empty, which is the same value a
     * JSON parse failure produces.
     */
    protected List<CheckInItem> handleResponse(String strResult) {
        List<CheckInItem> checkInResult = null;
        try {
            JSONObject obj = new JSONObject(strResult);
            // getInt throws on a non-numeric or missing status value, which lands in the catch and
            // returns null.
            if ((obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status")))) {
                if (obj.has("modifyNewestTime")) {
                    if (!"".equalsIgnoreCase("modifyNewestTime")) {
                        String modifyNewestTime = obj.getString("modifyNewestTime");
                        // This is stored before data is checked, so the timestamp updates even
                        // when no records come back.
                        GlobalContext.getInstance().modifyNewestTime = modifyNewestTime;
                        if (obj.has("data") && !"".equalsIgnoreCase(obj.getString("data"))) {
                            String msg = obj.getString("data");
                            Gson gson = new Gson();
                            // A Gson syntax error is a runtime exception, not a JSONException, so
                            // the catch below does not handle it.
                            checkInResult = gson.fromJson(msg, new TypeToken<List<CheckInItem>>() {}.getType());
                            return checkInResult;
                        }
                    } else if ("".equalsIgnoreCase("modifyNewestTime")) {
                        checkInResult = new ArrayList<CheckInItem>(0);
                        return checkInResult;
                    }
                }
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
                Logger.info("返回的json", obj.getString("errorMsg"));
                if (obj.has("errorMsg") && "本月无考勤记录".equalsIgnoreCase(obj.getString("errorMsg"))) {
                    String errorMsg = (String)obj.get("errorMsg");
                    // Only this exact message is stored; other status-0 messages are logged and
                    // then dropped.
                    GlobalContext.getInstance().checkInErrorMessage = errorMsg;
                    // checkInResult is still null here, so the return value matches the failure
                    // paths and the difference is only visible in the global field.
                    return checkInResult;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkInResult;
    }
}
