/*
 * Hosts a browser for the union pay step and returns its outcome to PayActivity. The received
 * value is loaded into an NSBrowser built in code. A JSInterface given mHandler posts the result,
 * and the handler turns it into RES_TYPE and RES_MSG extras, sets result RES_CODE and closes the
 * screen.
 */
package com.jalneto.cbs.view.coin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jalneto.cbs.widget.browser.JSInterface;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.browser.NSBrowser;

public class UnionPayActivity extends BaseActivity {

	public final static int REQ_CODE=1008;
	public final static int RES_CODE=1009;

	public final static String REQ_URL="url";
	public final static String RES_TYPE="res_type";//成功为1
	public final static String RES_MSG="res_msg";

	private NSBrowser nb;
	private String url;

	/**
	 * msg.what becomes RES_TYPE, which PayActivity treats as success only when it is 1. msg.obj
	 * must be a String or null for the cast.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			Intent i=new Intent();
			i.putExtra(RES_TYPE, msg.what);
			i.putExtra(RES_MSG, (String)msg.obj);
			UnionPayActivity.this.setResult(RES_CODE, i);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState, boolean haveActiobar) {
		// Always passes false to the base class, whatever flag arrives.
		super.onCreate(savedInstanceState, false);

		nb=new NSBrowser(this);
		nb.setAutoTitle(false);//不自动设置标题
		nb.setJavascriptInterface(new JSInterface(this,nb ,mHandler));

		setContentView(nb);

		url=getIntent().getStringExtra(REQ_URL);

		nb.loadDataWithBaseUrl(null, url, null);

	}

	@Override
	protected void setTitleFunc() {

	}

	@Override
	protected void setActionBarButtonFunc() {

	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {

	}

}
