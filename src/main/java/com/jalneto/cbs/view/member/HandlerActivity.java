/*
 * Shows the member's appointments in a pull-to-refresh PageListView built in code rather than from
 * a layout. The list view's callback, back(), loads appointments from the server and replaces the
 * shared list on success, or reports the error. MyAdapter binds each AppointBuf to a handler_item
 * row and caches the row's TextViews in a Handler holder stored as the view tag.
 */
package com.jalneto.cbs.view.member;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.MemberProtos;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.listview.pulllistview.PageListView;

import java.util.ArrayList;
import java.util.List;

public class HandlerActivity extends BaseActivity implements PageListView.onCallBackListener {
	private PageListView listView;
	/**
	 * Backing list handed to the adapter by reference; back() changes it in place so the adapter
	 * shows the new rows after notifyDataSetChanged.
	 */
	private List<MemberProtos.AppointBuf> list = new ArrayList<MemberProtos.AppointBuf>();
	private MyAdapter<MemberProtos.AppointBuf> adapter;
	private Member member;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new PageListView(this);
		listView.setBackgroundColor(getResources().getColor(R.color.app_bg_color));
		setContentView(listView);
		adapter = new MyAdapter<MemberProtos.AppointBuf>(this, R.layout.handler_item, list);
		listView.setAdapter(adapter);
		listView.setOnCallBackListener(this);
		member = new Member();
		// Called after the adapter and the callback listener are set, so the first load on opening
		// can reach both.
		listView.refresh();
	}

	@Override
	public void back(final PageListView.RlState state) {
		// Reports the outcome to the list view through success() or failed() before touching the
		// data.
		member.loadAppoint(this, new RequestListener<MemberProtos.GetMyAppointRes>() {

			@Override
			public void onSuccess(int transID, MemberProtos.GetMyAppointRes res) {
				listView.success();
				// The whole list is replaced, not appended to, so repeated refreshes never
				// duplicate rows.
				list.clear();
				list.addAll(res.getAppointsList());
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listView.failed();
				Toast.makeText(HandlerActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();

			}
		});

	}

	@Override
	protected void setTitleFunc() {
		setTitle("我的预约");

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

		default:
			break;
		}
	}

	/**
	 * ArrayAdapter over the activity's list; getItem(position) reads straight from it.
	 */
	private class MyAdapter<T> extends ArrayAdapter<MemberProtos.AppointBuf> {
		private int resId;

		public MyAdapter(Context context, int resource, List<MemberProtos.AppointBuf> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Handler handler;
			// Only a new row view is inflated and searched with findViewById. Recycled rows reuse
			// the Handler kept in their tag, so the lookups run once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.nameTv = (TextView) convertView
						.findViewById(R.id.name_tv);

				handler.typeNameTv = (TextView) convertView
						.findViewById(R.id.type_name_tv);

				handler.typeTv = (TextView) convertView
						.findViewById(R.id.type_tv);
				handler.timeTv = (TextView) convertView
						.findViewById(R.id.time_tv);
				handler.statusTv = (TextView) convertView
						.findViewById(R.id.states_tv);

				convertView.setTag(handler);
			} else {
				handler = (Handler) convertView.getTag();
			}

			// Item name, item content, appointment time and appointment state fill four of the
			// row's text views.
			handler.nameTv.setText(getItem(position).getItemName());
			handler.typeTv.setText(getItem(position).getItemContent());
			handler.timeTv.setText(getItem(position).getAppointTime());
			handler.statusTv.setText(getItem(position).getAppointState());

			return convertView;
		}
	}

	/**
	 * Row holder; one instance per inflated row, kept as that row's tag.
	 */
	class Handler {
		TextView nameTv, typeNameTv, typeTv, timeTv, statusTv;
	}
}
