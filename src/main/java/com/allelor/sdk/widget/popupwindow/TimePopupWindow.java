/*
 * Builds a bottom-popup panel in code: a bar with a cancel button and a confirm button pushed
 * apart by a weighted spacer, above two equal-width wheels for hour and minute. Each wheel is set
 * to the clock time when the popup is created, not when it is shown, and keeps its position across
 * shows of the same instance. Confirm passes the wheels' current items to the listener and then
 * closes; cancel only closes. Items are numbered from 0, so these items are the hour and minute
 * themselves.
 */
package com.allelor.sdk.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelor.sdk.R;
import com.allelor.sdk.widget.wheel.WheelView;
import com.allelor.sdk.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.Calendar;

/**
 * 时间滚轮：小时（0-23）与分钟（0-59）两个滚轮，确定后回调并关闭。开始时停在当前时间，之后保留上次的选择。
 */
public class TimePopupWindow extends BottomPopupWindow {

    private WheelView hourWv;
    private WheelView misWv;
    private OnCallBackListener listener;

    private TimePopupWindow(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        TextView channelBtn = button(activity, "取消", density);
        TextView submitBtn = button(activity, "确定", density);
        View space = new View(activity);
        bar.addView(channelBtn);
        // Zero width with weight 1 makes the spacer take all the spare width, pushing the two
        // buttons to opposite ends.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submitBtn);
        content.addView(bar);
        LinearLayout wheels = new LinearLayout(activity);
        hourWv = wheel(activity, 24, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        misWv = wheel(activity, 60, Calendar.getInstance().get(Calendar.MINUTE));
        wheels.addView(hourWv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(misWv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(wheels);
        setPanel(activity, content);
        channelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithAnim();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A wheel that is still moving reports the item under its middle row at that
                    // moment.
                    listener.onBack(hourWv.getCurrentItem(), misWv.getCurrentItem());
                }
                closeWithAnim();
            }
        });
    }

    private static TextView button(Context context, String text, float density) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(16);
        t.setTextColor(0xff3388dd);
        t.setGravity(Gravity.CENTER);
        t.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
        return t;
    }

    private static WheelView wheel(Context context, final int count, int current) {
        WheelView wv = new WheelView(context);
        wv.setVisibleItems(5);
        wv.setWheelBackground(R.drawable.wheel_bg_holo);
        wv.setWheelForeground(R.drawable.wheel_val_holo);
        wv.setShadowColor(0xffffffff, 0xaaffffff, 0x00ffffff);
        wv.setViewAdapter(new AbstractWheelTextAdapter(context, 0, 0) {
            @Override
            public int getItemsCount() {
                return count;
            }

            @Override
            protected CharSequence getItemText(int index) {
                // Pads single digits so every row reads as two digits: 7 shows 07, 45 shows 45.
                return index < 10 ? "0" + index : "" + index;
            }
        });
        // Runs after the adapter is set, so setCurrentItem clamps to 0..count-1; with 24 hours, 23
        // stays 23.
        wv.setCurrentItem(current);
        return wv;
    }

    /**
     * 创建时间滚轮Pop
     */
    public static TimePopupWindow createTimePopupWindow(Activity activity) {
        return new TimePopupWindow(activity);
    }

    public void setOnCallBackListener(OnCallBackListener listener) {
        this.listener = listener;
    }

    /**
     * Called on submit with the chosen hour and minute.
     */
    public interface OnCallBackListener {
        /**
         * hour runs from 0 to 23 and mis from 0 to 59, the wheels' item indexes.
         */
        void onBack(int hour, int mis);
    }
}
