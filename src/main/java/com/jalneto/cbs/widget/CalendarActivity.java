/*
 * Lets a caller pick one, several or a range of dates and returns them as epoch milliseconds. The
 * caller starts it with the REQ_* extras, all optional. On confirm it receives the RES_TIME extra
 * with result code RES_CODE, while the back button finishes without setting a result.
 */
package com.jalneto.cbs.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalneto.cbs.config.Config;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.TextButton;
import com.allelor.sdk.widget.calendar.CalendarPickerView;
import com.allelor.sdk.widget.calendar.CalendarPickerView.SelectionMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历
 */
public class CalendarActivity extends BaseActivity {
	/** 请求码 */
	public static final int REQ_CODE = 1004;
	/** 响应码 */
	public static final int RES_CODE = 10002;
	/** 标题 */
	public static final String REQ_TITLE = "title";
	/** 可选模式 */
	public static final String REQ_SELECTIONMODE = "selectionMode";
	/** 当前日期 */
	public static final String REQ_CURTIME = "curTime";
	/** 向后可选月份(大于当前月) */
	public static final String REQ_AFTER = "after";
	/** 向前可选月份(小于等于当前月) */
	public static final String REQ_BEFORE = "before";
	/** 响应内容 */
	public static final String RES_TIME = "time";
	/**
	 * The pattern does not pad hour, minute or second, e.g. 9:05:00 prints as 9:5:0.
	 */
	public static SimpleDateFormat TF_YYYYMMDD_HMS = new SimpleDateFormat("yyyy-MM-dd H:m:s");
	public static SimpleDateFormat TF_YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
	public CalendarPickerView calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取出请求信息
		Intent in = getIntent();
		String title = in.getStringExtra(REQ_TITLE);
		if (title != null && !title.equals("")) {
			setTitle(title);
		}
		// Defaults to the current moment, so with no extra the present day is preselected.
		Long curDate = in.getLongExtra(REQ_CURTIME, new Date().getTime());

		SelectionMode smMode = SelectionMode.SINGLE;
		// 0 is SINGLE, 1 MULTIPLE and 2 RANGE; any other value leaves the SINGLE default.
		int sm = in.getIntExtra(REQ_SELECTIONMODE, 0);
		if (sm == 0) {
			smMode = SelectionMode.SINGLE;
		} else if (sm == 1) {
			smMode = SelectionMode.MULTIPLE;
		} else if (sm == 2) {
			smMode = SelectionMode.RANGE;
		}
		// 设置可选时间
		Calendar maxDate = Calendar.getInstance();
		// Both bounds are month offsets from now; after defaults to 3 and before to 0, so by
		// default the range runs from now to three months ahead. A negative before, e.g. -2, moves
		// the start two months back.
		maxDate.add(Calendar.MONTH, in.getIntExtra(REQ_AFTER, 3));

		Calendar minDate = Calendar.getInstance();
		minDate.add(Calendar.MONTH, in.getIntExtra(REQ_BEFORE, 0));
		// 初始化日历
		calendar = new CalendarPickerView(this);
		calendar.init(minDate.getTime(), maxDate.getTime()).inMode(smMode).withSelectedDate(new Date(curDate));

		setContentView(calendar);
	}

	@Override
	protected void setTitleFunc() {
		setTitle("日历");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(new TextButton(this, 2, "确认"));
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		if (id == 0) {
			finish();
		} else if (id == 2) {
			// The result is the epoch milliseconds of each selected date joined by commas, e.g.
			// "1700000000000,1700086400000". The trailing comma is cut off below; with no date
			// selected the result is empty.
			String ds = "";
			for (Date d : calendar.getSelectedDates()) {
				ds += d.getTime() + ",";
			}
			Intent in = new Intent();
			in.putExtra(RES_TIME, ds.length() > 0 ? ds.substring(0, ds.length() - 1) : ds);
			// The result code is RES_CODE, not RESULT_OK, so callers must compare against it.
			setResult(RES_CODE, in);
			finish();
		}
	}
}
