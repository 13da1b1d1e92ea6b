/*
 * Shows orders under a tab bar, swapping one OrderListFragment per tab into the content container.
 * The REQ_TYPE extra picks the tab titles and is passed to every fragment. Each tab's fragment is
 * built on first use and kept in an array for later selections.
 */
package com.jalneto.cbs.view.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalneto.cbs.R;
import com.jalneto.cbs.widget.TabbarView;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

/**
 * 订单列表
 */
public class OrderActivity extends BaseActivity implements TabbarView.OnSelectedListener {

	private TabbarView tabbar;
	private int type;
	/**
	 * Five slots cover the longest title set, titles3, so tab indexes must stay within 0 to 4.
	 */
	private Fragment[] fragments = new OrderListFragment[5];
	private final String[] titles1 = new String[] { "全部", "待支付", "待服务", "已完成" };
	private final String[] titles2 = new String[] { "全部", "待支付", "待服务", "已完成" };
	private final String[] titles3 = new String[] { "全部", "未完成", "待支付", "待服务",
			"已完成" };
	private int curIndex = 0;

	public static final String REQ_INDEX = "index";
	public static final String REQ_TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(REQ_TYPE, 0);
		this.setContentView(R.layout.order_activity);

		tabbar = (TabbarView) this.getView().findViewById(R.id.tabbar);
		tabbar.setOnSelectedListener(this);

		// Type 2 gets the five-tab set; any other type gets four tabs.
		if (type == 1) {
			tabbar.setTitles(titles2);
		} else if (type == 2) {
			tabbar.setTitles(titles3);
		} else {
			tabbar.setTitles(titles1);
		}

		// setTitles already shows tab 0; REQ_INDEX, when given, opens that tab instead.
		int index = getIntent().getIntExtra(REQ_INDEX, -1);
		if (index != -1) {
			curIndex = index;
			setFragment(curIndex);
		}
	}

	public void setFragment(int position) {
		// The cached instance is reused on later selections, and replace removes whichever
		// fragment the container held before.
		Fragment fragment = fragments[position];
		curIndex = position;

		if (fragment == null) {
			fragment = new OrderListFragment(type, position);
			fragments[position] = fragment;
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmet_content, fragment).commit();
	}

	@Override
	protected void setTitleFunc() {

	}

	@Override
	protected void setActionBarButtonFunc() {

	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {

	}

	@Override
	public void selected(int position) {
		setFragment(position);
	}

}
