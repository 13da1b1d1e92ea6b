/*
 * Keeps one popup per Context that shows either a web page in an NSBrowser or HTML text in a
 * scrollable TextView, hiding whichever is not in use. getInstence returns the shared instance.
 * show() builds the views and popup on its first call and reuses them after, and the load methods
 * fill in content. The load methods use views made in show(), so show() must run first. A Handler
 * given to the JavaScript bridge closes the popup on a message with what 2.
 */
package com.jalneto.cbs.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.widget.browser.JSInterface;
import com.jalneto.cbs.widget.browser.UrlInterface;
import com.allelor.sdk.widget.browser.NSBrowser;
import com.allelor.sdk.widget.popupwindow.NsPopupwindow;

@SuppressLint("NewApi")
public class BrowserPopupwindow {
	private static BrowserPopupwindow self;// 类实例化
	private Context act;// Activity,创建窗口时同Activity
	private NsPopupwindow disPopwindow;// PopupWindow布局类
	private NSBrowser browser;
	private TextView htmlTv;
	private ScrollView htmlSv;
	private ImageView close;
	private boolean isFullScreen = false;

	/**
	 * 获取实例化类
	 * 
	 * @param act
	 *            Activity,创建窗口时同Activity
	 * @return
	 */
	public static BrowserPopupwindow getInstence(Context act) {
		return getInstence(act, false);
	}

	/**
	 * 获取实例化类
	 * 
	 * @param act
	 *            Activity,创建窗口时同Activity
	 * @return
	 */
	public static BrowserPopupwindow getInstence(Context act, boolean isFullScreen) {
		// The cached instance is tied to one Context; asking with another drops it so a fresh
		// popup is built for the new Activity.
		if (self != null && self.act != act) {
			self = null;
		}
		if (self == null) {
			self = new BrowserPopupwindow();
			self.act = act;
		}
		// The flag is updated on every call but read only while show() first builds the views, so
		// it cannot restyle a popup that already exists.
		self.isFullScreen = isFullScreen;
		return self;
	}

	/**
	 * 显示PopupWindow
	 * 
	 */
	public BrowserPopupwindow show() {
		if (disPopwindow == null) {
			View v = ((Activity) act).getLayoutInflater().inflate(R.layout.browser_popup_layout, null);

			browser = (NSBrowser) v.findViewById(R.id.browser);
			htmlTv = (TextView) v.findViewById(R.id.html_tv);
			htmlSv = (ScrollView) v.findViewById(R.id.html_sv);
			close = (ImageView) v.findViewById(R.id.close);
			browser.setJavascriptInterface(new JSInterface(act, browser, handler));
			browser.setUrlInterface(new UrlInterface(act));

			// Full-screen mode hides the close button and lays the browser and text edge to edge;
			// otherwise both sit one gap inside the popup and the browser gets a white background.
			int gap = act.getResources().getDimensionPixelOffset(R.dimen.gap);
			if (isFullScreen) {
				close.setVisibility(View.GONE);
				gap = 0;
			} else {
				browser.setBackgroundColor(act.getResources().getColor(R.color.RGB_FFF));
			}
			LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			rlp.setMargins(gap, gap, gap, gap);
			browser.setLayoutParams(rlp);
			LayoutParams slp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			slp.setMargins(gap, gap, gap, gap);
			htmlTv.setLayoutParams(slp);

			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (self != null)
						self.close();
				}
			});

			// gap may have been zeroed above, so it is read again for the popup's outer margins.
			gap = act.getResources().getDimensionPixelOffset(R.dimen.gap);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (isFullScreen) {
				gap = 0;
			}
			// The outer margins leave room for the action bar; e.g. gap 10 and actionBarHeight 96
			// give top 106, bottom 10 and 20 at each side, while full-screen gives top 96 and 0
			// elsewhere.
			lp.topMargin = Config.actionBarHeight + gap;
			lp.bottomMargin = gap;
			lp.leftMargin = gap * 2;
			lp.rightMargin = gap * 2;
			disPopwindow = NsPopupwindow.getInstence(act, v, lp);
		}
		disPopwindow.show();
		return this;
	}

	/**
	 * 加载HTML数据
	 * 
	 * @param html
	 */
	public void loadHtml(String html) {
		htmlTv.setText(Html.fromHtml(html));
		browser.setVisibility(View.GONE);
		htmlSv.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载Url
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		browser.loadUrl(url);
		browser.setVisibility(View.VISIBLE);
		htmlSv.setVisibility(View.GONE);
	}

	/**
	 * 加载连接与Html数据
	 * 
	 * @param baseUrl
	 *            如果Html有连接则先依托baseUrl，否则创建一个空白的window.location
	 * @param data
	 *            HTML数据
	 * @param failUrl
	 *            没有baseUrl则加载失败后加载的Url
	 */
	public void loadDataWithBaseUrl(String baseUrl, String data, String failUrl) {
		browser.loadDataWithBaseUrl(baseUrl, data, failUrl);
		browser.setVisibility(View.VISIBLE);
		htmlSv.setVisibility(View.GONE);
	}

	/**
	 * 关闭PopupWindow
	 */
	public void close() {
		if (null != disPopwindow) {
			disPopwindow.close();
		}
	}

	/**
	 * dispatchMessage is overridden directly, so every message sent to this handler comes here;
	 * only what 2 has an effect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 2:
				BrowserPopupwindow.this.close();
				break;
			default:
				break;
			}
		};
	};

	public interface CallBackLinstener {
		public void back();
	}
}
