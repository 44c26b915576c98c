/*
 * Sends device requests through the imported open SDK's blocking request call and turns each reply
 * into an ApiResult holding a status code, a readable message and the raw response. Callers get
 * the shared instance from getInstance, which also refreshes the stored context and recreates the
 * thread pool when it is absent or shut down. checkOnline needs that executor to exist, so
 * getInstance has to run first. checkOnline then runs the online check on a pool thread and posts
 * the result to the caller's Handler, with the status as the message's what field.
 */
package com.zentezo.safeschool.manager;

import android.content.Context;
import android.os.Handler;

import com.lechange.opensdk.api.LCOpenSDK_Api;
import com.lechange.opensdk.api.bean.DeviceOnline;
import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 乐橙开放平台设备接口请求
 * 
 */
public class CameraDeviceManager {
    /**
     * Status values: 0 for HTTP 200 with business code "0", 2 for HTTP 200 with any other business
     * code, 1 for any other HTTP code, and -1000 when the request throws.
     */
    public static class ApiResult {
        public int status = 0;
        public String message;
        public Object response;
    }

    private static Context context;
    private static CameraDeviceManager instance = null;
    private List<Object> items = new ArrayList<Object>();
    public static ExecutorService executor;

    public CameraDeviceManager(Context callerContext) {
        context = callerContext;
    }

    /**
     * 请求api并获取响应消息
     * 
     * @param request 请求
     * @return API结果
     */
    private ApiResult sendRequest(BaseRequest request) {
        // The default timeout of 5000 is passed unchanged to the SDK call.
        return sendRequestWithTimeout(request, 5000);
    }

    /**
     * 请求api并获取响应消息
     * 
     * @param request 请求
     * @param timeout 超时
     * @return API结果
     */
    private ApiResult sendRequestWithTimeout(BaseRequest request, int timeout) {
        ApiResult result = new ApiResult();
        BaseResponse response = null;
        try {
            response = LCOpenSDK_Api.request(request, timeout);
            if (response.getCode() == 200) {
                // Example: HTTP 200 with apiRetCode "3" gives status 2, and only "0" leaves status
                // at 0. The message is filled in either way, so a success also carries the
                // business code text.
                if (!response.getApiRetCode().equals("0")) {
                    result.status = 2;
                }
                result.message = "业务错误码 : " + response.getApiRetCode() + ", 错误消息 ：" + response.getApiRetMsg();
            } else {
                // The business code is not examined when the HTTP code is not 200.
                result.status = 1;
                result.message = "HTTP错误码 : " + response.getCode() + ", 错误消息 ：" + response.getDesc();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends up here, including a failure to read a null response.
            result.status = -1000;
            result.message = "内部错误码 : -1000, 错误消息 ：" + e.getMessage();
        }
        // This is set on every path, so after an exception it holds whatever was assigned before
        // the throw, which may be null.
        result.response = response;
        return result;
    }

    /**
     * 获取设备管理器
     * 
     * @return 设备管理器
     */
    public static CameraDeviceManager getInstance(Context callerContext) {
        // The instance is created once and reused by later calls, even when they pass a different
        // context.
        if (instance == null) {
            instance = new CameraDeviceManager(callerContext);
        }
        // The static context is replaced on every call, so the most recent caller's context is the
        // one kept.
        context = callerContext;
        if (executor == null || executor.isShutdown()) {
            // The pool has 5 core threads and at most 20, idle extra threads live 1 second, and
            // the queue holds 128 tasks. With 20 running and 128 queued, execute rejects further
            // tasks under the default policy.
            executor =
                new ThreadPoolExecutor(5, 20, 1, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(128));
        }
        return instance;
    }

    /**
     * 检验和设备连接
     * 
     * @param deviceId 设备Id
     * @param token token
     * @param handler 回调
     */
    public void checkOnline(final String deviceId, final String token, final Handler handler) {
        Runnable runnable = new Runnable() {
            public void run() {
                DeviceOnline deviceOnline = new DeviceOnline();
                deviceOnline.data.token = token;
                deviceOnline.data.deviceId = deviceId;
                ApiResult result = sendRequest(deviceOnline);
                // The Handler receives the status as what and the whole ApiResult as obj, so
                // receivers can switch on 0, 1, 2 or -1000.
                handler.obtainMessage(result.status, result).sendToTarget();
            }
        };
        executor.execute(runnable);
    }
}
