/*
 * Status result carried inside the response messages. It holds a required int32 code (tag 1) and a
 * required string msg (tag 2), built either directly or through Builder. Builder.build checks that
 * both fields are set before calling the private constructor, which delegates to the public one
 * and then attaches the builder's base state. Instances are immutable: equals compares both
 * fields, and hashCode is computed once and cached in the inherited hashCode field.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMErrorCode extends com.squareup.wire.Message {
    public static final String DEFAULT_MSG = "";
    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_CODE = 0;

    private IMErrorCode(Builder builder) {
        this(builder.code, builder.msg);
        setBuilder(builder);
    }

    /**
     * @param code 状态码
     * @param msg  状态消息
     */
    public IMErrorCode(Integer code, String msg) {
        // Unlike build(), this path performs no required-field check, so either field may end up
        // null.
        this.code = code;
        this.msg = msg;
    }

    /**
     * 状态码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer code;
    /**
     * 状态消息
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String msg;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMErrorCode> {

        public Integer code;
        public String msg;

        public Builder() {
        }

        public Builder(IMErrorCode message) {
            super(message);
            if (message == null) return;
            this.code = message.code;
            this.msg = message.msg;
        }

        /**
         * @param code 状态码
         */
        public Builder code(Integer code) {
            this.code = code;
            return this;
        }

        /**
         * @param msg 状态消息
         */
        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        @Override
        public IMErrorCode build() {
            // Fails with an exception if code or msg is still null, because both are marked
            // REQUIRED.
            checkRequiredFields();
            return new IMErrorCode(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMErrorCode)) return false;
        IMErrorCode o = (IMErrorCode) other;
        return equals(code, o.code)
                && equals(msg, o.msg);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // A cached 0 means the hash is not yet computed. If the result itself is 0 (both fields
        // null, or code 0 with an empty msg), it is recomputed on every call.
        if (result == 0) {
            result = code != null ? code.hashCode() : 0;
            // Example: code 1 and msg "" give 1*37 + 0 = 37.
            result = result * 37 + (msg != null ? msg.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
