/*
 * Forwards each callback of the push service's receiver to the listener that Push holds at the
 * moment of the event; when none is set, the event is dropped. Only onBind does more. A successful
 * bind stores the app, user, channel and request ids in Push's static fields before the listener
 * is told, so the listener can already read them there.
 */
package com.allelor.sdk.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

/**
 * Receives the push service's broadcasts: keeps the bind result in Push and hands every event to
 * the listener set with Push.setOnCallBackListener.
 */
public class PushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // A failed bind keeps the ids of an earlier success rather than clearing them.
        if (errorCode == 0) {
            Push.appId = appid;
            Push.userId = userId;
            Push.channelId = channelId;
            Push.requestId = requestId;
        }
        // The listener is told whatever errorCode is, success or not.
        CallBackListener listener = Push.getOnCallBackListener();
        if (listener != null) listener.onBind(context, errorCode, appid, userId, channelId, requestId);
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        CallBackListener listener = Push.getOnCallBackListener();
        // The service's onUnbind arrives as the listener's onUnBind.
        if (listener != null) listener.onUnBind(context, errorCode, requestId);
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        CallBackListener listener = Push.getOnCallBackListener();
        // The tag lists are passed on as received, with no copy or null check.
        if (listener != null) listener.onSetTags(context, errorCode, sucessTags, failTags, requestId);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        CallBackListener listener = Push.getOnCallBackListener();
        if (listener != null) listener.onDelTags(context, errorCode, sucessTags, failTags, requestId);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        CallBackListener listener = Push.getOnCallBackListener();
        if (listener != null) listener.onListTags(context, errorCode, tags, requestId);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        CallBackListener listener = Push.getOnCallBackListener();
        if (listener != null) listener.onMessage(context, message, customContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        CallBackListener listener = Push.getOnCallBackListener();
        // Clicks and arrivals both carry the notification's title, description and custom content
        // unchanged.
        if (listener != null) listener.onNotificationClicked(context, title, description, customContentString);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        CallBackListener listener = Push.getOnCallBackListener();
        if (listener != null) listener.onNotificationArrived(context, title, description, customContentString);
    }
}
