/*
 * A car insurance request form: it loads a banner and the list of insurance companies, lets the
 * user fill in plate, contact, yes/no options, sex and two photos, then submits them through
 * Biz.addInsure. Region and plate-prefix choices come back from CusGridActivity through
 * onActivityResult under request codes 1000 and 1001. One OptionPopupWindow serves the yes/no, sex
 * and photo-source pickers, so each click installs its own listener before showing it. The chosen
 * values live in fields (insureIndex, isGuofu, isDaikuan, sex, the bitmaps) that the submit branch
 * reads.
 */
package com.jalneto.cbs.view.biz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.JuriType;
import com.jalneto.cbs.model.Province;
import com.jalneto.cbs.model.biz.Biz;
import com.jalneto.cbs.proto.BizProtos.AddInsureRes;
import com.jalneto.cbs.proto.ContentProtos.GetInsureInfoRes;
import com.jalneto.cbs.proto.ContentProtos.InsureCompanyBuf;
import com.jalneto.cbs.widget.CusGridActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.photo.Iphoto;
import com.allelor.sdk.widget.photo.Photo;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow.Adapter;
import com.allelor.sdk.widget.popupwindow.ListViewPopupwindow.onChangeItemListener;
import com.allelor.sdk.widget.popupwindow.OptionPopupWindow;
import com.allelor.sdk.widget.popupwindow.OptionPopupWindow.onSetChangeItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 车险
 *
 */
public class CarInsActivity extends BaseActivity implements OnClickListener{
	private ImageView adIv;
	private TextView disTv,tagTv,toubaoTv,guofuTv,daikuanTv,xinshiTv,idcardTv,sexTv,submitBtn;
	private EditText licenseEt,nameEt,mobileEt;
	private List<InsureCompanyBuf> list = new ArrayList<InsureCompanyBuf>();
	/**
	 * Index into list of the chosen company; -1 means none, which blocks submission.
	 */
	private int insureIndex = -1;
	private ArrayList<String> proList = new ArrayList<String>();
	private OptionPopupWindow opw;
	private String pro ,juri;
	/**
	 * isGuofu and isDaikuan hold 1 for 是 and 0 for 否; sex holds 1 for 先生 and 2 for 女士, and starts
	 * at 1.
	 */
	int isGuofu = 0,isDaikuan=0,sex = 1;
	
