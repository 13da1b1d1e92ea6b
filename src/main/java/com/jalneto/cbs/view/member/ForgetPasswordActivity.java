/*
 * Resets the password of the member held in Member.member. It texts a verification code to that
 * member's mobile, then submits the code with a new password. The REQ_TYPE extra picks the mode: 1
 * allows a text password of up to 20 characters, and any other value allows a 6-digit numeric one.
 * The mode also picks the number passed to both getCode and findPwd: 3 for mode 1, 4 otherwise. A
 * successful code request starts MyTask, which counts the shared time field down to lock and then
 * unlock the resend button.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.view.MainActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key read in onCreate to choose the mode; a missing extra means mode 1.
	 */
	public static final String REQ_TYPE = "type";
	private int type = 1;
	private EditText codeEt, pwdEt, repPwdEt;
	private TextView mobileTv, getCodeTv, pwdBtn;
	Member member;
	/**
	 * Seconds left before a code can be requested again; written on the UI thread and by MyTask's
	 * worker thread.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_activity);
		type = getIntent().getIntExtra(REQ_TYPE, 1);
		member = new Member();

		pwdEt = (EditText) findViewById(R.id.pwd_et);
		repPwdEt = (EditText) findViewById(R.id.rep_pwd_et);
		mobileTv = (TextView) findViewById(R.id.mobile_tv);
		codeEt = (EditText) findViewById(R.id.code_et);
		getCodeTv = (TextView) findViewById(R.id.get_code_btn);
		pwdBtn = (TextView) findViewById(R.id.upd_btn);

		getCodeTv.setOnClickListener(this);
		pwdBtn.setOnClickListener(this);

		// The screen needs a logged-in member; without Member.member it closes before the masking
		// below dereferences it.
		if (Member.member == null) {
			finish();
			return;
		}
		String mobile = Member.member.getMobileNum();
		// Masks the middle of the number: substring(8) keeps everything from index 8, so an
		// 11-digit number shows its first 3 and last 3 digits around five asterisks. The number
		// must be at least 8 characters long for substring to succeed.
		mobile = mobile.substring(0, 3) + "*****" + mobile.substring(8);
		mobileTv.setText(mobile);

		// Mode 1 takes up to 20 characters of any text. Otherwise both fields accept at most 6
		// digits, and with the 6-character minimum in onClick that means exactly 6 digits.
		if (type == 1) {
			pwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			repPwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		} else {
			pwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			repPwdEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			pwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			repPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_btn:
			String mobilel = Member.member.getMobileNum();
			Loading.show(this, "正在发送");
			// Mode 1 sends 3 and any other mode sends 4; findPwd below uses the same mapping.
			member.getCode(this, mobilel, type == 1 ? 3 : 4,
					new RequestListener<MemberProtos.GetCodeRes>() {

						@Override
						public void onSuccess(int transID,
								MemberProtos.GetCodeRes res) {
							Loading.close();
							Toast.makeText(ForgetPasswordActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();
							// Restarts the countdown from 60 before launching MyTask, which reads
							// and decrements this field from its worker thread.
							time = 60;
							new MyTask().execute();
						}

						@Override
						public void onFailed(int transID,
								ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(ForgetPasswordActivity.this,
									eRes.getMsg(), Toast.LENGTH_SHORT).show();

						}
					});
			break;
		case R.id.upd_btn:
			String code = codeEt.getText().toString();
			String pwd = pwdEt.getText().toString();
			String repPwd = repPwdEt.getText().toString();

			if (code == null || code.length() <= 0) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}

			// Both entries must be at least 6 characters; the length filters set in onCreate cap
			// the upper end.
			if (pwd == null || pwd.length() < 6 || repPwd == null
					|| repPwd.length() < 6) {
				Toast.makeText(this, "请输入至少6位的密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pwd.equals(repPwd)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}

			Loading.show(this);
			// Sends the member's stored mobile, the typed code and the new password; both
			// callbacks close the Loading dialog shown just before.
			new Member().findPwd(this, type == 1 ? 3 : 4, Member.member.getMobileNum(), code,
					pwd, new RequestListener<MemberProtos.FindPwdRes>() {

						@Override
						public void onSuccess(int transID,
								MemberProtos.FindPwdRes res) {
							Loading.close();
							Toast.makeText(ForgetPasswordActivity.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							// Mode 1 goes to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
							// removes the activities above an existing MainActivity in the task;
							// other modes just close this screen.
							if (type == 1) {
								Intent i = new Intent(
										ForgetPasswordActivity.this,
										MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							} else {
								finish();
							}
						}

						@Override
						public void onFailed(int transID,
								ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(ForgetPasswordActivity.this,
									eRes.getMsg(), Toast.LENGTH_SHORT).show();

						}
					});
			break;
		default:
			break;
		}

	}

	@Override
	protected void setTitleFunc() {
		setTitle("忘记密码");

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

		default:
			break;
		}

	}

	/**
	 * Resend countdown: the worker sleeps one second per step and decrements the activity's time
	 * field, and each step posts an update that rewrites the code button on the UI thread.
	 */
	class MyTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// Starting from 60, the loop publishes 61 updates (time 60 down to 0) and exits
				// once time drops to -1, about 61 seconds later.
				while (time >= 0) {
					this.publishProgress(0);
					Thread.sleep(1000);
					time--;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress values are ignored, and the label is read from time, which the worker may
			// already have decremented. At 0 or below the button is enabled again with its default
			// text; otherwise it shows the seconds left and stays disabled.
			if (time <= 0) {

				getCodeTv.setText("获取验证码");
				getCodeTv.setEnabled(true);

			} else {

				getCodeTv.setText(time + "秒后重新获取");
				getCodeTv.setEnabled(false);
			}
		}
	}
}
