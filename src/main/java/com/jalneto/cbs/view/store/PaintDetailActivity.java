/*
 * Shows one store's details and sends taps on the screen on to a picture gallery, the dialer, a
 * map, a profile image or the order screen. The store id and service type come from the launching
 * intent. onCreate binds the views and starts Store.loadDetail. Only its success callback fills sb
 * and the two freight amounts and then calls initView; a failure closes the screen. The call, map
 * and order handlers check sb for null, so tapping them before the detail arrives does nothing.
 * Store pictures are fetched on the first image tap and kept in images, so later taps reuse them
 * through showPic.
 */
package com.jalneto.cbs.view.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.store.Store;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.CarModelProtos.CarModelBuf;
import com.jalneto.cbs.proto.StoreProtos.GetStoreInfoRes;
import com.jalneto.cbs.proto.StoreProtos.GetStorePicRes;
import com.jalneto.cbs.proto.StoreProtos.StoreBuf;
import com.jalneto.cbs.proto.StoreProtos.StorePicBuf;
import com.jalneto.cbs.proto.SysSetProtos.GetSetUrlRes;
import com.jalneto.cbs.widget.BaiduMapActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.photoview.PhotoViewActivity;

public class PaintDetailActivity extends BaseActivity implements OnClickListener {

	private ImageView imgIv;
	
	private TextView nameTv;
	
	private TextView workTimeTv;
	
	private TextView addrTv;
	
	private ImageView callBtn;
	
	private LinearLayout locationLl;
	
	private TextView orderBtn;
	
	private LinearLayout carDetail;
	//门店id
	private int storeID;
	//服务类型
	private int svrType;
	
	private Store store;
	
	private StoreBuf sb;
	
	private int frieghtMoney = 0;
	
	private int oldFreMoney = 0;
	
	private String[] images = null;	
	
	private CarModelBuf myCar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paint_detail_activity);
		
		carDetail = (LinearLayout) findViewById(R.id.car_detail);
		carDetail.setOnClickListener(this);
		
		orderBtn = (TextView) findViewById(R.id.order_btn);
		orderBtn.setOnClickListener(this);
		
		imgIv = (ImageView) findViewById(R.id.img_iv);
		imgIv.setOnClickListener(this);
		
		nameTv = (TextView) findViewById(R.id.name_tv);
		workTimeTv = (TextView) findViewById(R.id.worktime_tv);
		addrTv = (TextView) findViewById(R.id.addr_tv);
		
		callBtn = (ImageView) findViewById(R.id.call_btn);
		locationLl = (LinearLayout) findViewById(R.id.location_btn);
		callBtn.setOnClickListener(this);
		locationLl.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Without these extras the service type reads as 1 and the store id as 0.
		svrType = intent.getIntExtra("svr_type", 1);
		storeID = intent.getIntExtra("store_id", 0);
		// myCar may be null; this class only passes it on to the order screen.
		myCar = (CarModelBuf) getIntent().getSerializableExtra("my_car");
		
		store = new Store();
		// The spinner stays up until one of the two callbacks closes it.
		Loading.show(this);
		store.loadDetail(this, svrType, null, storeID, new RequestListener<GetStoreInfoRes>() {

			@Override
			public void onSuccess(int transID, GetStoreInfoRes res) {
				Loading.close();
				sb = res.getStore();
				
				frieghtMoney = res.getFreMoney();
				oldFreMoney = res.getOldFreMoney();
				
				initView();
			}

			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(PaintDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				// Closes the screen on failure because no other handler can fill it without sb.
				finish();
			}
		});
	}
	
	private void initView() {
		ImageCache.displayImage(sb.getPicUrl(), imgIv);
		nameTv.setText(sb.getStoreName());
		workTimeTv.setText("营业时间  " + sb.getBusinessHour());
		addrTv.setText(sb.getAddr());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_iv:
			// The list is fetched only while no URLs are held, so an empty result from the server
			// leaves a zero-length array and the next tap fetches again.
			if(images == null || images.length <= 0) {
				Loading.show(this);
				store.loadPic(this, storeID, new RequestListener<GetStorePicRes>() {

					@Override
					public void onSuccess(int transID, GetStorePicRes res) {
						Loading.close();
						// The array is sized by picsCount and filled in list order through the
						// running index i.
						images = new String[res.getPicsCount()];
						int i = 0;
						for(StorePicBuf spb : res.getPicsList()) {
							images[i ++] = spb.getPicUrl();
						}
						
						showPic();
					}

					@Override
					public void onFailed(int transID, ExceptionRes eRes) {
						Loading.close();
						Toast.makeText(PaintDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				showPic();
			}
			break;
		case R.id.call_btn:
			if(sb != null) {
				Tel.getInstence().dial(this, sb.getLinkTel());
			}
			break;
		case R.id.location_btn:
			if(sb != null) {
				Intent i = new Intent(this, BaiduMapActivity.class);
				// Passing a Double object makes Java pick the Serializable overload of putExtra,
				// so these are stored as Serializable extras, not primitive doubles.
				i.putExtra("lat", new Double(sb.getLatitude()));
				i.putExtra("lng", new Double(sb.getLongitude()));
				i.putExtra("msg", sb.getStoreName() + "\n" + sb.getAddr());
				startActivity(i);
			}
			break;
		case R.id.car_detail:
			Loading.show(this);
			// The settings URLs are fetched again on every tap, and the oil profile image opens
			// alone in the viewer at index 0.
			new Sys().loadUrl(this, new RequestListener<GetSetUrlRes>() {

				@Override
				public void onSuccess(int transID, GetSetUrlRes res) {
					Loading.close();
					Intent intent = new Intent(PaintDetailActivity.this, PhotoViewActivity.class);  
					String[] ss = { res.getUrls().getOilProfile() }; 
					intent.putExtra("image_urls", ss); 
					intent.putExtra("image_index", 0);
					startActivity(intent); 
				}

				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(PaintDetailActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			
			break;
		case R.id.order_btn:
			if(sb != null) {
				Intent ii = new Intent(this, PaintOrderDetailActivity.class);
				// Freight amounts from the detail response go on to the order screen together with
				// the store type.
				ii.putExtra("id", storeID);
				ii.putExtra("store_type", sb.getStoreType());
				ii.putExtra("frieghtmonehy", frieghtMoney);
				ii.putExtra("old_fremoney", oldFreMoney);
				ii.putExtra("mycar", myCar);
				startActivity(ii);
			}
			break;
		default:
			break;
		}
	}
	
	private void showPic() {
		Intent intent = new Intent(this, PhotoViewActivity.class);  
		intent.putExtra("image_urls", images); 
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
		// Id 0 closes the screen, id 5 goes home, and any other id is ignored.
		case 0:
			finish();
			break;
		case 5:
			Config.goHome(this);
			break;
		default:
			break;
		}
	}

}
