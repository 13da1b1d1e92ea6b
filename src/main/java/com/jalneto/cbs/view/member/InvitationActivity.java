/*
 * Shows the logged-in member's invite code and lets the member share a fixed promotional message
 * through the Share widget. When a share reports success, the chosen platform is mapped to a
 * channel number and reported with Member.share. A non-empty message in the reply is shown in a
 * dialog.
 */
package com.jalneto.cbs.view.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.widget.share.Share;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class InvitationActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView invationTv, invationBtn;
	private Share mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity);

		invationTv = (TextView) findViewById(R.id.invitation_tv);
		invationBtn = (TextView) findViewById(R.id.invitation_btn);

		invationBtn.setOnClickListener(this);
		// Without a logged-in member the code text keeps whatever the layout gives it.
		if (Member.member != null) {
			invationTv.setText(Member.member.getInviteCode());
		}
		mController = new Share(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invitation_btn:// 分享

			// Opens the share panel with fixed text and image; only onComplete in the listener
			// acts.
			mController.show("车巴适，免费洗车真巴适！",
					"http://www.share-host.example:81/share.png",
					new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA platform, int eCode,
								SocializeEntity entity) {
							// Only a successful share is reported. The channel defaults to 3, so
							// "QZONE" and any name not listed report 3; "QQ" gives 6,
							// "WEIXIN_CIRCLE" 5 and "WEIXIN" 4.
							if (eCode == Share.SUCCESS) {
								int channel = 3;
								if (platform.name().equals("QQ")) {
									channel = 6;
								} else if (platform.name().equals("QZONE")) {
									channel = 3;
								} else if (platform.name().equals(
										"WEIXIN_CIRCLE")) {
									channel = 5;
								} else if (platform.name().equals("WEIXIN"))
									channel = 4;
								// The second argument is fixed at 1 for every share made from this
								// screen.
								new Member().share(InvitationActivity.this, channel, 1,
										new RequestListener<MemberProtos.ShareRes>() {

											@Override
											public void onSuccess(int transID,
													MemberProtos.ShareRes res) {
												// An empty reply message shows nothing; otherwise
												// the server's text appears with a single button
												// that only dismisses the dialog.
												if(res.getMsg().length() >0){
													AlertDialog.Builder builder = new AlertDialog.Builder(InvitationActivity.this);
													builder.setMessage(res.getMsg());
													builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															
														}
													});
													builder.show();
												}
												
											}

											@Override
											public void onFailed(int transID,
													ExceptionProtos.ExceptionRes eRes) {
												
												
											}
										});
							}
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("我的邀请码");
	}

	@Override
	protected void setActionBarButtonFunc() {
		addLeftButton(Config.backBtn.clone());
	}

	/**
	 * Only id 0 is acted on; the single button added in setActionBarButtonFunc is a clone of
	 * Config.backBtn.
	 */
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

}
