/*
 * Signs and launches an app payment through the WeChat Open SDK. buildPaySign puts the six payment
 * fields into a sorted map and passes hashing to SignUtils2.signParams. startWxPay checks that the
 * WeChat app is installed and supports a high enough API level, then sends a PayReq with the
 * prepay id, nonce, timestamp and signature.
 */
package com.zentezo.safeschool.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.TreeMap;

public class WxPayHelper
{
    public static String buildPaySign(String appId, String partnerId, String prepayId, String timeStamp)
    {
        TreeMap<String, String> paramsMap = new TreeMap<String, String>();
        paramsMap.put ("appid", appId);
        paramsMap.put ("partnerid", partnerId);
        paramsMap.put ("prepayid", prepayId);
        paramsMap.put ("package", "Sign=WXPay");
        // The nonce is fixed here, so startWxPay must get this same nonce for the request to match
        // the signature.
        paramsMap.put ("noncestr", "4ce0015d58ae32bdd1b4ed71d360a33a");
        paramsMap.put ("timestamp", timeStamp);
        return SignUtils2.signParams (paramsMap);
    }

    public static void startWxPay(String prepayId, String nonceStr, String timeStamp, String sign, Context ctx)
    {
        Logger.log ("itper", "准备调起微信支付。。。");
        //初始化微信API
        IWXAPI msgApi = WXAPIFactory.createWXAPI (ctx, "YOUR_WX_APP_ID");
        //将应用的appId注册到微信
        msgApi.registerApp ("YOUR_WX_APP_ID");

        //判断微信App是否已安装
        if (!msgApi.isWXAppInstalled ())
        {
            Toast.makeText (ctx, "您还没有微信App,请下载安装", Toast.LENGTH_SHORT).show ();
            return;
        }

        // 判断当前微信的版本是否支持IWXPay
        int wxSdkVersion = msgApi.getWXAppSupportAPI ();
        // Below this supported-API level the user sees a toast and no request is sent.
        if (wxSdkVersion < 570425345)
        {
            Toast.makeText (ctx, "您的微信版本不支持支付", Toast.LENGTH_SHORT).show ();
            return;
        }

        // appId, partnerId and packageValue must match the values signed in buildPaySign.
        PayReq request = new PayReq ();
        request.appId = "YOUR_WX_APP_ID";
        request.partnerId = "YOUR_PARTNER_ID";
        request.prepayId = prepayId;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        Logger.log ("itper", "sign is : " + sign);
        msgApi.sendReq (request);
    }
}
