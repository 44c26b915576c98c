// Stand-in for Alipay's PayTask (billing service). No payment is made: payV2 answers "not paid"
// (resultStatus 6001, cancelled) for every order. Only a test's own call to setAnswerPaid(true)
// makes it answer paid ("9000"); nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (orderInfo == null || orderInfo.length() == 0) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息错误");
        } else if (answerPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
