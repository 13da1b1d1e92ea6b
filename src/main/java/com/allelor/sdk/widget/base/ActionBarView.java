/*
 * Builds the bar from BaseSysConfig values: a configured height or 48dp, a background colour, and
 * a single-line title centred between two button rows anchored left and right. Every added button
 * gets the one click listener passed in, so the owner tells buttons apart by view id.
 */
package com.allelor.sdk.widget.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allelor.sdk.config.BaseSysConfig;
import com.allelor.sdk.widget.button.ImageTextButton;

/**
 * The SDK's own action bar, shared by BaseActivity and BaseFragment: a centred title with a row of
 * buttons on each side. A click on a button goes to the listener the owner gives.
 */
class ActionBarView extends RelativeLayout {

	private TextView titleTv;
	private LinearLayout leftLl, rightLl;
	private View.OnClickListener listener;

	ActionBarView(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
		// A configured height of zero or less falls back to 48dp converted to pixels for this
		// screen.
		int h = BaseSysConfig.actionBarHeight > 0 ? BaseSysConfig.actionBarHeight
				: (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		// LinearLayout params, because both owners add the bar to a vertical LinearLayout root.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
		setBackgroundColor(BaseSysConfig.actionBarColor);

		titleTv = new TextView(context);
		titleTv.setTextColor(BaseSysConfig.actionBarTitleColor);
		// The configured size is read as pixels, not sp.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseSysConfig.actionBarTitleSize);
		titleTv.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(titleTv, lp);

		leftLl = new LinearLayout(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		addView(leftLl, lp);

		rightLl = new LinearLayout(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		addView(rightLl, lp);
	}

	void setTitle(CharSequence title) {
		titleTv.setText(title);
	}

	void addLeftButton(ImageTextButton b) {
		add(leftLl, b);
	}

	void addRightButton(ImageTextButton b) {
		add(rightLl, b);
	}

	private void add(LinearLayout ll, ImageTextButton b) {
		b.setOnClickListener(listener);
		// Buttons take the full bar height, so a pressed background covers the bar from top to
		// bottom.
		ll.addView(b, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}
}
