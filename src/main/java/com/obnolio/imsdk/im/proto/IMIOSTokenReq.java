/*
 * Push-token request whose only field is a required bytes token (tag 1). Builder collects the
 * token, and build() rejects a missing one. The private constructor then delegates to the public
 * one before attaching the builder's state. Equality and the cached hash depend only on the token
 * bytes.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * iOS 推送 Token 请求
 */
public final class IMIOSTokenReq extends com.squareup.wire.Message {
    private static final long serialVersionUID = 0L;
    /**
     * Empty-bytes default exposed for readers; the class never substitutes it itself.
     */
    public static final ByteString DEFAULT_TOKEN = ByteString.EMPTY;

    private IMIOSTokenReq(Builder builder) {
        this(builder.token);
        setBuilder(builder);
    }

    /**
     * @param token token
     */
    public IMIOSTokenReq(ByteString token) {
        this.token = token;
    }

    /**
     * token
     */
    @ProtoField(tag = 1, type = Message.Datatype.BYTES, label = Message.Label.REQUIRED)
    public final ByteString token;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMIOSTokenReq> {

        public ByteString token;

        public Builder() {
        }

        public Builder(IMIOSTokenReq message) {
            super(message);
            if (message == null) return;
            this.token = message.token;
        }

        /**
         * @param token token
         */
        public Builder token(ByteString token) {
            this.token = token;
            return this;
        }

        @Override
        public IMIOSTokenReq build() {
            // Throws when token is null. An empty ByteString passes, since only null counts as
            // missing.
            checkRequiredFields();
            return new IMIOSTokenReq(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMIOSTokenReq)) return false;
        IMIOSTokenReq o = (IMIOSTokenReq) other;
        return equals(token, o.token);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks "not cached", so a null token, or one whose hash is 0, is recomputed on each
        // call.
        if (result == 0) {
            result = token != null ? token.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }
}
