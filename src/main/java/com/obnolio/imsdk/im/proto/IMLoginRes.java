/*
 * Login response carrying a required nested IMErrorCode (tag 1), the device id (tag 2) and the
 * login time as a string (tag 3). Builder gathers the three values, and build() rejects any that
 * are null. The private constructor delegates to the public one before attaching the builder's
 * state. The public constructor takes error first, matching tag order, and performs no checks.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * IM SDK 登录响应
 */
public final class IMLoginRes extends com.squareup.wire.Message {
    public static final String DEFAULT_DEVICEID = "";
    /**
     * Empty-string defaults for readers; never applied in this class.
     */
    public static final String DEFAULT_LOGINDATE = "";
    private static final long serialVersionUID = 0L;

    public IMLoginRes(IMErrorCode error, String deviceId, String loginDate) {
        this.error = error;
        this.deviceId = deviceId;
        this.loginDate = loginDate;
    }

    private IMLoginRes(Builder builder) {
        this(builder.error, builder.deviceId, builder.loginDate);
        setBuilder(builder);
    }

    /**
     * 错误码
     */
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public final IMErrorCode error;

    /**
     * 设备 ID
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String deviceId;

    /**
     * 登录时间
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String loginDate;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMLoginRes> {

        public IMErrorCode error;
        public String deviceId;
        public String loginDate;

        public Builder() {
        }

        public Builder(IMLoginRes message) {
            super(message);
            if (message == null) return;
            this.error = message.error;
            this.deviceId = message.deviceId;
            this.loginDate = message.loginDate;
        }

        /**
         * @param deviceId 设备 ID
         */
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * @param error 错误码
         */
        public Builder error(IMErrorCode error) {
            this.error = error;
            return this;
        }

        /**
         * @param loginDate 登录时间
         */
        public Builder loginDate(String loginDate) {
            this.loginDate = loginDate;
            return this;
        }

        @Override
        public IMLoginRes build() {
            // Requires error, deviceId and loginDate all to be non-null, whatever code the error
            // carries.
            checkRequiredFields();
            return new IMLoginRes(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMLoginRes)) return false;
        IMLoginRes o = (IMLoginRes) other;
        return equals(error, o.error)
                && equals(deviceId, o.deviceId)
                && equals(loginDate, o.loginDate);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Starts from the nested IMErrorCode hash, then folds in deviceId and loginDate with
            // factor 37. An error hashing to 37 (code 1, msg "") with empty strings gives 37*37*37
            // = 50653.
            result = error != null ? error.hashCode() : 0;
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (loginDate != null ? loginDate.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
