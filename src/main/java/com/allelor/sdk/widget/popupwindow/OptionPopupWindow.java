/*
 * Fills a vertical list of text rows inside the bottom popup from the strings given to show. The
 * rows sit on a light grey panel, and their top margins leave that grey showing as dividers. Each
 * show clears and rebuilds the rows, so one instance can be shown with different options.
 */
package com.allelor.sdk.widget.popupwindow;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部选项弹出框。show 的最后一项是取消按钮：点它只关闭，不通知监听；点其他项只通知监听，由调用者自己关闭。
 */
public class OptionPopupWindow extends BottomPopupWindow {

    private LinearLayout items;
    /**
     * Read when a row is tapped, not when show runs, so it may be set or changed after showing.
     */
    private onSetChangeItemListener listener;

    private OptionPopupWindow(Activity activity) {
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        setPanel(activity, items);
    }

    /**
     * 每次创建一个新的弹出框
     */
    public static OptionPopupWindow createNewInstence(Activity activity) {
        return new OptionPopupWindow(activity);
    }

    public void setOnChangeListener(onSetChangeItemListener listener) {
        this.listener = listener;
    }

    public void show(final String[] texts) {
        items.removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            // The last string is always the cancel row. With a single string, that row is the only
            // one, so no option ever reaches the listener.
            final boolean cancel = i == texts.length - 1;
            TextView t = new TextView(activity);
            t.setText(texts[i]);
            t.setTextSize(16);
            t.setTextColor(cancel ? 0xff999999 : 0xff333333);
            t.setGravity(Gravity.CENTER);
            t.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancel) {
                        closeWithAnim();
                    } else if (listener != null) {
                        // position counts from 0 over all strings, the cancel row included, so for
                        // three strings the listener only ever sees 0 or 1.
                        listener.onClick(v, position);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A grey line between the items, and a wider gap above the cancel button.
            lp.topMargin = i == 0 ? 0 : (int) ((cancel ? 6 : 1) * density);
            t.setBackgroundColor(0xffffffff);
            items.addView(t, lp);
        }
        items.setBackgroundColor(0xffdddddd);
        show();
    }

    public interface onSetChangeItemListener {
        void onClick(View v, int position);
    }
}
