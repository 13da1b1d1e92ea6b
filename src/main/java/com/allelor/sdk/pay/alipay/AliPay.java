/*
 * pay runs PayTask on a new thread and hops back to the activity's UI thread with the result
 * string. report then maps resultStatus to one listener callback. activity, inherited from Pay,
 * must be set before pay is called, and a null listener drops the outcome.
 */
package com.allelor.sdk.pay.alipay;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.allelor.sdk.pay.Pay;
import com.allelor.sdk.pay.PayType;

/**
 * 支付宝支付: pays the order string the server signed with the Alipay client and reports its
 * resultStatus (9000 paid, 8000 being confirmed, 6001 cancelled, 6002 network error, else failed).
 */
public class AliPay extends Pay {

    @Override
    protected void init() {
    }

    @Override
    public void pay(final String result) {
        if (result == null || result.length() == 0) {
            if (listener != null) listener.failed(PayType.AliPay, "服务器请求错误");
            return;
        }
        // PayTask blocks until the client answers, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String payResult = new PayTask(activity).pay(result, true);
                // Listener callbacks run on the UI thread, so they may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report(payResult);
                    }
                });
            }
        }).start();
    }

    private void report(String payResult) {
        if (listener == null) return;
        // A missing key comes back as "", so memo.length() below never meets null.
        String status = value(payResult, "resultStatus");
        String memo = value(payResult, "memo");
        if ("9000".equals(status)) {
            listener.succes(PayType.AliPay);
        } else if ("8000".equals(status)) {
            // The memo from the result is passed when present, else a fixed text.
            listener.confirm(PayType.AliPay, memo.length() > 0 ? memo : "支付结果确认中");
        } else if ("6001".equals(status)) {
            listener.cancel(PayType.AliPay);
        } else if ("6002".equals(status)) {
            listener.noNetwork(PayType.AliPay);
        } else {
            // Any other status, including "" from an unreadable result, counts as a failure.
            listener.failed(PayType.AliPay, memo.length() > 0 ? memo : "支付失败");
        }
    }

    /**
     * The value of key={value} in a result such as "resultStatus={9000};memo={...};result={...}",
     * or "" when it is missing.
     */
    private static String value(String payResult, String key) {
        String start = key + "={";
        // E.g. for "resultStatus={9000};memo={}" the key resultStatus is found at 0, i moves past
        // "resultStatus={" to 14, and the next } at 18 gives "9000".
        int i = payResult == null ? -1 : payResult.indexOf(start);
        if (i < 0) return "";
        i += start.length();
        int end = payResult.indexOf("}", i);
        return end < 0 ? "" : payResult.substring(i, end);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
