/*
 * Stand-in for the Baidu Map SDK's SDKInitializer (no registry serves it): keeps the application
 * context that the map stand-in decodes icons with; a MapView made before initialize() fails, as
 * the SDK's does.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The initialised application context; throws when initialize() has not run. */
    public static Context getContext() {
        if (context == null) throw new IllegalStateException("SDKInitializer.initialize() must run first");
        return context;
    }
}
