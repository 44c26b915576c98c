/*
 * Parses the knowledge list reply into KnowledgeItem objects. Status 1 with data gives the list
 * built by Gson. Status 0 whose errorMsg contains the fixed no-results text gives an empty list,
 * which keeps an empty knowledge base apart from a failure, and a failure returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.KnowledgeItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * resful接口成功返回结果之后，服务器端返回的知识数据列表解析
 * 
 */
public class KnowledgeListManager extends BaseHttpManager {
    public KnowledgeListManager(Context context, String resultCacheId, String httpURL) {
        super(context, resultCacheId, httpURL);
    }

    @Override
    protected Object parseResponse(String strResult) {
        return handleResponse(strResult);
    }

    protected List<KnowledgeItem> handleResponse(String strResult) {
        List<KnowledgeItem> loginResult = null;
        // The whole body is printed to standard output before parsing starts.
        System.out.println(" 我来检测strResult数据" + strResult);
        try {
            JSONObject obj = new JSONObject(strResult);
            if (obj.has("status") && "1".equalsIgnoreCase("" + obj.getInt("status"))) {
                if (obj.has("data")) {
                    String msg = obj.getString("data");
                    Gson gson = new Gson();
                    loginResult = gson.fromJson(msg, new TypeToken<List<KnowledgeItem>>() {}.getType());
                }
            } else if (obj.has("status") && "0".equalsIgnoreCase("" + obj.getInt("status"))) {
                // contains is used rather than equals, so extra text around the message still
                // matches.
                if (obj.has("errorMsg") && obj.getString("errorMsg").contains("没有查询到知识库")) {
                    // An empty list rather than null marks "nothing found" as a valid answer.
                    loginResult = new ArrayList<KnowledgeItem>();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginResult;
    }
}
