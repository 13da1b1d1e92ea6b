/*
 * Identifies which payment channel produced a PayListener callback.
 */
package com.allelor.sdk.pay;

/**
 * 支付类型
 */
public enum PayType {
    AliPay, UpPay, WxPay
}
