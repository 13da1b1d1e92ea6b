/*
 * Callback contract for push service events: bind and unbind results, tag set, delete and list
 * results, pass-through messages, and notification arrival and click. Push only stores an
 * implementation through setOnCallBackListener and hands it back from getOnCallBackListener.
 */
package com.allelor.sdk.push;

import android.content.Context;

import java.util.List;

/**
 * Implementations are held in a single static field of Push, so registering a new one replaces the
 * previous one. Request-style callbacks carry an errorCode and a requestId. Message and
 * notification callbacks carry the pushed text and a customContentString instead.
 */
public interface CallBackListener {
    /**
     * 解绑定的回调
     *
     * @param errorCode 错误码
     * @param requestId 请求Id
     */
    void onUnBind(Context context, int errorCode, String requestId);

    /**
     * 设置tag的回调
     *
     * @param errorCode  错误码
     * @param sucessTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  请求Id
     */
    void onSetTags(Context context, int errorCode, List<String> sucessTags,
                   List<String> failTags, String requestId);

    /**
     * 删除tag的回调
     *
     * @param errorCode  错误码
     * @param sucessTags 删除成功的tag
     * @param failTags   删除失败的tag
     * @param requestId  请求Id
     */
    void onDelTags(Context context, int errorCode, List<String> sucessTags,
                   List<String> failTags, String requestId);

    /**
     * 查询tag的回调
     *
     * @param errorCode 错误码
     * @param tags      绑定的tag
     * @param requestId 请求Id
     */
    void onListTags(Context context, int errorCode, List<String> tags,
                    String requestId);

    /**
     * 接收透传消息
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    void onMessage(Context context, String message,
                   String customContentString);

    /**
     * 接收通知到达的消息
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    void onNotificationArrived(Context context, String title,
                               String description, String customContentString);

    /**
     * 接收通知点击的消息
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    void onNotificationClicked(Context context, String title,
                               String description, String customContentString);

    /**
     * 绑定的回调
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param appid     应用id
     * @param userId    用户id
     * @param channelId 通道id
     * @param requestId 请求Id
     */
    void onBind(Context context, int errorCode, String appid, String userId, String channelId,
                String requestId);
}
