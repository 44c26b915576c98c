/*
 * Builds a single News item from a detail response. When status is 1 it copies the top-level
 * title, content and createDate fields into a new News; when status is 0 it logs the server's
 * errorMsg and returns null.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.News;
import com.zentezo.safeschool.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailManager extends BaseHttpManager{


    public NewsDetailManager(Context context, String baseUrl, String url) {
        super(context, baseUrl, url);

    }

    @Override
    protected Object parseResponse(String text) {
        return handleResponse(text);
    }

    protected News handleResponse(String text) {
        // Remains null for status 0, for any other status and for a missing status.
        News news= null;
        try {
            JSONObject json = new JSONObject(text);

            if(json.has("status")&&"1".equalsIgnoreCase(""+json.getInt("status"))){

                // All three fields are required: getString throws if any is missing, and the catch
                // then returns null.
                String title = json.getString("title");
                String content = json.getString("content");
                String datatime = json.getString("createDate");
                 news =new News();
                news.setContent(content);
                news.setcreateDate(datatime);
                news.setTitle(title);

            }else if(json.has("status")&&"0".equalsIgnoreCase(""+json.getInt("status"))){
                // getString throws when errorMsg is absent, so that case also ends in the catch
                // and returns null.
                String errorMsg = json.getString("errorMsg");

                Logger.error("KnowledgeDetailManager",errorMsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return news;
    }

}
