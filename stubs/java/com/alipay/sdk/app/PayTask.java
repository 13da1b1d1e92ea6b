/*
 * Stand-in for the Alipay client SDK's PayTask (no registry serves it) and for the Alipay app,
 * which is not here. pay(orderInfo, showLoading) is to be called off the main thread and answers
 * in Alipay's result form "resultStatus={..};memo={..};result={..}": 6001 (cancelled, unpaid) for
 * an order, or 9000 (paid, with the order as the result) only while a test has set answerPaid;
 * 4000 (order failed) for an empty order.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Set only by a test: the stand-in Alipay then pays instead of cancelling. */
    public static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /**
     * Both arguments do nothing here: showLoading is ignored, and no Alipay screen or app opens,
     * so the answer comes back at once.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || orderInfo.length() == 0) return answer("4000", "订单支付失败", "");
        if (answerPaid) return answer("9000", "", orderInfo);
        return answer("6001", "用户中途取消", "");
    }

    private static String answer(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
