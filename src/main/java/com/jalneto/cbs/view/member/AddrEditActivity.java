/*
 * Provides a form to create or edit one delivery address. If the intent carries an address under
 * REQ_DATA, the fields are prefilled, its area id is kept as the fallback, and a delete button (id
 * 10) is added; without it the form runs in add mode and sends address id 0. Tapping the area
 * field loads all areas once, builds a wheel popup and caches it. The popup's callback stores the
 * chosen province, city and district buffers and sets the area text. Saving validates the fields,
 * takes the deepest chosen level's area id and, on success, finishes so the list screen reloads.
 */
package com.jalneto.cbs.view.member;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Addr;
import com.jalneto.cbs.proto.AddrProtos;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;
import com.allelor.sdk.widget.popupwindow.WheelPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AddrEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the address being edited; AddrActivity puts the value under the same
	 * literal "data".
	 */
	public static final String REQ_DATA = "data";
	private EditText nameEt;
	private EditText mobileEt;
	private TextView areaTv;
	private EditText addrEt;
	private TextView defaultBtn;
	private TextView saveBtn;
	AddrProtos.AddrBuf data;
	Addr addrF;
	/**
	 * Area id of the address being edited, or 0 in add mode; save treats 0 as "no area chosen".
	 */
	int oldAreaId = 0;
	/**
	 * Province, city and district chosen in the wheel popup; each stays null until a selection
	 * sets it.
	 */
	private AddrProtos.AreaBuf proBuf;
	private AddrProtos.AreaBuf cityBuf;
	private AddrProtos.AreaBuf distBuf;
	private WheelPopupWindow<AddrProtos.AreaBuf> wheelPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addredit_activity);
		nameEt = (EditText)findViewById(R.id.name_et);
		mobileEt = (EditText)findViewById(R.id.mobile_et);
		areaTv = (TextView)findViewById(R.id.area_tv);
		addrEt = (EditText)findViewById(R.id.addr_et);
		areaTv.setOnClickListener(this);
		defaultBtn = (TextView)findViewById(R.id.default_btn);
		saveBtn = (TextView)findViewById(R.id.save_btn);
		defaultBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		data = (AddrProtos.AddrBuf)getIntent().getSerializableExtra(REQ_DATA);
		if(data != null) {
			oldAreaId = data.getAreaId();
			nameEt.setText(data.getReceiveName());
			areaTv.setText(data.getAllAreaName());
			addrEt.setText(data.getAddr());
			mobileEt.setText(data.getMobileNum());
			// The delete button is added only in edit mode because deleting uses data.getAddrId()
			// and needs data to be non-null.
			addRightButton(new ImageTextButton(AddrEditActivity.this, 10, "删除", null));
		}
		addrF = new Addr();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area_tv:
			// The area list is requested only while no popup exists; once a load succeeds the
			// popup is cached and reused.
			if(wheelPop == null) {
				Loading.show(this);
				new Addr().loadArea(this, new RequestListener<AddrProtos.GetAreaRes>() {

					@Override
					public void onSuccess(int transID, AddrProtos.GetAreaRes res) {
						Loading.close();
						List<WheelPopupWindow.Entity<AddrProtos.AreaBuf>> list = new ArrayList<WheelPopupWindow.Entity<AddrProtos.AreaBuf>>();
						for(AddrProtos.AreaBuf b : res.getAreasList()) {
							// Each area is wrapped with its id, parent id, name and the buffer
							// itself, which the popup hands back through backListner.
							list.add(new WheelPopupWindow.Entity<AddrProtos.AreaBuf>(b.getAreaId(), b.getPId(), b.getAreaName(), b));
						}
						wheelPop = WheelPopupWindow.createWheelPopupWindow(AddrEditActivity.this, list);
						wheelPop.setOnBackListner(backListner);
						wheelPop.show();
					}

					@Override
					public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(AddrEditActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
			// On the first tap the request has not returned yet, so wheelPop is still null here
			// and onSuccess shows the popup; later taps show it here.
			if(wheelPop != null) {
				wheelPop.show();
			}
			break;
		case R.id.save_btn:
			String name = nameEt.getText().toString().trim();
			String mobile = mobileEt.getText().toString().trim();
			String addr = addrEt.getText().toString().trim();
			// The deepest non-null level wins, e.g. province 1 and city 10 with no district give
			// 10; with nothing chosen the old area id (0 in add mode) is kept.
			int areaID = oldAreaId;
			if(proBuf != null) {
				areaID = proBuf.getAreaId();
			}
			if(cityBuf != null) {
				areaID = cityBuf.getAreaId();
			}
			if(distBuf != null) {
				areaID = distBuf.getAreaId();
			}
			// Checks run in form order; the first failure shows a prompt and returns before any
			// request is sent.
			if(name == null || name.length() <= 0) {
				Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			if(mobile == null || mobile.length() <= 0) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(areaID == 0) {
				Toast.makeText(this, "请输入地区", Toast.LENGTH_SHORT).show();
				return;
			}
			if(addr == null || addr.length() <= 0) {
				Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				return;
			}
			Loading.show(this, "正在提交");
			// Address id 0 is sent when there is no incoming address, so the same call serves both
			// create and update.
			addrF.edit(this, data != null ? data.getAddrId():0, areaID, addr, name, mobile, new RequestListener<AddrProtos.UpdateAddrRes>() {

				@Override
				public void onSuccess(int transID, AddrProtos.UpdateAddrRes res) {
					Loading.close();
					Toast.makeText(AddrEditActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					// Finishing returns to AddrActivity, whose onStart reloads the list.
					finish();
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(AddrEditActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores each returned level and builds the display text. A null level clears that level's
	 * earlier buffer.
	 */
	private WheelPopupWindow.onBackListener<AddrProtos.AreaBuf> backListner = new WheelPopupWindow.onBackListener<AddrProtos.AreaBuf>() {

		@Override
		public void back(WheelPopupWindow.Entity<AddrProtos.AreaBuf> pro, WheelPopupWindow.Entity<AddrProtos.AreaBuf> city, WheelPopupWindow.Entity<AddrProtos.AreaBuf> dist) {
			String area = "";
			// City and district are reset before each selection so a shallower choice drops the
			// deeper levels from the previous one; proBuf is only overwritten when a province
			// comes back.
			cityBuf = distBuf = null;
			if(pro != null) {
				proBuf = pro.getData();
				// A space is added only between non-empty parts, e.g. "A", null and "C" give "A
				// C".
				if(area.length() > 0) area += " ";
				area += pro.getName();
			}
			if(city != null) {
				cityBuf = city.getData();
				if(area.length() > 0) area += " ";
				area += city.getName();
			}
			if(dist != null) {
				distBuf = dist.getData();
				if(area.length() > 0) area += " ";
				area += dist.getName();
			}
			areaTv.setText(area);
		}
	};

	@Override
	protected void setTitleFunc() {
		setTitle("地址添加");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		case 10:
			Loading.show(this, "正在删除");
			// Reached only in edit mode, because the id 10 button is added only when data is
			// non-null.
			addrF.del(this, data.getAddrId(), new RequestListener<AddrProtos.DeleteAddrRes>() {

				@Override
				public void onSuccess(int transID, AddrProtos.DeleteAddrRes res) {
					Loading.close();
					Toast.makeText(AddrEditActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(AddrEditActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}

}
