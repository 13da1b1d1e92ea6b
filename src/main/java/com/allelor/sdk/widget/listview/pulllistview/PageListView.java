/*
 * Adds a header row for pull-to-refresh and a footer row for load-more, each inside a wrapper
 * added at construction. state keeps loads from overlapping: refresh and the scroll check set it,
 * and the caller's success or failed clears it. Touch handling ignores pulls while state is set.
 * Touch events add half the finger's vertical travel to pull and compare it with a 50dp trigger.
 */
package com.allelor.sdk.widget.listview.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 分页列表：下拉松开（或 refresh()）回调 back(REFRESH)，滚到底部回调 back(LOADMORE)，
 * 直到调用者 success()/failed() 前显示状态且不再回调。一次加载更多没有增加行数后不再自动加载，
 * 直到下一次刷新。
 */
public class PageListView extends ZrcListView implements AbsListView.OnScrollListener {

	private TextView headerTv;
	private TextView footerTv;
	private onCallBackListener listener;
	/** The load in progress, or null. */
	private RlState state;
	/** Rows when the last load-more started; -1 after a refresh. */
	private int pageCount = -1;
	private float pull;
	private float lastY;
	private int trigger;

	public PageListView(Context context) {
		this(context, null);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Computed before addRow, which uses it as the minimum row height; at density 3 it is
		// 150px. It is also the pull distance a refresh needs.
		trigger = (int) (50 * getResources().getDisplayMetrics().density);
		headerTv = addRow(true);
		footerTv = addRow(false);
		footerTv.setText("正在加载…");
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		setOnScrollListener(this);
	}

	/**
	 * A text row inside a wrapper, so that a hidden row takes no height.
	 */
	private TextView addRow(boolean header) {
		LinearLayout wrapper = new LinearLayout(getContext());
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER);
		t.setTextColor(0xff888888);
		t.setMinHeight(trigger);
		t.setVisibility(GONE);
		wrapper.addView(t, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (header) {
			// The wrappers are added as non-selectable rows with no data object.
			addHeaderView(wrapper, null, false);
		} else {
			addFooterView(wrapper, null, false);
		}
		return t;
	}

	private void showHeader(String text) {
		headerTv.setText(text);
		headerTv.setVisibility(text == null ? GONE : VISIBLE);
	}

	public void setOnCallBackListener(onCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a refresh at once, even while another load is running.
	 */
	public void refresh() {
		state = RlState.REFRESH;
		// Resetting pageCount lets load-more fire again even when the list ends at the same row
		// count as the last attempt.
		pageCount = -1;
		footerTv.setVisibility(GONE);
		showHeader("正在刷新…");
		if (listener != null) {
			// Called back directly, unlike load-more. A LOADMORE callback that is already posted
			// then sees REFRESH and does nothing.
			listener.back(RlState.REFRESH);
		}
	}

	public void success() {
		end();
	}

	public void failed() {
		end();
	}

	private void end() {
		// success and failed do the same thing: clearing state lets the next scroll or pull start
		// a load.
		state = null;
		showHeader(null);
		footerTv.setVisibility(GONE);
	}

	private int getRowCount() {
		// Subtracts the header and footer wrappers so only data rows are counted.
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = getRowCount();
		// Fires when no load is running, a listener is set, the list has rows, the last row is in
		// view, and the row count differs from the last load-more start. With 20 rows and a
		// load-more that adds none, rows stays 20 and equals pageCount, so nothing fires until
		// refresh resets it. With 30 rows it fires again at the bottom.
		if (state == null && listener != null && rows > 0 && rows != pageCount
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			state = RlState.LOADMORE;
			// state and pageCount are set at once, so further scroll reports before the posted
			// task runs do not fire a second time.
			pageCount = rows;
			// Called back outside the layout pass that reported the scroll.
			post(new Runnable() {
				@Override
				public void run() {
					// Skips the callback when a refresh, success or failed came in before this
					// task ran.
					if (state == RlState.LOADMORE) {
						footerTv.setVisibility(VISIBLE);
						listener.back(RlState.LOADMORE);
					}
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private boolean atTop() {
		// At the top means position 0 is shown and its view is not scrolled above the list
		// padding; an empty list counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// A child row may take the down event, and intercepting sees it first, so the start
			// point is recorded here.
			lastY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Pulling down at the top shows the header; releasing it pulled far enough refreshes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		int action = ev.getAction();
		// Takes over a move only while idle at the top and either already pulling or moving down.
		// Returning true keeps the list from scrolling during the pull.
		if (action == MotionEvent.ACTION_MOVE && state == null && atTop() && (pull > 0 || y > lastY)) {
			// Only half the finger's travel counts, so a refresh needs more than 100dp of drag.
			// Pushing back up can bring pull to 0 but not below.
			pull = Math.max(0, pull + (y - lastY) / 2);
			lastY = y;
			// The label switches at the trigger: below it asks the user to pull, beyond it asks
			// them to release.
			showHeader(pull == 0 ? null : (pull > trigger ? "松开刷新" : "下拉刷新"));
			return true;
		}
		// Keeps lastY current for moves the list handles itself, so a later pull starts from the
		// finger's real position.
		lastY = y;
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pull > 0) {
			// Whether to refresh is decided before pull is cleared; a release below the trigger
			// only hides the header.
			boolean go = pull > trigger;
			pull = 0;
			showHeader(null);
			// The list itself sees a cancel, so the row under the finger is not clicked.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			if (go) {
				// Runs after the header is hidden and shows it again with the loading text.
				refresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public enum RlState {
		REFRESH, LOADMORE
	}

	public interface onCallBackListener {
		void back(RlState state);
	}
}
