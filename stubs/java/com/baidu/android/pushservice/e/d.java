/*
 * Stand-in for a Baidu Push SDK internal type (bare, no registry serves the SDK): the client that h
 * and i call back into. access$4400 joins a result's parts into the string h and i report.
 */
package com.baidu.android.pushservice.e;

abstract class d {
    abstract void a(String appId, c info);

    abstract void a(boolean enabled, String appId, c info);

    abstract void a(Object owner, String key, boolean add);

    abstract void d(String first, String second);

    static String access$4400(d client, int code, String channelId, String first, String second,
                              String userId, String errorMsg, int flag) {
        // The client argument is ignored here; the parts are always joined in this fixed key=value
        // order, whatever they contain.
        return "code=" + code + "&channel_id=" + channelId + "&first=" + first + "&second=" + second
                + "&user_id=" + userId + "&error_msg=" + errorMsg + "&flag=" + flag;
    }
}
