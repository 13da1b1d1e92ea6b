/*
 * ImageCache names its cache files with this; s must not be null, as getBytes is called on it.
 */
package com.allelor.sdk.utils;

import java.nio.charset.Charset;

/**
 * MD5 of the UTF-8 text as 32 lower-case hex digits (the same digest the WeChat pay sign uses).
 */
public class MD5 {
    public static String encrypt(String s) {
        return com.allelor.sdk.pay.wxpay.MD5.getMessageDigest(s.getBytes(Charset.forName("UTF-8")));
    }
}
