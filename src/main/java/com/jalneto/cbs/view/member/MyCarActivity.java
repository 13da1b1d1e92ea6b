/*
 * Lists the member's cars in one of two modes chosen by the boolean "check" extra. In browse mode,
 * tapping a car opens its detail page; in pick mode, tapping a car returns it to the caller as a
 * result. The list is reloaded from the server in every onStart, so cars added or edited on the
 * detail page show up when the user comes back. The adapter shares the activity's list instance,
 * which is why a reload clears and refills it in place.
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
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.proto.CarModelProtos;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;

import java.util.ArrayList;
import java.util.List;

public class MyCarActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Constants for pick mode: a caller sets the extra named by REQ_CHECK (read as "check" in
	 * onCreate) to true, and gets back RES_CODE with the chosen car under RES_CARMODEL.
	 */
	public static final int REQ_CODE = 1006;
	public static final int RES_CODE = 10006;
	public static final String REQ_CHECK = "check";
	public static final String RES_CARMODEL = "car_model";
	private boolean isCheck = false;
	private TextView tagTv;
	ListView listview;
	List<CarModelProtos.CarModelBuf> list = new ArrayList<CarModelProtos.CarModelBuf>();
	CarAdapter adapter ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_activity);
		this.isCheck = this.getIntent().getBooleanExtra("check", false);
		tagTv = (TextView) findViewById(R.id.tag_tv);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new CarAdapter<CarModelProtos.CarModelBuf>(MyCarActivity.this, R.layout.mycar_item, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Loading.show(this);
		new CarModel().loadCarModel(MyCarActivity.this, new RequestListener<CarModelProtos.GetCarModelListRes>() {

			@Override
			public void onSuccess(int transID, CarModelProtos.GetCarModelListRes res) {
				Loading.close();
				// Clear and addAll keep the same list object the adapter was built on; replacing
				// the list would leave the adapter showing the old rows.
				list.clear();
				list.addAll(res.getCarModelsList());
				adapter.notifyDataSetChanged();
				// The empty-state text shows only when the server returns no cars.
				if (list.size() > 0) {
					tagTv.setVisibility(View.GONE);
				} else {
					tagTv.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				Loading.close();
				Toast.makeText(MyCarActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// In pick mode the tapped car goes back with result code RES_CODE and the page closes;
		// otherwise the detail page opens for that car.
		if (isCheck) {
			Intent i = new Intent();
			i.putExtra(RES_CARMODEL, list.get(position));
			setResult(RES_CODE, i);
			finish();
		} else {
			Intent i = new Intent(MyCarActivity.this, MyCarDetailActivity.class);
			i.putExtra("car", list.get(position));
			startActivity(i);
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("我的爱车");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		addRightButton(new ImageTextButton(this, 11, "添加", null));
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		// Id 11 is the add button created above; the detail page opens with no "car" extra.
		case 11:
			startActivity(new Intent(MyCarActivity.this, MyCarDetailActivity.class));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_tv:
			// The tag is the row position set in getView; it is an Integer, so it is turned into a
			// string and parsed back to an int.
			int position = Integer.valueOf(String.valueOf(v.getTag()));
			Intent i = new Intent(MyCarActivity.this, MyCarDetailActivity.class);
			i.putExtra("car", list.get(position));
			startActivity(i);
			break;
		}
	}

	private class CarAdapter<T> extends ArrayAdapter<CarModelProtos.CarModelBuf> {

		private int resId;

		public CarAdapter(Context context, int resource, List<CarModelProtos.CarModelBuf> objects) {
			super(context, resource, objects);
			resId = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Handler handler;
			// A recycled row reuses its holder, so the edit listener is attached only once, when
			// the row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(resId, null);
				handler = new Handler();
				handler.imgIv = (ImageView) convertView.findViewById(R.id.img_iv);
				handler.licenseTv = (TextView) convertView.findViewById(R.id.license_tv);
				handler.carTypeTv = (TextView) convertView.findViewById(R.id.car_type_tv);
				handler.defaultIv = (ImageView) convertView.findViewById(R.id.default_iv);
				handler.editTv = (TextView) convertView.findViewById(R.id.edit_tv);
				handler.editTv.setOnClickListener(MyCarActivity.this);
				convertView.setTag(handler);
			} else {
				handler = (Handler) convertView.getTag();
			}
			ImageCache.displayImage(getItem(position).getBrandPic(), handler.imgIv);
			handler.licenseTv.setText(getItem(position).getCarNum());
			handler.carTypeTv.setText(getItem(position).getBrandName());
			if (getItem(position).getIsDefault() == 1) {//默认爱车
				handler.defaultIv.setVisibility(View.VISIBLE);
			} else {
				handler.defaultIv.setVisibility(View.GONE);
			}
			// The tag is set again on every bind because a recycled row may now show a different
			// position.
			handler.editTv.setTag(position);
			// The edit link appears only in pick mode, where tapping the row returns the car
			// instead of opening it for editing.
			if (isCheck) {
				handler.editTv.setVisibility(View.VISIBLE);
			} else {
				handler.editTv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView can skip findViewById on recycled rows.
	 */
	class Handler {
		ImageView imgIv;
		ImageView defaultIv;
		TextView licenseTv;
		TextView carTypeTv;
		TextView editTv;
	}

}
