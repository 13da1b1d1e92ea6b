/*
 * Lists purchasable packages fetched from the server and leads to their detail or payment screens.
 * The page list view's load callback is back(). The response fills the list that the adapter
 * shares and is kept in data for its coin price. Tapping a row opens SvrDetailActivity, while a
 * row's pay button opens PayActivity directly as a type 2 purchase. Both pass the package object
 * and the coin price from the latest response.
 */
package com.jalneto.cbs.view.coin;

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
import com.jalneto.cbs.model.svr.Svr;
import com.jalneto.cbs.proto.CardProtos;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.listview.pulllistview.PageListView;
import com.allelor.sdk.widget.listview.pulllistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class SvrActivity extends BaseActivity implements PageListView.onCallBackListener, ZrcListView.OnItemClickListener {

	private PageListView listView;
	private CarAdapter<CardProtos.PackBatchBuf> adapter;

	/**
	 * The adapter is backed by this same list instance, so clearing it, refilling it and notifying
	 * the adapter redraws the rows.
	 */
	private List<CardProtos.PackBatchBuf> list=new ArrayList<CardProtos.PackBatchBuf>();
	/**
	 * Last successful response, null until the first load succeeds. Rows exist only after that, so
	 * row clicks can always read its coin price.
	 */
	private CardProtos.GetPackBatchListRes data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.svr_activity);
		listView=(PageListView) findViewById(R.id.listView);
		adapter=new CarAdapter<CardProtos.PackBatchBuf>(this, R.layout.svr_item,list);
		listView.setAdapter(adapter);
		listView.setOnCallBackListener(this);
		listView.setOnItemClickListener(this);
		// Starts the list's refresh; the request itself is made in back().
		listView.refresh();

	}

	@Override
	public void onItemClick(ZrcListView parent, View view, int position, long id) {
		Intent i=new Intent(SvrActivity.this, SvrDetailActivity.class);
		i.putExtra(SvrDetailActivity.REQ_ITEM, list.get(position));
		i.putExtra(SvrDetailActivity.REQ_COIN_PRICE, data.getCoinPrice());
		SvrActivity.this.startActivity(i);
	}

	@Override
	public void back(PageListView.RlState s) {
		// Every refresh passes the fixed argument 1 and replaces the whole list, so rows never
		// pile up across refreshes.
		new Svr().loadSvrPack(this, 1, new RequestListener<CardProtos.GetPackBatchListRes>() {

			@Override
			public void onSuccess(int transID, CardProtos.GetPackBatchListRes res) {
				// The list view is told success or failed so that it leaves its refresh state in
				// both outcomes.
				listView.success();
				data=res;
				list.clear();
				list.addAll(res.getBatchsList());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				listView.failed();
				Toast.makeText(SvrActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class CarAdapter<T> extends ArrayAdapter<CardProtos.PackBatchBuf> {

		private int resId;

		public CarAdapter(Context context, int resource, List<CardProtos.PackBatchBuf> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CardProtos.PackBatchBuf batch = getItem(position);
			Handler handler = null;
			// Holder reuse: views are looked up and the click listener attached only when a row is
			// first inflated. Recycled rows take their Handler from the view's tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				handler.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
				handler.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
				handler.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
				handler.payTv = (TextView) convertView.findViewById(R.id.pay_btn);

				handler.payTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the position from the tag set on every bind, so a recycled row
						// opens payment for the package it now shows.
						int position=(Integer)v.getTag();
						Intent i=new Intent(SvrActivity.this, PayActivity.class);
						// Type 2 with zero coins marks a package purchase. PayActivity then takes
						// the name and amount from the package.
						i.putExtra(PayActivity.REQ_TYPE, 2);
						i.putExtra(PayActivity.REQ_COIN_CNT, 0);
						i.putExtra(PayActivity.REQ_COIN_PRICE, data.getCoinPrice());
						i.putExtra(PayActivity.REQ_SETMEAL, list.get(position));

						SvrActivity.this.startActivity(i);
					}
				});



				convertView.setTag(handler);
			} else {
				handler = (Handler) convertView.getTag();
			}
			handler.titleTv.setText(batch.getBatchName());
			handler.moneyTv.setText("￥"+batch.getMoney());
			handler.contentTv.setText(batch.getContent());
			ImageCache.displayImage(batch.getPicUrl(), handler.imgIv);

			handler.payTv.setTag(position);

			return convertView;
		}
	}

	/**
	 * View holder for one package row, stored as the row view's tag.
	 */
	class Handler{
		TextView titleTv;
		TextView moneyTv;
		TextView contentTv;
		ImageView imgIv;
		TextView payTv;
	}

	@Override
	protected void setTitleFunc() {
		setTitle("巴适套餐");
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
