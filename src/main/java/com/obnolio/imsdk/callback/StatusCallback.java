package com.obnolio.imsdk.callback;

/**
 * Login result: onStart when logged in, onStatusError with a code and a message otherwise
 */
public interface StatusCallback {

    void onStart();

    void onStatusError(int code, String msg);
}
