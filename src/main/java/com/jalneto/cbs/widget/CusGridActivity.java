/*
 * Shows a grid of strings and returns the position the user tapped. Callers start it for a result,
 * putting the title under REQ_TITLE and the list under REQ_DATA, and read RES_INDEX from the
 * reply. A tap sets RESULT_OK and closes the screen, while the back button closes it with no data.
 */
package com.jalneto.cbs.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

import java.util.ArrayList;

/**
 * 网格选择: 显示"data"中的字符串, 点击后以"index"返回所选位置; 返回键不带数据关闭
 */
public class CusGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 标题 */
	public static final String REQ_TITLE = "title";
	/** 选项 (ArrayList<String>) */
	public static final String REQ_DATA = "data";
	/** 响应内容: 所选位置 */
	public static final String RES_INDEX = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cusgrid_activity);

		ArrayList<String> data = getIntent().getStringArrayListExtra(REQ_DATA);
		// A missing list gives an empty grid, so the adapter is never handed null.
		if (data == null) {
			data = new ArrayList<String>();
		}
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.curgrid_item, R.id.text, data));
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent in = new Intent();
		// The position indexes the list that was passed in; for example, tapping "J" in
		// JuriType.LIST returns 8.
		in.putExtra(RES_INDEX, position);
		setResult(RESULT_OK, in);
		finish();
	}

	@Override
	protected void setTitleFunc() {
		String title = getIntent().getStringExtra(REQ_TITLE);
		setTitle(title == null ? "" : title);
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// No setResult is called here, so the caller receives RESULT_CANCELED with no index.
		if (id == 0) {
			finish();
		}
	}
}
