/*
 * Tells whether the device runs at least the given Android API level.
 */
package com.allelor.sdk.widget.listview.pulllistview;

import android.os.Build;

public class APIUtil {
	public static boolean isSupport(int apiNo) {
		return Build.VERSION.SDK_INT >= apiNo;
	}
}
