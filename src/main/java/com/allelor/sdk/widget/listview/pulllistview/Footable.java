/*
 * Contract for a footer that reports its height and draws itself on a Canvas, given two ints and
 * the scroll offsets.
 */
package com.allelor.sdk.widget.listview.pulllistview;

import android.graphics.Canvas;

/**
 * 下拉刷新UI接口，实现后才能扩展
 */
public interface Footable {

	public abstract int getHeight();

	public abstract boolean draw(Canvas canvas, int h, int l, int scrollX,
            int scrollY);

}
