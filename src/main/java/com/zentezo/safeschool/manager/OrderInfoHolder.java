/*
 * Single enum instance whose public fields hold one order's trade number, package code and cost,
 * shared process-wide.
 */
package com.zentezo.safeschool.manager;

/**
 * 订单数据持有者
 */
public enum OrderInfoHolder {
    INSTANCE;
    public String outTradeNo;
    public String pkgCode;
    public String orderCost;

}
