// Stand-in for Alipay's PayTask (billing service). No payment is made: payV2 answers "not paid"
// (resultStatus 6001, cancelled) for every order. Only a test's own call to setAnswerPaid(true)
// makes it answer paid ("9000"); nothing in the app calls it. A paid order is then reported to the
// merchant's server as Alipay does: a form POST (out_trade_no, total_amount, trade_status) to the
// notify_url that the order info carries.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
            notifyPaid(orderInfo);
            result.put("resultStatus", "9000");
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }

    private static void notifyPaid(String orderInfo) {
        try {
            Map<String, String> order = new HashMap<String, String>();
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (order.get("notify_url") == null) {
                return;
            }
            String form = "out_trade_no=" + URLEncoder.encode(String.valueOf(order.get("out_trade_no")), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(String.valueOf(order.get("total_amount")), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection http = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = http.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            http.getResponseCode();
            http.disconnect();
        } catch (Exception e) {
            // Alipay would notify again later; the payment stands
        }
    }
}
