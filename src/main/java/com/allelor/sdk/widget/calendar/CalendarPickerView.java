/*
 * init rebuilds every month grid from scratch and returns a FluentInitializer for the mode and the
 * first selection. Each day cell carries its midnight Date as its view tag and sends taps to
 * click. click updates the selected list by the mode's rules, and refresh recolours every cell
 * from that list and the bounds. getSelectedDates returns a sorted copy.
 */
package com.allelor.sdk.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Scrollable month grids from the month of the first date to the month of the last, where the
 * days from the first date up to (not including) the last date can be picked: one day (SINGLE),
 * any days (MULTIPLE), or a first and a last day with the days between (RANGE).
 * Dates are kept at midnight.
 */
public class CalendarPickerView extends ScrollView {

	public enum SelectionMode {
		SINGLE, MULTIPLE, RANGE
	}

	private static final int SELECTED_BG = 0xFF1E88E5, TEXT = 0xFF333333, DISABLED = 0xFFBBBBBB;

	private LinearLayout monthsLl;
	private Date minDate, maxDate;
	private SelectionMode mode = SelectionMode.SINGLE;
	/**
	 * Holds midnight Dates in the order they were added; only getSelectedDates returns them
	 * sorted.
	 */
	private List<Date> selected = new ArrayList<Date>();
	/**
	 * Only in-month day cells, each tagged with its Date. Title, weekday and blank cells are left
	 * out, so refresh can read every tag.
	 */
	private List<TextView> cells = new ArrayList<TextView>();

	public CalendarPickerView(Context context) {
		super(context);
		monthsLl = new LinearLayout(context);
		monthsLl.setOrientation(LinearLayout.VERTICAL);
		monthsLl.setBackgroundColor(Color.WHITE);
		addView(monthsLl);
	}

	/** Chained settings after init. */
	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode m) {
			mode = m;
			// Switching mode clears the selection and repaints, so inMode must come before
			// withSelectedDate or the selection is lost.
			selected.clear();
			refresh();
			return this;
		}

		/** Selects date, when it can be picked. */
		public FluentInitializer withSelectedDate(Date date) {
			// Follows the same rules as a tap: out-of-bounds dates are ignored, and in RANGE mode
			// a second call with a later date extends the range.
			click(midnight(date));
			return this;
		}
	}

	/**
	 * @param min first day that can be picked
	 * @param max days from this one on cannot be picked
	 */
	public FluentInitializer init(Date min, Date max) {
		minDate = midnight(min);
		maxDate = midnight(max);
		selected.clear();
		cells.clear();
		monthsLl.removeAllViews();
		Calendar month = Calendar.getInstance();
		month.setTime(minDate);
		// Starting at day 1 makes the loop cover every month the range touches: min 15 Mar and max
		// 2 May give March, April and May.
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (!month.getTime().after(maxDate)) {
			addMonth((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		refresh();
		return new FluentInitializer();
	}

	public List<Date> getSelectedDates() {
		List<Date> list = new ArrayList<Date>(selected);
		Collections.sort(list);
		return list;
	}

	private void addMonth(Calendar month) {
		TextView title = cell(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setPadding(0, dp(10), 0, dp(10));
		monthsLl.addView(title);
		LinearLayout row = row();
		for (String w : new String[] { "日", "一", "二", "三", "四", "五", "六" }) {
			TextView tv = cell(w);
			tv.setTextColor(DISABLED);
			row.addView(tv, new LinearLayout.LayoutParams(0, dp(30), 1));
		}
		int m = month.get(Calendar.MONTH);
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday on or before the 1st. DAY_OF_WEEK is 1 for Sunday, so a month
		// that starts on a Wednesday (4) moves back 3 days.
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		// One row per week. The loop goes on while the cursor is in the month or still in the
		// leading days of the month before. It stops at the first row that would begin in the next
		// month.
		while (day.get(Calendar.MONTH) == m || day.before(month)) {
			row = row();
			for (int i = 0; i < 7; i++) {
				// Days outside the month fill the grid as blank, untagged cells that take no taps.
				TextView tv = cell(day.get(Calendar.MONTH) == m ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
				if (day.get(Calendar.MONTH) == m) {
					// The cursor comes from a midnight Calendar and moves by whole days, so this
					// tag equals midnight() of the same day, which contains and remove depend on.
					tv.setTag(day.getTime());
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							click((Date) v.getTag());
						}
					});
					cells.add(tv);
				}
				row.addView(tv, new LinearLayout.LayoutParams(0, dp(44), 1));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private void click(Date d) {
		// The first date can be picked and the last cannot; any other date returns without
		// touching the selection.
		if (d.before(minDate) || !d.before(maxDate)) return;
		if (mode == SelectionMode.SINGLE) {
			selected.clear();
			selected.add(d);
		} else if (mode == SelectionMode.MULTIPLE) {
			// remove returns false when the date was not selected, so one call toggles: tapping a
			// day twice leaves it unselected.
			if (!selected.remove(d)) selected.add(d);
		} else if (selected.size() == 1 && d.after(selected.get(0))) {
			Calendar c = Calendar.getInstance();
			c.setTime(selected.get(0));
			for (c.add(Calendar.DAY_OF_MONTH, 1); !c.getTime().after(d); c.add(Calendar.DAY_OF_MONTH, 1)) {
				selected.add(c.getTime());
			}
		} else {
			// In RANGE mode an earlier day, the same day, or any tap after a range is complete
			// starts a new range from that day.
			selected.clear();
			selected.add(d);
		}
		refresh();
	}

	private void refresh() {
		for (TextView tv : cells) {
			Date d = (Date) tv.getTag();
			boolean sel = selected.contains(d);
			tv.setBackgroundColor(sel ? SELECTED_BG : Color.TRANSPARENT);
			// Selected cells are white on blue. Unselected cells outside the bounds are grey, for
			// example days of the first month before minDate.
			tv.setTextColor(sel ? Color.WHITE : d.before(minDate) || !d.before(maxDate) ? DISABLED : TEXT);
		}
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		monthsLl.addView(row);
		return row;
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setTextColor(TEXT);
		return tv;
	}

	/**
	 * Uses the same default-zone Calendar as the grid, so stored dates and cell tags compare
	 * equal.
	 */
	private static Date midnight(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
