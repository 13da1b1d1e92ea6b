/*
 * Paged list of message notifications. onStart asks the list view to refresh, and the list view
 * calls back into back() with a refresh or load-more state. Both paths request messages from Sys
 * starting at offset begin, append them to the list behind the adapter and advance begin by the
 * returned count. Tapping a row loads that message's detail and opens its title and content in
 * WebViewActivity. tagTv is the empty-list hint, and only the refresh path toggles it.
 */
package com.jalneto.cbs.view.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.SysSetProtos.GetMsgInfoRes;
import com.jalneto.cbs.proto.SysSetProtos.GetMsgListRes;
import com.jalneto.cbs.proto.SysSetProtos.MsgBuf;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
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
 * 消息通知
 */
public class MsgActivity extends BaseActivity implements OnItemClickListener, onCallBackListener {

	private TextView tagTv;
	private PageListView listView;
	/**
	 * Offset of the next page. It is reset to 0 on refresh and grows by each page's message count:
	 * after a 10-message refresh it is 10, so the next load-more asks from 10.
	 */
	private int begin = 0;
	/**
	 * Backs the adapter and is mutated in place, so notifyDataSetChanged sees every change.
	 */
	private List<MsgBuf> list = new ArrayList<MsgBuf>();
	private MyAdapter<MsgBuf> adapter;
	Sys sys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_activity);
		tagTv = (TextView) findViewById(R.id.tag_tv);
		listView = (PageListView) findViewById(R.id.listview);
		adapter = new MyAdapter<MsgBuf>(this, R.layout.msg_item, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnCallBackListener(this);
		sys = new Sys();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshing in onStart rather than onCreate reloads the list each time the screen becomes
		// visible, for example after returning from a message detail.
		listView.refresh();
	}

	@Override
	public void back(RlState s) {
		// Any state other than REFRESH is handled as load-more and continues from the current
		// begin.
		if (s == RlState.REFRESH) {
			begin = 0;
			sys.loadMsgList(this, begin, new RequestListener<GetMsgListRes>() {

				@Override
				public void onSuccess(int transID, GetMsgListRes res) {
					listView.success();
					// Because begin was just set to 0, the first page replaces the old rows
					// instead of being appended to them.
					if (begin == 0)
						list.clear();
					list.addAll(res.getMsgsList());
					begin += res.getMsgsCount();
					adapter.notifyDataSetChanged();
					// The hint is hidden when any rows exist and shown when the refreshed list is
					// empty.
					if (list.size() > 0) {
						tagTv.setVisibility(View.GONE);
					} else {
						tagTv.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					listView.failed();
					// begin is not advanced on failure, so the next attempt asks for the same
					// offset again.
					Toast.makeText(MsgActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			sys.loadMsgList(this, begin, new RequestListener<GetMsgListRes>() {

				@Override
				public void onSuccess(int transID, GetMsgListRes res) {
					listView.success();
					// Here begin is 0 only if no page has been loaded yet, so existing rows are
					// normally kept and the new page is appended.
					if (begin == 0)
						list.clear();
					list.addAll(res.getMsgsList());
					begin += res.getMsgsCount();
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					listView.failed();
					Toast.makeText(MsgActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		// The click position is used directly as an index into list.
		MsgBuf b = list.get(position);
		// The loading indicator is closed in both callbacks, so it never outlives the request.
		Loading.show(this);
		sys.loadMsgDetail(this, b.getMsgId(), new RequestListener<GetMsgInfoRes>() {

			@Override
			public void onSuccess(int transID, GetMsgInfoRes res) {
				Loading.close();
				Intent i = new Intent(MsgActivity.this, WebViewActivity.class);
				i.putExtra("title", res.getMsgInfo().getTitle());
				i.putExtra("data", res.getMsgInfo().getContent());
				startActivity(i);
			}

			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(MsgActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * View holder stored in each row's tag so recycled rows skip the findViewById lookups.
	 */
	class Handler {
		TextView nameTv;
		TextView timeTv;
	}

	private class MyAdapter<T> extends ArrayAdapter<MsgBuf> {
		private int resId;

		public MyAdapter(Context context, int resource, List<MsgBuf> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Handler handler;
			if (convertView == null) {
				// Rows are inflated once per new view and reused through convertView afterwards.
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
				handler.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
				convertView.setTag(handler);
			} else {
				handler = (Handler) convertView.getTag();
			}
			handler.nameTv.setText(getItem(position).getTitle());
			handler.timeTv.setText(getItem(position).getCreateTime());

			// unread messages are shown dark and bold, read ones gray
			TextPaint tp = handler.nameTv.getPaint();
			// Read state 0 counts as unread, and any other value as read. Both branches set color
			// and bold because a recycled row's paint keeps the previous item's style.
			if (getItem(position).getReadState() == 0) {
				tp.setColor(getResources().getColor(R.color.RGB_000));
				tp.setFakeBoldText(true);
			} else {
				tp.setColor(getResources().getColor(R.color.text_gray));
				tp.setFakeBoldText(false);
			}
			return convertView;
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("消息通知");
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
		}
	}

}
