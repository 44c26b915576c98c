package com.obnolio.imsdk.callback;

/**
 * The server dropped this connection (the account logged in elsewhere)
 */
public interface CompleteCallback {

    void onComplete();
}
