// Stand-in for the LeChange Open SDK (camera cloud API): a request to the cloud. Each request type
// names its method, gives its fields and reads the cloud's answer.
package com.lechange.opensdk.api.client;

import org.json.JSONObject;

import java.util.Map;

public abstract class BaseRequest {

    public abstract String method();

    public abstract Map<String, String> params();

    /** The response to an HTTP answer; result is the cloud's JSON, null when the HTTP status isn't 200. */
    public abstract BaseResponse answer(int httpCode, String desc, JSONObject result);
}
