/*
 * Turns ListView's item-click callback into one that reports the index in the caller's adapter
 * rather than in the combined list of rows, and drops clicks on header and footer rows; passing
 * null clears the underlying listener.
 */
package com.allelor.sdk.widget.listview.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose item clicks report the position in the caller's adapter (header and footer rows
 * are not counted and not reported).
 */
public class ZrcListView extends ListView {

	public ZrcListView(Context context) {
		super(context);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getCount here counts headers and footers too. With 2 headers, 5 items and 1
				// footer (count 8), a click on row 2 becomes 0. A click on row 7 becomes 5, which
				// fails position < 5 and is dropped.
				position -= getHeaderViewsCount();
				if (position >= 0 && position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
					listener.onItemClick(ZrcListView.this, view, position, id);
				}
			}
		});
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}
}
