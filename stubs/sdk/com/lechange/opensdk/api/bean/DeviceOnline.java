// Stand-in for the LeChange Open SDK (camera cloud API): the "is this device online" query. The
// cloud answers for the device named in the request (with the access token): the online state of
// each of its channels, or a business error code.
package com.lechange.opensdk.api.bean;

import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceOnline extends BaseRequest {

    public RequestData data = new RequestData();

    public static class RequestData {
        public String token;
        public String deviceId;
    }

    public static class ResponseData {
        public List<ChannelsElement> channels = new ArrayList<ChannelsElement>();

        public static class ChannelsElement {
            public int channelId;
            /** "1" online, "0" offline. */
            public String onLine;
        }
    }

    public static class Response extends BaseResponse {
        public ResponseData data;

        Response(int code, String desc, String apiRetCode, String apiRetMsg, ResponseData data) {
            super(code, desc, apiRetCode, apiRetMsg);
            this.data = data;
        }
    }

    @Override
    public String method() {
        return "deviceOnline";
    }

    @Override
    public Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", data.token);
        params.put("deviceId", data.deviceId);
        return params;
    }

    @Override
    public BaseResponse answer(int httpCode, String desc, JSONObject result) {
        if (result == null) {
            return new Response(httpCode, desc, null, null, null);
        }
        ResponseData answer = new ResponseData();
        JSONArray channels = result.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            ResponseData.ChannelsElement channel = new ResponseData.ChannelsElement();
            channel.channelId = channels.optJSONObject(i).optInt("channelId");
            channel.onLine = channels.optJSONObject(i).optString("onLine");
            answer.channels.add(channel);
        }
        return new Response(httpCode, desc, result.optString("code"), result.optString("msg"), answer);
    }
}
