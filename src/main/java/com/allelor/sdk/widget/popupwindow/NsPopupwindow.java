/*
 * Wraps the caller's content in a full-screen, dimmed RelativeLayout placed by the caller's layout
 * params, and shows it centred over the activity's decor view. Background taps call close unless
 * background closing has been turned off. There is no animation, so close dismisses at once.
 */
package com.allelor.sdk.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * 全屏弹出框：半透明背景上按 lp 摆放调用者的内容；点背景关闭（可关掉）。
 */
public class NsPopupwindow extends PopupWindow {

    private Context context;
    /**
     * Checked on every background tap, so it can be switched while the popup is showing.
     */
    private boolean backgroundCloseEnabled = true;

    private NsPopupwindow(Context context, View content, RelativeLayout.LayoutParams lp) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        RelativeLayout root = new RelativeLayout(context);
        root.setBackgroundColor(0x88000000);
        root.addView(content, lp);
        // Taps on the content are consumed and never reach the background.
        content.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backgroundCloseEnabled) {
                    close();
                }
            }
        });
        setContentView(root);
        setFocusable(true);
    }

    /**
     * Returns a new popup on every call. The context must be an Activity when show() runs.
     */
    public static NsPopupwindow getInstence(Context context, View content, RelativeLayout.LayoutParams lp) {
        return new NsPopupwindow(context, content, lp);
    }

    public void show() {
        if (!isShowing()) {
            // Showing twice does nothing; the decor view anchors the popup to the activity's
            // window.
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void close() {
        dismiss();
    }

    public void setBackgroundCloseEnabled(boolean enabled) {
        backgroundCloseEnabled = enabled;
    }
}
