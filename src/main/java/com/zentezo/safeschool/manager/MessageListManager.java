/*
 * Parses the message list reply. parseResponse forwards the body to handleResponse, which returns
 * the data array as a list of MessageItem.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;

import com.zentezo.safeschool.model.MessageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 获取消息列表管理器
 * 
 */
public class MessageListManager extends BaseHttpManager {
	
	public MessageListManager(Context mContext, String url, String reqTag){
		super(mContext, url, reqTag);
	}

	@Override
	protected Object parseResponse(String responseString) {
		return handleResponse(responseString);
	}
	
	/**
	 * 功能描述: 处理服务器返回信息
	 * 
	 * @param responseString 服务器返回的数据
	 */
	 protected List<MessageItem> handleResponse(String responseString)
	 {
		 
		 JSONObject jobj;
		 // Stays null unless the reply succeeds with data, so null covers failed status, missing
		 // data and invalid JSON alike.
		 List<MessageItem> data = null;
		 try
		 {
			jobj = new JSONObject(responseString);
			// The status must be present and equal to 1.
			if(jobj.has("status") && "1".equalsIgnoreCase(jobj.getInt("status") + "")){
				 if(jobj.has("data")){
					 String json = jobj.getString("data");
					 Gson gson = new Gson();
					 // data is read as a JSON array of MessageItem.
					 data = gson.fromJson(json, new TypeToken<List<MessageItem>>()
							 {
					 	}.getType());
				 }
			 }
		 }
		 catch (JSONException e)
		 {
			e.printStackTrace();
		 }
		 return data;
		
	}


}
