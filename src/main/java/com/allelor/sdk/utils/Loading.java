/*
 * Funnels every show and close through onMain, so the single static dialog field is read and
 * written only on the main thread, in posting order. show first dismisses the current dialog, then
 * builds a new non-cancelable indeterminate one owned by the given Activity.
 */
package com.allelor.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.allelor.sdk.config.BaseSysConfig;

/**
 * One modal progress dialog for the whole app. A new show replaces the one shown; both calls may
 * come from any thread (a web page's script calls them too).
 */
public class Loading {
    private static ProgressDialog dialog;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(final Context context, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // A finishing Activity can't take a new window, so the call ends once the old
                // dialog is gone.
                if (context instanceof Activity && ((Activity) context).isFinishing()) return;
                dialog = new ProgressDialog(context);
                // The owner is kept so dismiss can tell whether its window is already gone.
                if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setMessage(message);
                if (BaseSysConfig.loadingResId != null)
                    dialog.setIndeterminateDrawable(context.getResources().getDrawable(BaseSysConfig.loadingResId));
                dialog.show();
            }
        });
    }

    public static void close() {
        onMain(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static void dismiss() {
        if (dialog == null) return;
        // The window of a destroyed Activity is gone already, and dismissing it again throws.
        Activity owner = dialog.getOwnerActivity();
        if (dialog.isShowing() && (owner == null || !owner.isDestroyed()))
            dialog.dismiss();
        // Cleared even when dismiss was skipped, so the next show starts fresh.
        dialog = null;
    }

    private static void onMain(Runnable r) {
        // On the main thread the work runs at once, so a close right after a show on that thread
        // closes that dialog.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }
}
