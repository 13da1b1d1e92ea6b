/*
 * A ViewPager fills the layout with a dot row along its bottom. setPages builds the adapter and
 * jumps to a middle page, and setPageIndicator builds one dot per item. Every page change repaints
 * the dots. startTurning posts turnTask on the view's queue; the task moves one page and posts
 * itself again until stopTurning clears the flag and the pending callback.
 */
package com.allelor.sdk.widget.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Banner of pages that turns by itself every given time while turning is on, with a row of dots
 * that marks the current page.
 */
public class ConvenientBanner<T> extends RelativeLayout {

	/** How the pages move; DefaultTransformer is the plain slide. */
	public enum Transformer {
		DefaultTransformer
	}

	private ViewPager viewPager;
	private LinearLayout pointLl;
	private CBPageAdapter<T> adapter;
	private int[] indicator;
	private boolean turning;
	private long turningTime;

	private Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (turning && adapter != null && adapter.getCount() > 1) {
				int next = viewPager.getCurrentItem() + 1;
				if (next >= adapter.getCount()) {
					// At the last repeated page the next page would show item 0, so the pager
					// jumps without animation to the start page, which also shows item 0, and the
					// item order seen stays unbroken.
					viewPager.setCurrentItem(start(), false);
				} else {
					viewPager.setCurrentItem(next, true);
				}
				// Reposts only while the condition above holds; once turning is off or there is a
				// single page, the chain ends.
				postDelayed(turnTask, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pointLl = new LinearLayout(context);
		pointLl.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = dp(8);
		addView(pointLl, lp);
		// Fires for swipes and for turnTask's moves alike, so the dots always follow the shown
		// page.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint();
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator,
			List<T> datas) {
		adapter = new CBPageAdapter<T>(holderCreator, datas);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(start(), false);
		// Rebuilds the dots so their number follows the new list when an indicator was set before
		// the pages.
		if (indicator != null) setPageIndicator(indicator);
		return this;
	}

	/**
	 * @param pageIndicator drawables of a dot: { normal, focused }
	 */
	public ConvenientBanner<T> setPageIndicator(int[] pageIndicator) {
		indicator = pageIndicator;
		pointLl.removeAllViews();
		// Called before setPages, there is no adapter and no dot is made; setPages calls this
		// again once it has a list.
		int n = adapter == null ? 0 : adapter.getRealCount();
		for (int i = 0; i < n; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setPadding(dp(3), 0, dp(3), 0);
			pointLl.addView(iv);
		}
		showPoint();
		return this;
	}

	public ConvenientBanner<T> setPageTransformer(Transformer transformer) {
		return this;
	}

	public void startTurning(long time) {
		// Clears any pending turn first, so repeated starts never run two chains at once.
		removeCallbacks(turnTask);
		turning = true;
		turningTime = time;
		postDelayed(turnTask, time);
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turnTask);
	}

	private int start() {
		// Middle page rounded down to a multiple of the item count, so it shows item 0: with 3
		// items, count 600, half 300, 300 % 3 = 0, start 300. One item gives count 1 and start 0.
		// Math.max keeps an empty list from dividing by zero.
		return adapter.getCount() / 2 - adapter.getCount() / 2 % Math.max(1, adapter.getRealCount());
	}

	private void showPoint() {
		if (indicator == null || adapter == null || adapter.getRealCount() == 0) return;
		// Same modulo mapping as the adapter, so the focused dot matches the shown item.
		int cur = viewPager.getCurrentItem() % adapter.getRealCount();
		for (int i = 0; i < pointLl.getChildCount(); i++) {
			((ImageView) pointLl.getChildAt(i)).setImageResource(indicator[i == cur ? 1 : 0]);
		}
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
