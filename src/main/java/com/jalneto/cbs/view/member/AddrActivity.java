/*
 * Shows the user's saved delivery addresses in a list and links to AddrEditActivity for adding or
 * editing one. The list is fetched in onStart, so it is reloaded each time the activity comes back
 * into view, including after an edit or delete finishes. The response replaces the contents of the
 * one list instance that MyAdapter wraps, and the empty-state label is shown only when no address
 * comes back. The action-bar button with id 10 opens the editor with no extra (add mode), while
 * each row's edit icon opens it with that row's address attached.
 */
package com.jalneto.cbs.view.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

public class AddrActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	/**
	 * Backing list shared with the adapter; it is refilled in place and never reassigned, so the
	 * adapter keeps reading the current data.
	 */
	private List<AddrProtos.AddrBuf> list = new ArrayList<AddrProtos.AddrBuf>();
	private TextView tagTv;
	private MyAdapter<AddrProtos.AddrBuf> adapter;
	private Addr addr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addr_activity);
		tagTv = (TextView)findViewById(R.id.tag_tv);
		listView = (ListView)findViewById(R.id.listview);
		adapter = new MyAdapter<AddrProtos.AddrBuf>(this, R.layout.addr_item, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		addr = new Addr();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart rather than onCreate so that returning from AddrEditActivity shows the
		// saved or deleted address.
		Loading.show(this);
		addr.load(this, new RequestListener<AddrProtos.GetAddrListRes>() {

			@Override
			public void onSuccess(int transID, AddrProtos.GetAddrListRes res) {
				Loading.close();
				// Clearing before adding avoids duplicates when onStart runs again;
				// notifyDataSetChanged then redraws the rows from the same list object.
				list.clear();
				list.addAll(res.getAddrsList());
				adapter.notifyDataSetChanged();
				if(list.size() > 0) {
					tagTv.setVisibility(View.GONE);
				} else {
					tagTv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(AddrActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	protected void setTitleFunc() {
		setTitle("收货地址");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		// Id 10 is the value matched in actionBarButtonCallBack to open the editor.
		addRightButton(new ImageTextButton(AddrActivity.this, 10, "添加", null));
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		case 10:
			// No extra is attached, so AddrEditActivity reads a null address and works in add
			// mode.
			startActivity(new Intent(AddrActivity.this, AddrEditActivity.class));
			break;
		default:
			break;
		}
	}
	
	private class MyAdapter<T> extends ArrayAdapter<AddrProtos.AddrBuf> {

		private int resId;
		public MyAdapter(Context context, int resource, List<AddrProtos.AddrBuf> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: the child views are looked up once when a row is inflated, then
			// reused through the row's tag.
			Handler handler = null;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				handler.mobileTv = (TextView)convertView.findViewById(R.id.mobile_tv);
				handler.addrTv = (TextView)convertView.findViewById(R.id.addr_tv);
				handler.editIv = (ImageView)convertView.findViewById(R.id.edit_iv);
				// The listener is attached only when a row is first inflated, so it reads the
				// position from the icon's tag rather than capturing it, because recycled rows
				// show different items.
				handler.editIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						Intent i = new Intent(AddrActivity.this, AddrEditActivity.class);
						// The key matches AddrEditActivity.REQ_DATA, which reads the address back
						// with getSerializableExtra to prefill the form.
						i.putExtra("data", list.get(position));
						startActivity(i);
					}
				});
				convertView.setTag(handler);
			} else {
				handler = (Handler)convertView.getTag();
			}
			handler.nameTv.setText(getItem(position).getReceiveName());
			handler.mobileTv.setText(getItem(position).getMobileNum());
			// Area names and street address are joined with one space, e.g. "A B C" and "No. 5"
			// give "A B C No. 5".
			handler.addrTv.setText(getItem(position).getAllAreaName() + " " + getItem(position).getAddr());
			// Re-tagged on every bind so a recycled row's edit icon points at the item now
			// displayed.
			handler.editIv.setTag(position);
			return convertView;
		}

	}
	
	class Handler {
		TextView nameTv;
		TextView mobileTv;
		TextView addrTv;
		ImageView editIv;
	}
}
