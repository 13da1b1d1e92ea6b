/*
 * Builds a frame in code holding a ListView, a 24dp index strip along the end edge and a centred
 * 72dp letter popup. setData turns caller objects into SortModel rows through a callback, sorts
 * them and rebuilds the distinct keys in row order. The strip draws those keys and, when touched,
 * scrolls the list to the first row with the touched key. The adapter and the strip read the same
 * data and letters lists, so setData refills them in place instead of replacing them.
 */
package com.allelor.sdk.widget.listview.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按字母排序的列表，右侧是各组字母的索引条：按住一个字母跳到该组，并在中间显示该字母。
 * 点击的 position 对应 getData() 的顺序。
 */
public class SortListView<T> extends FrameLayout {

	private ListView listView;
	private TextView dialog;
	private SideBar sideBar;
	private SortAdapter<T> adapter;
	/**
	 * Shared by reference with the SortAdapter built in setAdapter, which is why setData clears
	 * and refills it rather than assigning a new list.
	 */
	private List<SortModel<T>> data = new ArrayList<SortModel<T>>();
	/**
	 * Distinct keys in the order they first appear in the sorted rows; the strip gives each one
	 * slot.
	 */
	private List<String> letters = new ArrayList<String>();

	public SortListView(Context context) {
		this(context, null);
	}

	public SortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		listView = new ListView(context);
		addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		sideBar = new SideBar(context);
		addView(sideBar, new LayoutParams((int) (24 * density), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
		dialog = new TextView(context);
		dialog.setTextSize(32);
		dialog.setTextColor(0xffffffff);
		dialog.setGravity(Gravity.CENTER);
		dialog.setBackgroundColor(0x88000000);
		dialog.setVisibility(GONE);
		addView(dialog, new LayoutParams((int) (72 * density), (int) (72 * density), Gravity.CENTER));
	}

	public void setAdapter(SortAdapter.ISortAdapter<T> sortAdapter) {
		// This may run before or after setData; because data is passed by reference, the adapter
		// sees whatever rows are there.
		adapter = new SortAdapter<T>(sortAdapter, data);
		listView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * Replaces the rows with one model per object, sorted by key (PinyinComparator keeps the order
	 * of equal keys).
	 */
	public void setData(List<T> list, SortKeyCallback<T> callback) {
		data.clear();
		for (T obj : list) {
			data.add(callback.sortKey(obj));
		}
		Collections.sort(data, new PinyinComparator<T>());
		letters.clear();
		for (SortModel<T> m : data) {
			// The rows are sorted by now, so equal keys sit together: keys A, A, B, C, C give the
			// letters A, B, C.
			if (!letters.contains(m.getKey())) {
				letters.add(m.getKey());
			}
		}
		// With no adapter yet there is nothing to notify; the rows show once setAdapter runs.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		sideBar.invalidate();
	}

	public List<SortModel<T>> getData() {
		return data;
	}

	public interface SortKeyCallback<T> {
		SortModel<T> sortKey(T obj);
	}

	private class SideBar extends View {

		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SideBar(Context context) {
			super(context);
			paint.setColor(0xff666666);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		private float slot() {
			// Each letter gets an equal share of the strip height, capped at 20dp; max(…, 1)
			// avoids dividing by zero when there are no letters. With 26 letters on a 780px strip
			// at density 3, the share is 30px, under the 60px cap.
			return Math.min(getHeight() / (float) Math.max(letters.size(), 1), 20 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float slot = slot();
			paint.setTextSize(slot * 0.7f);
			for (int i = 0; i < letters.size(); i++) {
				// The baseline sits 0.8 of a slot down and the text is 0.7 of a slot tall, so each
				// letter lies inside its own slot.
				canvas.drawText(letters.get(i), getWidth() / 2f, slot * (i + 0.8f), paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			// Lifting the finger, a cancel, or an empty index hides the popup and clears the
			// highlight; the event is still consumed.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || letters.isEmpty()) {
				setBackgroundColor(0);
				dialog.setVisibility(GONE);
				return true;
			}
			// Maps the touch height to a slot, clamped so drags beyond the strip still pick the
			// first or last letter. With 30px slots, y = 95 gives index 3 and y = -10 gives 0.
			int i = Math.max(0, Math.min((int) (event.getY() / slot()), letters.size() - 1));
			String letter = letters.get(i);
			setBackgroundColor(0x22000000);
			dialog.setText(letter);
			dialog.setVisibility(VISIBLE);
			// Scrolls to the first row with that key; since the rows are sorted, that row starts
			// the group.
			for (int p = 0; p < data.size(); p++) {
				if (data.get(p).getKey().equals(letter)) {
					listView.setSelection(p);
					break;
				}
			}
			return true;
		}
	}
}
