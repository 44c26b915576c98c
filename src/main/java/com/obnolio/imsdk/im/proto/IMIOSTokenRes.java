/*
 * Response to the push-token request, holding only a required nested IMErrorCode (tag 1). It
 * declares no explicit datatype because the field is a message. Builder sets the error, build()
 * insists it is present, and equality and the cached hash delegate to the nested IMErrorCode.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * iOS 推送 Token 响应
 */
public final class IMIOSTokenRes extends com.squareup.wire.Message {
    private static final long serialVersionUID = 0L;

    public IMIOSTokenRes(IMErrorCode error) {
        this.error = error;
    }

    private IMIOSTokenRes(Builder builder) {
        this(builder.error);
        setBuilder(builder);
    }

    /**
     * 错误码
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final IMErrorCode error;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMIOSTokenRes> {

        public IMErrorCode error;

        public Builder() {
        }

        public Builder(IMIOSTokenRes message) {
            super(message);
            if (message == null) return;
            this.error = message.error;
        }

        /**
         * @param error 错误码
         */
        public Builder error(IMErrorCode error) {
            this.error = error;
            return this;
        }

        @Override
        public IMIOSTokenRes build() {
            // Checks only that error is non-null; the contents of the nested code and msg are not
            // inspected here.
            checkRequiredFields();
            return new IMIOSTokenRes(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMIOSTokenRes)) return false;
        IMIOSTokenRes o = (IMIOSTokenRes) other;
        return equals(error, o.error);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Reuses IMErrorCode's hash unchanged, so a response wrapping code 1 and msg "" hashes
            // to 37.
            result = error != null ? error.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }
}
