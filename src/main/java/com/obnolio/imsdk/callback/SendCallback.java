package com.obnolio.imsdk.callback;

import com.obnolio.imsdk.model.Message2;

/**
 * Send result of one message, matched by its client id
 */
public interface SendCallback {

    void onSendError(int errorType, String errorMsg, long clientMsgId);

    void onMessageSent(Message2 message);
}
