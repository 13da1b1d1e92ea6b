/*
 * Holds one row of the sorted list, its data and its index key. The key is stored upper-cased, so
 * keys that differ only in case fall into one group.
 */
package com.allelor.sdk.widget.listview.sortlistview;

/**
 * 排序列表的一行：索引字母与数据。名称由调用方给出，这里不用它排序。
 */
public class SortModel<T> {

	private String key;
	private T data;

	public SortModel(String key, String name, T data) {
		this.key = key.toUpperCase();
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public T getData() {
		return data;
	}
}
