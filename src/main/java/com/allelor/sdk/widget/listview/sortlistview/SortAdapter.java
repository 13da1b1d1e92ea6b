/*
 * Adapts a list of SortModel rows to a BaseAdapter and hands view creation to an ISortAdapter,
 * working out for each row whether it opens a new key group. The list is held by reference, so its
 * owner's changes show after notifyDataSetChanged.
 */
package com.allelor.sdk.widget.listview.sortlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 排序列表的适配器：行由调用者的 ISortAdapter 生成，isFirst 表示该行是它所在字母组的第一行。
 */
public class SortAdapter<T> extends BaseAdapter {

	private List<SortModel<T>> list;
	private ISortAdapter<T> adapter;

	public SortAdapter(ISortAdapter<T> adapter, List<SortModel<T>> list) {
		this.adapter = adapter;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on the rows being sorted by key: keys A, A, B give the flags true, false, true.
		boolean isFirst = position == 0 || !list.get(position).getKey().equals(list.get(position - 1).getKey());
		return adapter.getView(position, convertView, parent, isFirst, list.get(position));
	}

	public interface ISortAdapter<T> {
		View getView(int position, View convertView, ViewGroup parent, boolean isFirst, SortModel<T> data);
	}
}
