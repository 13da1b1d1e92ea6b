/*
 * Collects the car pickup time, the pickup region, the street address and whether the car is
 * returned to the same address, then hands all of them back to the caller as a result intent.
 * Extras under the RES_ keys restore an earlier entry when the screen opens. The same keys carry
 * the result out, so a returned entry can be passed back in unchanged. Freight amounts arrive
 * under the REQ_ keys and are only displayed. The region comes from a wheel popup built from areas
 * loaded on the first tap, and its listener writes proBuf, cityBuf, distBuf and allAddr. The
 * confirm button checks the fields in order and calls setResult with RES_CODE and finishes only
 * when every check passes.
 */
package com.jalneto.cbs.view.store;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Addr;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.AddrProtos.AreaBuf;
import com.jalneto.cbs.proto.AddrProtos.GetAreaRes;
import com.jalneto.cbs.proto.SysSetProtos.GetSetUrlRes;
import com.jalneto.cbs.widget.BrowserPopupwindow;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.popupwindow.TimePopupWindow;
import com.allelor.sdk.widget.popupwindow.TimePopupWindow.OnCallBackListener;
import com.allelor.sdk.widget.popupwindow.WheelPopupWindow;
import com.allelor.sdk.widget.popupwindow.WheelPopupWindow.Entity;

import java.util.ArrayList;
import java.util.List;

public class PaintOrderAddrActivity extends BaseActivity implements OnClickListener {

	public static final String REQ_TIME = "time";
	public static final String REQ_FREMONEY = "fremoney";
	public static final String REQ_OLDFREMONEY = "old_fremoney";
	public static final int REQ_CODE = 1005;
	
	public static final String RES_PRO = "pro";
	public static final String RES_CITY = "city";
	public static final String RES_DIST = "dist";
	public static final String RES_ALLADDR = "alladdr";
	public static final String RES_GETCARTIME = "getcartime";
	public static final String RES_GETCARADDR = "getcaraddr";
	public static final String RES_GIVECARADDR = "givecaraddr";
	public static final String RES_ISALIKE = "isalike";
	/**
	 * Result code passed to setResult when the entry is confirmed.
	 */
	public static final int RES_CODE = 10003;
	
	private TextView timeTv;
	
	private TextView addrTv;
	
	private EditText addrEt;
	
	private EditText otherAddrEt;
	
	private LinearLayout alikeBtn;
	
	private ImageView alikeIv;
	
	private LinearLayout otherBtn;
	
	private ImageView otherIv;
	
	private LinearLayout giveBackLl;
	
	private TextView paintTimeTv;
	
	private TextView freMoneyTv;
	
	private TextView oldFreMoneyTv;
	
	private TextView daijiaTv;
	
	private TextView complateBtn;
	
	/**
	 * Only shown in paintTimeTv; it is neither checked nor returned.
	 */
	String orderTime;
	
	private int freMoney = 0;
	
	private int oldFreMoney = 0;
	
	private AreaBuf proBuf;
	
	private AreaBuf cityBuf;
	
	private AreaBuf distBuf;
	
	private String allAddr;
	
	private String getCartime;
	
	private String getCarAddr;
	
	private String giveCarAddr;
	
