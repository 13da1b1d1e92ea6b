/*
 * Looks at each clicked link's scheme. No scheme, http and https are left to the WebView; anything
 * else becomes an ACTION_VIEW intent.
 */
package com.allelor.sdk.widget.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Decides where a link clicked in NSBrowser goes: web pages load in the browser; other schemes
 * (tel:, sms:, mailto:, ...) go to the app that handles them.
 */
public class NSUrlInterface {

	private Context context;

	public NSUrlInterface(Context context) {
		this.context = context;
	}

	/**
	 * @return true when the link was handled here, false to let the browser load it
	 */
	public boolean onLoadding(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		// A link whose parsed form has no scheme stays in the browser.
		if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity needs a new task.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// nothing on the device handles this link
		}
		// True even when no app took the link, so the WebView never tries to load that scheme
		// itself.
		return true;
	}
}
