/*
 * Shows one rental car passed in by the list screen, lets the user pick start and end dates, and
 * submits a rental request with a mobile number. onCreate reads the RentCarBuf extra, closing at
 * once if it is missing, and seeds the dates bd and ed. Tapping either date sets isBegin and opens
 * CalendarActivity; onActivityResult then writes the returned time into bd or ed according to that
 * flag. Submit checks the phone and the date order, calls Biz.addCarRental and shows the TipUtils
 * dialog on success. The notes button fetches a URL and opens it in WebViewActivity.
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
import com.jalneto.cbs.widget.CalendarActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class CarRentalDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Same key as the list screen's "data" literal; the value must be a serializable RentCarBuf.
	 */
	public static final String REQ_DATA = "data";
	
	BizProtos.RentCarBuf data;
	private ImageView adIv;
	private TextView nameTv;
	private TextView moneyTv;
	private TextView beginTv;
	private TextView endTv;
	private EditText mobileEt;
	private LinearLayout zhuyiBtn;
	private TextView submitTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrental_detail_activity);
		data = (BizProtos.RentCarBuf)getIntent().getSerializableExtra(REQ_DATA);
		// Without a car nothing can be shown or booked, so the screen finishes before any view
		// lookup.
		if(data == null){
			this.finish();
			return;
		}
		
		
		nameTv = (TextView)findViewById(R.id.name_tv);
		moneyTv = (TextView)findViewById(R.id.money_tv);
		
		beginTv = (TextView)findViewById(R.id.begin_tv);
		endTv = (TextView)findViewById(R.id.end_tv);
		mobileEt = (EditText)findViewById(R.id.mobile_et);
		zhuyiBtn = (LinearLayout)findViewById(R.id.zhuyi_btn);
		submitTv = (TextView)findViewById(R.id.submit_btn);
		adIv = (ImageView)findViewById(R.id.ad_iv);
		
		beginTv.setOnClickListener(this);
		endTv.setOnClickListener(this);
		zhuyiBtn.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		
		// Defaults: the start is now and the end is 86,400,000 ms (one day) later. The assignments
		// inside format() set bd and ed as well as the labels.
		beginTv.setText(CalendarActivity.TF_YYYYMMDD.format(bd = System.currentTimeMillis()));
		endTv.setText(CalendarActivity.TF_YYYYMMDD.format(ed = System.currentTimeMillis() + 24 * 3600 * 1000l));
		
		ImageCache.displayImage(data.getBigPicUrl(), adIv);
		nameTv.setText("车型：" + data.getBrandName() + "  " + data.getModelName());
		moneyTv.setText("价格：￥：" + data.getMoneyDay() + "/天  ￥：" + data.getMoneyMonth() + "/月");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.begin_tv:
			// isBegin tells onActivityResult which of bd and ed the chosen date belongs to.
			isBegin = true;
			// request code for the date picker
			startActivityForResult(new Intent(this, CalendarActivity.class), CalendarActivity.REQ_CODE);
			break;
		case R.id.end_tv:
			isBegin = false;
			startActivityForResult(new Intent(this, CalendarActivity.class), CalendarActivity.REQ_CODE);
			break;
		case R.id.zhuyi_btn:
			Loading.show(this);
			// The loading indicator stays up until one of the two callbacks closes it.
			new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					Intent rpi = new Intent(CarRentalDetailActivity.this,WebViewActivity.class);
					// Opens the car rental note URL from the settings response in WebViewActivity,
					// passed under "url".
					rpi.putExtra("url", res.getUrls().getCarRentNote());
					startActivity(rpi);
				}
				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(CarRentalDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.submit_btn:
			String mobile = mobileEt.getText().toString();
			// Only emptiness is checked; any non-empty text is sent as the mobile number.
			if(mobile == null || mobile.length() <= 0){
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Turns epoch millis into a day count rounded up: bd = 2·86,400,000 + 1 gives 2 + 1 =
			// 3, while an exact 2·86,400,000 gives 2. Equal day counts pass; only an end day
			// strictly before the start day is rejected.
			long bt = (bd / (24 * 3600 * 1000) + ((bd % (24 * 3600 * 1000) > 0) ? 1 : 0));
			long et = (ed / (24 * 3600 * 1000) + ((ed % (24 * 3600 * 1000) > 0) ? 1 : 0));
			if(et < bt){
				Toast.makeText(this, "结束时间必须大于开始时间", Toast.LENGTH_SHORT).show();
				break;
			}
			
			Loading.show(this);
			// The request formats dates with Config.TF_YYYYMMDD, while the labels use
			// CalendarActivity.TF_YYYYMMDD.
			new Biz().addCarRental(this, data.getRentCarId(), data.getModelId(), Config.TF_YYYYMMDD.format(bd), Config.TF_YYYYMMDD.format(ed), mobile, new RequestListener<BizProtos.AddCarRentRes>() {
				@Override
				public void onSuccess(int transID, BizProtos.AddCarRentRes res) {
					Loading.close();
					TipUtils.showTip(CarRentalDetailActivity.this);
				}
				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(CarRentalDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Chooses which date the next calendar result updates; onClick sets it just before each
	 * CalendarActivity launch.
	 */
	boolean isBegin = true;
	/**
	 * Chosen start and end as epoch millis; onCreate seeds them and onActivityResult replaces
	 * them.
	 */
	long bd,ed;
	

	@Override
	protected void onActivityResult(int req, int res, Intent i) {
		super.onActivityResult(req, res, i);
		// result code returned by the date picker
		if(res == CalendarActivity.RES_CODE && i!= null){
			String times = i.getStringExtra("time");
			if(isBegin){
				bd = new Long(times);
				beginTv.setText(CalendarActivity.TF_YYYYMMDD.format(bd));
			}else{
				ed = new Long(times);
				endTv.setText(CalendarActivity.TF_YYYYMMDD.format(ed));
			}
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("租车");
	}

	@Override
	protected void setActionBarButtonFunc() {
		this.addLeftButton(Config.backBtn.clone());
		this.addRightButton(Config.callBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0: // back button
			this.finish();
			break;
		case 4: // call button
			Tel.getInstence().dial(this, "4001234567");
			break;
		default:
			break;
		}
	}
	
}
