/*
 * Detail page for a car wash store. onCreate reads store_id and svr_type from the intent and
 * requests the store through Store.loadDetail. On success the response fills sb and initView
 * builds the header plus one row per service; on failure a toast is shown and the screen closes.
 * Tapping the image loads the store's picture URLs once, caches them in images and opens
 * PhotoViewActivity. The call and location buttons use sb, and each service row's button starts
 * OrderDetailActivity for that service.
 */
package com.jalneto.cbs.view.store;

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
import com.jalneto.cbs.model.store.Store;
import com.jalneto.cbs.proto.StoreProtos.GetStoreInfoRes;
import com.jalneto.cbs.proto.StoreProtos.GetStorePicRes;
import com.jalneto.cbs.proto.StoreProtos.StoreBuf;
import com.jalneto.cbs.proto.StoreProtos.StorePicBuf;
import com.jalneto.cbs.proto.StoreProtos.StoreServiceBuf;
import com.jalneto.cbs.widget.BaiduMapActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.photoview.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 洗车详情
 */
public class CarWashDetailActivity extends BaseActivity implements OnClickListener {

	private ImageView imgIv;
	private TextView nameTv;
	private TextView workTimeTv;
	private TextView addrTv;
	private ImageView callBtn;
	private LinearLayout locationLl;
	/**
	 * Defaults to 0 when the intent has no store_id extra.
	 */
	private int storeID;
	/**
	 * Defaults to 1 when absent; 1 labels the service buttons as pay, and any other value labels
	 * them as booking.
	 */
	private int svrType;

	private LinearLayout  svrContent;

	/**
	 * Holds the SvrHandler of every service row that initView creates.
	 */
	private List<SvrHandler> itemlist = new ArrayList<SvrHandler>();

