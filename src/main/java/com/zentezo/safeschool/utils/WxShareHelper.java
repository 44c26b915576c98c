/*
 * Shares web pages to WeChat through the Tencent open SDK. The single instance is built on first
 * use; it creates the API object and registers the app if WeChat is installed, or shows a toast if
 * it is not. shareWebpage wraps a URL, title, description and a thumbnail from a drawable resource
 * into a request and sends it.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxShareHelper {
	
	private static WxShareHelper instance;
	
	private IWXAPI wxApi;
	
	private Context context;
	
	public WxShareHelper() {
		context = GlobalContext.getInstance();
		registerWx();
	}
	
	/**
	 * Registration is tried only when the instance is first built, so if WeChat is installed later
	 * the existing instance is not registered again.
	 */
	public static WxShareHelper getInstance() {
		if (instance == null) {
			instance = new WxShareHelper();
		}
		return instance;
	}
	
	/**
	 * Tags each request with the prefix followed by the current time in milliseconds; a null
	 * prefix gives the bare time.
	 */
	private String createTransaction(String prefix) {
		if (prefix == null) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return prefix + System.currentTimeMillis();
		}
	}
	
	private void registerWx() {
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		// If WeChat is missing, only the toast is shown and registerApp is skipped, which leaves
		// wxApi unregistered.
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, context.getResources().getString(R.string.wx_not_installed_tip), Toast.LENGTH_SHORT).show();
		} else {
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
	}
	
	public void shareWebpage(boolean scene, String webpageUrl, String title, String description, int thumbResId) {
		Logger.c("shareToWx", "webpageUrl:" + webpageUrl);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = title;
		message.description = description;
		message.thumbData = PngUtils.toPngBytes(BitmapFactory.decodeResource(context.getResources(), thumbResId), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransaction("webpage");
		req.message = message;
		// true sends to the timeline scene and false to a chat session.
		req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
}
