package com.obnolio.imsdk.callback;

/**
 * A notice pushed by the server: its type and its content
 */
public interface ErrorCallback {

    void onError(int what, String msg);
}
