package com.allelor.sdk.widget.listview.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 排序列表的一行：索引字母、名称与数据。没有给出字母时取名称首字的拼音首字母（不是字母的为"#"）。
 */
public class SortModel<T> {

	private String key;
	private String name;
	private T data;

	public SortModel(String key, String name, T data) {
		this.key = key == null || key.length() == 0 ? initial(name) : key.toUpperCase();
		this.name = name;
		this.data = data;
	}

	/**
	 * For example "宝马" gives "B", "audi" gives "A" and "4S" gives "#".
	 */
	static String initial(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char c = name.charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null && pinyin.length > 0) {
			c = pinyin[0].charAt(0);
		}
		c = Character.toUpperCase(c);
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public T getData() {
		return data;
	}
}
