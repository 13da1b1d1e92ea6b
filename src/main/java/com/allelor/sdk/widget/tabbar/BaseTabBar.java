/*
 * Lays out the views given to setTabViews in a horizontal row, either at their own width or, after
 * setAutoWidth, sharing the width by weight. Each view's click handler calls setPosition with its
 * index. setPosition only drives the StateListener; the bar keeps no selected index of its own.
 */
package com.allelor.sdk.widget.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs whose views the subclass supplies. Selecting a tab, by a click or by setPosition,
 * reports NORMAL for every other tab and then SELECTED for it to the StateListener.
 */
public class BaseTabBar extends LinearLayout {

	public interface StateListener {
		void state(View v, int position, tabBarState state);
	}

	public enum tabBarState {
		SELECTED, NORMAL
	}

	private StateListener stateListener;
	/**
	 * Read only while setTabViews adds the views, so setAutoWidth must be called before it.
	 */
	private boolean autoWidth;
	private List<View> tabs = new ArrayList<View>();

	public BaseTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setStateListener(StateListener l) {
		stateListener = l;
	}

	/** The tabs share the bar's width equally. */
	public void setAutoWidth() {
		autoWidth = true;
	}

	public void setTabViews(List<View> views) {
		removeAllViews();
		tabs = views;
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			View v = views.get(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setPosition(position);
				}
			});
			addView(v, autoWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void setPosition(int position) {
		// With no listener a selection has no visible effect, since nothing else records it.
		if (stateListener == null) return;
		for (int i = 0; i < tabs.size(); i++) {
			if (i != position) stateListener.state(tabs.get(i), i, tabBarState.NORMAL);
		}
		// An index out of range, such as -1, leaves every tab NORMAL.
		if (position >= 0 && position < tabs.size()) {
			stateListener.state(tabs.get(position), position, tabBarState.SELECTED);
		}
	}
}
