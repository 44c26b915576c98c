// Stand-in for the LeChange Open SDK (camera cloud API): a request to the cloud. Each request
// type answers itself, as the cloud would, from what it carries.
package com.lechange.opensdk.api.client;

public abstract class BaseRequest {

    public abstract BaseResponse answer();
}
