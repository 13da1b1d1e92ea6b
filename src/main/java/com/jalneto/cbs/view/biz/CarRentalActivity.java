/*
 * Shows a searchable list of rental cars and opens a detail screen for the tapped one. onCreate
 * wires up the search bar and the list, then calls listView.refresh(), which leads PageListView to
 * call back(). back() asks Biz for cars matching the shared key field and replaces the contents of
 * list, which CarAdapter draws. The search bar swaps between a clickable placeholder (searchLl)
 * and the editable field. onClick opens the field, onFocusChange and onEditorAction close it again
 * when its text is blank, and onEditorAction stores the query in key before refreshing.
 */
package com.jalneto.cbs.view.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.biz.Biz;
import com.jalneto.cbs.proto.BizProtos;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.listview.pulllistview.PageListView;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class CarRentalActivity extends BaseActivity implements ZrcListView.OnItemClickListener, PageListView.onCallBackListener, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{

	private PageListView listView;
	/**
	 * The adapter and list share one ArrayList instance, so back() only changes list and then
	 * notifies the adapter; assigning a new list would detach it from the adapter.
	 */
	private CarAdapter<BizProtos.RentCarBuf> adapter;
	private List<BizProtos.RentCarBuf> list = new ArrayList<BizProtos.RentCarBuf>();
	
	private EditText searchEt;
	private TextView searchTv;
	private LinearLayout searchLl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrentel_activity);
		
		searchEt = (EditText)findViewById(R.id.searsh_et);
		searchLl = (LinearLayout)findViewById(R.id.search_ll);
		searchTv = (TextView)findViewById(R.id.search_tv);
		searchTv.setText("请输入车型");
		searchEt.setOnFocusChangeListener(this);
		searchEt.setOnEditorActionListener(this);
		searchLl.setOnClickListener(this);
		
		listView = (PageListView)findViewById(R.id.listView);
		adapter = new CarAdapter<BizProtos.RentCarBuf>(this, R.layout.carrental_item, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCallBackListener(this);
		
		// Starts the first load through back(); key is still null here, so the first request
		// carries no search text.
		listView.refresh();
	}

	/**
	 * Search text sent with every load. Only onEditorAction sets it, and later refreshes reuse it
	 * until the next search.
	 */
	private String key = null;
	@Override
	public void back(PageListView.RlState state) {
		// The RlState argument is not read, so every callback sends the same request and its
		// result replaces the whole list rather than adding to it.
		new Biz().loadCarRental(this, key, new RequestListener<BizProtos.GetRentCarListRes>() {
			@Override
			public void onSuccess(int transID, BizProtos.GetRentCarListRes res) {
				// PageListView is told the outcome before the rows change; on failure the previous
				// rows stay in place.
				listView.success();
				list.clear();
				list.addAll(res.getCarListList());
				
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listView.failed();
				Toast.makeText(CarRentalActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		Intent i = new Intent(this, CarRentalDetailActivity.class);
		// Sends the tapped RentCarBuf under "data", the key CarRentalDetailActivity reads as
		// REQ_DATA with getSerializableExtra.
		i.putExtra("data", list.get(position));
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Hides the placeholder, makes the field editable and raises the soft keyboard for it with
		// SHOW_FORCED.
		if(v.getId() == R.id.search_ll){
			searchLl.setVisibility(View.GONE);
			searchEt.setEnabled(true);
			searchEt.setFocusable(true);
			InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On losing focus, text that is blank after trimming returns the bar to its placeholder;
		// any other text keeps the field visible so the current query stays shown.
		if(!hasFocus){
			String key = searchEt.getText().toString().trim();
			if(key == null || key.length() <= 0){
				searchEt.setEnabled(false);
				searchLl.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionID, KeyEvent ke) {
		// Only the keyboard's search action is consumed; other actions return false so default
		// handling runs.
		if(actionID == EditorInfo.IME_ACTION_SEARCH){
			final InputMethodManager imm = (InputMethodManager) v.getContext(). getSystemService(Context.INPUT_METHOD_SERVICE);  
            if (imm.isActive()) {  
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );  
            } 
			
            // The untrimmed text becomes the query, so leading and trailing spaces are sent as
            // typed; refresh() then reloads through back().
            key = searchEt.getText().toString();

            listView.refresh();
            
            
            // This trimmed local copy only decides whether to collapse the bar; the key field
            // above keeps the raw text.
            String key = searchEt.getText().toString().trim();
			if(key == null || key.length() <= 0){
				searchEt.setEnabled(false);
				searchLl.setVisibility(View.VISIBLE);
			}
            
            return true;
		}
		return false;
	}

	
	
	/**
	 * View-holder adapter: a row is inflated only when convertView is null, and its looked-up
	 * views are cached in a Handler stored as the row tag, so recycled rows skip findViewById.
	 */
	private class CarAdapter<T> extends ArrayAdapter<BizProtos.RentCarBuf> {

		private int resId;
		
		public CarAdapter(Context context, int resource, List<BizProtos.RentCarBuf> objects) {
			super(context, resource, objects);
			this.resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			BizProtos.RentCarBuf s = getItem(position);
			Handler handler = null;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.imgIv = (ImageView)convertView.findViewById(R.id.img_iv);
				handler.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				handler.colorTv = (TextView)convertView.findViewById(R.id.color_tv);
				handler.priceTv = (TextView)convertView.findViewById(R.id.price_tv);

				convertView.setTag(handler);
			}else{
				handler = (Handler)convertView.getTag();
			}
			
			ImageCache.displayImage(s.getPicUrl(), handler.imgIv);
			handler.nameTv.setText("车型：" + s.getBrandName());
			// The colour line also carries the seat count after a slash, e.g. colour X with 5
			// seats gives "...X / 5".
			handler.colorTv.setText("颜色：" + s.getColor() + " / " + s.getSeatCnt());
			handler.priceTv.setText("￥：" + s.getMoneyDay() +"/天  ￥：" + s.getMoneyMonth() + "/月");
			return convertView;
		}
	}
	class Handler {
		ImageView imgIv;
		TextView nameTv;
		TextView colorTv;
		TextView priceTv;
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
			// Dials the fixed number through the Tel singleton.
			Tel.getInstence().dial(this, "4001234567");
			break;
		default:
			break;
		}
	}
	
}
