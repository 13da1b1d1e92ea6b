/*
 * Shows a full-screen browser for either a URL or an HTML fragment passed in the intent. onCreate
 * wires the JavaScript bridge and URL handler and reads the extras. onStart calls load the first
 * time, and on every later start when the ck_login extra is set. Own-site URLs get the member id
 * and session cookie appended as query parameters. Both the back key and the back action-bar
 * button move back through the page history before finishing, and a call button is added when a
 * phone number was passed.
 */
package com.jalneto.cbs.widget.browser;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.browser.NSBrowser;

/**
 * 使用方式
 * 1、url可以加时间戳等其他参数，此时Android端自动为本站(Config.BASE_URL)的地址加memberID和session
 * 2、支持拨打电话，点击右上角的call打电话 
 */
public class WebViewActivity extends BaseActivity{
	
	public static final String REQ_TITLE = "title", REQ_URL = "url", REQ_DATA = "data", REQ_CALL = "call", REQ_CKLOGIN = "ck_login", REQ_ADDMEMBERID = "add_memberid";
	
	private NSBrowser browser;
	private String title, url, data, tel;
	private boolean ckLogin, addMemberID;
	private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		browser = new NSBrowser(this);
		setContentView(browser);
		
		browser.setBackgroundColor(getResources().getColor(R.color.RGB_FFF));
		
		// With no handler, the bridge's payment-result and close-window calls have no effect in
		// this screen.
		browser.setJavascriptInterface(new JSInterface(this, browser, null));
		
		browser.setUrlInterface(new UrlInterface(this));
		
		title = getIntent().getStringExtra(REQ_TITLE);
		url = getIntent().getStringExtra(REQ_URL);
		data = getIntent().getStringExtra(REQ_DATA);
		tel = getIntent().getStringExtra(REQ_CALL);
		
		ckLogin = getIntent().getBooleanExtra(REQ_CKLOGIN, false);
		addMemberID = getIntent().getBooleanExtra(REQ_ADDMEMBERID, false);
		
		// A title from the intent disables the browser's automatic page title so it is not
		// overwritten.
		if(title != null && title.length() > 0){
			browser.setAutoTitle(false);
		}
		
		if(title != null && title.length() > 0){
			setTitle(title);
		}
		
		index = 0;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// index counts loads. Without ck_login only the first onStart loads, so returning from
		// another screen keeps the page. With it, the page reloads each time, e.g. after logging
		// in, so memberID is current.
		if(ckLogin || index == 0){
			index ++;
			load();	
		}
		
	}
	
	private void load(){

		// A URL takes precedence; data is only used when the URL is missing or empty.
		if(url != null && url.length() > 0){
			
			int mid = 0;
			
			if(Member.member != null){
				mid = Member.member.getMemberId();
			}
			
			String cookie = Request.getSession();
			cookie = cookie == null ? "" : cookie;
			
			String u = url;
			if(Config.isOwnUrl(u)){
				// Chooses the separator from whether a query string exists: a URL ending in ?p=1
				// becomes ?p=1&memberID=12&cookie=abc, and with no member memberID=0 and an empty
				// session gives cookie=.
				if(u.indexOf("?") >= 0){
					u += "&";
				}else{
					u += "?";
				}
				
				u += "memberID=" + mid;
				u += "&cookie=" + cookie;
			}
			
			browser.loadUrl(u);
			
		}else if(data != null && data.length() > 0){
			
			// The fragment is wrapped by createHTMLContent so images fit the screen width.
			browser.loadDataWithBaseUrl(null, createHTMLContent(data), null);
		}

		if(tel != null && tel.length() > 0){
			addRightButton(Config.callBtn.clone());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
				
		// The key is consumed only when the browser reports it went back; otherwise the activity
		// handles back as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK && browser.goBack()){
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	protected String createHTMLContent(String content){
		
		StringBuffer buff = new StringBuffer();
		// The viewport tag and the img max-width rule make content fit the device width; the div
		// leaves a 3% margin on each side.
		buff.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />");
		
		buff.append("<style type=\"text/css\">img{max-width:100%;}body{overflow-x:hidden;}</style></head>");
		buff.append("<body style=\"padding-bottom:10px;background-color:#e8e8e8;\">");
		buff.append("<div style=\"width:94%;margin-left:3%;\">" + content + "</div>");
		
		buff.append("</body>");
		buff.append("</html>");
		
		return buff.toString();
	}

	@Override
	protected void setTitleFunc() {

	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {

		// Id 0 steps back in history or closes the screen when there is none; id 4 dials the
		// number from the call extra.
		if(id == 0){
			
			if(browser.canGoBack()){
				browser.goBack();
			}else{
				finish();
			}
			
		}else if(id == 4){
			
			Tel.getInstence().dial(this, tel);
		}
	}
}
