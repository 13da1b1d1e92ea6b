/*
 * Hashes the bytes with MD5 and writes each of the 16 digest bytes as two hex digits.
 */
package com.allelor.sdk.pay.wxpay;

import java.security.MessageDigest;

/**
 * MD5 of the bytes as 32 lower-case hex digits, for the WeChat pay sign.
 */
public class MD5 {
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0 to 255, so -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