	/**
	 * Stays null until the first successful picture load, and later image taps reuse it.
	 */
	private String[] images = null;
	private Store store; 
	private StoreBuf sb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carwash_detail_activity);
		imgIv = (ImageView) findViewById(R.id.img_iv);
		imgIv.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.name_tv);
		workTimeTv = (TextView) findViewById(R.id.worktime_tv);
		addrTv = (TextView) findViewById(R.id.addr_tv);
		callBtn = (ImageView) findViewById(R.id.call_btn);
		locationLl = (LinearLayout) findViewById(R.id.location_btn);
		callBtn.setOnClickListener(this);
		locationLl.setOnClickListener(this);

		svrContent = (LinearLayout) findViewById(R.id.svr_content);

		svrType = getIntent().getIntExtra("svr_type", 1);
		storeID = getIntent().getIntExtra("store_id", 0);
		store = new Store();
		// Loading is closed in both callbacks before anything else runs.
		Loading.show(this);
		store.loadDetail(this, svrType, null, storeID, new RequestListener<GetStoreInfoRes>() {
			
			@Override
			public void onSuccess(int transID, GetStoreInfoRes res) {
				Loading.close();
				// sb stays null until this request succeeds. The call and location handlers check for
				// that before use.
				sb = res.getStore();
				initView();
			}
			
			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(CarWashDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				// Closing on failure means the page is never left open without store data.
				finish();
			}
		});
	}
	
	private void initView(){
		ImageCache.displayImage(sb.getPicUrl(), imgIv);
		nameTv.setText(sb.getStoreName());
		workTimeTv.setText("营业时间  " + sb.getBusinessHour());
		addrTv.setText(sb.getAddr());
		
		// Clearing the container first keeps a repeated initView from stacking duplicate rows in
		// the layout.
		svrContent.removeAllViews();
		for (int i = 0; i < sb.getServicesCount(); i++) {
			StoreServiceBuf ss = sb.getServices(i);
			SvrHandler sh = new SvrHandler(sb, ss);
			itemlist.add(sh);
			svrContent.addView(sh.v, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			sh.serNameTv.setText(ss.getItemName());
			// Appending an empty string turns the price into text before it is passed to setText.
			sh.moneyTv.setText(ss.getMoney() + "");
			// The old price goes into sellMoneyTv, which SvrHandler draws struck through.
			sh.sellMoneyTv.setText(ss.getOldMoney() + "");
			if (svrType == 1) {
				sh.payBtn.setText("支付");
			} else {
				sh.payBtn.setText("预约");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_iv:
			// If the server returned no pictures, images is empty and every tap requests them
			// again.
			if (images != null && images.length > 0) {
				showPic();
			} else {
				Loading.show(this);
				store.loadPic(this, storeID, new RequestListener<GetStorePicRes>() {
					
					@Override
					public void onSuccess(int transID, GetStorePicRes res) {
						Loading.close();
						// The array is sized from the picture count and filled in response order,
						// so indices match the server list.
						images = new String[res.getPicsCount()];
						int i = 0;
						for (StorePicBuf spb : res.getPicsList()) {
							images[i++] = spb.getPicUrl();
						}
						showPic();
					}
					
					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(CarWashDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();						
					}
				});
			}
			break;
		case R.id.call_btn:
			if (sb != null) {
				Tel.getInstence().dial(this, sb.getLinkTel());
			}
			break;
		case R.id.location_btn:
			if (sb != null) {
				Intent i = new Intent(this, BaiduMapActivity.class);
				// Coordinates are passed as boxed Double extras, and msg joins the store name and
				// address with a newline.
				i.putExtra("lat", new Double(sb.getLatitude()));
				i.putExtra("lng", new Double(sb.getLongitude()));
				i.putExtra("msg", sb.getStoreName() + "\n" + sb.getAddr());
				startActivity(i);
			}
			break;
		}
	}

	private void showPic() {
		Intent intent = new Intent(CarWashDetailActivity.this, PhotoViewActivity.class);
		intent.putExtra("image_urls", images);
		// The viewer always opens at the first picture.
		intent.putExtra("image_index", 0);
		startActivity(intent);
	}

	@Override
	protected void setTitleFunc() {
		setTitle("商家详情");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(Config.homeBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		// Id 5 goes home through Config.goHome; other ids do nothing.
		case 5:
			Config.goHome(this);
			break;
		}
	}
	
	/**
	 * One inflated service row that keeps its views and the store/service pair its pay button
	 * orders.
	 */
	class SvrHandler {
		StoreServiceBuf ssb;
		StoreBuf sb;
		TextView sellMoneyTv;
		TextView moneyTv;
		TextView serNameTv;
		TextView payBtn;
		View v;

		public SvrHandler(StoreBuf sb, StoreServiceBuf ssb) {
			this.sb = sb;
			this.ssb = ssb;

			v = getLayoutInflater().inflate(R.layout.store_item_seritem, null);
			sellMoneyTv = (TextView) v.findViewById(R.id.sellmoney_tv);
			// setFlags replaces every paint flag with strike-through, which also clears
			// anti-aliasing, so the next line turns anti-aliasing back on.
			sellMoneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			sellMoneyTv.getPaint().setAntiAlias(true);
			moneyTv = (TextView) v.findViewById(R.id.money_tv);
			serNameTv = (TextView) v.findViewById(R.id.sername_tv);
			payBtn = (TextView) v.findViewById(R.id.pay_btn);
			// Each click builds an order for this row's service: fixed order_type 1 and
			// order_state 1, plus the store id and name, the service and its current price.
			payBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(CarWashDetailActivity.this, OrderDetailActivity.class);
					i.putExtra("title", "洗车订单");
					i.putExtra("order_type", 1);
					i.putExtra("order_state", 1);
					i.putExtra("store_id", sb.getStoreId());
					i.putExtra("store_name", sb.getStoreName());
					i.putExtra("service", ssb);
					i.putExtra("money", ssb.getMoney());
					startActivity(i);
				}
			});
		}
	}
}
