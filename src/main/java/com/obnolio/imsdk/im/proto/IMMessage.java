/*
 * Chat message record with seven fields, tagged 1 to 7: message id, sender id, group id, group
 * type, content type, content and creation time. Five are required; groupId (tag 3) and groupType
 * (tag 4) are optional, so build() accepts a message without them. Builder setters chain, and the
 * copy constructor seeds a builder from an existing message for edits. The private constructor
 * forwards builder values to the public one in tag order. Equality compares all seven fields, and
 * the hash folds them in the same order.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * IM 消息
 */
public final class IMMessage extends com.squareup.wire.Message {
    /**
     * Defaults for readers of absent fields. This class never fills them in, so an unset optional
     * groupId stays null.
     */
    public static final String DEFAULT_CONTENT = "";
    public static final String DEFAULT_GROUPID = "";
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Long DEFAULT_SENDERID = 0L;
    public static final Integer DEFAULT_GROUPTYPE = 0;
    public static final Integer DEFAULT_CONTENTTYPE = 0;
    public static final Long DEFAULT_CREATETIME = 0L;

    private IMMessage(Builder builder) {
        // This order is the public constructor's parameter order. msgId, senderId and createTime
        // are all Long, and groupType and contentType are both Integer, so a misplaced argument
        // compiles but lands in the wrong field.
        this(builder.msgId, builder.senderId, builder.groupId, builder.groupType, builder.contentType, builder.content, builder.createTime);
        setBuilder(builder);
    }

    /**
     * @param msgId       消息 ID
     * @param senderId    发送者 ID
     * @param groupId     群 ID
     * @param groupType   群类型
     * @param contentType 内容类型
     * @param content     消息内容
     * @param createTime  创建时间
     */
    public IMMessage(Long msgId, Long senderId, String groupId, Integer groupType, Integer contentType, String content, Long createTime) {
        // No validation on this path: required fields may be null when the message is constructed
        // directly instead of through build().
        this.msgId = msgId;
        this.senderId = senderId;
        this.groupId = groupId;
        this.groupType = groupType;
        this.contentType = contentType;
        this.content = content;
        this.createTime = createTime;
    }

    /**
     * 消息 ID
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long msgId;

    /**
     * 发送者 ID
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long senderId;

    /**
     * 群 ID
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String groupId;

    /**
     * 群类型
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public final Integer groupType;

    /**
     * 内容类型
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer contentType;

    /**
     * 消息内容
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String content;

    /**
     * 创建时间
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long createTime;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMMessage> {

        public Long msgId;
        public Long senderId;
        public String groupId;
        public Integer groupType;

        public Integer contentType;
        public String content;
        public Long createTime;

        public Builder() {
        }

        /**
         * A null message leaves all fields null, and build() would then fail on the five required
         * ones.
         */
        public Builder(IMMessage message) {
            super(message);
            if (message == null) return;
            this.msgId = message.msgId;
            this.senderId = message.senderId;
            this.groupId = message.groupId;
            this.groupType = message.groupType;
            this.contentType = message.contentType;
            this.content = message.content;
            this.createTime = message.createTime;
        }

        /**
         * @param msgId 消息 ID
         */
        public Builder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        /**
         * @param senderId 发送者 ID
         */
        public Builder senderId(Long senderId) {
            this.senderId = senderId;
            return this;
        }

        /**
         * @param groupId 群 ID
         */
        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * @param groupType 群类型
         */
        public Builder groupType(Integer groupType) {
            this.groupType = groupType;
            return this;
        }

        /**
         * @param contentType 内容类型
         */
        public Builder contentType(Integer contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * @param content 消息内容
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * @param createTime 创建时间
         */
        public Builder createTime(Long createTime) {
            this.createTime = createTime;
            return this;
        }

        @Override
        public IMMessage build() {
            // Throws if msgId, senderId, contentType, content or createTime is null; groupId and
            // groupType may be null.
            checkRequiredFields();
            return new IMMessage(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMMessage)) return false;
        IMMessage o = (IMMessage) other;
        return equals(msgId, o.msgId)
                && equals(senderId, o.senderId)
                && equals(groupId, o.groupId)
                && equals(groupType, o.groupType)
                && equals(contentType, o.contentType)
                && equals(content, o.content)
                && equals(createTime, o.createTime);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Null fields contribute 0 before the next multiply by 37. With msgId 1 and every
            // other field null or zero, the product 37^6 = 2565726409 exceeds the int range and
            // wraps to -1729240887.
            result = msgId != null ? msgId.hashCode() : 0;
            result = result * 37 + (senderId != null ? senderId.hashCode() : 0);
            result = result * 37 + (groupId != null ? groupId.hashCode() : 0);
            result = result * 37 + (groupType != null ? groupType.hashCode() : 0);
            result = result * 37 + (contentType != null ? contentType.hashCode() : 0);
            result = result * 37 + (content != null ? content.hashCode() : 0);
            result = result * 37 + (createTime != null ? createTime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
