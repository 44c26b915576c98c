/*
 * Logout response holding only a required nested IMErrorCode (tag 1). Builder sets it, and build()
 * rejects a null error. Equals and the cached hash depend solely on that nested message.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 退出登录响应
 */
public final class IMLogoutRes extends com.squareup.wire.Message {
    private static final long serialVersionUID = 0L;

    /**
     * Direct construction skips the required check, so error may be null here.
     */
    public IMLogoutRes(IMErrorCode error) {
        this.error = error;
    }

    private IMLogoutRes(Builder builder) {
        this(builder.error);
        setBuilder(builder);
    }

    /**
     * 错误码
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final IMErrorCode error;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMLogoutRes> {

        public IMErrorCode error;

        public Builder() {
        }

        public Builder(IMLogoutRes message) {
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
        public IMLogoutRes build() {
            checkRequiredFields();
            return new IMLogoutRes(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMLogoutRes)) return false;
        IMLogoutRes o = (IMLogoutRes) other;
        return equals(error, o.error);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // A null error hashes to 0, which is also the not-computed marker, so it is recomputed
            // on each call.
            result = error != null ? error.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }
}
