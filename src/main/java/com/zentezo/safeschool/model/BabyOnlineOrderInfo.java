/*
 * Serializable set of public string fields for a payment order: nonce, trade number, prepay id,
 * signed order info and timestamp.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

public class BabyOnlineOrderInfo implements Serializable {
    public String nonceStr;
    public String outTradeNo;
    public String prepayid;//微信支付订单id
    public String signedOrderInfo;
    public String timestamp;
}
