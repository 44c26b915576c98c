// Stand-in for the LeChange Open SDK (camera cloud API). There is no cloud here: a request is
// answered by the request itself (see BaseRequest.answer), once a host has been set.
package com.lechange.opensdk.api;

import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;

public class LCOpenSDK_Api {
    private static String host;

    public static void setHost(String apiHost) {
        host = apiHost;
    }

    public static BaseResponse request(BaseRequest request, int timeout) throws Exception {
        if (host == null || host.length() == 0) {
            throw new IllegalStateException("LCOpenSDK_Api host not set");
        }
        return request.answer();
    }
}
