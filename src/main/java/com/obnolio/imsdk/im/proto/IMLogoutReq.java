/*
 * Logout request with no fields. Its Builder has nothing to set, and build() skips the
 * required-field check.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;

/**
 * 退出登录请求，包体为空
 */
public final class IMLogoutReq extends com.squareup.wire.Message {
    private static final long serialVersionUID = 0L;

    public IMLogoutReq() {
    }

    private IMLogoutReq(Builder builder) {
        setBuilder(builder);
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<IMLogoutReq> {


        public Builder() {
        }

        public Builder(IMLogoutReq message) {
            super(message);
        }

        @Override
        public IMLogoutReq build() {
            return new IMLogoutReq(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMLogoutReq)) return false;
        // Any two IMLogoutReq instances are equal, which is consistent with hashCode always
        // returning 0.
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
