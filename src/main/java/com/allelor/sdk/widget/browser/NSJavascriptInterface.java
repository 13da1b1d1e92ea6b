/*
 * Keeps the Context it was made with, so subclass methods that page script calls have a Context to
 * work with.
 */
package com.allelor.sdk.widget.browser;

import android.content.Context;

/**
 * Base of the object a page reaches as window.android (see NSBrowser); subclasses add the
 * @JavascriptInterface methods.
 */
public class NSJavascriptInterface {

	private Context context;

	public NSJavascriptInterface(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
