package com.allelor.sdk.config;

import android.app.Application;

/**
 * Base Application of apps built on this SDK; the app's own onCreate does the set-up.
 */
public class BaseApp extends Application {
}
