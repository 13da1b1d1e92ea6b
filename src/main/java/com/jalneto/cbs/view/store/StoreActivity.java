/*
 * Shows a paged list of stores for one service type, picked by the svr_type intent extra (1, 2 or
 * 3), with a map view of the loaded stores, keyword search, and for types 2 and 3 a car selector
 * and a store-type toggle. Each page load goes through back, which calls Store.load with the
 * offset begin, the search key, storeType and the chosen car. Replies append to the shared list
 * that backs the adapter. Search, picking a car and toggling store type all reset to the top and
 * reload. The map is rebuilt from whatever the list holds when map mode is entered.
 */
package com.jalneto.cbs.view.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baidu.mapapi.map.Marker;
import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.model.store.Store;
import com.jalneto.cbs.proto.CarModelProtos;
import com.jalneto.cbs.proto.CarModelProtos.CarModelBuf;
import com.jalneto.cbs.proto.CarModelProtos.GetCarModelListRes;
import com.jalneto.cbs.proto.StoreProtos;
import com.jalneto.cbs.proto.StoreProtos.StoreBuf;
import com.jalneto.cbs.proto.StoreProtos.StoreServiceBuf;
import com.jalneto.cbs.view.member.MyCarActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.lbs.BaiduMap;
import com.allelor.sdk.lbs.MarkerClickListener;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;
import com.allelor.sdk.widget.listview.pulllistview.PageListView;
import com.allelor.sdk.widget.listview.pulllistview.PageListView.RlState;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener, OnEditorActionListener, ZrcListView.OnItemClickListener, PageListView.onCallBackListener{
	/**
	 * Intent extra key; it is read in onCreate and passed on to each detail screen this activity
	 * opens.
	 */
	public static final String REQ_SVR_TYPE = "svr_type";
	private PageListView listView;
	private CarAdapter<StoreBuf> adapter;
	/**
	 * Shared with the adapter and the map, so any change here shows up after notifyDataSetChanged
	 * or the next initMap.
	 */
	private List<StoreBuf> list = new ArrayList<StoreBuf>();
	private RelativeLayout mapView;
	private LinearLayout listGroup;
	private ImageTextButton mapBtn, listBtn,storeBtn;
	private TextView searchTv,tagTv;
	private LinearLayout searchLl;
	private EditText searchEt;
	private TextView carInfoTv;

	/**
	 * Offset of the next page; it grows by each reply's store count and drops to 0 on a refresh.
	 */
	private int begin = 0;
	// The listener of the latest page load; replies to loads it replaced are dropped.
	private RequestListener<StoreProtos.GetStoreListRes> loading;
	/**
	 * Search text sent with every load; it stays null until the first search action.
	 */
	private String key = null;
	private int svrType = 1;
	/**
	 * Store category sent with loads, 1 or 2; only the store button (id 20) changes it, so it
	 * stays 2 when svrType is 1.
	 */
	private int storeType = 2;
	
	private BaiduMap map;
	
	private Store store;
	
	/**
	 * Car whose model id and id path filter the loads and go to detail screens; it may stay null
	 * if the user has no car.
	 */
	private CarModelBuf carInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_activity);
		mapView = (RelativeLayout) findViewById(R.id.map);
		listGroup = (LinearLayout) findViewById(R.id.list);
		tagTv = (TextView)findViewById(R.id.tag_tv);
		
		searchEt = (EditText) findViewById(R.id.searsh_et);
		searchLl = (LinearLayout) findViewById(R.id.search_ll);
		searchTv = (TextView) findViewById(R.id.search_tv);
		searchTv.setText("搜索");
		searchEt.setOnFocusChangeListener(this);
		searchEt.setOnEditorActionListener(this);
		searchLl.setOnClickListener(this);
		listView = (PageListView) findViewById(R.id.listView);
		adapter = new CarAdapter<StoreBuf>(this, R.layout.store_item, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCallBackListener(this);
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.gap));
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.app_bg_color)));
		
		carInfoTv = (TextView) findViewById(R.id.carinfo_tv);
		carInfoTv.setOnClickListener(this);
		
		// Values other than 1, 2 or 3 set no title here and make item clicks do nothing.
		svrType = getIntent().getIntExtra(REQ_SVR_TYPE, 1);
		if(svrType == 1){
			setTitle("洗车");
			carInfoTv.setVisibility(View.GONE);
		}else if(svrType == 2){
			setTitle("保养");
			carInfoTv.setVisibility(View.VISIBLE);
		}else if(svrType == 3){
			setTitle("油漆");
			carInfoTv.setVisibility(View.VISIBLE);
		}
		// Id 4 is the list button that actionBarButtonCallBack handles; it stays hidden until map
		// mode is entered.
		addRightButton(listBtn = new ImageTextButton(this, 4, "列表", null));
		listBtn.setVisibility(View.GONE);
		
		// Types 2 and 3 get the store toggle and the car bar; type 1 gets the map button instead.
		if(svrType != 1){
			storeType = 2;
			storeBtn = new ImageTextButton(this, 20, "4S店", null);
			storeBtn.getTextView().setBackgroundResource(R.drawable.title_btn);
			int gap = getResources().getDimensionPixelOffset(R.dimen.gap);
			storeBtn.getTextView().setPadding(gap/2, gap/5, gap/2, gap/5);
			addRightButton(storeBtn);
			
			new CarModel().loadCarModel(this, new RequestListener<CarModelProtos.GetCarModelListRes>() {
				
				@Override
				public void onSuccess(int transID, GetCarModelListRes res) {
					// The car flagged as default (isDefault 1) is used. If none is flagged, the
					// first entry of CarModel.carList is used. With no car the bar keeps its hint.
					for(CarModelBuf b : res.getCarModelsList()){
						if(b.getIsDefault() == 1){
							carInfo = b;
							break;
						}
					}
					if(carInfo == null && !CarModel.carList.getCarModelsList().isEmpty()){
						carInfo = CarModel.carList.getCarModelsList().get(0);
					}
					if(carInfo != null)
						setCarInfo();
				}
				
				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					Toast.makeText(StoreActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}else{
			addRightButton(mapBtn = Config.locationBtn.clone());
		}
		
		store = new Store();
		// Asks the list for its first load; the rows come in through back.
		listView.refresh();
	}
	
	/**
	 * Called by PageListView for refresh and load-more; both use the same listener, and REFRESH
	 * differs only in restarting from offset 0.
	 */
	@Override
	public void back(RlState s) {
		final RequestListener<StoreProtos.GetStoreListRes> listener = new RequestListener<StoreProtos.GetStoreListRes>() {
			
			@Override
			public void onSuccess(int transID, StoreProtos.GetStoreListRes res) {
				if(loading != this)
					return;
				listView.success();
				// The old rows are cleared only when the fresh reply arrives, so they stay visible
				// while a refresh is pending.
				if(begin == 0){
					list.clear();
				}
				list.addAll(res.getStoresList());
				// Worked example: a refresh reply of 10 stores moves begin from 0 to 10, so the
				// next load-more asks from offset 10.
				begin += res.getStoresCount();
				adapter.notifyDataSetChanged();
				showMsg();
				
			}
			
			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				if(loading != this)
					return;
				listView.failed();
				Toast.makeText(StoreActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				showMsg();
			}
		};
		// Set before the request goes out, so a later load replaces this listener and its reply is
		// ignored.
		loading = listener;
		
		if(s == RlState.REFRESH){
			begin = 0;
			// With no car chosen, null is sent for both the model id and the id path.
			store.load(this,svrType, storeType,
					(carInfo == null)?null:carInfo.getCarModelId(),
					(carInfo == null)?null:carInfo.getIdPath(),
					key, begin, listener);
		}else{
			store.load(this,svrType, storeType,
					(carInfo == null)?null:carInfo.getCarModelId(),
					(carInfo == null)?null:carInfo.getIdPath(),
							key, begin, listener);
		}
		
	}
	
	/**
	 * Shows the empty-list tag whenever nothing is loaded, also after a failed first load.
	 */
	private void showMsg(){
		if(adapter.getCount() > 0){
			tagTv.setVisibility(View.GONE);
		}else{
			tagTv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(ZrcListView parent, View view, int position,
			long id) {
		// The car is passed only for types 2 and 3, and it may be null; the position indexes list
		// directly, matching the adapter's rows.
		Intent i = null;
		
		if(svrType == 1){
			i = new Intent(this, CarWashDetailActivity.class);
		}else if(svrType == 2){
			i = new Intent(this, MaintainActivity.class);
			i.putExtra("my_car", carInfo);
		}else if(svrType == 3){
			i = new Intent(this, PaintDetailActivity.class);
			i.putExtra("my_car", carInfo);
		}
		if(i != null){
			i.putExtra(REQ_SVR_TYPE, svrType);
			i.putExtra("store_id",list.get(position).getStoreId());
			startActivity(i);
		}
	}
	
	/**
	 * The map and its location lookup are created only on the first call; later calls reuse them.
	 */
	private void initMap(){
		if(map == null){
			map = new BaiduMap(this, mapView);
			map.setLocation();
		}
		// Each marker carries its StoreBuf as payload, which is cast back here; only when svrType
		// is 1 does a marker click open a screen.
		map.setMarkerClickListener(new MarkerClickListener() {
			@Override
			public void onMarkerClick(Marker m, Object obj) {
				if(obj != null){
					StoreBuf s = (StoreBuf) obj;
					
					if(svrType == 1){
						Intent i = null;
						if(svrType == 1){
							i = new Intent(StoreActivity.this, CarWashDetailActivity.class);
						}else if(svrType == 2){
							i = new Intent(StoreActivity.this, MaintainActivity.class);
							i.putExtra("my_car", carInfo);
						}else if(svrType == 3){
							i = new Intent(StoreActivity.this, PaintDetailActivity.class);
							i.putExtra("my_car", carInfo);
						}
						if(i != null){
							i.putExtra(REQ_SVR_TYPE, svrType);
							i.putExtra("store_id", s.getStoreId());
							startActivity(i);
						}
					}
				}
			}
		});
		// Markers are rebuilt from the current list on every entry into map mode, so stores loaded
		// afterwards don't appear until the next switch.
		map.removeAllMarker();
		// The map is centred on the first loaded store; with an empty list the centre is left to
		// setLocation.
		if(list.size()> 0){
			map.setCenter(
					new Double(list.get(0).getLatitude()).doubleValue(),
					new Double(list.get(0).getLongitude()).doubleValue()
					);
		}
		for(StoreProtos.StoreBuf  s : list){
			map.addMarker(
					new Double(s.getLatitude()).doubleValue(), new Double(s.getLongitude()).doubleValue(), 
					R.drawable.location_r, s.getStoreName(), s);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The search placeholder hides itself, enables the field and forces the soft keyboard
		// open.
		if(v.getId() == R.id.search_ll){
			searchLl.setVisibility(View.GONE);
			searchEt.setEnabled(true);
			searchEt.setFocusable(true);
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
		}else if(v.getId() == R.id.carinfo_tv){
			// Opens the car list in pick mode; the chosen car comes back through onActivityResult.
			Intent i = new Intent(this, MyCarActivity.class);
			i.putExtra("check", true);
			startActivityForResult(i, MyCarActivity.REQ_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent i) {
		super.onActivityResult(req, res, i);
		// Only the result code is checked, so any request that returns RES_CODE replaces the car.
		if(res == MyCarActivity.RES_CODE){
			carInfo = (CarModelBuf) i.getSerializableExtra("car_model");
			setCarInfo();
			// Scrolls back to the top and reloads, so the list matches the newly chosen car.
			listView.setSelection(0);
			listView.refresh();
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the field with only whitespace brings the placeholder back; the local key
		// shadows the field and the search key is not changed here.
		if (!hasFocus) {
			String key = searchEt.getText().toString().trim();
			if (key == null || key.length() <= 0) {
				searchEt.setEnabled(false);
				searchLl.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionID, KeyEvent ke) {
		boolean flag = false;
		if (actionID == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}
			// Unlike the focus check, the text is not trimmed here, and an empty key still
			// triggers a reload with that empty key.
			key = searchEt.getText().toString();
			listView.refresh();
			if (key == null || key.length() <= 0) {
				searchEt.setEnabled(false);
				searchLl.setVisibility(View.VISIBLE);
			}
			flag = true;
		}
		// Returns true only for the search action, so other editor actions keep their default
		// handling.
		return flag;
	}
	
	@Override
	protected void setTitleFunc() {
		setTitle("洗车");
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
		// Back to list mode: the map's location lookup stops and the store toggle returns.
		case 4:// 列表
			listGroup.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			mapBtn.setVisibility(View.VISIBLE);
			listBtn.setVisibility(View.GONE);
			map.stopLocation();
			if(storeBtn != null)
				storeBtn.setVisibility(View.VISIBLE);
			
			break;
		// The store toggle is hidden while the map is shown.
		case 3:// 地图
			listGroup.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			mapBtn.setVisibility(View.GONE);
			listBtn.setVisibility(View.VISIBLE);
			initMap();
			if(storeBtn != null)
				storeBtn.setVisibility(View.GONE);
			
			break;
		// The label names the type now shown: from storeType 2 a press sets 1 and label 汽修,
		// another sets 2 and label 4S店, each time reloading from the top.
		case 20:
			if(storeType == 1){
				storeBtn.setTitle("4S店");
				storeType = 2;
				listView.setSelection(0);
				listView.refresh();
			}else{
				storeBtn.setTitle("汽修");
				storeType = 1;
				listView.setSelection(0);
				listView.refresh();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs a non-null carInfo; both callers check this or have just set it.
	 */
	private void setCarInfo(){
		carInfoTv.setText("爱车信息:"+carInfo.getCarNum()+"    行驶:"+carInfo.getMileage()+"公里");
	}

	
	@Override
	public void onDestroy() {
		// The map exists only after map mode has been entered once, so each lifecycle hook checks
		// for null.
		if(map!= null)
		map.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(map != null)
			map.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(map != null)
			map.onPause();
	}
	
	/**
	 * Backed by the activity's list, so rows follow whatever back adds or clears.
	 */
	private class CarAdapter<T> extends ArrayAdapter<StoreBuf> {

		private int resId;

		public CarAdapter(Context context, int resource,
				List<StoreProtos.StoreBuf> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreBuf s = this.getItem(position);
			// Row holder stored in the view's tag, so a recycled row skips findViewById.
			Handler handler;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.imgIv = (ImageView) convertView
						.findViewById(R.id.img_iv);
				handler.nameTv = (TextView) convertView
						.findViewById(R.id.name_tv);
				handler.addrTv = (TextView) convertView
						.findViewById(R.id.addr_tv);
				handler.farTv = (TextView) convertView.findViewById(R.id.far_tv);
				handler.svrContect = (LinearLayout) convertView.findViewById(R.id.svr_content);
				handler.payBtn = (TextView) convertView.findViewById(R.id.pay_btn);
				// The listener is made once per inflated row, so it reads the row position from
				// the tag rather than capturing it.
				handler.payBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						StoreBuf sb = list.get((Integer) v.getTag());
						Intent ii = new Intent(StoreActivity.this, PaintOrderDetailActivity.class);
						ii.putExtra("id", sb.getStoreId());
						ii.putExtra("store_type", sb.getStoreType());
						ii.putExtra("mycar", carInfo);
						startActivity(ii);
					}
				});
				convertView.setTag(handler);
			} else {
				handler = (Handler) convertView.getTag();
			}

			ImageCache.displayImage(s.getPicUrl(), handler.imgIv);
			handler.nameTv.setText(s.getStoreName());
			handler.addrTv.setText(s.getAddr());
			handler.farTv.setText(s.getDistance());
			if(svrType == 3){
				handler.payBtn.setVisibility(View.VISIBLE);
			}else{
				handler.payBtn.setVisibility(View.GONE);
			}
			// Re-tagged on every bind so a recycled row's pay button opens the store now shown.
			handler.payBtn.setTag(position);
			// Service lines are removed and re-added on each bind; their views are cached per row
			// in svrList and reused by index.
			handler.svrContect.removeAllViews();
			for(int i = 0; i < s.getServicesCount(); i++){
				StoreServiceBuf ss = s.getServices(i);
				SvrHandler sh;
				// The cache only grows: a row that showed 3 services, rebound to a store with 2,
				// reuses the first two and leaves the third detached.
				if(handler.svrList.size() <= i){
					sh = new SvrHandler();
					handler.svrList.add(sh);
				}else{
					sh = handler.svrList.get(i);
				}
				handler.svrContect.addView(sh.v, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// The store and service are rebound each time so the line's button acts on the
				// current data.
				sh.sb = s;
				sh.ssb = ss;
				sh.serNameTv.setText(ss.getItemName());
				sh.moneyTv.setText(ss.getMoney()+"");
				sh.sellMoneyTv.setText(ss.getOldMoney()+"");
				if(svrType == 1){
					sh.payBtn.setText("支付");
				}else{
					sh.payBtn.setText("预约");
				}
			}
			
			
			return convertView;
		}
	}

	/**
	 * Views of one store row plus the cached service-line holders for that row.
	 */
	class Handler {
		ImageView imgIv;
		TextView nameTv, addrTv,payBtn, farTv;
		LinearLayout svrContect;
		List<SvrHandler> svrList = new ArrayList<SvrHandler>();
	}

	/**
	 * One service line, inflated when constructed; the old price is drawn with a strike-through.
	 */
	class SvrHandler {
		TextView serNameTv, moneyTv, sellMoneyTv, payBtn;
		View v = getLayoutInflater().inflate(R.layout.store_item_seritem, null);
		public StoreBuf sb;
		public StoreServiceBuf ssb;
		public SvrHandler(){
			this.sellMoneyTv = (TextView) v.findViewById(R.id.sellmoney_tv);
			this.sellMoneyTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			this.sellMoneyTv.getPaint().setAntiAlias(true);//抗锯齿
			this.moneyTv = (TextView) v.findViewById(R.id.money_tv);
			this.serNameTv = (TextView) v.findViewById(R.id.sername_tv);
			this.payBtn = (TextView) v.findViewById(R.id.pay_btn);
			this.payBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// svrType is read at click time and picks the screen: a wash order for 1,
					// maintenance for 2, a paint order for 3.
					if(svrType == 1){
						Intent i = new Intent(StoreActivity.this, OrderDetailActivity.class);
						i.putExtra("title", "洗车订单");
						i.putExtra("order_type", 1);
						i.putExtra("order_state", 1);
						i.putExtra("store_id", sb.getStoreId());
						i.putExtra("store_name", sb.getStoreName());
						i.putExtra("service", ssb);
						i.putExtra("money", ssb.getMoney());
						startActivity(i);
					}else if(svrType == 2){
						Intent i = new Intent(StoreActivity.this, MaintainActivity.class);
						i.putExtra(REQ_SVR_TYPE, svrType);
						i.putExtra("store_id",sb.getStoreId());
						i.putExtra("svr_item",ssb);
						i.putExtra("my_car",carInfo);
						startActivity(i);
					}else if(svrType == 3){
						Intent ii = new Intent(StoreActivity.this, PaintOrderDetailActivity.class);
						ii.putExtra("id", sb.getStoreId());
						ii.putExtra("store_type", sb.getStoreType());
						ii.putExtra("mycar", carInfo);
						startActivity(ii);
					}
				}
			});
		}
	}
}
