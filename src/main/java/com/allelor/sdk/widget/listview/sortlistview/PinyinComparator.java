/*
 * Orders SortModel items by their string key: equal keys tie, "@" sorts first, "#" sorts last, and
 * other keys use String.compareTo, so "B", "#", "@", "A" become "@", "A", "B", "#".
 */
package com.allelor.sdk.widget.listview.sortlistview;

import java.util.Comparator;

public class PinyinComparator<T> implements Comparator<SortModel<T>> {
	@Override
	public int compare(SortModel<T> o1, SortModel<T> o2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (o1.getKey().equals(o2.getKey())) {
			return 0;
		}
		if (o1.getKey().equals("@") || o2.getKey().equals("#")) {
			return -1;
		} else if (o1.getKey().equals("#") || o2.getKey().equals("@")) {
			return 1;
		} else {
			return o1.getKey().compareTo(o2.getKey());
		}
	}
}
