/*
 * Shows the signed-in member's profile page. In onStart it fills the name, masked mobile number,
 * paint progress and three balance counters from the shared Member.member, then asks the server
 * for fresh counts and overwrites them. Every tappable row goes through the single onClick switch,
 * which either opens another screen (some with an int "type" extra that picks a mode) or, for the
 * avatar, runs a pick-crop-upload flow. That flow builds one Photo picker and one
 * OptionPopupWindow on first use and keeps them in fields, so later taps reuse them. The avatar
 * upload goes through the Member instance created in onCreate.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.CardProtos;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.utils.BitmapUtils;
import com.jalneto.cbs.widget.SquareLinearLayout;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.cache.ImageCache;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.utils.Tel;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.imageview.RoundImageView;
import com.allelor.sdk.widget.photo.Iphoto;
import com.allelor.sdk.widget.photo.Photo;
import com.allelor.sdk.widget.popupwindow.OptionPopupWindow;

public class MemberActivity extends BaseActivity implements View.OnClickListener {
	private RoundImageView headIv;
	private TextView nameTv;
	private TextView mobileTv;
	private ProgressBar progress;
	private SquareLinearLayout coinBtn;
	private SquareLinearLayout ticketBtn;
	private SquareLinearLayout paintBtn;
	private TextView coinTv;
	private TextView ticketTv;
	private TextView paintTv;
	private TextView placeBtn;
	private TextView carBtn;
	private TextView washOrderBtn;
	private TextView mainOrderBtn;
	private TextView paintOrderBtn;
	private TextView yuyueOrderBtn;
	private TextView questionBtn;
	private LinearLayout callBtn;
	private TextView aboutBtn;
	private TextView shareBtn;
	private TextView loginPwdBtn;
	private TextView payPwdBtn;
	private TextView setBtn;
	/**
	 * Snapshot of Member.member taken in each onStart; when it is null the page is left unfilled.
	 */
	MemberProtos.MemberBuf memberData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_activity);
		headIv = (RoundImageView) findViewById(R.id.head_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		mobileTv = (TextView) findViewById(R.id.mobile_tv);
		progress = (ProgressBar) findViewById(R.id.progress);
		headIv.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		coinBtn = (SquareLinearLayout) findViewById(R.id.coin_btn);
		ticketBtn = (SquareLinearLayout) findViewById(R.id.ticket_btn);
		paintBtn = (SquareLinearLayout) findViewById(R.id.paint_btn);
		coinTv = (TextView) findViewById(R.id.coin_tv);
		ticketTv = (TextView) findViewById(R.id.ticket_tv);
		paintTv = (TextView) findViewById(R.id.paint_tv);
		coinBtn.setOnClickListener(this);
		ticketBtn.setOnClickListener(this);
		paintBtn.setOnClickListener(this);
		placeBtn = (TextView) findViewById(R.id.place_btn);
		carBtn = (TextView) findViewById(R.id.car_btn);
		washOrderBtn = (TextView) findViewById(R.id.wash_order_btn);
		mainOrderBtn = (TextView) findViewById(R.id.main_order_btn);
		paintOrderBtn = (TextView) findViewById(R.id.paint_order_btn);
		yuyueOrderBtn = (TextView) findViewById(R.id.yuyue_order_btn);
		questionBtn = (TextView) findViewById(R.id.question_btn);
		callBtn = (LinearLayout) findViewById(R.id.call_btn);
		aboutBtn = (TextView) findViewById(R.id.about_btn);
		shareBtn = (TextView) findViewById(R.id.share_btn);
		loginPwdBtn = (TextView) findViewById(R.id.loginpassword_btn);
		payPwdBtn = (TextView) findViewById(R.id.paypassword_btn);
		setBtn = (TextView) findViewById(R.id.set_btn);
		placeBtn.setOnClickListener(this);
		carBtn.setOnClickListener(this);
		washOrderBtn.setOnClickListener(this);
		mainOrderBtn.setOnClickListener(this);
		paintOrderBtn.setOnClickListener(this);
		yuyueOrderBtn.setOnClickListener(this);
		questionBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		loginPwdBtn.setOnClickListener(this);
		payPwdBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
		// Kept as a field so the avatar upload callback in onClick can call upd on it.
		member = new Member();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 初始化页面数据
		memberData = Member.member;
		// onStart runs each time the page becomes visible again, so coming back from the name
		// editor or another screen re-reads Member.member and refreshes every field.
		if (memberData != null) {
			ImageCache.displayImage(Member.member.getHeadPic(), headIv);
			// A missing or empty true name falls back to a prompt text; tapping nameTv opens the
			// editor in either case.
			if (memberData.getTrueName() != null && memberData.getTrueName().length() > 0) {
				nameTv.setText(memberData.getTrueName().trim());
			} else {
				nameTv.setText("点击设置您的姓名");
			}
			String mobile = memberData.getMobileNum();
			// Masks the middle of the number: an 11-digit 13812345678 becomes 138*****678, keeping
			// characters 0-2 and everything from index 8 on, so the number needs at least 8
			// characters for substring(8).
			mobile = mobile.substring(0, 3) + "*****" + mobile.substring(8);
			mobileTv.setText(mobile);
			// Paint progress uses a 0-800 scale; the locally cached value shows first and the
			// server's paint experience replaces it when property returns.
			progress.setMax(800);
			progress.setProgress(memberData.getPaintValue());
			coinTv.setText(memberData.getScoreBalance() + "");
			ticketTv.setText(memberData.getCardBalance() + "");
			paintTv.setText(memberData.getPaintBalance() + "");
			// Refreshes the three counters from the server; the cached balances set just above
			// stay on screen until this succeeds, and on failure they are simply kept.
			new Coin().property(MemberActivity.this, new RequestListener<CardProtos.PropertyRes>() {

				@Override
				public void onSuccess(int transID, CardProtos.PropertyRes res) {
					progress.setProgress(res.getPaintExp());
					coinTv.setText(res.getCoinCnt() + "");
					ticketTv.setText(res.getCouponCnt() + "");
					paintTv.setText(res.getPaintCnt() + "");
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.name_tv:
			startActivity(new Intent(MemberActivity.this, MemberInfoUpdActivity.class));
			break;
		case R.id.call_btn:
			Tel.getInstence().dial(MemberActivity.this, Config.Phone);
			break;
		case R.id.head_iv:
			// The picker is built once per activity, with a 400x400 output cropped to a 1:1 aspect
			// so the round avatar gets a square image.
			if (photo == null) {
				photo = Photo.create(this).setWidth(400).setHeight(400).setCrop(true);
				photo.setAspectX(1);
				photo.setAspectY(1);
				photo.setCompleteListener(new Iphoto() {

					@Override
					public void complete(Bitmap bitmap) {
						// opw is assigned further down in this same click before the user can pick
						// a photo, so it exists when this callback fires.
						opw.closeWithAnim();
						if (bitmap != null) {
							Loading.show(MemberActivity.this, "正在提交");
							// Update type 1 sends only the compressed image; the other five fields
							// go as null.
							member.upd(MemberActivity.this, 1, BitmapUtils.compressImage(bitmap), null, null, null,
									null, null, new RequestListener<MemberProtos.UpdateInfoRes>() {

										@Override
										public void onSuccess(int transID, MemberProtos.UpdateInfoRes res) {
											Loading.close();
											Toast.makeText(MemberActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
											// Clearing the cached entry for the head picture URL
											// first forces displayImage to fetch the new picture
											// instead of reusing the old bitmap.
											ImageCache.clear(Member.member.getHeadPic());
											ImageCache.displayImage(Member.member.getHeadPic(), headIv);
										}

										@Override
										public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
											Loading.close();
											Toast.makeText(MemberActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT)
													.show();
										}
									});
						}
					}
				});
			}
			if (opw == null) {
				opw = OptionPopupWindow.createNewInstence(MemberActivity.this);
				opw.setOnChangeListener(new OptionPopupWindow.onSetChangeItemListener() {

					@Override
					public void onClick(View v, int position) {
						// Menu positions follow the label array passed to show: 0 is camera and 1
						// is album, while 2 (cancel) falls to default and does nothing.
						switch (position) {
						case 0:
							photo.goCamera();
							break;
						case 1:
							photo.goAlbum();
							break;
						default:
							break;
						}
					}
				});
			}
			opw.show(new String[] { "照相机", "相册", "取消" });
			break;
		case R.id.coin_btn:
			startActivity(new Intent(MemberActivity.this, MyCoinActivity.class));
			break;
		case R.id.ticket_btn:
			startActivity(new Intent(MemberActivity.this, CouponActivity.class));
			break;
		case R.id.paint_btn:
			startActivity(new Intent(MemberActivity.this, PaintActivity.class));
			break;
		case R.id.car_btn:
			startActivity(new Intent(MemberActivity.this, MyCarActivity.class));
			break;
		case R.id.place_btn:
			startActivity(new Intent(MemberActivity.this, AddrActivity.class));
			break;
		case R.id.wash_order_btn:
			i = new Intent(MemberActivity.this, OrderActivity.class);
			// OrderActivity picks its order list from the "type" extra: 0 here, 1 for
			// main_order_btn and 2 for paint_order_btn.
			i.putExtra("type", 0);
			startActivity(i);
			break;
		case R.id.main_order_btn:
			i = new Intent(MemberActivity.this, OrderActivity.class);
			i.putExtra("type", 1);
			startActivity(i);
			break;
		case R.id.paint_order_btn:
			i = new Intent(MemberActivity.this, OrderActivity.class);
			i.putExtra("type", 2);
			startActivity(i);
			break;
		case R.id.yuyue_order_btn:
			startActivity(new Intent(MemberActivity.this, HandlerActivity.class));
			break;
		case R.id.question_btn:
			startActivity(new Intent(MemberActivity.this, QuestionActivity.class));
			break;
		case R.id.about_btn:
			// The about-us URL comes from the server; the loading dialog stays up until the
			// request returns, and then the URL opens in WebViewActivity with a fixed title, or
			// the server's message is toasted.
			Loading.show(MemberActivity.this);
			(new Sys()).loadUrl(MemberActivity.this, new RequestListener<SysSetProtos.GetSetUrlRes>() {

				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					Intent rpi = new Intent(MemberActivity.this, WebViewActivity.class);
					rpi.putExtra("title", "关于我们");
					rpi.putExtra("url", res.getUrls().getAboutUs());
					startActivity(rpi);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(MemberActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
				}
			});
			break;
		case R.id.share_btn:
			startActivity(new Intent(MemberActivity.this, InvitationActivity.class));
			break;
		case R.id.loginpassword_btn:
			// 登录密码
			i = new Intent(MemberActivity.this, PwdUpdateActivity.class);
			// PwdUpdateActivity uses type 1 for the login password and type 2 for the pay
			// password.
			i.putExtra("type", 1);
			startActivity(i);
			break;
		case R.id.paypassword_btn:
			// 支付密码
			i = new Intent(MemberActivity.this, PwdUpdateActivity.class);
			i.putExtra("type", 2);
			startActivity(i);
			break;
		case R.id.set_btn:
			startActivity(new Intent(MemberActivity.this, SetActivity.class));
			break;
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("个人中心");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		// Id 0 is the back button added in setActionBarButtonFunc, and it closes the page.
		switch (id) {
		case 0:
			finish();
			break;
		}
	}

	/**
	 * Created on the first avatar tap and reused afterwards; both stay null until then.
	 */
	Photo photo;
	OptionPopupWindow opw;
	Member member;

}
