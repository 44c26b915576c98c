/*
 * Login request with five required fields, tagged 1 to 5: user id (int64), device id, SDK version,
 * platform (int32) and phone model. Callers can fill a Builder through its chaining setters and
 * call build(), which refuses to proceed while any of the five is null. They can also call the
 * public constructor, which accepts nulls. The private constructor routes builder values through
 * the public one, so both paths assign fields the same way. Equality compares all five values, and
 * the hash combines them in tag order.
 */
package com.obnolio.imsdk.im.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * IM SDK 登录请求
 */
public final class IMLoginReq extends com.squareup.wire.Message {
    /**
     * Defaults for readers of absent fields. None is applied within this class, so an unset field
     * stays null.
     */
    public static final String DEFAULT_DEVICEID = "";
    public static final String DEFAULT_PHONEMODEL = "";
    public static final String DEFAULT_SDKVERSION = "";
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_USERID = 0L;
    public static final Integer DEFAULT_PLATFORM = 0;

    private IMLoginReq(Builder builder) {
        // Argument order must match the public constructor: userId, deviceId, sdkVersion,
        // platform, phoneModel. Because deviceId, sdkVersion and phoneModel are all Strings,
        // swapping them would compile silently.
        this(builder.userId, builder.deviceId, builder.sdkVersion, builder.platform, builder.phoneModel);
        setBuilder(builder);
    }

    /**
     * @param userId 用户 ID
     * @param deviceId 设备唯一标示
     * @param sdkVersion 客户端 SDK 版本
     * @param platform 平台
     * @param phoneModel 手机型号
     */
    public IMLoginReq(Long userId, String deviceId, String sdkVersion, Integer platform, String phoneModel) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.sdkVersion = sdkVersion;
        this.platform = platform;
        this.phoneModel = phoneModel;
    }

    /**
     * 用户 ID
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
    public final Long userId;

    /**
     * 设备唯一标示
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String deviceId;

    /**
     * 客户端 SDK 版本
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String sdkVersion;

    /**
     * 平台
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer platform;

    /**
     * 手机型号
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String phoneModel;

    public static final class Builder extends com.squareup.wire.Message.Builder<IMLoginReq> {

        public Long userId;
        public String deviceId;
        public String sdkVersion;
        public Integer platform;
        public String phoneModel;

        public Builder() {
        }

        /**
         * Copy constructor for editing an existing request. A null message leaves every field
         * null, so build() would then fail.
         */
        public Builder(IMLoginReq message) {
            super(message);
            if (message == null) return;
            this.userId = message.userId;
            this.deviceId = message.deviceId;
            this.sdkVersion = message.sdkVersion;
            this.platform = message.platform;
            this.phoneModel = message.phoneModel;
        }

        /**
         * @param userId 用户 ID
         */
        public Builder userId(Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         * @param deviceId 设备唯一标示
         */
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * @param sdkVersion 客户端 SDK 版本
         */
        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        /**
         * @param platform 平台
         */
        public Builder platform(Integer platform) {
            this.platform = platform;
            return this;
        }

        /**
         * @param phoneModel 手机型号
         */
        public Builder phoneModel(String phoneModel) {
            this.phoneModel = phoneModel;
            return this;
        }

        @Override
        public IMLoginReq build() {
            // Throws if any of the five required fields is null; empty strings and zero values
            // pass.
            checkRequiredFields();
            return new IMLoginReq(this);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IMLoginReq)) return false;
        IMLoginReq o = (IMLoginReq) other;
        return equals(userId, o.userId)
                && equals(deviceId, o.deviceId)
                && equals(sdkVersion, o.sdkVersion)
                && equals(platform, o.platform)
                && equals(phoneModel, o.phoneModel);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field, where 0 means not yet computed.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field, in int arithmetic that wraps on
            // overflow. With userId 1, empty strings and platform 0, the result is 1*37^4 =
            // 1874161.
            result = userId != null ? userId.hashCode() : 0;
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (sdkVersion != null ? sdkVersion.hashCode() : 0);
            result = result * 37 + (platform != null ? platform.hashCode() : 0);
            result = result * 37 + (phoneModel != null ? phoneModel.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }
}
