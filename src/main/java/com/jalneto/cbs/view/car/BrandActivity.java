/*
 * A two-level car picker. It loads a brand list into a letter-indexed SortListView, and tapping a
 * brand calls the same Brand.load with different arguments to fill a side drawer with that brand's
 * series (demio) entries. Tapping a series returns the brand's and series' ids and names to the
 * caller through setResult and finishes. The drawer is locked closed except while it is open, so
 * only code can open it. Both requests show Loading and close it in each callback.
 */
package com.jalneto.cbs.view.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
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
import com.jalneto.cbs.model.car.Brand;
import com.jalneto.cbs.proto.BrandProtos;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.listview.sortlistview.SortAdapter;
import com.allelor.sdk.widget.listview.sortlistview.SortListView;
import com.allelor.sdk.widget.listview.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers read the four RES_ keys from the result intent after a series is picked.
 */
public class BrandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Also used as the result code in setResult instead of RESULT_OK, so a caller has to compare
	 * resultCode with this value.
	 */
	public static final int REQ_CODE = 1002;
	public static final String RES_DEMIO_ID = "demio_id";
	public static final String RES_DEMIO_NAME = "demio_name";
	public static final String RES_BRAND_ID = "brand_id";
	public static final String RES_BRAND_NAME = "brand_name";
	private SortListView listview;
	private ListView menuListView;
	private DrawerLayout drawerLl;
	// 选择的品牌ID
	private int brandID;
	/**
	 * brandID and brandName are set when a brand is tapped and read only when a series is tapped,
	 * so the result pairs a series with the brand tapped before it.
	 */
	private String brandName;
	// 选择的车系ID
	private int demioID;
	private String demioName;

	/**
	 * list is replaced by the server's list on each successful load. menuList is the very list
	 * given to MyAdapter, so it is cleared and refilled in place and never reassigned.
	 */
	private List<BrandProtos.BrandBuf> list = new ArrayList<BrandProtos.BrandBuf>();
	private List<BrandProtos.BrandBuf> menuList = new ArrayList<BrandProtos.BrandBuf>();
	private MyAdapter menuAdapter;
	Brand brand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_activity);
		brand = new Brand();
		listview = (SortListView) findViewById(R.id.listview);
		// The adapter field is set by its initializer when the activity object is created, so it
		// is already non-null here.
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// 请求品牌数据
		Loading.show(this);
		// Called here with 1 and 1; onItemClick calls the same method with 2 and a brand id, and
		// both replies come back as GetBrandListRes.
		brand.load(this, 1, 1, new RequestListener<BrandProtos.GetBrandListRes>() {

			@Override
			public void onSuccess(int transID, BrandProtos.GetBrandListRes res) {
				Loading.close();
				list = res.getBrandsList();
				listview.setData(list, new SortListView.SortKeyCallback<BrandProtos.BrandBuf>() {
					@Override
					public SortModel<BrandProtos.BrandBuf> sortKey(BrandProtos.BrandBuf obj) {
						// The letter becomes the sort key, and the buffer itself is kept as the
						// model's data so that onItemClick can read it back.
						return new SortModel<BrandProtos.BrandBuf>(obj.getLetter(), obj.getBrandName(), obj);
					}
				});
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(BrandActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});

		menuListView = (ListView) findViewById(R.id.menu_listview);
		menuAdapter = new MyAdapter(this, R.layout.brand_menu_item, menuList);
		menuListView.setAdapter(menuAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Series entries are BrandBuf values too, so their id and name come from
				// getBrandId and getBrandName.
				demioID = menuList.get(position).getBrandId();
				demioName = menuList.get(position).getBrandName();
				Intent i = new Intent();
				i.putExtra(RES_BRAND_ID, brandID);
				i.putExtra(RES_BRAND_NAME, brandName);
				i.putExtra(RES_DEMIO_ID, demioID);
				i.putExtra(RES_DEMIO_NAME, demioName);
				setResult(REQ_CODE, i);
				finish();
			}
		});

		drawerLl = (DrawerLayout) findViewById(R.id.drawerLl);
		// Locked closed so the user cannot swipe it open; openDrawer still opens it from code. The
		// listener unlocks it while it is open so it can be swiped shut, then locks it again once
		// it closes.
		drawerLl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLl.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerLl.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerLl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listview.getData(), the sorted data, rather than list, whose order can
		// differ.
		BrandProtos.BrandBuf b = (BrandProtos.BrandBuf) ((SortModel) listview.getData().get(position)).getData();
		brandID = b.getBrandId();
		brandName = b.getBrandName();
		// 请求该品牌下的车系数据
		Loading.show(this);
		brand.load(this, 2, b.getBrandId(), new RequestListener<BrandProtos.GetBrandListRes>() {

			@Override
			public void onSuccess(int transID, BrandProtos.GetBrandListRes res) {
				Loading.close();
				// Because the adapter shares this list, clearing and refilling it and then calling
				// notifyDataSetChanged is enough. An empty reply still opens an empty drawer.
				menuList.clear();
				menuList.addAll(res.getBrandsList());
				menuAdapter.notifyDataSetChanged();
				drawerLl.openDrawer(Gravity.END);
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(BrandActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Row views are inflated once, their child views are kept in a contactsHandler stored as the
	 * view tag, and recycled rows reuse them.
	 */
	private SortAdapter.ISortAdapter<BrandProtos.BrandBuf> adapter = new SortAdapter.ISortAdapter<BrandProtos.BrandBuf>() {
		@Override
		public View getView(int position, View convertView,
				android.view.ViewGroup parent, boolean isFirst,
				SortModel<BrandProtos.BrandBuf> data) {
			contactsHandler handler = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.brand_item, null);
				handler = new contactsHandler();
				handler.cataLog = (TextView) convertView
						.findViewById(R.id.cata_log);
				handler.nameTv = (TextView) convertView
						.findViewById(R.id.name_tv);
				handler.imgIv = (ImageView) convertView
						.findViewById(R.id.img_iv);

				convertView.setTag(handler);
			} else {
				handler = (contactsHandler) convertView.getTag();
			}
			handler.cataLog.setText(data.getKey());

			// isFirst is true for the first row of a letter group, so the letter header shows once
			// per group.
			if (isFirst) {
				handler.cataLog.setVisibility(View.VISIBLE);
			} else {
				handler.cataLog.setVisibility(View.GONE);
			}

			// Called on every bind, so a recycled row gets the picture for its current brand.
			ImageCache.displayImage(data.getData().getBrandPic(), handler.imgIv);
			handler.nameTv.setText(data.getData().getBrandName());

			return convertView;
		}
	};

	/**
	 * View holder for brand rows, filled once per inflated row.
	 */
	static class contactsHandler {
		TextView cataLog;
		ImageView imgIv;
		TextView nameTv;
	}

	@Override
	protected void setTitleFunc() {
		setTitle("选择品牌");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		// 返回
		case 0:
			finish();
			break;
		}
	}
	
	/**
	 * Keeps its own reference to the list it was given, which is menuList, and reads rows from it
	 * by position.
	 */
	private class MyAdapter<T> extends ArrayAdapter<BrandProtos.BrandBuf> {

		private int resId;
		private List<BrandProtos.BrandBuf> aList;

		public MyAdapter(Context context, int resource, List<BrandProtos.BrandBuf> objects) {
			super(context, resource, objects);
			resId = resource;
			aList = objects;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Handler hander;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(resId, null);
				hander = new Handler();
				hander.textTv = (TextView) convertView.findViewById(R.id.name_tv);
				convertView.setTag(hander);
			} else {
				hander = (Handler) convertView.getTag();
			}
			// aList is the shared menuList, so this row shows whatever the last series load put at
			// this position.
			hander.textTv.setText(aList.get(position).getBrandName());
			return convertView;
		}

	}
	
	/**
	 * View holder for drawer rows; it is this inner class, not android.os.Handler.
	 */
	class Handler{
		TextView textTv;
	}
}
