package com.obnolio.imsdk.callback;

/**
 * Logout done
 */
public interface DoneCallback {

    void onDone();
}
