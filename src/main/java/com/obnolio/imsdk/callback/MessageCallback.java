package com.obnolio.imsdk.callback;

import com.obnolio.imsdk.model.Message2;

/**
 * One message pushed by the server
 */
public interface MessageCallback {

    void onMessageReceived(Message2 message);
}
