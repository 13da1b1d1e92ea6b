/*
 * Shows a pull-to-refresh list of activity entries fetched from the server, each row an image and
 * a title, and opens the tapped entry's detail URL in the in-app web view. onCreate builds a
 * PageListView as the whole content view, binds an ArrayAdapter over the list field and registers
 * this activity as both item-click and callback listener before calling refresh. back reloads
 * through Content and, on success, replaces the list's contents in place and notifies the adapter.
 */
package com.jalneto.cbs.view.activ;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.content.Content;
import com.jalneto.cbs.proto.ContentProtos.ActivityBuf;
import com.jalneto.cbs.proto.ContentProtos.GetActivityListRes;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.listview.pulllistview.PageListView;
import com.allelor.sdk.widget.listview.pulllistview.PageListView.RlState;
import com.allelor.sdk.widget.listview.pulllistview.PageListView.onCallBackListener;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动专区
 */
public class ActivActivity extends BaseActivity implements OnItemClickListener,onCallBackListener{
	private PageListView listView;
	/**
	 * Backing list handed to the ArrayAdapter by reference, so it is only ever cleared and
	 * refilled, never reassigned; a new instance would leave the adapter showing the old one.
	 */
	private List<ActivityBuf> list = new ArrayList<ActivityBuf>();
	private MyAdapter<ActivityBuf> adapter;
	private Content content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new PageListView(this);
		listView.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		setContentView(listView);
		
		adapter = new MyAdapter<ActivityBuf>(this,R.layout.activ_item,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCallBackListener(this);
		
		
		content = new Content();
		
		listView.refresh();
	}

	@Override
	public void back(RlState state) {
		// The RlState argument is not consulted: every callback reloads the complete list instead
		// of fetching a further page.
		content.loadActive(this, new RequestListener<GetActivityListRes>() {

			@Override
			public void onSuccess(int transID, GetActivityListRes res) {
				listView.success();
				
				// Clearing before addAll makes each load replace the rows rather than append to
				// them.
				list.clear();
				list.addAll(res.getActivitysList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				// On failure the previous rows stay visible and only the server's message is
				// shown.
				listView.failed();
				Toast.makeText(ActivActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		Intent i = new Intent(this,WebViewActivity.class);
		// The extras are read from the same list the adapter draws, at the clicked position.
		i.putExtra("title", list.get(position).getTitle());
		i.putExtra("url", list.get(position).getDetailUrl());
		startActivity(i);
	}

	@Override
	protected void setTitleFunc() {
		setTitle("活动专区");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}
	
	/**
	 * View holder kept in each row's tag so the two child views are looked up once per inflated
	 * row.
	 */
	class Handler{
		ImageView picIv;
		TextView titleTv;
		
	}
	
	private class MyAdapter<T> extends ArrayAdapter<ActivityBuf> {
		private int resId;
		public MyAdapter(Context context, int resource,List<ActivityBuf> objects) {
			super(context, resource, objects);
			this.resId = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Handler handler;
			// A null convertView means no recycled row exists yet; otherwise the holder stored
			// earlier is reused.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				
				handler.picIv = (ImageView) convertView.findViewById(R.id.pic_iv);
				handler.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				
				convertView.setTag(handler);
			}else{
				handler = (Handler) convertView.getTag();
			}
			
			// Image and title are set on every bind because a recycled row still carries the
			// previous item's content.
			ImageCache.displayImage(getItem(position).getPicUrl(),handler.picIv);
			
			handler.titleTv.setText(getItem(position).getTitle());
			
			
			return convertView;
		}
		
		
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		// Id 0 closes the screen; other ids are ignored.
		case 0:
			finish();
			break;

		default:
			break;
		}
	}
}