	/**
	 * When true the return address counts as the pickup address and the return field is hidden.
	 * onCreate replaces this value with the RES_ISALIKE extra, which reads false when the extra is
	 * absent.
	 */
	private boolean isAlike = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paint_order_addr_activity);
		timeTv = (TextView) findViewById(R.id.time_btn);
		timeTv.setOnClickListener(this);
		
		addrTv = (TextView) findViewById(R.id.addr_btn);
		addrTv.setOnClickListener(this);
		
		addrEt = (EditText) findViewById(R.id.addr_et);
		otherAddrEt = (EditText) findViewById(R.id.otheraddr_Et);
		
		paintTimeTv = (TextView) findViewById(R.id.paint_time_tv);
		daijiaTv = (TextView) findViewById(R.id.daijia_tv);
		
		alikeBtn = (LinearLayout) findViewById(R.id.alike_ll);
		alikeIv = (ImageView) findViewById(R.id.alike_iv);
		
		otherBtn = (LinearLayout) findViewById(R.id.other_addr_ll);
		otherIv = (ImageView) findViewById(R.id.other_iv);
		giveBackLl = (LinearLayout) findViewById(R.id.give_back_ll);
		
		complateBtn = (TextView) findViewById(R.id.convent_btn);
		
		freMoneyTv = (TextView) findViewById(R.id.fre_money_tv);
		oldFreMoneyTv = (TextView) findViewById(R.id.old_fre_money_tv);
		
		daijiaTv.setOnClickListener(this);
		alikeBtn.setOnClickListener(this);
		otherBtn.setOnClickListener(this);
		
		complateBtn.setOnClickListener(this);		
		
		orderTime = getIntent().getStringExtra(REQ_TIME);
		if(orderTime != null) {
			paintTimeTv.setText(orderTime);
		}
		freMoney = getIntent().getIntExtra(REQ_FREMONEY, 0);
		oldFreMoney = getIntent().getIntExtra(REQ_OLDFREMONEY, 0);
		
		proBuf = (AreaBuf) getIntent().getSerializableExtra(RES_PRO); 
		cityBuf = (AreaBuf) getIntent().getSerializableExtra(RES_CITY); 
		distBuf = (AreaBuf) getIntent().getSerializableExtra(RES_DIST); 
		// Read through getSerializableExtra and cast, because it is put back as a String under the
		// same key.
		allAddr = (String) getIntent().getSerializableExtra(RES_ALLADDR); 
		getCartime = getIntent().getStringExtra(RES_GETCARTIME);
		getCarAddr = getIntent().getStringExtra(RES_GETCARADDR);
		giveCarAddr = getIntent().getStringExtra(RES_GIVECARADDR);
		isAlike = getIntent().getBooleanExtra(RES_ISALIKE, false);
		
		if(allAddr != null && allAddr.length() > 0) {
			addrTv.setText(allAddr);
		}
		if(getCartime != null && getCartime.length() > 0) {
			timeTv.setText(getCartime);
		}
		if(getCarAddr != null && getCarAddr.length() > 0) {
			addrEt.setText(getCarAddr);
		}
		
		// Sets the check icons and the return section to match the restored choice; the return
		// field is prefilled only when a separate address was chosen.
		if(isAlike) {
			alikeIv.setImageResource(R.drawable.ck_btn_checked);
			otherIv.setImageResource(R.drawable.ck_btn);
			giveBackLl.setVisibility(View.GONE);
		} else {
			alikeIv.setImageResource(R.drawable.ck_btn);
			otherIv.setImageResource(R.drawable.ck_btn_checked);
			giveBackLl.setVisibility(View.VISIBLE);
			otherAddrEt.setText(giveCarAddr);
		}
		
		freMoneyTv.setText(freMoney + "");
		// The old amount is shown struck through only when it differs. For example, freMoney 30
		// and oldFreMoney 50 show "30" and a struck "50".
		if(oldFreMoney == freMoney) {
			oldFreMoneyTv.setVisibility(View.GONE);
		} else {
			oldFreMoneyTv.setVisibility(View.VISIBLE);
			oldFreMoneyTv.setText(oldFreMoney + "");
			// setFlags replaces every paint flag with the strike-through flag, so anti-aliasing
			// has to be switched back on after it.
			oldFreMoneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldFreMoneyTv.getPaint().setAntiAlias(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.convent_btn:
			// The checks run in order and only the first failing one shows a toast. The region is
			// checked through proBuf alone, and a return address is required only when isAlike is
			// false.
			if(getCartime == null || getCartime.length() <= 0) {
				Toast.makeText(PaintOrderAddrActivity.this, "请设置取车时间", Toast.LENGTH_SHORT).show();
			} else if(proBuf == null) {
				Toast.makeText(PaintOrderAddrActivity.this, "请设置取车地区", Toast.LENGTH_SHORT).show();
			} else if(addrEt.getText() == null || addrEt.getText().toString().length() <= 0) {
				Toast.makeText(PaintOrderAddrActivity.this, "请输入您的取车地址", Toast.LENGTH_SHORT).show();
			} else if(!isAlike && (otherAddrEt.getText() == null || otherAddrEt.getText().toString().length() <= 0)) {
				Toast.makeText(PaintOrderAddrActivity.this, "请输入您的还车地址", Toast.LENGTH_SHORT).show();
			} else {
				getCarAddr = addrEt.getText().toString();
				// Read even when isAlike is true, so any text left in the hidden return field is
				// still returned.
				giveCarAddr = otherAddrEt.getText().toString();
				
				Intent i = new Intent();
				i.putExtra(RES_PRO, proBuf);
				i.putExtra(RES_CITY, cityBuf);
				i.putExtra(RES_DIST, distBuf);
				i.putExtra(RES_ALLADDR, allAddr);
				i.putExtra(RES_GETCARTIME, getCartime);
				i.putExtra(RES_GETCARADDR, getCarAddr);
				i.putExtra(RES_GIVECARADDR, giveCarAddr);
				i.putExtra(RES_ISALIKE, isAlike);
				setResult(RES_CODE, i);
				finish();
			}
			break;
		case R.id.time_btn:
			// The popup is built once and reused, and its listener stays attached across shows.
			if(timePop == null) {
				timePop = TimePopupWindow.createTimePopupWindow(this);
				timePop.setOnCallBackListener(new OnCallBackListener() {

					@Override
					public void onBack(int hour, int mis) {
						// Pads both parts to two digits: hour 9 and minute 5 give "09:05", and
						// hour 14 and minute 30 give "14:30".
						getCartime = (hour < 10 ? "0" + hour : hour) + ":" + (mis < 10 ? "0" + mis : mis);
						timeTv.setText(getCartime);
					}
				});
			}
			timePop.show();
			break;
		case R.id.addr_btn:
			// Areas load only while wheelPop is null. A successful load builds one entity per
			// AreaBuf, carrying its id, parent id, name and buffer, and keeps the popup so later
			// taps show it without loading again.
			if(wheelPop == null) {
				Loading.show(this);
				new Addr().loadArea(this, new RequestListener<GetAreaRes>() {

					@Override
					public void onSuccess(int transID, GetAreaRes res) {
						Loading.close();
						List<Entity<AreaBuf>> list = new ArrayList<Entity<AreaBuf>>();
						for(AreaBuf b : res.getAreasList()) {
							list.add(new Entity<AreaBuf>(b.getAreaId(), b.getPId(), b.getAreaName(), b));
						}
						wheelPop = WheelPopupWindow.createWheelPopupWindow(PaintOrderAddrActivity.this, list);
						wheelPop.setOnBackListner(backListner);
						wheelPop.show();
					}

					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(PaintOrderAddrActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			if(wheelPop != null) {
				wheelPop.show();
			}
			break;
		case R.id.daijia_tv:
			Loading.show(this);
			// The settings URLs are fetched on every tap, then the other-drive note URL opens in
			// the browser popup.
			new Sys().loadUrl(this, new RequestListener<GetSetUrlRes>() {

				@Override
				public void onSuccess(int transID, GetSetUrlRes res) {
					Loading.close();
					BrowserPopupwindow.getInstence(PaintOrderAddrActivity.this).show().loadUrl(res.getUrls().getOtherDriveNote());
				}

				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(PaintOrderAddrActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.alike_ll:
			// Switching the choice keeps whatever text is already in both address fields.
			isAlike = true;
			alikeIv.setImageResource(R.drawable.ck_btn_checked);
			otherIv.setImageResource(R.drawable.ck_btn);
			giveBackLl.setVisibility(View.GONE);
			break;
		case R.id.other_addr_ll:
			isAlike = false;
			alikeIv.setImageResource(R.drawable.ck_btn);
			otherIv.setImageResource(R.drawable.ck_btn_checked);
			giveBackLl.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stays null until the first successful area load.
	 */
	private WheelPopupWindow<AreaBuf> wheelPop;
	
	private TimePopupWindow timePop;
	
	/**
	 * Joins the non-null levels with single spaces, for example "A B C". A city or district level
	 * that comes back null clears its earlier buffer.
	 */
	private WheelPopupWindow.onBackListener<AreaBuf> backListner = new WheelPopupWindow.onBackListener<AreaBuf>() {
		
		@Override
		public void back(Entity<AreaBuf> pro, Entity<AreaBuf> city, Entity<AreaBuf> dist) {
			String area = "";
			cityBuf = distBuf = null;
			// proBuf is not reset before this check, so a null province keeps the earlier one.
			if(pro != null) {
				proBuf = pro.getData();
				if(area.length() > 0) {
					area += " ";
				}
				area += pro.getName();
			}
			if(city != null) {
				cityBuf = city.getData();
				if(area.length() > 0) {
					area += " ";
				}
				area += city.getName();
			}
			if(dist != null) {
				distBuf = dist.getData();
				if(area.length() > 0) {
					area += " ";
				}
				area += dist.getName();
			}
			// Stored so that it is returned on confirm and shown again when the entry is passed
			// back in.
			PaintOrderAddrActivity.this.allAddr = area;
			addrTv.setText(area);
		}
	};
	
	@Override
	protected void setTitleFunc() {
		setTitle("取送车信息填写");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		// Finishing here does not call setResult, so the caller gets a cancelled result with no
		// entry.
		case 0:
			finish();
			break;

		default:
			break;
		}
	}

}
