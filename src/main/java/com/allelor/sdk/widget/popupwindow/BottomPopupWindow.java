/*
 * Base for the bottom-sheet popups. setPanel builds a full-screen frame with a dimmed layer and
 * the caller's panel at the bottom. show plays the enter animations and shows the frame over the
 * activity's decor view. closeWithAnim plays the exit animations and dismisses only when the
 * panel's animation ends. setPanel must run before show or closeWithAnim, since both use the
 * activity and the views it stores.
 */
package com.allelor.sdk.widget.popupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.allelor.sdk.R;

/**
 * Full-screen popup with a dimmed background and a panel at the bottom, animated like
 * WheelPopupWindow. A tap outside the panel closes it.
 */
class BottomPopupWindow extends PopupWindow {

    protected Activity activity;
    private View background;
    private View content;
    /**
     * True from the start of the exit animation until the next show; it keeps repeated taps from
     * restarting the exit animations.
     */
    private boolean closing;

    BottomPopupWindow() {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The panel is at most two thirds of the screen high.
     */
    void setPanel(Activity activity, View content) {
        this.activity = activity;
        this.content = content;
        FrameLayout root = new FrameLayout(activity);
        background = new View(activity);
        background.setBackgroundColor(0x88000000);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // A top margin of a third of the screen height leaves at most two thirds for the panel: on
        // a 1920px screen the margin is 640px.
        lp.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
        root.addView(content, lp);
        content.setBackgroundColor(0xffffffff);
        // Taps inside the panel are consumed and never reach the root's close handler.
        content.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnim();
            }
        });
        setContentView(root);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // Reset here because the dismiss at the end of an exit animation leaves it true.
        closing = false;
        content.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.photo_enter));
        background.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.photo_alipha_enter));
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when the popup is not showing or already closing.
     */
    public void closeWithAnim() {
        if (!isShowing() || closing) {
            return;
        }
        closing = true;
        background.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.photo_alipha_exit));
        Animation aset = AnimationUtils.loadAnimation(activity, R.anim.photo_exit);
        aset.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window goes away once the panel has slid out; the background's own animation
                // is not waited for.
                dismiss();
            }
        });
        content.startAnimation(aset);
    }
}
