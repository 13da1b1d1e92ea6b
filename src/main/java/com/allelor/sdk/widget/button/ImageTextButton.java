/*
 * A horizontal layout whose pressed background and text colours come from BaseSysConfig through
 * state lists. The optional icon is fixed at construction. The text view always exists and is
 * hidden when the title is null. clone rebuilds a button from the stored id, title and icon, and
 * setCnt adds a badge view the first time it is called.
 */
package com.allelor.sdk.widget.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allelor.sdk.config.BaseSysConfig;

/**
 * Action-bar button: an icon and/or a text (either may be null) and an id, the view id, that the
 * bar reports to actionBarButtonCallBack. setCnt shows a count badge beside it.
 */
public class ImageTextButton extends LinearLayout {

	private String title;
	private Integer iconRes;
	private TextView textView, cntTv;

	public ImageTextButton(Context context, int id, String title, Integer iconRes) {
		super(context);
		this.iconRes = iconRes;
		// The view id is what ActionBarView's listener passes on, so buttons on one bar need
		// distinct ids.
		setId(id);
		setGravity(Gravity.CENTER);
		int pad = dp(10);
		setPadding(pad, 0, pad, 0);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(BaseSysConfig.actionBarButtonDownColor));
		// The empty state set matches every state, and StateListDrawable uses the first match, so
		// this entry must come after the pressed one.
		bg.addState(new int[0], new ColorDrawable(BaseSysConfig.actionBarButtonNormalColor));
		setBackground(bg);
		if (iconRes != null) {
			ImageView iv = new ImageView(context);
			iv.setImageResource(iconRes);
			addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		textView = new TextView(context);
		textView.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { BaseSysConfig.actionBarTexButtonDownColor, BaseSysConfig.actionBarTexButtonNormalColor }));
		// The layout, not the text, receives the touch, so the text takes the layout's pressed
		// state to change colour with it.
		textView.setDuplicateParentStateEnabled(true);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseSysConfig.actionBarTexButtonSize);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Goes through setTitle so the title is stored for clone and a null title hides the text.
		setTitle(title);
	}

	/** An unattached copy, so the static template buttons can be used on every screen. */
	@Override
	public ImageTextButton clone() {
		// Builds from the fields instead of copying views, so a badge, click listener or text
		// styling set on the original is not carried over.
		return new ImageTextButton(getContext(), getId(), title, iconRes);
	}

	public void setTitle(String title) {
		this.title = title;
		textView.setText(title);
		textView.setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	public TextView getTextView() {
		return textView;
	}

	/** Shows cnt in a red badge, or hides the badge when cnt is 0 or less. */
	public void setCnt(int cnt) {
		// The badge is made on the first call and reused; later calls only change its text and
		// visibility.
		if (cntTv == null) {
			cntTv = new TextView(getContext());
			cntTv.setTextColor(Color.WHITE);
			cntTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			cntTv.setGravity(Gravity.CENTER);
			cntTv.setMinWidth(dp(16));
			cntTv.setPadding(dp(3), 0, dp(3), 0);
			GradientDrawable d = new GradientDrawable();
			d.setColor(Color.RED);
			d.setCornerRadius(dp(8));
			cntTv.setBackground(d);
			// A height of 16dp with an 8dp corner radius gives fully round ends, and the 16dp
			// minimum width makes a one-digit badge a circle.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16));
			lp.gravity = Gravity.TOP;
			lp.topMargin = dp(8);
			addView(cntTv, lp);
		}
		cntTv.setText(String.valueOf(cnt));
		// Zero or a negative count hides the badge but still sets its text: 3 shows "3", and -1
		// hides it.
		cntTv.setVisibility(cnt > 0 ? View.VISIBLE : View.GONE);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
