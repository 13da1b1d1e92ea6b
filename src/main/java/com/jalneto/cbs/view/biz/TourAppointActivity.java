/*
 * A booking screen for a self-drive tour route: it reads the route passed in the starting intent
 * and lets the user set two counts with plus and minus buttons. It then submits those counts with
 * a phone number through Biz.addDriveApply. A notes button fetches configured URLs through
 * Sys.loadUrl and opens one in WebViewActivity, and a call button dials Config.Phone. Both network
 * paths show Loading before the request and close it in each callback. The two counters share
 * setTimeLongView, which stops them from going below zero.
 */
package com.jalneto.cbs.view.biz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.biz.Biz;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.BizProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

/**
 * 自驾游预约
 */
public class TourAppointActivity extends BaseActivity implements View.OnClickListener{
	// 每次请求数据的标识
	public static final String REQ_DATA = "data";
	/**
	 * Route passed in by the caller under REQ_DATA. It may be null, and then the title set by
	 * setTitleFunc stays and a submit names route 0, which the server refuses.
	 */
	BizProtos.RouteBuf data;
	/**
	 * numEt holds the number of participants and numEt1 the number of cars, going by the toasts on
	 * submit; both start at "1".
	 */
	private EditText numEt,numEt1;
	private ImageView addBtn,subBtn,addBtn1,subBtn1,callBtn;
	private EditText mobileEt;
	private LinearLayout zhuyiBtn;
	private TextView submitTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tourappoint_activity);
	
		data = (BizProtos.RouteBuf) getIntent().getSerializableExtra(REQ_DATA);
		
		addBtn = (ImageView) findViewById(R.id.add_btn);
		subBtn = (ImageView) findViewById(R.id.sub_btn);
		numEt = (EditText) findViewById(R.id.num_et);
		numEt.setText("1");
		// Moves the cursor after the default "1", so typing continues the number rather than going
		// in front of it.
		numEt.setSelection(numEt.length());
		addBtn.setOnClickListener(this);
		subBtn.setOnClickListener(this);
		
		addBtn1 = (ImageView) findViewById(R.id.add1_btn);
		subBtn1 = (ImageView) findViewById(R.id.sub1_btn);
		numEt1 = (EditText) findViewById(R.id.num1_et);
		numEt1.setText("1");
		numEt1.setSelection(numEt1.length());
		addBtn1.setOnClickListener(this);
		subBtn1.setOnClickListener(this);
		
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		
		zhuyiBtn = (LinearLayout) findViewById(R.id.zhuyi_btn);
		submitTv = (TextView) findViewById(R.id.submit_btn);
		callBtn = (ImageView) findViewById(R.id.call_btn);
		zhuyiBtn.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		
		if (data != null) {
			setTitle(data.getRouteName());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			String mobile = mobileEt.getText().toString();
			// Only emptiness is checked; any non-empty text is sent unchanged as the phone number.
			if(mobile!=null &&mobile.length()>0){
				// A blank count field stays 0, which the checks below reject with a toast, so the
				// order of checks is phone number, then people, then cars.
				int num=0;
				if(numEt.getText()!=null && numEt.getText().toString().trim().length()>0){
					num = Integer.valueOf(numEt.getText().toString().trim());
				}
				int num1 = 0;
				if(numEt1.getText()!=null && numEt1.getText().toString().trim().length()>0){
					num1 = Integer.valueOf(numEt1.getText().toString().trim());
				}
				if(num<=0){
					Toast.makeText(this, "请输入参团人数", Toast.LENGTH_SHORT).show();
					return;
				}
				if(num1<=0){
					Toast.makeText(this, "请输入参团车辆", Toast.LENGTH_SHORT).show();
					return;
				}
				// Loading stays up until one of the two callbacks closes it.
				Loading.show(this);
				// Sends route id 0 when no route was passed in. On success only TipUtils shows a
				// tip, and on failure the server's message is shown as a toast.
				new Biz().addDriveApply(this, data == null ? 0 : data.getRouteId(), num, num1, mobile, new RequestListener<BizProtos.AddDriveApplyRes>() {
					
					@Override
					public void onSuccess(int transID, BizProtos.AddDriveApplyRes res) {
						Loading.close();
						TipUtils.showTip(TourAppointActivity.this);
					}
					
					@Override
					public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(TourAppointActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}else{
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zhuyi_btn:
			Loading.show(this);
			// Of the URL set returned, only the self-drive note URL is used, passed to
			// WebViewActivity under the "url" extra.
			new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
				
				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					Intent rpi = new Intent(TourAppointActivity.this,WebViewActivity.class);
					rpi.putExtra("url", res.getUrls().getSelfDriveNote());
					startActivity(rpi);
				}
				
				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(TourAppointActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.call_btn:
			Tel.getInstence().dial(this, Config.Phone);
			break;
		case R.id.sub_btn:
			// cnt is declared in this case and reused by the later cases, since all cases of a
			// switch share one scope; each case resets it to 0 before reading its field.
			int cnt =0;
			if(numEt.getText()!=null && numEt.getText().toString().trim().length()>0){
				cnt = Integer.valueOf(numEt.getText().toString().trim());
			}
			// Example: text "1" gives cnt 1 and shows "0"; pressing again computes -1, which
			// setTimeLongView raises to 0. The add buttons have no upper bound.
			setTimeLongView(numEt, cnt - 1);
		break;
		case R.id.add_btn:
			cnt =0;
			if(numEt.getText()!=null && numEt.getText().toString().trim().length()>0){
				cnt = Integer.valueOf(numEt.getText().toString().trim());
			}
			setTimeLongView(numEt, cnt + 1);
			break;
		case R.id.sub1_btn:
			cnt =0;
			if(numEt1.getText()!=null && numEt1.getText().toString().trim().length()>0){
				cnt = Integer.valueOf(numEt1.getText().toString().trim());
			}
			setTimeLongView(numEt1, cnt-1);
			break;
		case R.id.add1_btn:
			cnt =0;
			if(numEt1.getText()!=null && numEt1.getText().toString().trim().length()>0){
				cnt = Integer.valueOf(numEt1.getText().toString().trim());
			}
			setTimeLongView(numEt1, cnt + 1);
			break;
		}
	}
	
	/**
	 * Writes n into the field as text, replacing any negative value with 0.
	 */
	public void setTimeLongView(EditText et, int n) {
		if (n < 0) {
			n = 0;
		}
		et.setText(String.valueOf(n));
	}
	
	@Override
	protected void setTitleFunc() {
		setTitle("自驾游预约");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(Config.homeBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// Only ids 0 and 5 are handled; any other id does nothing.
		switch (id) {
		// 返回
		case 0:
			finish();
			break;
		// 首页
		case 5:
			Intent i = new Intent(this, MainActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
			// above it, this one included, are closed instead of a new copy being stacked on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}
	
}
