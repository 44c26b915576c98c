// Stand-in for the LeChange Open SDK (camera cloud API): the "is this device online" query.
// The stand-in cloud answers for the device named in the request: a device reachable with a
// token has its channel 0 online; no token or no device id is refused.
package com.lechange.opensdk.api.bean;

import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;

import java.util.ArrayList;
import java.util.List;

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

        Response(String apiRetCode, String apiRetMsg, ResponseData data) {
            super(200, "OK", apiRetCode, apiRetMsg);
            this.data = data;
        }
    }

    @Override
    public BaseResponse answer() {
        if (data.token == null || data.token.length() == 0) {
            return new Response("TK1001", "accessToken不能为空", null);
        }
        if (data.deviceId == null || data.deviceId.length() == 0) {
            return new Response("DV1001", "设备不存在", null);
        }
        ResponseData result = new ResponseData();
        ResponseData.ChannelsElement channel = new ResponseData.ChannelsElement();
        channel.channelId = 0;
        channel.onLine = "1";
        result.channels.add(channel);
        return new Response("0", "操作成功", result);
    }
}
