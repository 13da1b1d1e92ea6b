/*
 * Shows the member's score balance from the static Member.member. The balance is reread in
 * onResume, so it is current each time the screen returns to the front, for example after leaving
 * CoinActivity. The submit button opens CoinActivity. The right action-bar button asks Sys for the
 * configured URLs and opens getBasRule() in WebViewActivity.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.view.coin.CoinActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;

/**
 * 我的巴适币
 */
public class MyCoinActivity extends BaseActivity implements View.OnClickListener {

	private TextView coinTv, submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycoin_activity);

		coinTv = (TextView) this.findViewById(R.id.coin_tv);
		submitBtn = (TextView) this.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no member loaded, the balance text is left unchanged.
		if (Member.member != null) {
			coinTv.setText(Member.member.getScoreBalance() + "");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:

			startActivity(new Intent(this, CoinActivity.class));
			break;
		}
	}

	@Override
	protected void setTitleFunc() {
		this.setTitle("我的巴适币");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
		// Id 10 matches the rules case in actionBarButtonCallBack.
		this.addRightButton(new ImageTextButton(this, 10, "使用规则", null));
	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {
		switch (id) {
		case 0:
			this.finish();
			break;
		case 10: // 使用规则
			// Loading stays open until one of the loadUrl callbacks closes it. On failure, the
			// server message is shown as a toast.
			Loading.show(this);
			new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {

				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					Intent rpi = new Intent(MyCoinActivity.this,
							WebViewActivity.class);
					rpi.putExtra("url",
							res.getUrls().getBasRule());
					MyCoinActivity.this.startActivity(rpi);
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(MyCoinActivity.this, eRes.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			});
			break;

		default:
			break;
		}
	}

}
