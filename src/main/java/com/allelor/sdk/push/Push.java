/*
 * Static wrapper around PushManager: init starts the push service with the api_key meta value and
 * remembers the Context. unInit, setTags, delTags and setNoDisturbMode all reuse that stored
 * Context, so init must run before any of them, because the stored Context is null until then.
 */
package com.allelor.sdk.push;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

import java.util.List;

public class Push {

    public static String appId;
    public static String userId;
    public static String channelId;
    public static String requestId;

    private static Context _context;
    private static CallBackListener _listener;

    /**
     * 初始化百度推送
     *
     * @param context
     * @param isLbs  是否开启地理范围管理功能
     * @see #init(Context)
     */
    public static void init(Context context, boolean isLbs) {
        // Stored before startWork so the later static calls share this Context; a later init
        // replaces it.
        _context = context;
        PushManager.startWork(context, 0,
                Utils.getMetaValue(context, "api_key"));
        // Location-based push is enabled only when isLbs is true, and the one-argument init always
        // passes true.
        if (isLbs) {
            // 开启基于地理位置的消息推送功能
            PushManager.enableLbs(context);
        }
    }

    /**
     * 初始化百度推送，自动开启地理范围管理功能
     *
     * @param context
     * @see Push#init(Context, boolean)
     */
    public static void init(Context context) {
        init(context, true);
    }

    /**
     * 终止推送服务
     */
    public static void unInit() {
        PushManager.stopWork(_context);
    }

    /**
     * Converts the caller's tag string into a list through Utils.getTagsList; setTags and delTags
     * both go through here.
     */
    public static List<String> getTags(String tags) {
        return Utils.getTagsList(tags);
    }

    /**
     * 删除TAG标签
     *
     * @param tags 需要删除的TAG标签
     */
    public static void delTags(String tags) {
        PushManager.delTags(_context, getTags(tags));
    }

    /**
     * 设置TAG标签
     *
     * @param tags 需要设置的TAG标签
     */
    public static void setTags(String tags) {
        PushManager.setTags(_context, getTags(tags));
    }

    /**
     * 设置免打扰时间区间
     *
     * @param startHour
     * @param startMinute
     * @param endHour
     * @param endMinute
     */
    public static void setNoDisturbMode(int startHour, int startMinute,
                                        int endHour, int endMinute) {
        PushManager.setNoDisturbMode(_context, startHour, startMinute, endHour, endMinute);
    }

    /**
     * 设置推送数据返回监听
     *
     * @param listener
     */
    public static void setOnCallBackListener(CallBackListener listener) {
        // Static storage keeps one listener shared by all callers, replaced by each call.
        _listener = listener;
    }

    public static CallBackListener getOnCallBackListener() {
        return _listener;
    }
}
