/*
 * Lists self-drive tour routes, with the same layout and search-bar behaviour as the car rental
 * list, and opens a detail or booking screen for a route. listView.refresh() leads PageListView to
 * call back(), which loads routes for the shared key field and replaces the list the adapter
 * draws. Tapping a row opens TourDetailActivity. Each row's pay button opens TourAppointActivity,
 * finding its route through a position stored in the button's tag. onClick, onFocusChange and
 * onEditorAction swap the search placeholder and the field.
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

public class TourActivity extends BaseActivity implements ZrcListView.OnItemClickListener, PageListView.onCallBackListener, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{

	private PageListView listView;
	private CarAdapter<BizProtos.RouteBuf> adapter;
	private List<BizProtos.RouteBuf> list = new ArrayList<BizProtos.RouteBuf>();
	
	private EditText searchEt;
	private TextView searchTv;
	private LinearLayout searchLl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the car rental screen's layout, so the search and list view ids are the same.
		setContentView(R.layout.carrentel_activity);
		
		searchEt = (EditText)findViewById(R.id.searsh_et);
		searchLl = (LinearLayout)findViewById(R.id.search_ll);
		searchTv = (TextView)findViewById(R.id.search_tv);
		searchTv.setText("搜索");
		searchEt.setOnFocusChangeListener(this);
		searchEt.setOnEditorActionListener(this);
		searchLl.setOnClickListener(this);
		
		listView = (PageListView)findViewById(R.id.listView);
		adapter = new CarAdapter<BizProtos.RouteBuf>(this, R.layout.tour_item, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCallBackListener(this);
		
		// The first load goes through back() while key is still null.
		listView.refresh();
	}

	/**
	 * Query sent by back(). Only onEditorAction changes it, and later refreshes reuse it.
	 */
	private String key = null;
	@Override
	public void back(PageListView.RlState state) {
		// The RlState is not read: each callback repeats the same request, and the response
		// replaces every row.
		new Biz().loadRouteList(this, key, new RequestListener<BizProtos.GetRouteListRes>() {
			@Override
			public void onSuccess(int transID, BizProtos.GetRouteListRes res) {
				listView.success();
				list.clear();
				list.addAll(res.getRouteListList());
				
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				// On failure the previous rows stay and only the error message is shown.
				listView.failed();
				Toast.makeText(TourActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		Intent i = new Intent(this, TourDetailActivity.class);
		// Passes the tapped RouteBuf under "data" to TourDetailActivity.
		i.putExtra("data", list.get(position));
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		// Swaps the placeholder for the editable field and raises the soft keyboard.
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
		// Losing focus with text that is blank after trimming restores the placeholder; any other
		// text keeps the field open.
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
		// Consumes only the search action; other actions return false for default handling.
		if(actionID == EditorInfo.IME_ACTION_SEARCH){
			final InputMethodManager imm = (InputMethodManager) v.getContext(). getSystemService(Context.INPUT_METHOD_SERVICE);  
            if (imm.isActive()) {  
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0 );  
            } 
			
            // Stores the raw, untrimmed text as the query before refresh() reloads through back().
            key = searchEt.getText().toString();

            listView.refresh();
            
            
			// This check reads the untrimmed key field, so text made only of spaces counts as
			// non-empty here and the field stays open, unlike in onFocusChange.
			if(key == null || key.length() <= 0){
				searchEt.setEnabled(false);
				searchLl.setVisibility(View.VISIBLE);
			}
            
            return true;
		}
		return false;
	}

	
	
	/**
	 * View-holder adapter as in the car list, plus a pay button whose single listener is attached
	 * once, when the row is inflated.
	 */
	private class CarAdapter<T> extends ArrayAdapter<BizProtos.RouteBuf> {

		private int resId;
		
		public CarAdapter(Context context, int resource, List<BizProtos.RouteBuf> objects) {
			super(context, resource, objects);
			this.resId = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			BizProtos.RouteBuf s = getItem(position);
			Handler handler = null;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.imgIv = (ImageView)convertView.findViewById(R.id.img_iv);
				handler.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				handler.moneyTv = (TextView)convertView.findViewById(R.id.money_tv);
				
				handler.farTv = (TextView)convertView.findViewById(R.id.far_tv);
				handler.timeTv = (TextView)convertView.findViewById(R.id.time_tv);
				handler.payBtn = (TextView)convertView.findViewById(R.id.pay_btn);
				

				// the row position is read from the button's tag, which is updated on every bind
				handler.payBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A recycled row keeps the listener from its first bind, so the tag set at
						// the end of getView is the only source of the current position. For
						// example, a row inflated for position 0 and reused for position 12 opens
						// route 12.
						int position = (Integer)v.getTag();
						Intent i = new Intent(TourActivity.this, TourAppointActivity.class);
						i.putExtra("data", list.get(position));
						startActivity(i);
					}
				});
				convertView.setTag(handler);
			}else{
				handler = (Handler)convertView.getTag();
			}
			
			ImageCache.displayImage(s.getPicUrl(), handler.imgIv);
			handler.nameTv.setText(s.getRouteName());
			handler.moneyTv.setText(s.getMoney() + "元/人");
			handler.farTv.setText("公里数 " + s.getDistance() + "km");
			handler.timeTv.setText("出团时间  " + s.getStartTime());
			
			// Must run on every bind, new or recycled, so the pay button always points at the
			// route this row now shows.
			handler.payBtn.setTag(position);
			return convertView;
		}
	}
	class Handler {
		ImageView imgIv;
		TextView nameTv;
		TextView moneyTv;
		TextView farTv;
		TextView timeTv;
		TextView payBtn;
	}
	
	
	@Override
	protected void setTitleFunc() {
		setTitle("自驾游");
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
