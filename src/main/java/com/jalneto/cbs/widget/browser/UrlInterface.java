/*
 * Acts as the browser's URL handler and leaves every loading decision to the base class unchanged.
 */
package com.jalneto.cbs.widget.browser;

import android.content.Context;
import android.webkit.WebView;

import com.allelor.sdk.widget.browser.NSUrlInterface;

public class UrlInterface extends NSUrlInterface {

	public UrlInterface(Context con) {
		super(con);
	}
	
	@Override
	public boolean onLoadding(WebView view, String url) {
		
		return super.onLoadding(view, url);
	}
}
