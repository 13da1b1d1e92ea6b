/*
 * Contract for a header drawn on a Canvas that tracks a state, changed with a message, and can
 * report a result another way given a Context.
 */
package com.allelor.sdk.widget.listview.pulllistview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * 下拉刷新UI接口，实现后才能扩展
 */
public interface Headable {

	/**
	 * Six distinct state codes, 0 to 5, passed to stateChange and returned by getState.
	 */
	public static final int STATE_REST = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	public static final int STATE_PULL = 4;
	public static final int STATE_RELEASE = 5;

	public abstract int getHeight();

	public abstract void stateChange(int state, String message);

	public abstract int getState();

	public abstract void toastResultInOtherWay(Context context, int state);
	
	public abstract boolean draw(Canvas canvas, int h, int l, int scrollX,
            int scrollY);

}
