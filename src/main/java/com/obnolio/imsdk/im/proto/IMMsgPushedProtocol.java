/*
 * Push notification for a message, carrying its id (tag 1) and creation time (tag 2), both
 * required int64 values. Builder collects them, and build() refuses if either is null. The private
 * constructor hands both values to the public one before attaching builder state. Equality
 * compares both fields, and the cached hash combines them with factor 37.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 消息推送
 */
public final class IMMsgPushedProtocol extends com.squareup.wire.Message {
    private static final long serialVersionUID = 0L;
    /**
     * Zero defaults for readers. They are not applied here, so an unset field remains null and
     * fails build().
     */
    public static final Long DEFAULT_MSGID = 0L;
    public static final Long DEFAULT_CREATETIME = 0L;

    private IMMsgPushedProtocol(Builder builder) {
        this(builder.msgId, builder.createTime);
        setBuilder(builder);
    }

    /**
     * @param msgId      消息 ID
     * @param createTime 创建时间
     */
    public IMMsgPushedProtocol(Long msgId, Long createTime) {
        this.msgId = msgId;
        this.createTime = createTime;
    }

    /**
     * 消息 ID
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long msgId;

    /**
     * 创建时间
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long createTime;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMMsgPushedProtocol> {

        public Long msgId;
        public Long createTime;

        public Builder() {
        }

        /**
         * Seeds a builder from an existing push; a null message leaves both fields unset.
         */
        public Builder(IMMsgPushedProtocol message) {
            super(message);
            if (message == null) return;
            this.msgId = message.msgId;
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
         * @param createTime 创建时间
         */
        public Builder createTime(Long createTime) {
            this.createTime = createTime;
            return this;
        }

        @Override
        public IMMsgPushedProtocol build() {
            checkRequiredFields();
            return new IMMsgPushedProtocol(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMMsgPushedProtocol)) return false;
        IMMsgPushedProtocol o = (IMMsgPushedProtocol) other;
        return equals(msgId, o.msgId)
                && equals(createTime, o.createTime);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: msgId 5 and createTime 9 give 5*37 + 9 = 194, since a small non-negative
            // Long hashes to its own value.
            result = msgId != null ? msgId.hashCode() : 0;
            result = result * 37 + (createTime != null ? createTime.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
