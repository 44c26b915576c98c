package com.obnolio.imsdk.callback;

/**
 * Connect result
 */
public interface ResultCallback {

    void onSuccess();

    void onFailure();
}
