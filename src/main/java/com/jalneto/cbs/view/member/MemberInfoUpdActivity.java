/*
 * Edits the member's true name: the field is prefilled from Member.member, and the submit button
 * sends the trimmed text as update type 2, closing the screen only when the server reports
 * success.
 */
package com.jalneto.cbs.view.member;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.MemberProtos;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class MemberInfoUpdActivity extends BaseActivity implements View.OnClickListener {
	private EditText trueNameEt;
	private TextView updBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberinfoupd_activity);
		trueNameEt = (EditText) findViewById(R.id.truename_et);
		updBtn = (TextView) findViewById(R.id.upd_btn);
		updBtn.setOnClickListener(this);
		if (Member.member != null) {
			trueNameEt.setText(Member.member.getTrueName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upd_btn:
			// The text is trimmed first, so input of only spaces counts as empty and gets the
			// prompt toast instead of a request.
			String trueName = trueNameEt.getText().toString().trim();
			if (trueName != null && trueName.length() > 0) {
				Loading.show(this, "正在提交");
				// Type 2 sends only the name; the image and the other fields go as null.
				new Member().upd(this, 2, null, trueName, null, null, null, null,
						new RequestListener<MemberProtos.UpdateInfoRes>() {

							@Override
							public void onSuccess(int transID, MemberProtos.UpdateInfoRes res) {
								Loading.close();
								// A response can arrive and still report failure; only isSuc
								// greater than 0 counts as success and finishes, which returns to
								// the previous screen.
								if (res.getIsSuc() > 0) {
									Toast.makeText(MemberInfoUpdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(MemberInfoUpdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
								Loading.close();
								Toast.makeText(MemberInfoUpdActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void setTitleFunc() {
		setTitle("基本信息修改");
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