	private GetInsureInfoRes infoData;
	/**
	 * Stay null until a photo is picked and are passed to addInsure as they are.
	 */
	Bitmap travelBitmap = null,idcardBitmap = null;
	ListViewPopupwindow pop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carins_activity);
		
		adIv = (ImageView) findViewById(R.id.ad_iv);
		disTv = (TextView) findViewById(R.id.dis_tv);	
		disTv.setOnClickListener(this);	
		tagTv = (TextView) findViewById(R.id.tag_tv);
		tagTv.setOnClickListener(this);
		licenseEt = (EditText) findViewById(R.id.license_tv);
		nameEt = (EditText) findViewById(R.id.name_et);
		mobileEt = (EditText) findViewById(R.id.mobile_et);
		toubaoTv = (TextView) findViewById(R.id.toubao_tv);
		guofuTv = (TextView) findViewById(R.id.guofu_tv);
		daikuanTv = (TextView) findViewById(R.id.daikuan_tv);
		xinshiTv = (TextView) findViewById(R.id.xinshi_tv);
		idcardTv = (TextView) findViewById(R.id.idcard_tv);
		sexTv = (TextView) findViewById(R.id.sex_tv);
		submitBtn = (TextView) findViewById(R.id.submit_btn);
		
		adIv.setOnClickListener(this);
		toubaoTv.setOnClickListener(this);
		guofuTv.setOnClickListener(this);
		daikuanTv.setOnClickListener(this);
		xinshiTv.setOnClickListener(this);
		idcardTv.setOnClickListener(this);
		sexTv.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		opw = OptionPopupWindow.createNewInstence(this);
		
		// Labels are built in Province.LIST order, so the index returned by the grid maps straight
		// back to a Province entry.
		for(Province.Entity e : Province.LIST){
			proList.add(e.getsName()+" ("+e.getName()+")");
		}
		
		// Loading is closed in both callbacks so the spinner never outlives the request.
		Loading.show(this);
		new Biz().loadInsureInfo(this, new RequestListener<GetInsureInfoRes>() {
			@Override
			public void onSuccess(int transID, GetInsureInfoRes res) {
				Loading.close();
				infoData = res;
				
				ImageCache.displayImage(res.getUrl(),adIv);
				
				list.clear();
				list.addAll(res.getCompanysList());
				// With no companies insureIndex stays -1 and submission is refused; otherwise the
				// first company is preselected.
				if(list.size() > 0){
					insureIndex = 0;
					toubaoTv.setText(list.get(insureIndex).getCompanyName());
				}
			}
			
			@Override
			public void onFailed(int transID, ExceptionRes eRes) {
				Loading.close();
				
				Toast.makeText(CarInsActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag_tv:
			Intent ci = new Intent(this , CusGridActivity.class);
			ci.putExtra("title", "管辖地区选择");
			ci.putStringArrayListExtra("data", JuriType.LIST);
			startActivityForResult(ci, 1001);
			break;
		case R.id.ad_iv:	
			// The banner opens a page only once data has arrived and its link is non-blank.
			if(infoData != null && infoData.getLinkUrl() != null && infoData.getLinkUrl().trim().length() > 0){
				Intent ii = new Intent(this , WebViewActivity.class);
				ii.putExtra("title", infoData.getLinkName());
				ii.putExtra("url", infoData.getLinkUrl());
				startActivity(ii);
			}
			break;
		case R.id.dis_tv:
			Intent i = new Intent(this , CusGridActivity.class);
			i.putExtra("title", "地区选择");
			i.putStringArrayListExtra("data", proList);
			startActivityForResult(i, 1000);
			break;
		case R.id.toubao_tv:
			// The list popup is created on first use and reused afterwards.
			if(pop == null){
				pop = new ListViewPopupwindow<>();
			}
			
			pop.show(this, list, new Adapter() {
				@Override
				public View getView(View v, int position, Object data,ViewGroup parent) {
					// A row TextView is built only when no view is recycled; every bind then sets
					// its text.
					if(v == null){
						int gap = getResources().getDimensionPixelOffset(R.dimen.gap);
						TextView t = new TextView(CarInsActivity.this);
						t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						t.setTextColor(getResources().getColor(R.color.text_gray));
						t.setPadding(gap, gap, gap, gap);
						v = t;
					}
					
					((TextView)v).setText(list.get(position).getCompanyName());
					
					return v;
				}
			}, new onChangeItemListener() {
				
				@Override
				public void onClick(View v, int position, Object data) {
					// The popup position is taken directly as the index into list.
					insureIndex = position;
					toubaoTv.setText(list.get(insureIndex).getCompanyName());
					
					pop.close();
				}
			});
			break;
		case R.id.guofu_tv:
			// opw is shared by every picker here, so its listener is replaced before each show.
			// Position 0 means 是 and 1 否; 取消 only closes the popup.
			opw.setOnChangeListener(new onSetChangeItemListener() {
				@Override
				public void onClick(View v, int position) {
					opw.closeWithAnim();
					if(position == 0){
						isGuofu = 1;
						guofuTv.setText("是");
					}else{
						isGuofu = 0;
						guofuTv.setText("否");
					}
				}
			});
			opw.show(new String[]{"是","否","取消"});
			break;
		case R.id.daikuan_tv:
			// Same scheme as the previous picker, writing isDaikuan.
			opw.setOnChangeListener(new onSetChangeItemListener() {
				@Override
				public void onClick(View v, int position) {
					opw.closeWithAnim();
					if(position == 0){
						isDaikuan = 1;
						daikuanTv.setText("是");
					}else{
						isDaikuan = 0;
						daikuanTv.setText("否");
					}
				}
			});
			opw.show(new String[]{"是","否","取消"});
			break;
		case R.id.xinshi_tv:
			// pType is set before the picker opens so the photo callback knows which bitmap to
			// fill.
			pType = 1;
			showPhoto();
			break;
		case R.id.idcard_tv:
			pType = 2;
			showPhoto();
			break;
		case R.id.sex_tv:
			opw.setOnChangeListener(new onSetChangeItemListener() {
				@Override
				public void onClick(View v, int position) {
					opw.closeWithAnim();
					if(position == 0){
						sex = 1;
						sexTv.setText("先生");
					}else{
						// Position 1 selects 女士; 取消 only closes the popup.
						sex = 2;
						sexTv.setText("女士");
					}
				}
			});
			opw.show(new String[]{"先生","女士","取消"});
			break;
		case R.id.submit_btn:
			String license =  licenseEt.getText().toString();
			String name =  nameEt.getText().toString();
			String mobile =  mobileEt.getText().toString();
			
			// Checks run in form order and stop at the first missing field, showing one message at
			// a time.
			if(license == null || license.length() <= 0){
				Toast.makeText(this, "请输入您的车牌号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(insureIndex < 0){
				Toast.makeText(this, "请选择投保公司", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(name == null || name.length() <= 0){
				Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(mobile == null || mobile.length() <= 0){
				Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The shown region and tag texts prefix the typed plate, e.g. region "X", tag "Y" and
			// input "123" give "XY123"; with no choice made, the labels' initial texts are used.
			license = disTv.getText().toString() +tagTv.getText().toString() +license;
			
			Loading.show(this);
			// The company id comes from the entry at insureIndex, which the earlier check
			// guarantees is set.
			new Biz().addInsure(this,license,list.get(insureIndex).getCompanyId(),isGuofu,isDaikuan,name,mobile,sex,travelBitmap,idcardBitmap,new RequestListener<AddInsureRes>() {
				@Override
				public void onSuccess(int transID, AddInsureRes res) {
					Loading.close();
					
					// On success a tip is shown; the form fields are left as they were.
					TipUtils.showTip(CarInsActivity.this);
				}
				
				@Override
				public void onFailed(int transID, ExceptionRes eRes) {
					Loading.close();
					
					Toast.makeText(CarInsActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}

	Photo photo;
	int pType = 1;// 1 行驶证 2 身份证
	private void showPhoto(){
		if(photo == null){
			// Built once with a 400×400 output, cropping on, and a 1:1 aspect ratio; later calls
			// reuse it.
			photo = Photo.create(this).setWidth(400).setHeight(400).setCrop(true);
			photo.setAspectX(1);
			photo.setAspectY(1);
			photo.setCompleteListener(new Iphoto() {
				@Override
				public void complete(Bitmap bitmap) {
					opw.closeWithAnim();
					
					// A null bitmap leaves any earlier photo and its label unchanged.
					if(bitmap != null){
						// pType is read when the photo completes, so it reflects the tile tapped
						// last.
						if(pType == 1){
							travelBitmap = bitmap;
							xinshiTv.setText("已上传");
						}else{
							idcardBitmap = bitmap;
							idcardTv.setText("已上传");
						}
					}
				}
			});
		}
		
		// The shared popup's listener is replaced here, so camera and album map to positions 0 and
		// 1.
		opw.setOnChangeListener(new onSetChangeItemListener() {
			@Override
			public void onClick(View v, int position) {
				switch (position) {
				case 0:
					photo.goCamera();
					break;
				case 1:
					photo.goAlbum();
					break;
				// Position 2, 取消, starts neither source.
				default:
					break;
				}
			}
		});
		opw.show(new String[]{"照相机","相册","取消"});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1000){
			if(data != null){
				// A result without an index falls back to 0, selecting the first entry.
				int index = data.getIntExtra("index", 0);
				// Only the short name is kept and shown, not the full "short (full)" label from
				// the grid.
				pro = Province.LIST.get(index).getsName();
				
				disTv.setText(pro);
			}
		}else if(requestCode == 1001){
			if(data != null){
				int index = data.getIntExtra("index", 0);
				juri = JuriType.LIST.get(index);
				
				tagTv.setText(juri);
			}
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("车险");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		// The call button is dialled through case 4 in actionBarButtonCallBack.
		addRightButton(Config.callBtn.clone());
	}
	
	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			finish();
			break;
		// Id 4 dials Config.Phone; id 0 closes the screen.
		case 4:
			Tel.getInstence().dial(this, Config.Phone);
			break;
		default:
			break;
		}
	}
}
