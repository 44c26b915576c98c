/*
 * Coupon details: id, name, description, start and end time strings, a preferential type code and
 * a value string, plus a flag for whether the coupon has been taken. The class does not itself
 * implement Serializable.
 */
package com.zentezo.safeschool.model;

/** 优惠卷信息 */
public class CouponInfo {
    /** 优惠劵ID */
    private int couponId;
    /** 优惠劵名称 */
    private String couponName;
    /** 优惠劵描述 */
    private String description;
    /** 生效时间 */
    private String effectTime;
    /** 失效时间 */
    private String invalidTime;
    /** 优惠类型 */
    private int preferentialType;
    /** 优惠额度 */
    private String value;
    /** 是否领取 */
    private boolean isGet = false;

    public int getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getDescription() {
        return description;
    }

    public String getEffectTime() {
        return effectTime;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public int getPreferentialType() {
        return preferentialType;
    }

    /**
     * The discount amount is kept as a String, so callers parse it before any arithmetic.
     */
    public String getValue() {
        return value;
    }

    /**
     * The boolean field is named isGet, so its accessors are isGet() and setGet(). It starts false
     * until setGet(true) is called.
     */
    public boolean isGet() {
        return isGet;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffectTime(String effectTime) {
        this.effectTime = effectTime;
    }

    public void setGet(boolean isGet) {
        this.isGet = isGet;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public void setPreferentialType(int preferentialType) {
        this.preferentialType = preferentialType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
