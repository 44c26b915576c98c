/*
 * Turns the server reply to the online camera request into a list. The base HTTP manager calls
 * parseResponse with the raw body, and parseResponse hands it to handleResponse.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.BabyOnlineCameraListInfo;
import com.zentezo.safeschool.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 在线摄像头列表管理
 */
public class BabyOnlineCameraListManager extends BaseHttpManager {

    public BabyOnlineCameraListManager(Context context, String url, String reqTag) {
        super(context, url, reqTag);
    }
    
    @Override
    protected Object parseResponse(String responseString) {
        return handleResponse(responseString);
    }
    
    /**
     * 功能描述: 处理服务器返回信息
     * 
     * @param responseString
     *            服务器返回的数据
     */
    protected List<BabyOnlineCameraListInfo> handleResponse(String responseString) {
        Logger.log("BabyOnlineCamerasManager", responseString);
        List<BabyOnlineCameraListInfo> data = new ArrayList<BabyOnlineCameraListInfo>();
        
        try {
            JSONObject jobj = new JSONObject(responseString);
            // optInt gives 0 when status is absent or not a number, so such a reply skips the
            // success branch and returns the empty list.
            int status = jobj.optInt("status");
            if (status == 1) {
                // The whole data value is read as one camera-list object, so a success reply
                // yields a list of exactly one element.
                String cameraData = jobj.optString("data");
                Gson gson = new Gson();
                BabyOnlineCameraListInfo cameraList = gson.fromJson(cameraData,
                        new TypeToken<BabyOnlineCameraListInfo>() {
                        }.getType());
                data.add(cameraList);
            }
        } catch (JSONException e) {
            // Only a body that is not valid JSON returns null, so callers must tell null
            // (unparseable) from an empty list (status other than 1).
            e.printStackTrace();
            return null;
        }
        return data;
    }
}
