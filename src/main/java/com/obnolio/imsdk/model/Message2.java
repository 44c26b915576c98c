package com.obnolio.imsdk.model;

/**
 * IM message as the SDK hands it to the app. receiverId is 0 for a received message.
 */
public class Message2 {
    // client id, set by the sender
    public long clientMsgId;
    // server id
    public long msgId;
    // create time in milliseconds
    public long createTime;
    // text, or JSON for image (2) and voice (4)
    public String content;
    // 1 text, 2 image, 4 voice
    public int contentType;
    public long senderId;
    public String groupId;
    public int groupType;
    public long receiverId;
}
