/*
 * Stand-in for the Baidu Push SDK's PushMessageReceiver (no registry serves it): the base of the
 * app's push receiver. It turns the broadcasts that the PushManager stand-in sends (and, for
 * messages and notifications, any sender using these actions and extras) into the callbacks.
 * The app's manifest declares its subclass with the four actions below.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /** Results of PushManager calls: extra METHOD says which, ERROR_CODE and REQUEST_ID always come. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A pass-through message: extras MESSAGE and CUSTOM_CONTENT. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** A notification shown or tapped: extras TITLE, DESCRIPTION and CUSTOM_CONTENT. */
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String METHOD = "method";
    public static final String METHOD_BIND = "bind";
    public static final String METHOD_UNBIND = "unbind";
    public static final String METHOD_SET_TAGS = "set_tags";
    public static final String METHOD_DEL_TAGS = "del_tags";
    public static final String ERROR_CODE = "error_code";
    public static final String REQUEST_ID = "request_id";
    public static final String APP_ID = "app_id";
    public static final String USER_ID = "user_id";
    public static final String CHANNEL_ID = "channel_id";
    public static final String SUCCESS_TAGS = "success_tags";
    public static final String FAIL_TAGS = "fail_tags";
    public static final String MESSAGE = "message";
    public static final String CUSTOM_CONTENT = "custom_content";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(MESSAGE), intent.getStringExtra(CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra(TITLE), intent.getStringExtra(DESCRIPTION),
                    intent.getStringExtra(CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(TITLE), intent.getStringExtra(DESCRIPTION),
                    intent.getStringExtra(CUSTOM_CONTENT));
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra(METHOD);
            int errorCode = intent.getIntExtra(ERROR_CODE, 0);
            String requestId = intent.getStringExtra(REQUEST_ID);
            // Results with any other method are dropped. No tag listing is ever reported here, so
            // onListTags is never called from this receiver.
            if (METHOD_BIND.equals(method)) {
                onBind(context, errorCode, intent.getStringExtra(APP_ID), intent.getStringExtra(USER_ID),
                        intent.getStringExtra(CHANNEL_ID), requestId);
            } else if (METHOD_UNBIND.equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if (METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, tags(intent, SUCCESS_TAGS), tags(intent, FAIL_TAGS), requestId);
            } else if (METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, tags(intent, SUCCESS_TAGS), tags(intent, FAIL_TAGS), requestId);
            }
        }
    }

    private static List<String> tags(Intent intent, String key) {
        String[] tags = intent.getStringArrayExtra(key);
        return tags == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(tags));
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);
}
