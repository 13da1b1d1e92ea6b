/*
 * A LinearLayout whose height follows its width.
 */
package com.jalneto.cbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 高度等于宽度的LinearLayout
 */
public class SquareLinearLayout extends LinearLayout {

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The height gets the same constraint as the width, so an exact width of 120px also gives an
	 * exact height of 120px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以宽度作为高度测量
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
