/*
 * Stand-in for the Baidu Push SDK's PushManager (no registry serves it). There is no push server:
 * startWork binds the app at once under ids made on first use and kept in the app's preferences
 * "baidu_push", and each call reports its result to the app's PushMessageReceiver by a broadcast
 * (PushMessageReceiver.ACTION_RECEIVE, limited to the app's package). Tags, the LBS switch and the
 * no-disturb window are kept in the same preferences; the SDK reports no result for those two.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class PushManager {
    /** Bind error when no API key is given. */
    public static final int ERROR_NO_API_KEY = 1;

    private static final String PREFS = "baidu_push";
    private static final Random random = new Random();
    private static int requests;

    /**
     * loginType is ignored and no server is asked. Any non-blank key binds at once, whereas the
     * SDK binds asynchronously through Baidu's push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent result = result(context, PushMessageReceiver.METHOD_BIND);
        if (apiKey == null || apiKey.trim().length() == 0) {
            result.putExtra(PushMessageReceiver.ERROR_CODE, ERROR_NO_API_KEY);
        } else {
            SharedPreferences sp = prefs(context);
            String userId = sp.getString(PushMessageReceiver.USER_ID, null);
            String channelId = sp.getString(PushMessageReceiver.CHANNEL_ID, null);
            if (userId == null) userId = newId();
            if (channelId == null) channelId = newId();
            sp.edit().putString(PushMessageReceiver.USER_ID, userId)
                    .putString(PushMessageReceiver.CHANNEL_ID, channelId).apply();
            // The app id here is only the trimmed key's hash masked to a non-negative int, not an
            // id a server assigns, so the same key always gives the same id.
            result.putExtra(PushMessageReceiver.APP_ID, Integer.toString(apiKey.trim().hashCode() & 0x7fffffff))
                    .putExtra(PushMessageReceiver.USER_ID, userId)
                    .putExtra(PushMessageReceiver.CHANNEL_ID, channelId);
        }
        context.sendBroadcast(result);
    }

    /** Unbinds: the next bind gets a new user id (the channel is the device's and stays). */
    public static void stopWork(Context context) {
        prefs(context).edit().remove(PushMessageReceiver.USER_ID).apply();
        context.sendBroadcast(result(context, PushMessageReceiver.METHOD_UNBIND));
    }

    public static void enableLbs(Context context) {
        // Only a flag is stored; nothing here reads it back or reports locations.
        prefs(context).edit().putBoolean("lbs", true).apply();
    }

    /** Blank tags fail; the others are added. */
    public static void setTags(Context context, List<String> tags) {
        Set<String> set = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        List<String> ok = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        for (String tag : tags) {
            if (tag == null || tag.trim().length() == 0) {
                failed.add(tag);
            } else {
                set.add(tag);
                ok.add(tag);
            }
        }
        saveTags(context, set, PushMessageReceiver.METHOD_SET_TAGS, ok, failed);
    }

    /** Tags that were set are removed; the others fail. */
    public static void delTags(Context context, List<String> tags) {
        Set<String> set = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        List<String> ok = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        for (String tag : tags) {
            (set.remove(tag) ? ok : failed).add(tag);
        }
        saveTags(context, set, PushMessageReceiver.METHOD_DEL_TAGS, ok, failed);
    }

    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        // Only the window is stored, formatted as HH:MM-HH:MM; nothing here reads it back.
        prefs(context).edit().putString("no_disturb",
                String.format("%02d:%02d-%02d:%02d", startHour, startMinute, endHour, endMinute)).apply();
    }

    private static void saveTags(Context context, Set<String> set, String method, List<String> ok, List<String> failed) {
        prefs(context).edit().putStringSet("tags", set).apply();
        context.sendBroadcast(result(context, method)
                .putExtra(PushMessageReceiver.SUCCESS_TAGS, ok.toArray(new String[0]))
                .putExtra(PushMessageReceiver.FAIL_TAGS, failed.toArray(new String[0])));
    }

    private static Intent result(Context context, String method) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.METHOD, method)
                .putExtra(PushMessageReceiver.ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.REQUEST_ID, Integer.toString(++requests));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String newId() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE);
    }
}
