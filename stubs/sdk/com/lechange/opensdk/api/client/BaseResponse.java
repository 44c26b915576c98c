// Stand-in for the LeChange Open SDK (camera cloud API): the cloud's answer. code is the HTTP
// status, apiRetCode the business code ("0" = success).
package com.lechange.opensdk.api.client;

public class BaseResponse {
    private final int code;
    private final String desc;
    private final String apiRetCode;
    private final String apiRetMsg;

    protected BaseResponse(int code, String desc, String apiRetCode, String apiRetMsg) {
        this.code = code;
        this.desc = desc;
        this.apiRetCode = apiRetCode;
        this.apiRetMsg = apiRetMsg;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getApiRetCode() {
        return apiRetCode;
    }

    public String getApiRetMsg() {
        return apiRetMsg;
    }
}
