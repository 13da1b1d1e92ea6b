/*
 * Edits one of the member's cars, or creates a new one. When the launching intent carries a
 * CarModelBuf under REQ_CAR, the screen is filled from it and offers delete and make-default
 * actions; otherwise it starts empty. The plate is entered in three parts: region and jurisdiction
 * are picked through CusGridActivity and the rest is typed. Brand and model come back from
 * BrandActivity and CarModelActivity through onActivityResult into the id fields. Save, default
 * and delete all show Loading and close it in both callbacks. On success each one resets the
 * static CarModel.carList to null and finishes.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.JuriType;
import com.jalneto.cbs.model.Province;
import com.jalneto.cbs.model.car.CarModel;
import com.jalneto.cbs.proto.CarModelProtos;
import com.jalneto.cbs.view.car.BrandActivity;
import com.jalneto.cbs.view.car.CarModelActivity;
import com.jalneto.cbs.widget.CusGridActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;

import java.util.ArrayList;

public class MyCarDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key under which the caller passes the car to edit as a Serializable. Leaving it
	 * out puts the screen in new-car mode, with data null.
	 */
	public static final String REQ_CAR = "car";
	/**
	 * Car being edited, or null for a new one. Its getCarModelId() is the id sent to upd, def and
	 * del.
	 */
	public CarModelProtos.CarModelBuf data;

	private TextView disTv, tagTv;
	private LinearLayout brandLl, carTypeLl;
	private TextView brandTv, carTypeTv;
	private EditText licenseEt;
	private EditText xcEt;
	private TextView defaultBtn, saveBtn;
	/**
	 * Region picker labels, built in the same order as Province.LIST, so the index the picker
	 * returns maps straight back to a province.
	 */
	private ArrayList<String> proList = new ArrayList<String>();
	private String pro, juri;
	private String brandName, demioName, carModelName;
	/**
	 * Ids of the chosen brand pair and model. A value of 0 means not chosen, and save refuses to
	 * submit while any of them is 0. For an existing car, brandID holds getPBrandId() and demioID
	 * holds getBrandId().
	 */
	private int brandID = 0, demioID = 0, carModelId = 0;

	private CarModel carmodel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycar_detail_activity);

		data = (CarModelProtos.CarModelBuf) this.getIntent().getSerializableExtra(REQ_CAR);

		disTv = (TextView) this.findViewById(R.id.dis_tv);
		disTv.setOnClickListener(this);

		tagTv = (TextView) this.findViewById(R.id.tag_tv);
		tagTv.setOnClickListener(this);

		brandLl = (LinearLayout) this.findViewById(R.id.brand_ll);
		brandLl.setOnClickListener(this);
		carTypeLl = (LinearLayout) this.findViewById(R.id.cartype_ll);
		carTypeLl.setOnClickListener(this);

		brandTv = (TextView) this.findViewById(R.id.brand_tv);
		carTypeTv = (TextView) this.findViewById(R.id.cartype_tv);

		licenseEt = (EditText) this.findViewById(R.id.license_tv);
		xcEt = (EditText) this.findViewById(R.id.xc_et);

		defaultBtn = (TextView) this.findViewById(R.id.default_btn);
		saveBtn = (TextView) this.findViewById(R.id.save_btn);
		defaultBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		if (data != null) {
			// The make-default button is shown only for an existing car whose isDefault is not 1.
			if (data.getIsDefault() != 1) {
				defaultBtn.setVisibility(View.VISIBLE);
			}
			// Action button id 12 triggers delete in actionBarButtonCallBack. It is added only
			// here, so delete is offered only when data is non-null.
			this.addRightButton(new ImageTextButton(this, 12, "删除", null));
			// The stored plate is split by position, so "AB1234" gives "A", "B" and "1234"; save
			// joins the parts back in the same order. This needs at least two characters, or
			// substring throws.
			disTv.setText(data.getCarNum().substring(0, 1));
			tagTv.setText(data.getCarNum().substring(1, 2));
			licenseEt.setText(data.getCarNum().substring(2));

			brandID = data.getPBrandId();
			demioID = data.getBrandId();
			carModelId = data.getModelId();

			brandTv.setText(data.getPBrandName() + " " + data.getBrandName());
			carTypeTv.setText(data.getModelName());

			xcEt.setText(data.getMileage() + "");
		}

		for (Province.Entity e : Province.LIST) {
			proList.add(e.getsName() + " (" + e.getName() + ")");
		}

		carmodel = new CarModel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dis_tv:
			// Request code 1000 routes the chosen index to the region branch of onActivityResult.
			Intent i = new Intent(this, CusGridActivity.class);
			i.putExtra("title", "地区选择");
			i.putStringArrayListExtra("data", proList);
			this.startActivityForResult(i, 1000);
			break;
		case R.id.tag_tv:
			// Request code 1001 routes the chosen index to the jurisdiction branch, which indexes
			// JuriType.LIST.
			Intent ci = new Intent(this, CusGridActivity.class);
			ci.putExtra("title", "管辖地区选择");
			ci.putStringArrayListExtra("data", JuriType.LIST);
			this.startActivityForResult(ci, 1001);
			break;

		case R.id.default_btn:
			if (data != null) {
				Loading.show(this, "提交数据");
				// Nothing is sent for a new car, since there is no id to mark as default.
				carmodel.def(MyCarDetailActivity.this, data.getCarModelId(),
						new RequestListener<CarModelProtos.DefaultCarModelRes>() {

							@Override
							public void onSuccess(int transID,
									CarModelProtos.DefaultCarModelRes res) {
								Loading.close();
								if (res.getIsSuc() > 0) {
									Toast.makeText(MyCarDetailActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									CarModel.carList = null;
									MyCarDetailActivity.this.finish();
								} else {
									Toast.makeText(MyCarDetailActivity.this,
											"提交失败", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
								Loading.close();
								Toast.makeText(MyCarDetailActivity.this,
										eRes.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						});
			}
			break;
		case R.id.save_btn:
			// The plate parts are read from the views, not the pro and juri fields, so text
			// restored in onCreate also counts.
			String dis = disTv.getText().toString();
			String juri = tagTv.getText().toString();
			String license = licenseEt.getText().toString();

			// Checks run in order (plate, then brand and model, then mileage), and only the first
			// failure is reported.
			if (dis == null || dis.length() <= 0 || juri == null
					|| juri.length() <= 0 || license == null
					|| license.length() <= 0) {
				Toast.makeText(this, "请设置车牌号", Toast.LENGTH_SHORT).show();
			} else if (brandID == 0 || demioID == 0 || carModelId == 0) {
				Toast.makeText(this, "请设置品牌及车型", Toast.LENGTH_SHORT).show();
			} else if (xcEt.getText().toString() == null
					|| xcEt.getText().toString().length() < 0) {
				Toast.makeText(this, "请输入行程公里数", Toast.LENGTH_SHORT).show();
			} else {

				// Example: "A", "B" and "1234" give carNum "AB1234". A blank mileage is sent as 0
				// rather than rejected.
				String carNum = dis + juri + license;
				String m = xcEt.getText().toString().trim();
				if (m.length() <= 0) {
					m = "0";
				}
				// Non-numeric text or a value beyond int range gets the mileage prompt.
				int mileage;
				try {
					mileage = Integer.valueOf(m);
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入行程公里数", Toast.LENGTH_SHORT).show();
					break;
				}
				Loading.show(this, "提交数据");
				// A new car is sent with id 0. Note that demioID comes before brandID in the
				// arguments.
				carmodel.upd(MyCarDetailActivity.this,
						data == null ? 0 : data.getCarModelId(), carNum,
						mileage, demioID, brandID, carModelId,
						new RequestListener<CarModelProtos.UpdateCarModelRes>() {

							@Override
							public void onSuccess(int transID,
									CarModelProtos.UpdateCarModelRes res) {
								Loading.close();
								if (res.getIsSuc() > 0) {
									Toast.makeText(MyCarDetailActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									CarModel.carList = null;
									MyCarDetailActivity.this.finish();
								} else {
									Toast.makeText(MyCarDetailActivity.this,
											"提交失败", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
								Loading.close();
								Toast.makeText(MyCarDetailActivity.this,
										eRes.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						});

			}

			break;
		case R.id.brand_ll:
			Intent bi = new Intent(this, BrandActivity.class);
			this.startActivityForResult(bi, BrandActivity.REQ_CODE);
			break;
		case R.id.cartype_ll:
			// The model picker is filtered by demioID, passed as "brand_id", so a brand must be
			// chosen first.
			if (demioID <= 0) {
				Toast.makeText(this, "请先选择品牌", Toast.LENGTH_SHORT).show();
			} else {
				Intent mi = new Intent(this, CarModelActivity.class);
				mi.putExtra("brand_id", demioID);
				this.startActivityForResult(mi, CarModelActivity.REQ_CODE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqc, int resc, Intent i) {
		super.onActivityResult(reqc, resc, i);

		if (reqc == 1000) {
			if (i != null) {
				// A missing "index" extra falls back to 0, the first province.
				int index = i.getIntExtra("index", 0);
				pro = Province.LIST.get(index).getsName();
				disTv.setText(pro);
			}
		} else if (reqc == 1001) {
			if (i != null) {
				int index = i.getIntExtra("index", 0);
				juri = JuriType.LIST.get(index);
				tagTv.setText(juri);
			}
		} else if (resc == BrandActivity.REQ_CODE) {
			brandID = i.getIntExtra("brand_id", 0);
			brandName = i.getStringExtra("brand_name");
			demioID = i.getIntExtra("demio_id", 0);
			demioName = i.getStringExtra("demio_name");

			brandTv.setText(brandName + " " + demioName);

			// Choosing a new brand clears the model id, so save stays blocked until a model is
			// chosen again.
			carModelId = 0;
			carTypeTv.setText("请选择品牌车型");

		} else if (resc == CarModelActivity.REQ_CODE) {
			carModelId = i.getIntExtra("model_id", 0);
			carModelName = i.getStringExtra("model_name");
			carTypeTv.setText(carModelName);
		}
	}

	@Override
	protected void setTitleFunc() {
		this.setTitle("车辆编辑");
	}

	@Override
	protected void setActionBarButtonFunc() {
		this.addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			this.finish();
			break;
		// Deletes the car shown; this id exists only when data is non-null.
		case 12:
			Loading.show(this, "正在提交");
			carmodel.del(MyCarDetailActivity.this, data.getCarModelId(),
					new RequestListener<CarModelProtos.DeleteCarModelRes>() {

						@Override
						public void onSuccess(int transID, CarModelProtos.DeleteCarModelRes res) {
							Loading.close();
							if (res.getIsSuc() > 0) {
								Toast.makeText(MyCarDetailActivity.this, "删除成功",
										Toast.LENGTH_SHORT).show();
								CarModel.carList = null;
								MyCarDetailActivity.this.finish();
							} else {
								Toast.makeText(MyCarDetailActivity.this, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(MyCarDetailActivity.this,
									eRes.getMsg(), Toast.LENGTH_SHORT).show();
						}
					});
			break;

		default:
			break;
		}
	}

}
