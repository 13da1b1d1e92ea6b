/*
 * Holds the app-wide settings as static fields, filled once by the constructor of the app's
 * subclass. URLs and storage paths come straight from the hooks and the Context, and each style
 * hook that answers null is resolved against the SDK's own resources. ImageCache, Loading and
 * BaseMember read the fields directly, so they hold nothing until the subclass has been
 * constructed, and a second construction overwrites them all.
 */
package com.allelor.sdk.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.allelor.sdk.R;
import com.allelor.sdk.utils.SPHelper;

import java.io.File;

/**
 * The app's configuration. The app subclasses it, answers the hooks and creates it once at start;
 * the answers the SDK uses are then kept in the static fields it reads. A hook answering null means
 * the SDK's own default.
 */
public abstract class BaseSysConfig {
    /** Base of the request URLs: a request posts to URL + transID. */
    public static String URL;
    /** URL of the version XML. */
    public static String ApkURL;
    public static String packageName;
    public static String cachePath;
    /**
     * This and filesSDPath are null when the external directory is unavailable, since path passes
     * null on.
     */
    public static String cacheSDPath;
    public static String filesPath;
    public static String filesSDPath;
    /**
     * Used by BaseMember for the stored login; null before construction.
     */
    public static SPHelper spHelper;

    /** Sizes in px, colours as colour values; the loading image may stay null (none). */
    public static int actionBarHeight;
    public static int actionBarColor;
    public static int actionBarTitleColor;
    public static int actionBarTitleSize;
    public static int actionBarTexButtonNormalColor;
    public static int actionBarTexButtonDownColor;
    public static int actionBarTexButtonSize;
    public static int actionBarButtonNormalColor;
    public static int actionBarButtonDownColor;
    /**
     * Drawable resource for the Loading dialog's spinner; null keeps the dialog's default.
     */
    public static Integer loadingResId;
    /** Image pairs shown by ImageCache while loading, for an empty URL and after a failure. */
    public static Drawable[] loadingImage;
    public static Drawable[] emptyImage;
    public static Drawable[] failImage;

    /**
     * Used only to resolve resources; the static fields keep no Context.
     */
    private Context context;

    public BaseSysConfig(Context context) {
        // The hooks may use getResources(), so the Context is kept first.
        this.context = context;
        // The hooks run inside this constructor, before the subclass's own field initialisers, so
        // they must not rely on those fields.
        URL = getUrl();
        ApkURL = getApkUrl();
        packageName = context.getPackageName();
        cachePath = path(context.getCacheDir());
        cacheSDPath = path(context.getExternalCacheDir());
        filesPath = path(context.getFilesDir());
        filesSDPath = path(context.getExternalFilesDir(null));
        spHelper = new SPHelper(context);

        // Each style value is the hook's Integer when given, else the SDK default looked up by
        // resource id; e.g. getActionBarHeight() returning null gives the px size of
        // R.dimen.actionbar_height.
        actionBarHeight = size(getActionBarHeight(), R.dimen.actionbar_height);
        actionBarColor = color(getActionBarColor(), R.color.actionbar_color);
        actionBarTitleColor = color(getActionBarTitleColor(), R.color.actionbar_title_color);
        actionBarTitleSize = size(getActionBarTitleSize(), R.dimen.actionbar_title_size);
        actionBarTexButtonNormalColor = color(getActionBarTexButtonNormalColor(), R.color.actionbar_texbutton_normalcolor);
        actionBarTexButtonDownColor = color(getActionBarTexButtonDownColor(), R.color.actionbar_texbutton_downcolor);
        actionBarTexButtonSize = size(getActionBarTexButtonSize(), R.dimen.actionbar_texbutton_size);
        actionBarButtonNormalColor = color(getActionBarButtonNormalColor(), R.color.actionbar_button_normalcolor);
        actionBarButtonDownColor = color(getActionBarButtonDownColor(), R.color.actionbar_button_downcolor);
        // Taken as answered, with no SDK default; null means none.
        loadingResId = getLoadingResId();
        // The image arrays are also taken as answered; a null array makes ImageCache show nothing
        // for that state.
        loadingImage = getLoadingImage();
        emptyImage = getEmptyImage();
        failImage = getFailImage();
    }

    private int color(Integer value, int defColorId) {
        return value != null ? value : getResources().getColor(defColorId);
    }

    private int size(Integer value, int defDimenId) {
        // getDimensionPixelSize rounds the dimension to whole pixels, so a dp value becomes px for
        // this screen.
        return value != null ? value : getResources().getDimensionPixelSize(defDimenId);
    }

    private static String path(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    public Resources getResources() {
        return context.getResources();
    }

    /** Screen width in px. */
    public static int getWidth(Context context) {
        // The current width, so it changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    protected abstract String getUrl();

    protected abstract String getApkUrl();

    protected abstract Integer getActionBarHeight();

    protected abstract Integer getActionBarDrawableResources();

    protected abstract Integer getActionBarColor();

    protected abstract Integer getActionBarTitleColor();

    protected abstract Integer getActionBarTitleSize();

    protected abstract Integer getActionBarTexButtonNormalColor();

    protected abstract Integer getActionBarTexButtonDownColor();

    protected abstract Integer getActionBarTexButtonSize();

    protected abstract Integer getActionBarButtonNormalColor();

    protected abstract Integer getActionBarButtonDownColor();

    protected abstract Integer getLoadingResId();

    protected abstract Drawable[] getLoadingImage();

    protected abstract Drawable[] getEmptyImage();

    protected abstract Drawable[] getFailImage();

    protected abstract Integer getActivityAnimLeftInResId();

    protected abstract Integer getActivityAnimRightInResId();

    protected abstract Integer getActivityAnimLeftOutResId();

    protected abstract Integer getActivityAnimRightOutResId();
}
