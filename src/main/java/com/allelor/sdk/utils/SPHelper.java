/*
 * Wraps the default SharedPreferences; BaseSysConfig makes one, and BaseMember reads and writes
 * the login through it.
 */
package com.allelor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default SharedPreferences, written at once on each put.
 */
public class SPHelper {
    private SharedPreferences sp;

    public SPHelper(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, and its result is ignored.
        sp.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }
}
