package com.obnolio.imsdk.callback;

import com.obnolio.imsdk.model.Message2;

import java.util.List;

/**
 * A batch of messages, e.g. the offline messages pulled after login
 */
public interface MessageListCallback {

    void onMessagesReceived(List<Message2> messageList);
}
