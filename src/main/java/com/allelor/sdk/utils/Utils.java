/*
 * Reads facts about the installed app and the device through PackageManager and WifiManager, and
 * prints protobuf messages as text. The lookups use the app's own package name. Each returns a
 * plain string, turning a missing package or value into null or "" instead of throwing.
 */
package com.allelor.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.TextFormat;

public class Utils {

    /**
     * Selects which field getAppInfo returns.
     */
    public enum AppInfoType {
        versionCode, versionName
    }

    /**
     * The value of an application meta-data entry, or null when it is not there.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta == null ? null : meta.get(key);
            // Any stored type comes back through toString; e.g. an integer meta value 5 gives "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's version code (as a decimal string) or version name, or null when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public static String getAppInfo(Context context, AppInfoType type) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the int field, read despite its deprecation; any type other than
            // versionCode returns versionName.
            return type == AppInfoType.versionCode ? String.valueOf(info.versionCode) : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device's Wi-Fi MAC address, or "" when it can't be read.
     */
    public static String getMac(Context context) {
        try {
            // The application Context is used so the service is not tied to an Activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The message in protobuf text format.
     */
    public static String printToString(MessageOrBuilder message) {
        return TextFormat.printer().printToString(message);
    }
}
