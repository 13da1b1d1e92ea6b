package com.allelor.sdk.widget.photo;

import android.graphics.Bitmap;

/**
 * 回调
 */
public interface Iphoto {

	/**
	 * 完成回调
	 * 
	 * @param bitmap
	 *            获取到的图片，取消或读取失败时为null
	 */
	public void complete(Bitmap bitmap);

}
