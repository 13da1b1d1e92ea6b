/*
 * Collects a paint-repair order: the car, a date, a time slot, three damage photos and,
 * optionally, a pickup and delivery address. It then shows the price and submits the order. Once a
 * car is known, the price is requested for that car and the store type. The reply is kept in
 * money, and both the total shown and the submit check wait on it. Switching the address option
 * adds the freight amount to the shown total. The address, car and date screens send their values
 * back through onActivityResult. After submit, the returned pay state picks the dialog, and each
 * dialog button closes this screen.
 */
package com.jalneto.cbs.view.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.order.Order;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.AddrProtos;
import com.jalneto.cbs.proto.CarModelProtos;
import com.jalneto.cbs.proto.OrderProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.view.coin.CoinActivity;
import com.jalneto.cbs.view.member.MyCarActivity;
import com.jalneto.cbs.view.member.OrderActivity;
import com.jalneto.cbs.widget.BrowserPopupwindow;
import com.jalneto.cbs.widget.CalendarActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.photo.Iphoto;
import com.allelor.sdk.widget.photo.Photo;
import com.allelor.sdk.widget.popupwindow.OptionPopupWindow;

import java.util.Date;

public class PaintOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	public static final String REQ_ID = "id";
	public static final String REQ_STORE_TYPE = "store_type";// 修理厂类型
	public static final String REQ_OLDFREMONEY = "old_fremoney";// 原运费
	public static final String REQ_FRIEGHTMONEY = "frieghtmonehy";// 运费
	public static final String REQ_MYCAR = "mycar";

	/**
	 * id comes from the intent and defaults to 0. storeType defaults to 2. A value of 1 selects
	 * the first set of price labels, and any other value selects the second set. storeType is also
	 * sent with the price request.
	 */
	private int id, storeType;
	private CarModelProtos.CarModelBuf carInfo;
	private TextView timeBtn, dateBtn, shoufeeBtn, addrBtn;
	private TextView moneyTv, carInfoTv, paintTv, submitBtn, paintBtn,money1Tv,money2Tv,money3Tv,money4Tv;
	/**
	 * The last entry is the popup's cancel item. Positions 0 to 2 map to timeIndex 1 to 3, and the
	 * label for a slot is times[timeIndex - 1].
	 */
	private String[] times = new String[] { "9:00--11:00", "12:00--14:00", "15:00--17:00", "取消" };
	/**
	 * timeIndex is 1-based and starts at 1, which matches times[0] shown in onCreate. pType
	 * records which image slot (1 to 3) the next photo fills.
	 */
	private int timeIndex = 1, pType;
	/**
	 * Epoch milliseconds, formatted with TF_YYYYMMDD both for display and for the submitted order.
	 */
	private long date;
	private OptionPopupWindow opw, timeOpw;
	Order order;
	/**
	 * Stays null until a price request succeeds. A failed request leaves the previous value in
	 * place.
	 */
	private OrderProtos.GetPaintPriceRes money;
	private Photo photo;
	/**
	 * imgIvs and imgBtms share indexes: the bitmap shown in imgIvs[k] is the one stored in
	 * imgBtms[k].
	 */
	private ImageView[] imgIvs = new ImageView[3];
	private Bitmap[] imgBtms = new Bitmap[3];

	// 上门取送车
	private ImageView addrCk;
	private View addrLine;
	/**
	 * When true, frieghtMoney is added to the shown total, and the flag is sent with the order.
	 */
	private boolean isAddrCk = false;
	private int frieghtMoney = 0, oldFreMoney = 0;
	private AddrProtos.AreaBuf proBuf, cityBuf, distBuf;// 地址数据

	// 地址
	private String allAddr;// 地址
	private String getCartime;// 取车时间
	private String getCarAddr;// 取车地址
	private String giveCarAddr;// 送车地址
	/**
	 * While true, the pickup address is also sent as the delivery address. Only a result from the
	 * address screen changes it, and an absent extra there reads as false.
	 */
	private boolean isAlike = true;//是否与取车地址一致

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paint_order_detail_activity);
		imgIvs[0] = (ImageView) findViewById(R.id.img1_iv);
		imgIvs[1] = (ImageView) findViewById(R.id.img2_iv);
		imgIvs[2] = (ImageView) findViewById(R.id.img3_iv);
		imgIvs[0].setOnClickListener(this);
		imgIvs[1].setOnClickListener(this);
		imgIvs[2].setOnClickListener(this);

		addrCk = (ImageView) findViewById(R.id.addr_ck);
		addrLine = findViewById(R.id.addr_line);
		addrBtn = (TextView) findViewById(R.id.addr_btn);
		dateBtn = (TextView) findViewById(R.id.date_btn);
		timeBtn = (TextView) findViewById(R.id.time_btn);
		money1Tv=(TextView) findViewById(R.id.money1_tv);
		money2Tv=(TextView) findViewById(R.id.money2_tv);
		money3Tv=(TextView) findViewById(R.id.money3_tv);
		money4Tv=(TextView) findViewById(R.id.money4_tv);
		addrBtn.setOnClickListener(this);
		dateBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		addrCk.setOnClickListener(this);
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
		shoufeeBtn = (TextView) findViewById(R.id.shoufee_btn);
		paintBtn = (TextView) findViewById(R.id.paint_btn);
		shoufeeBtn.setOnClickListener(this);
		paintBtn.setOnClickListener(this);
		carInfoTv = (TextView) findViewById(R.id.carinfo_tv);
		carInfoTv.setOnClickListener(this);
		paintTv = (TextView) findViewById(R.id.paintcnt_tv);
		moneyTv = (TextView) findViewById(R.id.money_tv);

		// 取得数据
		id = getIntent().getIntExtra(REQ_ID, 0);
		storeType=getIntent().getIntExtra(REQ_STORE_TYPE, 2);
		
		frieghtMoney=getIntent().getIntExtra(REQ_FRIEGHTMONEY, 0);
		oldFreMoney=getIntent().getIntExtra(REQ_OLDFREMONEY, 0);
		carInfo = (CarModelProtos.CarModelBuf) getIntent().getSerializableExtra(REQ_MYCAR);

		order = new Order();
		if(storeType==1){
			money1Tv.setText("180巴适币+1个油漆宝");
			money2Tv.setText("280巴适币+1个油漆宝");
			money3Tv.setText("580巴适币+1个油漆宝");
			money4Tv.setText("880巴适币+1个油漆宝");
		}else{
			money1Tv.setText("1个油漆宝");
			money2Tv.setText("100巴适币+1个油漆宝");
			money3Tv.setText("200巴适币+1个油漆宝");
			money4Tv.setText("300巴适币+1个油漆宝");
		}
		
		// Each image becomes a square one third of the width left after eight gaps. For example, a
		// width of 1080 with a gap of 10 gives (1080 - 80) / 3 = 333 pixels. One params object is
		// shared by all three views.
		int gs = getResources().getDimensionPixelOffset(R.dimen.gap_s);
		int w = Config.getWidth(this);
		w = (w - gs * 8) / 3;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgIvs[0].getLayoutParams();
		lp.width = w;
		lp.height = w;
		imgIvs[0].setLayoutParams(lp);
		imgIvs[1].setLayoutParams(lp);
		imgIvs[2].setLayoutParams(lp);

		// The date defaults to the current moment until the calendar returns a choice.
		date = new Date().getTime();
		dateBtn.setText(CalendarActivity.TF_YYYYMMDD.format(new Date(date)));
		timeBtn.setText(times[0]);

		// The car is chosen in this order: the intent extra, then the first car with isDefault 1,
		// then the first car in the list. If none is found, no price is loaded and submit stops at
		// the money check.
		if (carInfo == null) {
			for (CarModelProtos.CarModelBuf b : CarModel.carList.getCarModelsList()) {
				if (b.getIsDefault() == 1) {
					carInfo = b;
					break;
				}
			}
		}
		if (carInfo == null && !CarModel.carList.getCarModelsList().isEmpty())
			carInfo = CarModel.carList.getCarModelsList().get(0);
		if (carInfo != null){
			setCarInfo();
			getPaintPrice();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// A Coin property request runs on every start, with no listener.
		new Coin().property(this, null);
	}

	/**
	 * Needs a non-null carInfo, because it reads the car's guide money. On success it stores the
	 * reply, shows the paint count and refreshes the total.
	 */
	private void getPaintPrice() {
		Loading.show(this);

		order.getPaintPrice(this, storeType, carInfo.getGuideMoney(), new RequestListener<OrderProtos.GetPaintPriceRes>() {
			@Override
			public void onSuccess(int transID, OrderProtos.GetPaintPriceRes res) {
				Loading.close();

				money=res;
				paintTv.setText(res.getPaintCnt() + "");
				setMoney();
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();

				Toast.makeText(PaintOrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void setMoney() {
		// 价格尚未取得
		if (money == null)
			return;
		// For example, a price of 500 with freight 30 shows 530 while the address option is on and
		// 500 while it is off.
		moneyTv.setText((money.getMoney()+(isAddrCk?frieghtMoney:0)) + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			if (money == null) {
				Toast.makeText(this, "估价失败，请选择您的爱车", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// All three slots must hold a bitmap before the order is sent.
			if(imgBtms[0]==null||imgBtms[1]==null||imgBtms[2]==null){
				Toast.makeText(this, "请上传三张受损部位照片", Toast.LENGTH_SHORT).show();
				return;
			}

			// The date is formatted as on screen and timeIndex is sent 1-based. The delivery
			// address is the pickup address when isAlike is true. The paint count is taken from
			// the last price reply.
			new Order().addPaintOrder(PaintOrderDetailActivity.this, 3, id, carInfo.getCarModelId(), CalendarActivity.TF_YYYYMMDD.format(date),
					timeIndex,isAddrCk,getCartime,proBuf,cityBuf,distBuf,getCarAddr,isAlike,isAlike?getCarAddr:giveCarAddr,money.getPaintCnt(), imgBtms[0], imgBtms[1],imgBtms[2], new RequestListener<OrderProtos.AddOrderRes>() {
						@Override
						public void onSuccess(int transID, OrderProtos.AddOrderRes res) {
							Loading.close();

							// The pay state decides the follow-up dialog in toFailed.
							toFailed(res.getPayState());
						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							Loading.close();

							Toast.makeText(PaintOrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
			break;
		case R.id.date_btn:
			startActivityForResult(new Intent(this, CalendarActivity.class), CalendarActivity.REQ_CODE);
			break;
		case R.id.time_btn:
			// The slot popup is built once and reused, so its listener is set only once.
			if (timeOpw == null) {
				timeOpw = OptionPopupWindow.createNewInstence(this);
				timeOpw.setOnChangeListener(new OptionPopupWindow.onSetChangeItemListener() {
					@Override
					public void onClick(View v, int position) {
						timeOpw.closeWithAnim();
						// timeIndex 从1开始
						timeIndex = position + 1;
						timeBtn.setText(times[position]);
					}
				});
			}
			timeOpw.show(times);
			break;
		case R.id.addr_ck:
			// Each tap flips the flag, the switch image and the visibility of the address row and
			// button. The total is then recomputed, so freight is added or removed at once.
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
			Intent ii = new Intent(PaintOrderDetailActivity.this, PaintOrderAddrActivity.class);
			// The current slot label comes from timeIndex - 1. For example, timeIndex 3 gives
			// "15:00--17:00".
			ii.putExtra("time", "油漆时间：" + CalendarActivity.TF_YYYYMMDD.format(date) + " " + times[timeIndex - 1]);
			ii.putExtra("fremoney", frieghtMoney);
			ii.putExtra("old_fremoney", oldFreMoney);
			// The current address state is passed so the screen can show it. The edited values
			// come back under PaintOrderAddrActivity.RES_CODE.
			ii.putExtra("pro", proBuf);
			ii.putExtra("city", cityBuf);
			ii.putExtra("dist", distBuf);
			ii.putExtra("alladdr", allAddr);
			ii.putExtra("getcartime", getCartime);
			ii.putExtra("getcaraddr", getCarAddr);
			ii.putExtra("givecaraddr", giveCarAddr);
			ii.putExtra("isalike", isAlike);
			startActivityForResult(ii, PaintOrderAddrActivity.REQ_CODE);
			break;
		case R.id.paint_btn:
			Loading.show(PaintOrderDetailActivity.this);
			// Loads the URL set and opens its oil tip link in a browser popup. On failure it shows
			// a toast.
			new Sys().loadUrl(this,new RequestListener<SysSetProtos.GetSetUrlRes>(){
				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					BrowserPopupwindow.getInstence(PaintOrderDetailActivity.this).show().loadUrl(res.getUrls().getOilTip());
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(PaintOrderDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.carinfo_tv:
			Intent i = new Intent(this, MyCarActivity.class);
			// The picked car comes back under MyCarActivity.RES_CODE as "car_model".
			i.putExtra("check", true);
			startActivityForResult(i, MyCarActivity.REQ_CODE);
			break;
		case R.id.img1_iv:
			// pType tells the shared photo listener which slot to fill.
			pType = 1;
			showPhoto();
			break;
		case R.id.img2_iv:
			pType = 2;
			showPhoto();
			break;
		case R.id.img3_iv:
			pType = 3;
			showPhoto();
			break;
		}
	}

	/**
	 * The Photo helper is built once and crops to a 400 by 400 square at a 1:1 aspect. Its
	 * listener stores the bitmap by pType, and any pType other than 1 or 2 goes to the third slot.
	 * The option popup is rebuilt on every call.
	 */
	private void showPhoto() {
		if (photo == null) {
			photo = Photo.create(this).setWidth(400).setHeight(400).setCrop(true);
			photo.setAspectX(1);
			photo.setAspectY(1);
			photo.setCompleteListener(new Iphoto() {
				@Override
				public void complete(Bitmap bitmap) {
					// opw always refers to the popup from the latest call, because the field is
					// reassigned each time showPhoto runs.
					opw.closeWithAnim();
					
					// A null bitmap leaves the slot's earlier image and bitmap unchanged.
					if(bitmap!=null){
						if(pType==1){
							imgIvs[0].setImageBitmap(bitmap);
							imgBtms[0] = bitmap;
						}else if(pType==2){
							imgIvs[1].setImageBitmap(bitmap);
							imgBtms[1] = bitmap;
						}else{
							imgIvs[2].setImageBitmap(bitmap);
							imgBtms[2] = bitmap;
						}
					}
				}
			});
		}

		opw = OptionPopupWindow.createNewInstence(this);
		opw.setOnChangeListener(new OptionPopupWindow.onSetChangeItemListener() {
			@Override
			public void onClick(View v, int position) {
				// Position 2 (cancel) matches no case, so nothing happens for it.
				switch (position) {
				case 0:
					photo.goCamera();
					break;
				case 1:
					photo.goAlbum();
					break;
				}
			}
		});
		opw.show(new String[] { "照相机", "相册", "取消" });
	}

	/**
	 * pStatus 1 shows the success dialog. pStatus 2 shows the coin-shortage message, and any other
	 * value shows the paint-item message. Every button dismisses the dialog and finishes this
	 * screen.
	 */
	private void toFailed(int pStatus) {
		if (pStatus == 1) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("提交成功");
			b.setMessage("提交成功，去个人中心查看订单!");
			b.setPositiveButton("去查看", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i = new Intent(PaintOrderDetailActivity.this, OrderActivity.class);
					// Opens OrderActivity with type 2.
					i.putExtra("type", 2);
					PaintOrderDetailActivity.this.startActivity(i);
					PaintOrderDetailActivity.this.finish();
				}
			});
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					PaintOrderDetailActivity.this.finish();
				}
			});
			b.show();
		} else {
			String msg;
			if (pStatus == 2) {
				msg = "巴适币不足，订单已保存至个人中心。";
			} else {
				msg = "油漆宝不足，订单已保存至个人中心。";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton("去充值", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startActivity(new Intent(PaintOrderDetailActivity.this, CoinActivity.class));
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by resultCode, not requestCode. The calendar returns its time as
		// a string of milliseconds, which is parsed into date.
		if (resultCode == CalendarActivity.RES_CODE && data != null) {
			String times = data.getStringExtra("time");
			date = new Long(times);
			dateBtn.setText(CalendarActivity.TF_YYYYMMDD.format(new Date(new Long(times))));
		} else if (resultCode == MyCarActivity.RES_CODE) {
			// A new car resets the car label and requests a new price.
			carInfo = (CarModelProtos.CarModelBuf) data.getSerializableExtra("car_model");
			setCarInfo();
			getPaintPrice();
		} else if (resultCode == PaintOrderAddrActivity.RES_CODE) {
			proBuf = (AddrProtos.AreaBuf) data.getSerializableExtra("pro");
			cityBuf = (AddrProtos.AreaBuf) data.getSerializableExtra("city");
			distBuf = (AddrProtos.AreaBuf) data.getSerializableExtra("dist");
			allAddr = (String) data.getSerializableExtra("alladdr");
			getCartime = data.getStringExtra("getcartime");
			getCarAddr = data.getStringExtra("getcaraddr");
			giveCarAddr = data.getStringExtra("givecaraddr");
			isAlike=data.getBooleanExtra("isalike", false);
		}
	}

	private void setCarInfo() {
		// Shows the plate value and the mileage in kilometres.
		carInfoTv.setText("爱车信息:" + carInfo.getCarNum() + "    行驶:" + carInfo.getMileage() + "公里");
	}

	@Override
	protected void setTitleFunc() {
		setTitle("订单详情");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(Config.homeBtn.clone());
	}

	/**
	 * Button id 0 finishes the screen and id 5 calls Config.goHome. Any other id is ignored.
	 */
	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		case 5:
			Config.goHome(this);
			break;
		}
	}
}
