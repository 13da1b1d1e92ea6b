/*
 * Shows one store's maintenance booking screen. On creation it reads the service type, store id, a
 * preselected service item and the user's car from the launching intent, requests the store
 * detail, and fills the views only once that response arrives. The chosen service, appointment
 * day, time slot and pick-up details are held in fields that click handlers, popup callbacks and
 * onActivityResult update, and setMoney recomputes the displayed total after each change.
 * Submitting checks the pick-up data when the pick-up switch is on, then hands everything to the
 * order detail screen as intent extras.
 */
package com.jalneto.cbs.view.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.model.store.Store;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.AddrProtos.AreaBuf;
import com.jalneto.cbs.proto.CarModelProtos.CarModelBuf;
import com.jalneto.cbs.proto.StoreProtos;
import com.jalneto.cbs.proto.StoreProtos.GetStoreInfoRes;
import com.jalneto.cbs.proto.StoreProtos.GetStorePicRes;
import com.jalneto.cbs.proto.StoreProtos.StoreBuf;
import com.jalneto.cbs.proto.StoreProtos.StorePicBuf;
import com.jalneto.cbs.proto.StoreProtos.StoreServiceBuf;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.proto.SysSetProtos.GetSetUrlRes;
import com.jalneto.cbs.widget.BaiduMapActivity;
import com.jalneto.cbs.widget.BrowserPopupwindow;
import com.jalneto.cbs.widget.CalendarActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.photoview.PhotoViewActivity;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow.Adapter;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow.onChangeItemListener;
import com.allelor.sdk.widget.popupwindow.OptionPopupWindow;
import com.allelor.sdk.widget.popupwindow.OptionPopupWindow.onSetChangeItemListener;

