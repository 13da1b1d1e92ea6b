/*
 * Callback contract through which the payment classes report each outcome, tagged with the
 * channel's PayType.
 */
package com.allelor.sdk.pay;

/**
 * 支付监听，用于接收支付客户端的支付返回数据
 */
public interface PayListener {
    void succes(PayType type);

    void noNetwork(PayType type);

    void failed(PayType type, String msg);

    void confirm(PayType type, String msg);

    void cancel(PayType type);
}
