package com.jalneto.cbs;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
