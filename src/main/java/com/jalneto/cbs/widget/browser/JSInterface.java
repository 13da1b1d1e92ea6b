/*
 * Exposes native functions to JavaScript in the hosting browser page. Pages can dial numbers,
 * toast, show and close loading dialogs, open login, pay and further WebViewActivity screens, and
 * read version and member data. Member data and the session are only handed to pages on the app's
 * own site, checked against the URL loaded at call time. Payment results and close requests become
 * Handler messages, with what 1 for success, 0 for failure and 2 for close, and are dropped when
 * no handler was given. share keeps its callback name and result in fields that the completion
 * listener later reads and turns into a JavaScript call.
 */
package com.jalneto.cbs.widget.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.view.coin.PayActivity;
import com.jalneto.cbs.view.member.LoginActivity;
import com.jalneto.cbs.widget.share.Share;
import com.allelor.sdk.net.request.Request;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.utils.Utils;
import com.allelor.sdk.version.Version;
import com.allelor.sdk.widget.browser.NSBrowser;
import com.allelor.sdk.widget.browser.NSJavascriptInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class JSInterface extends NSJavascriptInterface{
	
	private NSBrowser web;

	private Handler handler;
	
	public JSInterface(Context c, NSBrowser web, Handler handler) {
		super(c);
		this.web = web;
		this.handler = handler;
	}
	
	@JavascriptInterface
	public void call(String mobile){
		Tel.getInstence().call(getContext(), mobile);
	}
	
	@JavascriptInterface
	public void dial(String mobile){
		Tel.getInstence().dial(getContext(), mobile);
	}
	
	@JavascriptInterface
	public void share(String title, String content, String image,String targetUrl,final String backFuncName){
		Share s = new Share(getContext(), title, targetUrl);
		// The listener reads this field, not the parameter, so the name from the most recent share
		// call is the one invoked.
		this.backFuncName = backFuncName;
		s.show(content, image, new SocializeListeners.SnsPostListener(){

			@Override
			public void onStart() {
					
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int code, SocializeEntity arg2) {
				
				res = code;
				
				// Any platform not matched below keeps code 3, the same code as QZONE.
				shareType = 3;
				if(platform.name().equals("QQ")){//QQ好友
					
					shareType = 6;
					
				}else if(platform.name().equals("QZONE")){//QQ空间
					
					shareType = 3;
					
				}else if(platform.name().equals("WEIXIN_CIRCLE")){//微信朋友圈
					
					shareType = 5;
					
				}else if(platform.name().equals("WEIXIN")){//微信好友
					
					shareType = 4;
				}
				
				if(backFuncName != null && backFuncName.length() > 0){
					
					// Posting to the view runs loadUrl on its UI thread, as WebView requires,
					// since bridge methods are called on another thread.
					web.post(new Runnable(){
						
						@Override
						public void run() {
							
							// For example, name onShared, platform WEIXIN and code 200 give
							// javascript:onShared(4, 200).
							String js = "javascript:" + backFuncName + "(" + shareType + ", " + res + ")";
							
							web.loadUrl(String.format(js));
						}
					});
				}				
			}
			
		});
	}
	
	@JavascriptInterface
	public boolean isLogin(){
		return Member.member != null;
	}
	
	@JavascriptInterface
	public int getMemberID(){
		// 0 stands for no logged-in member.
		return Member.member == null ? 0 : Member.member.getMemberId();
	}
	
	String backFuncName;
	int shareType;
	int res;
	@JavascriptInterface
	public String getMember(){
		// Yields an empty string, not null, when nobody is logged in or the page is on another
		// site.
		return Member.member == null || !isOwnPage() ? "" : Utils.printToString(Member.member);
	}
	
	@JavascriptInterface
	public String getCookie(){
		return isOwnPage() ? Request.getSession() : null;
	}

	/** 会员和session只给本站的页面 */
	private boolean isOwnPage(){
		// Checks the URL the browser shows now, so a page that navigated off-site loses access.
		return web != null && Config.isOwnUrl(web.getPageUrl());
	}

	@JavascriptInterface
	public void toast(String text, int duration){
		Toast.makeText(getContext(), text, duration).show();
	}
	
	@JavascriptInterface
	public void loadingShow(String text){
		Loading.show(getContext(), text);
	}

	@JavascriptInterface
	public void loadingClose(){
		Loading.close();
	}
	
	@JavascriptInterface
	public void login(){	
		getContext().startActivity(new Intent(getContext(), LoginActivity.class));
	}
	
	@JavascriptInterface
	public void paySusses(){
		if(handler != null){
			Message m = Message.obtain();
			m.what = 1;
			m.obj = "支付成功";
			handler.sendMessage(m);
		}
	}
	
	@JavascriptInterface
	public void payFailed(String msg){
		if(handler != null){
			Message m = Message.obtain();
			m.what = 0;
			m.obj = msg;
			handler.sendMessage(m);
		}
	}
	
	@JavascriptInterface
	public void closeWindow(){
		if(handler != null){
			Message m = Message.obtain();
			m.what = 2;
			handler.sendMessage(m);
		}		
	}
	
	@JavascriptInterface
	public String getVersionCode(){
		return Utils.getAppInfo(getContext(), Utils.AppInfoType.versionCode);
	}

	@JavascriptInterface
	public String getVersionName(){
		return Utils.getAppInfo(getContext(), Utils.AppInfoType.versionName);
	}
	
	@JavascriptInterface
	public void update(){
		new Version(getContext(), null);
	}
	
	/**
	 * 打开支付界面, type为1时购买巴适币, 为2时购买套餐
	 */
	@JavascriptInterface
	public void pay(int type, int coinNum, int coinPrice, int setmealID, int setmealMoney, String setmealName){

		// Checks run in order and the first failure toasts and stops; for example type 1 with
		// coinNum 0 shows the count message. For type 2 only the set meal id is checked.
		if(type != 1 && type != 2){
			
			Toast.makeText(getContext(), "支付类型错误！", Toast.LENGTH_LONG).show();
			return;
			
		}else if(type == 1 && coinNum <= 0){
			
			Toast.makeText(getContext(), "巴适币数量必须大于0！", Toast.LENGTH_LONG).show();
			return;
			
		}else if(type == 1 && coinPrice <= 0){
			
			Toast.makeText(getContext(), "巴适币单价必须大于0！", Toast.LENGTH_LONG).show();
			return;
			
		}else if(type == 2 && setmealID <= 0){
			
			Toast.makeText(getContext(), "套餐参数错误！", Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent i = new Intent(getContext(), PayActivity.class);
		
		i.putExtra("type", type);
		i.putExtra("coin_cnt", coinNum);		
		// The price travels as a string while the count stays an int; PayActivity reads them in
		// these forms.
		i.putExtra("coin_price", String.valueOf(coinPrice));
		
		if(type == 2){
			
			// The page supplies only id, name and money, so the picture URL and content are filled
			// with fixed strings to complete the message.
			CardProtos.PackBatchBuf.Builder b = CardProtos.PackBatchBuf.newBuilder();
			
			b.setBatchId(setmealID);
			b.setPicUrl("http://");
			b.setBatchName(setmealName);
			b.setMoney(setmealMoney);
			b.setContent("--");
			
			i.putExtra("setmeal", b.build());
		}
		
		getContext().startActivity(i);
	}
	
	@JavascriptInterface
	public void webViewForUrl(String url){

		Intent i = new Intent(getContext(), WebViewActivity.class);
		// Only the URL is passed, so the new screen takes its title from the page, and own-site
		// URLs gain memberID and cookie there.
		i.putExtra(WebViewActivity.REQ_URL, url);
		getContext().startActivity(i);
	}
	
	@JavascriptInterface
	public void webViewForData(String data){

		Intent i = new Intent(getContext(), WebViewActivity.class);
		i.putExtra(WebViewActivity.REQ_DATA, data);
		getContext().startActivity(i);
	}
}
