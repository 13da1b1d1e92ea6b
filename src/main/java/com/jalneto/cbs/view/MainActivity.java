/*
 * Runs the app's home screen. onCreate wires every entry button to the one onClick and starts
 * location; each onStart then loads the ad banner, the nearest car wash card, the unread message
 * count and a delayed popup for a new activity, and it skips the banner and card once they have
 * loaded. Clicks open the matching screens, and most are gated by Member.checkToLogin; some first
 * fetch URL settings or the user's car models. Pressing back twice within two seconds ends the
 * process.
 */
package com.jalneto.cbs.view;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.content.Content;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.store.Store;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.CarModelProtos;
import com.jalneto.cbs.proto.ContentProtos;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.StoreProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.view.activ.ActivActivity;
import com.jalneto.cbs.view.biz.CarInsActivity;
import com.jalneto.cbs.view.biz.CarRentalActivity;
import com.jalneto.cbs.view.biz.TourActivity;
import com.jalneto.cbs.view.coin.CoinActivity;
import com.jalneto.cbs.view.coin.ConventActivity;
import com.jalneto.cbs.view.coin.SvrActivity;
import com.jalneto.cbs.view.member.MemberActivity;
import com.jalneto.cbs.view.member.MyCarActivity;
import com.jalneto.cbs.view.msg.MsgActivity;
import com.jalneto.cbs.view.store.CarWashDetailActivity;
import com.jalneto.cbs.view.store.OrderDetailActivity;
import com.jalneto.cbs.view.store.StoreActivity;
import com.jalneto.cbs.widget.BrowserPopupwindow;
import com.jalneto.cbs.widget.LocationUtil;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.version.Version;
import com.allelor.sdk.widget.banner.CBViewHolderCreator;
import com.allelor.sdk.widget.banner.ConvenientBanner;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All content buttons share one listener, this activity, and onClick tells them apart by view ID.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		banner = (ConvenientBanner) this.findViewById(R.id.banner);
		xicheBtn = (LinearLayout) this.findViewById(R.id.xiche);
		daijiaBtn = (LinearLayout) this.findViewById(R.id.daijia);
		baoyangBtn = (LinearLayout) this.findViewById(R.id.baoyang);
		zhucheBtn = (LinearLayout) this.findViewById(R.id.zhuche);
		chexianBtn = (LinearLayout) this.findViewById(R.id.chexian);
		youqiBtn = (LinearLayout) this.findViewById(R.id.youqi);
		zijiayouBtn = (LinearLayout) this.findViewById(R.id.zijiayou);
		fuwuBtn = (LinearLayout) this.findViewById(R.id.fuwu);
		activBtn = (ImageView) this.findViewById(R.id.activeBtn);
		rechargeBtn = (ImageView) this.findViewById(R.id.rechargeBtn);
		conventBtn = (ImageView) this.findViewById(R.id.conventBtn);

		lotteryBtn = (ImageView) this.findViewById(R.id.lotteryBtn);

		xicheBtn.setOnClickListener(this);
		daijiaBtn.setOnClickListener(this);
		baoyangBtn.setOnClickListener(this);
		zhucheBtn.setOnClickListener(this);
		chexianBtn.setOnClickListener(this);
		youqiBtn.setOnClickListener(this);
		zijiayouBtn.setOnClickListener(this);
		fuwuBtn.setOnClickListener(this);
		activBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		conventBtn.setOnClickListener(this);
		lotteryBtn.setOnClickListener(this);
		// The lottery image comes from a fixed address, not from the URL settings used when it is
		// clicked.
		ImageCache.displayImage("http://www.carapp.example:81/index/lottery.png", this.lotteryBtn, 0L,
		        -1, null);

		// Each city reported by LocationUtil reloads the car wash card through showStore, the same
		// call onStart makes while no store has loaded.
		LocationUtil.setOnBackListener(new LocationUtil.OnBackListener() {
			@Override
			public void back(LocationUtil.CityEntity city) {
				showStore();
			}
		});
		LocationUtil.init(this);
		// tipUpdate is static, so the version check runs once per process even if this activity is
		// created again.
		if (tipUpdate == 0) {
			tipUpdate = 1;
			new Version(this, null);
		}
		// Created here because onStart, which always follows onCreate, uses it for the message
		// count.
		sys = new Sys();
	}

	Sys sys;

	/**
	 * This is the inner Handler class below, which only holds views, not android.os.Handler; that
	 * is why popupHandler names the Android class in full. It stays null until a store list with
	 * at least one store arrives.
	 */
	private Handler handler;

	@Override
	protected void onStart() {
		super.onStart();
		// adList is set only on success, so ads load once per activity instance and a failed load
		// is tried again on the next onStart.
		if (adList == null) new Content().load(this, 1, new RequestListener<ContentProtos.LoadAdRes>() {
			@Override
			public void onSuccess(int transID, ContentProtos.LoadAdRes res) {
				adList = res.getAdsList();
				banner.setPages(
				        new CBViewHolderCreator<BannerHanderView>() {
					        @Override
					        public BannerHanderView createHolder() {
						        return new BannerHanderView();
					        }
				        }, res.getAdsList()).setPageIndicator(new int[]{ R.drawable.ic_page_indicator, R
				        .drawable.ic_page_indicator_focused }).setPageTransformer(
				        ConvenientBanner.Transformer.DefaultTransformer);
				// Turning starts only with a non-empty list, with 3000 passed as the interval;
				// onResume repeats this check after a pause.
				if (adList != null && adList.size() > 0) banner.startTurning(3000);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Toast.makeText(MainActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
		// store stays null until a load returns at least one store, so an empty or failed result
		// means onStart asks again next time.
		if (store == null) {
			showStore();
		}
		// msg is the action bar button made in setActionBarButtonFunc; the null check skips the
		// update if it does not exist, and failures are ignored.
		sys.loadMsgCnt(this, new RequestListener<MemberProtos.GetMyMsgRes>() {
			@Override
			public void onSuccess(int transID, MemberProtos.GetMyMsgRes res) {
				if (msg != null) {
					msg.setCnt(res.getMsgCnt());
				}
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {

			}
		});

		// This runs on every onStart, but loadNewActivity asks only until one request succeeds, so
		// the popup shows at most once a run; a failed request is tried again on the next onStart.
		new Content().loadNewActivity(this, new RequestListener<ContentProtos.NewActivityRes>() {
			@Override
			public void onSuccess(int transID, ContentProtos.NewActivityRes res) {
				// Kept so popupHandler can read the URL when its delayed message arrives.
				newActivityRes = res;
				if(res.getUrl()!=null&&res.getUrl().length()>0) {
					// The popup opens through message 1 one second after the reply; onDestroy
					// drops it if the screen goes away first.
					popupHandler.sendEmptyMessageDelayed(1,1000);
				}
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {

			}
		});
	}

	/**
	 * Built with no Looper, so it runs on the thread that creates the activity; it acts only on
	 * message 1, and any other message is ignored.
	 */
	private android.os.Handler popupHandler = new android.os.Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what){
				case 1:
					BrowserPopupwindow popup = BrowserPopupwindow.getInstence(MainActivity.this,true);
					popup.show();
					if(newActivityRes!=null){
						popup.loadUrl(newActivityRes.getUrl());
					}
					break;
			}
		}
	};

	private ContentProtos.NewActivityRes newActivityRes;

	/**
	 * Fills the car wash card from the first store of the list only; further stores in the reply
	 * are not shown.
	 */
	private void showStore() {
		new Store().load(this, 4, 2, null, null, null, 0, new RequestListener<StoreProtos.GetStoreListRes>() {
			@Override
			public void onSuccess(int transID, StoreProtos.GetStoreListRes res) {
				if (res.getStoresCount() > 0) {
					// When the card exists, it is shown again in case an earlier empty result hid
					// it; on the first fill its visibility is left as the layout sets it.
					if (handler != null) handler.carWashRl.setVisibility(View.VISIBLE);
					store = res.getStores(0);
					// The card's views are looked up once and kept in handler for later reloads.
					if (handler == null) {
						handler = new Handler();
						handler.carWashRl = (RelativeLayout) findViewById(R.id.car_wash_rl);
						handler.imgIv = (ImageView) findViewById(R.id.img_iv);
						handler.nameTv = (TextView) findViewById(R.id.name_tv);
						handler.addrTv = (TextView) findViewById(R.id.addr_tv);
						handler.farTv = (TextView) findViewById(R.id.far_tv);
						handler.svrContect = (LinearLayout) findViewById(R.id.svr_content);
					}
					// A final local copy lets the click listener keep this store even if a later
					// reload replaces the field.
					final StoreProtos.StoreBuf storeBuf = res.getStores(0);
					handler.carWashRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainActivity.this, CarWashDetailActivity.class);
							intent.putExtra("svr_type", 1);
							intent.putExtra("store_id", storeBuf.getStoreId());
							intent.putExtra("store_type", 2);
							startActivity(intent);
						}
					});
					ImageCache.displayImage(storeBuf.getPicUrl(), handler.imgIv);
					handler.nameTv.setText(storeBuf.getStoreName());
					handler.addrTv.setText(storeBuf.getAddr());
					handler.farTv.setText(storeBuf.getDistance());
					// Rows are detached and then added again, reusing kept SvrHandler rows. For
					// example, a first load of 3 services makes 3 rows, and a later load of 2
					// re-adds the first 2 while the third stays kept but detached.
					handler.svrContect.removeAllViews();
					for (int i = 0; i < storeBuf.getServicesCount(); ++i) {
						final StoreProtos.StoreServiceBuf storeService = storeBuf.getServices(i);
						SvrHandler svrHandler;
						if (handler.svrList.size() <= i) handler.svrList.add(svrHandler = new SvrHandler());
						else svrHandler = handler.svrList.get(i);
						handler.svrContect.addView(svrHandler.itemView, new ViewGroup.LayoutParams(
						        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
						        .WRAP_CONTENT));
						svrHandler.store = storeBuf;
						svrHandler.service = storeService;
						svrHandler.serNameTv.setText(storeService.getItemName());
						svrHandler.moneyTv.setText(storeService.getMoney() + "");
						// The old price is struck through by the paint flags set in SvrHandler.
						svrHandler.sellMoneyTv.setText(storeService.getOldMoney() + "");
						svrHandler.payBtn.setText("支付");
					}
				} else if (handler != null) handler.carWashRl.setVisibility(View.GONE);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.xiche:// 洗车
				// Each gated button opens its screen only when Member.checkToLogin returns false.
				if (!Member.checkToLogin(MainActivity.this)) {
					Intent intent = new Intent(MainActivity.this, StoreActivity.class);
					intent.putExtra("svr_type", 1);
					startActivity(intent);
				}
				break;
			case R.id.daijia:// 代驾
				// Loading is closed in both callbacks, so it never stays on after the reply.
				Loading.show(MainActivity.this);
				// A fresh Sys is enough here because loadUrl's stored reply is static and shared.
				new Sys().loadUrl(MainActivity.this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
					@Override
					public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
						Loading.close();
						Intent rpi = new Intent(MainActivity.this, WebViewActivity.class);
						rpi.putExtra("title", "代驾");
						rpi.putExtra("url", res.getUrls().getOtherDrive());
						startActivity(rpi);
					}

					@Override
					public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(MainActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case R.id.baoyang:// 保养
				if (!Member.checkToLogin(MainActivity.this)) {
					Loading.show(MainActivity.this);
					// With no car models the user is sent to MyCarActivity; otherwise
					// StoreActivity opens with svr_type 2, where the wash button uses 1 and the
					// oil button uses 3.
					new CarModel().loadCarModel(MainActivity.this, new RequestListener<CarModelProtos.GetCarModelListRes>() {
						@Override
						public void onSuccess(int transID, CarModelProtos.GetCarModelListRes res) {
							Loading.close();
							if (res.getCarModelsCount() <= 0) {
								startActivity(new Intent(MainActivity.this, MyCarActivity.class));
							} else {
								Intent intent = new Intent(MainActivity.this, StoreActivity.class);
								intent.putExtra("svr_type", 2);
								startActivity(intent);
							}
						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(MainActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			case R.id.zhuche:// 租车
				startActivity(new Intent(MainActivity.this, CarRentalActivity.class));
				break;
			case R.id.chexian:// 车险
				startActivity(new Intent(MainActivity.this, CarInsActivity.class));
				break;
			case R.id.youqi:// 油汽
				if (!Member.checkToLogin(MainActivity.this)) {
					Loading.show(MainActivity.this);
					new CarModel().loadCarModel(MainActivity.this, new RequestListener<CarModelProtos.GetCarModelListRes>() {
						@Override
						public void onSuccess(int transID, CarModelProtos.GetCarModelListRes res) {
							Loading.close();
							if (res.getCarModelsCount() <= 0) {
								startActivity(new Intent(MainActivity.this, MyCarActivity.class));
							} else {
								Intent intent = new Intent(MainActivity.this, StoreActivity.class);
								intent.putExtra("svr_type", 3);
								startActivity(intent);
							}
						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(MainActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
			case R.id.zijiayou:// 汽车旅游
				startActivity(new Intent(MainActivity.this, TourActivity.class));
				break;
			case R.id.fuwu:// 车服务
				if (!Member.checkToLogin(MainActivity.this)) {
					Intent intent = new Intent(MainActivity.this, SvrActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.activeBtn:// 活动
				if (!Member.checkToLogin(MainActivity.this)) {
					Intent intent = new Intent(MainActivity.this, ActivActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rechargeBtn:// 充值
				if (!Member.checkToLogin(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, CoinActivity.class));
				}
				break;
			case R.id.conventBtn:
				if (!Member.checkToLogin(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, ConventActivity.class));
				}
				break;
			case R.id.lotteryBtn:// 抽奖
				if (!Member.checkToLogin(MainActivity.this)) {
					Loading.show(MainActivity.this);
					new Sys().loadUrl(MainActivity.this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
						@Override
						public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
							Loading.close();
							Intent rpi = new Intent(MainActivity.this, WebViewActivity.class);
							rpi.putExtra("title", "抽奖");
							// Both flags are passed to WebViewActivity as true for the lottery
							// page only.
							rpi.putExtra("add_memberid", true);
							rpi.putExtra("ck_login", true);
							rpi.putExtra("url", res.getUrls().getLotteryUrl());
							startActivity(rpi);
						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(MainActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, and every key code returns false; back alone goes to
		// exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) exitBy2Click();
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private static Boolean isExit = false;

	private void exitBy2Click() {
		// Example: a press at 0 s sets the flag, and a press at 1.5 s exits; if the second press
		// comes at 2.5 s, the timer has reset the flag and the toast shows again.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// Cancelling ends this Timer's thread once its single task has run.
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			// After finish, System.exit ends the whole process and not just this screen.
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first start happens in the ad load callback; this restarts turning after each pause
		// once ads exist.
		if (adList != null && adList.size() > 0) banner.startTurning(3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 停止翻页
		banner.stopTurning();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A popup still waiting to show is dropped with the screen it was meant for.
		popupHandler.removeMessages(1);
	}

	private ConvenientBanner<ContentProtos.AdBuf> banner;
	private LinearLayout xicheBtn, daijiaBtn, baoyangBtn, zhucheBtn, chexianBtn, youqiBtn, zijiayouBtn, fuwuBtn;
	private ImageView activBtn, conventBtn, rechargeBtn;

	private ImageView lotteryBtn;

	/**
	 * Null until the ad load succeeds; it keeps the banner from loading twice.
	 */
	private List<ContentProtos.AdBuf> adList;

	/**
	 * The first store from the latest successful showStore; the pay button reads it when tapped.
	 */
	private StoreProtos.StoreBuf store;

	@Override
	protected void setTitleFunc() {
		setTitle("车巴适");
	}

	ImageTextButton msg;

	@Override
	protected void setActionBarButtonFunc() {
		// Clones are added, so this activity keeps its own copies of the buttons held in Config;
		// msg keeps the clone for count updates.
		addLeftButton(Config.memberBtn.clone());
		addRightButton(msg = Config.msgBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// Button 1 opens MemberActivity and button 2 opens MsgActivity, both only when
		// Member.checkToLogin returns false.
		switch (id) {
			case 1:
				if (!Member.checkToLogin(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MemberActivity.class));
				}
				break;
			case 2:
				if (!Member.checkToLogin(MainActivity.this)) {
					startActivity(new Intent(MainActivity.this, MsgActivity.class));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the car wash card's views, found once in showStore, and the service rows kept for
	 * reuse.
	 */
	class Handler {
		RelativeLayout carWashRl;
		ImageView imgIv;
		TextView nameTv;
		TextView addrTv;
		TextView farTv;
		LinearLayout svrContect;
		List<SvrHandler> svrList = new ArrayList<>();
	}

	class SvrHandler {
		/**
		 * Field initializers run in order before the constructor body, so itemView is inflated
		 * before sellMoneyTv looks inside it; the row has no parent until showStore adds it.
		 */
		View itemView = getLayoutInflater().inflate(R.layout.store_item_seritem, null);
		TextView sellMoneyTv = (TextView) itemView.findViewById(R.id.sellmoney_tv);
		TextView moneyTv;
		TextView serNameTv;
		TextView payBtn;
		StoreProtos.StoreBuf store;
		StoreProtos.StoreServiceBuf service;

		public SvrHandler() {
			// setFlags replaces all paint flags, clearing anti-aliasing, so it has to come before
			// setAntiAlias.
			sellMoneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			sellMoneyTv.getPaint().setAntiAlias(true);
			moneyTv = (TextView) itemView.findViewById(R.id.money_tv);
			serNameTv = (TextView) itemView.findViewById(R.id.sername_tv);
			payBtn = (TextView) itemView.findViewById(R.id.pay_btn);
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, OrderDetailActivity.class);
					intent.putExtra("title", "洗车订单");
					intent.putExtra("order_type", 1);
					intent.putExtra("order_state", 1);
					// The store ID and name come from the activity's store at tap time, while the
					// service comes from this row.
					intent.putExtra("store_id", MainActivity.this.store.getStoreId());
					intent.putExtra("store_name", MainActivity.this.store.getStoreName());
					// The whole service message goes in as an extra, and its money is also passed
					// on its own.
					intent.putExtra("service", service);
					intent.putExtra("money", service.getMoney());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Static, so it keeps its value across activity instances for the life of the process.
	 */
	private static int tipUpdate = 0;
}
