/*
 * Stacks a WebView and a 3dp horizontal progress bar in a frame. The WebViewClient sends every
 * link to the current NSUrlInterface and records each starting page's address. The WebChromeClient
 * drives the bar and may copy page titles to the host Activity. The setters swap the link handler,
 * the title behaviour and the page's script object after construction.
 */
package com.allelor.sdk.widget.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * In-app browser: a WebView with JavaScript on and a thin progress bar along its top. The page
 * reaches the JavaScript interface as window.android. Links go through the NSUrlInterface. With
 * auto-title on (the default) the page's title becomes the host Activity's title.
 * It is a layout holding the WebView, since goBack here says whether it went back.
 */
public class NSBrowser extends FrameLayout {

	private WebView web;
	private ProgressBar progress;
	private boolean autoTitle = true;
	private NSUrlInterface urlInterface;
	/** The page now loading or shown; the page's calls read it on their own thread. */
	private volatile String pageUrl;

	public NSBrowser(Context context) {
		this(context, null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public NSBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default link handler. The client reads the field for every link, so after
		// setUrlInterface the next link goes to the new handler.
		urlInterface = new NSUrlInterface(context);
		web = new WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True means the handler dealt with the link and the WebView does not load it.
				return urlInterface.onLoadding(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
			}
		});
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// Hidden once progress reaches 100, so the bar is seen only while loading: 40
				// shows it, 100 hides it.
				progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			// Titles are skipped when auto-title is off, when none is given, or when the view's
			// context is not an Activity, for example an application context.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// a page without a title reports its address; that is not shown
				if (autoTitle && title != null && !title.equals(view.getUrl()) && getContext() instanceof Activity) {
					((Activity) getContext()).setTitle(title);
				}
			}
		});
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The horizontal style gives a thin bar that fills up instead of a spinner. A maximum of
		// 100 matches the percentages the client reports.
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progress.setMax(100);
		progress.setVisibility(View.GONE);
		// Added after the WebView, so the bar is drawn over the top edge of the page.
		addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
	}

	public void loadUrl(String url) {
		web.loadUrl(url);
	}

	public void loadDataWithBaseUrl(String baseUrl, String data, String failUrl) {
		web.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", failUrl);
	}

	/**
	 * @return the address of the page now loading or shown, from any thread
	 */
	public String getPageUrl() {
		return pageUrl;
	}

	public boolean canGoBack() {
		return web.canGoBack();
	}

	/**
	 * @return whether there was a page to go back to
	 */
	public boolean goBack() {
		// Checking first turns a silent no-op into false, so a caller can, for example, close the
		// screen when there is no history.
		if (!web.canGoBack()) return false;
		web.goBack();
		return true;
	}

	public void setAutoTitle(boolean autoTitle) {
		this.autoTitle = autoTitle;
	}

	@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
	public void setJavascriptInterface(NSJavascriptInterface js) {
		// "android" is the global name under which page script finds the object.
		web.addJavascriptInterface(js, "android");
	}

	public void setUrlInterface(NSUrlInterface urlInterface) {
		this.urlInterface = urlInterface;
	}
}
