package com.allelor.sdk.widget.wheel;

/**
 * 滚轮滚动监听
 */
public interface OnWheelScrollListener {

    /**
     * Called when the user starts to drag the wheel.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Called when the wheel has stopped on an item.
     */
    void onScrollingFinished(WheelView wheel);
}
