/*
 * Acknowledgement listing received message ids as a repeated int64 field (tag 1). The Builder
 * takes a list through checkForNulls, and the constructor stores the list it is given through
 * immutableCopyOf. build() performs no required-field check, because a repeated field is never
 * marked REQUIRED.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * 消息已接收请求
 */
public final class IMMsgReceivedReq extends com.squareup.wire.Message {
    private static final long serialVersionUID = 0L;
    public static final List<Long> DEFAULT_MSGIDS = Collections.emptyList();

    private IMMsgReceivedReq(Builder builder) {
        this(builder.msgIds);
        setBuilder(builder);
    }

    /**
     * @param msgIds 消息 ID 列表
     */
    public IMMsgReceivedReq(List<Long> msgIds) {
        this.msgIds = immutableCopyOf(msgIds);
    }

    /**
     * 消息 ID 列表
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public final List<Long> msgIds;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMMsgReceivedReq> {

        public List<Long> msgIds;

        public Builder() {
        }

        public Builder(IMMsgReceivedReq message) {
            super(message);
            if (message == null) return;
            this.msgIds = copyOf(message.msgIds);
        }

        /**
         * @param msgIds 消息 ID 列表
         */
        public Builder msgIds(List<Long> msgIds) {
            this.msgIds = checkForNulls(msgIds);
            return this;
        }

        @Override
        public IMMsgReceivedReq build() {
            // No checkRequiredFields call here, since the only field is repeated rather than
            // required.
            return new IMMsgReceivedReq(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMMsgReceivedReq)) return false;
        return equals(msgIds, ((IMMsgReceivedReq) other).msgIds);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null list hashes to 1, the same value List.hashCode gives an empty list, so an
            // empty acknowledgement never lands on the 0 not-cached marker.
            result = msgIds != null ? msgIds.hashCode() : 1;
            hashCode = result;
        }
        return result;
    }
}