import java.util.Date;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class MaintainActivity extends BaseActivity implements OnClickListener {
	// Model object that issues the store detail and store picture requests.
	private Store store;
	// Store id from the "store_id" extra, 0 when the extra is absent; used for the picture
	// request.
	private int storeID;
	// Maintenance type from the "svr_type" extra, 1 when absent; passed to the detail request.
	private int svrType;
	private ImageView imgIv;
	private TextView nameTv;
	private TextView workTimeTv;
	private TextView addrTv;
	private ImageView callBtn;
	private LinearLayout locationLl;
	private TextView svrNameTv;
	private TextView oldMoneyTv;
	private TextView oldMoney1Tv;
	private TextView moneyTv;
	private LinearLayout check16Btn;
	private LinearLayout serviceBtn;
	private TextView jiyouTv;
	private ImageView changeBtn;

	private TextView submitBtn;

	private TextView dateBtn;
	private TextView timeBtn;
	// Appointment day in epoch milliseconds; starts at the current time and is replaced by the
	// calendar screen's result.
	private long date;
	OptionPopupWindow opw;

	// Pick-up fee from the detail response; it is added to the total only while isAddrCk is true.
	private int frieghtMoney = 0;
	// Picture URLs, null until the picture request succeeds; an empty result triggers a new
	// request on the next tap.
	private String[] images = null;
	ListViewPopupwindow pop;
	private int storeType;

	// Store detail, null until the detail request succeeds; the call and location handlers check
	// it before use.
	private StoreBuf sb;
	// Service currently shown and submitted; null means the store listed no services and no item
	// was passed in.
	private StoreServiceBuf checkService;
	// Slot labels offered by the time popup; the selected label is sent as the interval and its
	// index plus one as the slot number.
	private String[] times = { "9:00--11:00", "12:00--14:00", "15:00--17:00",
			"取消" };
	// Index into times of the selected slot, changed only by the time popup.
	private int timeIndex = 0;

	@Override
	protected void setTitleFunc() {
		setTitle("店铺详情");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(Config.homeBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View view, Event event) {
		switch (id) {
		case 5:
			Config.goHome(this);
			break;
		case 0:
			finish();
			break;
		default:
			break;
		}
	}

	// Previous pick-up fee from the detail response, only forwarded to the address screen.
	private int oldFreMoney = 0;
	private TextView addrBtn;
	private ImageView addrCk;
	private CarModelBuf myCar;
	private View addrLine;
	private StoreServiceBuf svrItem;
	Order order;
	// State of the pick-up switch; it drives row visibility, the fee in the total and the extra
	// checks at submit.
	private boolean isAddrCk = false;
	// Pick-up region, set only from the address screen's result; null is treated as no region
	// chosen at submit.
	private AreaBuf proBuf;
	private AreaBuf cityBuf;
	private AreaBuf distBuf;
	private String allAddr;
	private String getCartime;
	private String getCarAddr;
	private String giveCarAddr;
	// Whether the return address matches the pick-up address; when false a return address is
	// required at submit.
	private boolean isAlike = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_activity);

		imgIv = (ImageView) findViewById(R.id.img_iv);
		imgIv.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.name_tv);
		workTimeTv = (TextView) findViewById(R.id.worktime_tv);
		addrTv = (TextView) findViewById(R.id.addr_tv);
		callBtn = (ImageView) findViewById(R.id.call_btn);
		locationLl = (LinearLayout) findViewById(R.id.location_btn);
		callBtn.setOnClickListener(this);
		locationLl.setOnClickListener(this);

		svrNameTv = (TextView) findViewById(R.id.svr_name_tv);
		oldMoneyTv = (TextView) findViewById(R.id.oldmoney_tv);
		oldMoney1Tv = (TextView) findViewById(R.id.oldmoney1_tv);
		moneyTv = (TextView) findViewById(R.id.money_tv);
		check16Btn = (LinearLayout) findViewById(R.id.check16_btn);
		check16Btn.setOnClickListener(this);
		serviceBtn = (LinearLayout) findViewById(R.id.svrice_btn);
		serviceBtn.setOnClickListener(this);

		jiyouTv = (TextView) findViewById(R.id.jiyou_tv);
		changeBtn = (ImageView) findViewById(R.id.change_btn);
		changeBtn.setOnClickListener(this);

		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		addrCk = (ImageView) findViewById(R.id.addr_ck);
		addrLine = findViewById(R.id.addr_line);
		addrBtn = (TextView) findViewById(R.id.addr_btn);
		dateBtn = (TextView) findViewById(R.id.date_btn);
		timeBtn = (TextView) findViewById(R.id.time_btn);
		addrBtn.setOnClickListener(this);
		dateBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		addrCk.setOnClickListener(this);

		// 设置当前日期
		date = (new Date()).getTime();
		// Shows today's date until the calendar screen returns a different day.
		dateBtn.setText(CalendarActivity.TF_YYYYMMDD.format(new Date(date)));
		timeBtn.setText(times[0]);
		// 设置保养类型
		svrType = this.getIntent().getIntExtra("svr_type", 1);
		// 设置店铺ID
		storeID = this.getIntent().getIntExtra("store_id", 0);
		// 上个页面点击的保养项目
		svrItem = (StoreServiceBuf) this.getIntent().getSerializableExtra(
				"svr_item");
		// 用户的车型
		myCar = (CarModelBuf) this.getIntent().getSerializableExtra("my_car");
		// The loading indicator opened next is closed in both callbacks of the detail request.
		store = new Store();
		Loading.show(this);
		// 获取店铺详情
		store.loadDetail(this, svrType, myCar == null ? null : myCar
				.getCarModelId(), storeID,
				new RequestListener<StoreProtos.GetStoreInfoRes>() {
					@Override
					public void onSuccess(int transID, GetStoreInfoRes res) {
						Loading.close();
						sb = res.getStore();
						// Both fees are stored before initView so setMoney can add the fee once
						// the switch is turned on.
						frieghtMoney = res.getFreMoney();
						oldFreMoney = res.getOldFreMoney();
						initView();
					}

					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(MaintainActivity.this, eRes.getMsg(),
								Toast.LENGTH_SHORT).show();
						// Without the store detail the screen has nothing to show, so a failed
						// request closes it.
						finish();
					}
				});
	}

	/**
	 * 初始化试图
	 */
	private void initView() {
		ImageCache.displayImage(sb.getPicUrl(), imgIv);
		// 名字
		nameTv.setText(sb.getStoreName());
		// 工作时间
		workTimeTv.setText("营业时间  " + sb.getBusinessHour());
		// 地址
		addrTv.setText(sb.getAddr());
		// Falls back to the store's first service when none was passed in; for example, with no
		// item passed and three services, service 0 is priced and the change button is shown.
		if (svrItem == null && sb.getServicesCount() > 0) {
			svrItem = sb.getServices(0);
		}
		if (svrItem != null) {
			checkService = svrItem;
			setMoney();
		} else {
			jiyouTv.setVisibility(View.GONE);
		}
		// Switching services only makes sense with more than one to choose from.
		if (sb.getServicesCount() > 1) {
			changeBtn.setVisibility(View.VISIBLE);
		} else {
			changeBtn.setVisibility(View.GONE);
		}
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_iv:
			// Pictures are requested lazily on the first tap; because the request is asynchronous,
			// the viewer is opened from its success callback and the method returns here.
			if (images == null || images.length <= 0) {
				Loading.show(this);
				store.loadPic(this, storeID,
						new RequestListener<StoreProtos.GetStorePicRes>() {
							@Override
							public void onSuccess(int transID,
									GetStorePicRes res) {
								Loading.close();
								// The array is sized to the response count and filled in list
								// order, so three pictures fill indices 0 to 2.
								images = new String[res.getPicsCount()];
								int index = 0;
								for (StorePicBuf spb : res.getPicsList()) {
									images[index++] = spb.getPicUrl();
								}
								showPic();
							}

							@Override
							public void onFailed(int transID, ExceptionRes eRes) {
								Loading.close();
								Toast.makeText(MaintainActivity.this,
										eRes.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						});
				return;
			}
			showPic();
			break;
		case R.id.submit_btn: // 提交订单
			// Without a service there is nothing to book, so submission stops here.
			if (checkService == null) {
				Toast.makeText(this, "该商家暂不提供保养服务", Toast.LENGTH_SHORT).show();
				return;
			}
			// Pick-up details are only required when the switch is on; checks run in order time,
			// region, pick-up address, return address, and the first missing one is reported.
			if (isAddrCk) {
				if (getCartime == null || getCartime.length() <= 0) {
					Loading.close();
					Toast.makeText(this, "请设置取车时间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (proBuf == null) {
					Loading.close();
					Toast.makeText(this, "请设置取车地区", Toast.LENGTH_SHORT).show();
					return;
				}
				if (getCarAddr == null || getCarAddr.length() <= 0) {
					Loading.close();
					Toast.makeText(this, "请输入您的取车地址", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!isAlike && (giveCarAddr == null || giveCarAddr.length() <= 0)) {
					Loading.close();
					Toast.makeText(this, "请输入您的还车地址", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Intent intent = new Intent(MaintainActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("title", "保养订单");
			intent.putExtra("order_type", 2); // 保养
			intent.putExtra("order_state", 1);
			intent.putExtra("store_id", sb.getStoreId());
			intent.putExtra("store_name", sb.getStoreName());
			intent.putExtra("service", checkService);
			// Order amount is the service price plus the fee when pick-up is on; for example, 200
			// with a 30 fee gives 230, or 200 with the switch off.
			intent.putExtra("money", checkService.getMoney() + (isAddrCk ? frieghtMoney : 0));
			intent.putExtra("carmodel_id", myCar == null ? 0 : myCar.getCarModelId());
			// The appointment day is sent formatted with Config.TF_YYYYMMDD, while the screen
			// displays it with CalendarActivity's formatter.
			intent.putExtra("appoint_time", Config.TF_YYYYMMDD.format(date));
			// Slot number is one-based, so the first slot is sent as 1.
			intent.putExtra("appoint_interind", timeIndex + 1);
			intent.putExtra("appoint_interval", times[timeIndex]);
			intent.putExtra("is_getandgive", isAddrCk);
			intent.putExtra("area_pro", proBuf);
			intent.putExtra("area_city", cityBuf);
			intent.putExtra("area_dist", distBuf);
			intent.putExtra("get_addr", getCarAddr);
			intent.putExtra("get_time", getCartime);
			intent.putExtra("is_getcar_alike", isAlike);
			intent.putExtra("geiv_addr", giveCarAddr);
			startActivity(intent);
			break;
		case R.id.call_btn:// 拨打电话
			if (sb != null) {
				Tel.getInstence().dial(this, sb.getLinkTel());
			}
			break;
		case R.id.location_btn:// 店铺定位
			if (sb != null) {
				Intent intent1 = new Intent(this, BaiduMapActivity.class);
				intent1.putExtra("lat", new Double(sb.getLatitude()));
				intent1.putExtra("lng", new Double(sb.getLongitude()));
				intent1.putExtra("msg", sb.getStoreName() + "\n" + sb.getAddr());
				startActivity(intent1);
			}
			break;
		case R.id.change_btn: // 换服务项目
			if (pop == null) {
				pop = new ListViewPopupwindow();
			}
			// Rows are recycled; each new row keeps its child views in a Handler stored as the
			// row's tag so later rebinds skip lookups.
			pop.show(this, sb.getServicesList(), new Adapter() {
				@Override
				public View getView(View rowView, int position, Object obj,
						ViewGroup parent) {
					Handler handler;
					if (rowView == null) {
						handler = new Handler();
						rowView = getLayoutInflater().inflate(
								R.layout.jiyou_item, null);
						handler.nameTv = (TextView) rowView
								.findViewById(R.id.name_tv);
						handler.tjIv = (ImageView) rowView
								.findViewById(R.id.rec_iv);
						handler.moneyTv = (TextView) rowView
								.findViewById(R.id.money_tv);
						handler.oldMoneyTv = (TextView) rowView
								.findViewById(R.id.oldmoney_tv);
						// Strike-through is set once at inflation because a recycled row keeps its
						// paint flags.
						handler.oldMoneyTv.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
						handler.oldMoneyTv.getPaint().setAntiAlias(true);// 抗锯齿
						rowView.setTag(handler);
					} else {
						handler = (Handler) rowView.getTag();
					}
					StoreServiceBuf service = (StoreServiceBuf) obj;
					handler.nameTv.setText(service.getItemName());
					// A price appears only when positive, and the old price only when higher; for
					// example, 180 against 220 shows both with 220 struck through.
					if (service.getMoney() > 0) {
						handler.moneyTv.setVisibility(View.VISIBLE);
						handler.moneyTv.setText(service.getMoney() + "");
						if (service.getOldMoney() > service.getMoney()) {
							handler.oldMoneyTv.setVisibility(View.VISIBLE);
							handler.oldMoneyTv.setText(service.getOldMoney()
									+ "");
						} else {
							handler.oldMoneyTv.setVisibility(View.GONE);
						}
					} else {
						handler.moneyTv.setVisibility(View.GONE);
					}
					if (service.getIsRec()) {
						handler.tjIv.setVisibility(View.VISIBLE);
					} else {
						handler.tjIv.setVisibility(View.GONE);
					}
					return rowView;
				}
			}, new onChangeItemListener() {

				@Override
				public void onClick(View itemView, int position, Object obj) {
					// Choosing a row makes it the service to price and submit, then reprices and
					// closes the popup.
					checkService = (StoreServiceBuf) obj;
					setMoney();
					pop.close();
				}
			});
			break;
		case R.id.check16_btn:// 16项检测
			Loading.show(this);
			// Each tap issues a fresh URL request and opens the check-note page from the response.
			new Sys().loadUrl(MaintainActivity.this,
					new RequestListener<SysSetProtos.GetSetUrlRes>() {
						@Override
						public void onSuccess(int transID, GetSetUrlRes res) {
							Loading.close();
							BrowserPopupwindow
									.getInstence(MaintainActivity.this)
									.show()
									.loadUrl(res.getUrls().getCheckNote());
						}

						@Override
						public void onFailed(int transID, ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(MaintainActivity.this,
									eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.svrice_btn: // 保养说明
			Loading.show(this);
			// Same flow as the check button, but opens the maintenance-note page.
			new Sys().loadUrl(MaintainActivity.this,
					new RequestListener<SysSetProtos.GetSetUrlRes>() {
						@Override
						public void onSuccess(int transID, GetSetUrlRes res) {
							Loading.close();
							BrowserPopupwindow
									.getInstence(MaintainActivity.this)
									.show()
									.loadUrl(res.getUrls().getMaintainNote());
						}

						@Override
						public void onFailed(int transID, ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(MaintainActivity.this,
									eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.date_btn: // 设置保养日期
			// The chosen day comes back through onActivityResult.
			Intent i = new Intent(this, CalendarActivity.class);
			startActivityForResult(i, CalendarActivity.REQ_CODE);
			break;
		case R.id.time_btn: // 设置保养时间
			if (opw == null) {
				opw = OptionPopupWindow.createNewInstence(this);
				// The popup and its listener are created once and reused on later taps.
				opw.setOnChangeListener(new onSetChangeItemListener() {
					@Override
					public void onClick(View itemView, int position) {
						opw.closeWithAnim();
						timeIndex = position;
						timeBtn.setText(times[position]);
					}
				});
			}
			opw.show(times);
			break;
		case R.id.addr_ck:
			// Flipping the switch shows or hides the address row and line, then setMoney adds or
			// drops the fee.
			if (isAddrCk) {
				isAddrCk = false;
				addrCk.setImageResource(R.drawable.switch_close);
				addrLine.setVisibility(View.GONE);
				addrBtn.setVisibility(View.GONE);
			} else {
				isAddrCk = true;
				addrCk.setImageResource(R.drawable.switch_open);
				addrLine.setVisibility(View.VISIBLE);
				addrBtn.setVisibility(View.VISIBLE);
			}
			setMoney();
			break;
		case R.id.addr_btn:
			// Current pick-up values are passed so the address screen can prefill them; its
			// answers come back in onActivityResult.
			Intent intent1 = new Intent(this, PaintOrderAddrActivity.class);
			intent1.putExtra("time", "保养时间："
					+ CalendarActivity.TF_YYYYMMDD.format(date) + " "
					+ times[timeIndex]);
			intent1.putExtra("fremoney", frieghtMoney);
			intent1.putExtra("old_fremoney", oldFreMoney);
			intent1.putExtra("pro", proBuf);
			intent1.putExtra("city", cityBuf);
			intent1.putExtra("dist", distBuf);
			intent1.putExtra("alladdr", allAddr);
			intent1.putExtra("getcartime", getCartime);
			intent1.putExtra("getcaraddr", getCarAddr);
			intent1.putExtra("givecaraddr", giveCarAddr);
			intent1.putExtra("isalike", isAlike);
			this.startActivityForResult(intent1, PaintOrderAddrActivity.REQ_CODE);
			break;
		}
	}

	/**
	 * 设置金额
	 */
	private void setMoney() {
		// Labels are refreshed only when a service is selected; the total below is always
		// rewritten.
		if (checkService != null) {
			jiyouTv.setText(checkService.getItemName());
			svrNameTv.setText(checkService.getItemName());
			// Store type 1 uses one guide-price label and every other type uses the second; the
			// current price follows in oldMoney1Tv.
			if (sb.getStoreType() == 1) {
				oldMoneyTv.setText("维修厂指导价: ￥" + checkService.getOldMoney() + "  巴适价: ");
				oldMoney1Tv.setText(checkService.getMoney() + "");
			} else {
				oldMoneyTv.setText("4S店指导价: ￥" + checkService.getOldMoney() + "  巴适价: ");
				oldMoney1Tv.setText(checkService.getMoney() + "");
			}
			jiyouTv.setVisibility(View.VISIBLE);
			jiyouTv.setText(checkService.getItemName());
		}
		// Total is the service price, or 0 without one, plus the fee while the switch is on; for
		// example, 150 plus a 20 fee shows 170.
		moneyTv.setText(((checkService != null ? checkService.getMoney() : 0) + (isAddrCk ? frieghtMoney
				: 0)) + "");
	}

	/**
	 * 查看图片
	 */
	private void showPic() {
		Intent intent = new Intent(MaintainActivity.this,
				PhotoViewActivity.class);
		intent.putExtra("image_urls", images);
		// The viewer always opens at the first picture.
		intent.putExtra("image_index", 0);
		startActivity(intent);
	}

	// Row view holder for the service popup, cached in each row's tag.
	class Handler {
		TextView nameTv;
		ImageView tjIv;
		TextView moneyTv;
		TextView oldMoneyTv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The calendar returns the day as a millisecond string under "time", which is parsed into
		// date and shown.
		if (resultCode == CalendarActivity.RES_CODE && data != null) {
			String times = data.getStringExtra("time");
			date = new Long(times);
			dateBtn.setText(CalendarActivity.TF_YYYYMMDD.format(new Date(
					new Long(times))));
		} else if (resultCode == PaintOrderAddrActivity.RES_CODE) {
			proBuf = (AreaBuf) data.getSerializableExtra("pro");
			cityBuf = (AreaBuf) data.getSerializableExtra("city");
			distBuf = (AreaBuf) data.getSerializableExtra("dist");
			allAddr = (String) data.getSerializableExtra("alladdr");
			getCartime = data.getStringExtra("getcartime");
			getCarAddr = data.getStringExtra("getcaraddr");
			giveCarAddr = data.getStringExtra("givecaraddr");
			isAlike = data.getBooleanExtra("isalike", false);
			// Reprices after the address screen returns.
			setMoney();
		}
	}

}
