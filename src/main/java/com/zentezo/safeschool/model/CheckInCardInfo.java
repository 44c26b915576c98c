/*
 * One card swipe: card number, swipe time, photo address and swipe status.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/** 刷卡信息 */
public class CheckInCardInfo implements Serializable {
    private String ID;//卡号
    public String CARDTIME;//刷卡时间
    private String PICURL;//刷卡照片地址
    public String CARDTYPE;//刷卡状态

    public String getID() {
        return ID;
    }

    /**
     * getPicUrl and setPicUrl read and write PICURL. CARDTIME and CARDTYPE are public and have no
     * accessors.
     */
    public String getPicUrl() {
        return PICURL;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setPicUrl(String picUrl) {
        PICURL = picUrl;
    }
}
