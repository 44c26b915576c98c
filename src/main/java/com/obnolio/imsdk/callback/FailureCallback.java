package com.obnolio.imsdk.callback;

/**
 * File upload result: the reply body, or a transport error
 */
public interface FailureCallback {

    void onMessage(String responseStr);

    void onFailure(int errCode, String errMsg);
}
