/*
 * Signs a member in by mobile number with either a password or an SMS code; the ck_login_btn view
 * switches between the two modes. It also opens registration and the registration agreement page.
 * Login and code requests go through one Member instance, and both callbacks close the Loading
 * dialog; a successful login just finishes this screen. After a code is sent, MyTask counts the
 * volatile time field down once per second to lock the resend button. onDestroy sets time to -1 so
 * the worker loop ends after its current sleep.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEt, passwordEt, codeEt;
	private LinearLayout passwordLl, codeLl;
	private ImageView showPasswordBtn, loginBtn;
	private TextView getCodeBtn, regBtn, ckLoginBtn, regProBtn;
	/**
	 * Tracks which input type the password field has, so each tap on the eye button switches to
	 * the other one.
	 */
	private boolean isShowPassword = false;
	/**
	 * True while the password layout is shown; kept in step with the visible layout by the
	 * ck_login_btn handler.
	 */
	private boolean isPassword = true;
	Member member;
	private volatile int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState, boolean haveActiobar) {
		// This two-argument onCreate is the one overridden here; it passes false to the base class
		// whatever haveActiobar is, and the title and action bar hooks below are left empty.
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.login_activity);
		userNameEt = (EditText) findViewById(R.id.username_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		codeEt = (EditText) findViewById(R.id.code_et);
		passwordLl = (LinearLayout) findViewById(R.id.password_ll);
		codeLl = (LinearLayout) findViewById(R.id.code_ll);

		showPasswordBtn = (ImageView) findViewById(R.id.show_password_btn);
		getCodeBtn = (TextView) findViewById(R.id.get_code_btn);
		loginBtn = (ImageView) findViewById(R.id.login_btn);
		regBtn = (TextView) findViewById(R.id.reg_btn);
		ckLoginBtn = (TextView) findViewById(R.id.ck_login_btn);
		regProBtn = (TextView) findViewById(R.id.reg_pro_btn);

		showPasswordBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		ckLoginBtn.setOnClickListener(this);
		regProBtn.setOnClickListener(this);
		
		member = new Member();
		
		// Pre-fills the mobile field with the user name from Member.getDefaultLogin().
		userNameEt.setText(Member.getDefaultLogin().getUserName());
	}

	@Override
	protected void setTitleFunc() {
	}

	@Override
	protected void setActionBarButtonFunc() {

	}

	@Override
	protected void actionBarButtonCallBack(int id, View v, Event e) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_password_btn:
			// Each branch sets both the icon and the input type, then flips the flag so the next
			// tap takes the other branch.
			if (isShowPassword) {
				showPasswordBtn.setImageResource(R.drawable.hite_password);
				passwordEt
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
				isShowPassword = false;
			} else {
				showPasswordBtn.setImageResource(R.drawable.show_password);
				passwordEt
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
				isShowPassword = true;
			}
			break;
		case R.id.reg_btn:// 注册
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.login_btn:// 登录

			String mobile = userNameEt.getText().toString();
			String code = codeEt.getText().toString();
			String password = passwordEt.getText().toString();

			// An entry is accepted as a mobile number only at exactly 11 characters; whether it is
			// all digits is not checked here.
			if (mobile == null || mobile.length() != 11) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the field for the active mode is validated: at least 6 password characters, or
			// a non-empty code. Both values go to login together with isPassword.
			if (isPassword) {
				if (password == null || password.length() < 6) {
					Toast.makeText(this, "请输入至少6位的密码", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} else {
				if (code == null || code.length() <= 0) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Loading.show(this, "正在登录");
			member.login(this, mobile, password, code, isPassword,
					new RequestListener<MemberProtos.LoginRes>() {

						@Override
						public void onSuccess(int transID, MemberProtos.LoginRes res) {
							Loading.close();
							Toast.makeText(LoginActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							// Success only closes this screen, returning to whatever started it.
							finish();

						}

						@Override
						public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
							Loading.close();
							Toast.makeText(LoginActivity.this, eRes.getMsg(),
									Toast.LENGTH_SHORT).show();

						}
					});
			break;
		case R.id.ck_login_btn:
			// Picks the mode from which layout is currently hidden, keeps isPassword matched to it
			// and sets the toggle label for the next switch.
			if (codeLl.getVisibility() == View.GONE) {
				passwordLl.setVisibility(View.GONE);
				codeLl.setVisibility(View.VISIBLE);
				ckLoginBtn.setText("输入密码登录");
				isPassword = false;
			} else {
				codeLl.setVisibility(View.GONE);
				passwordLl.setVisibility(View.VISIBLE);
				ckLoginBtn.setText("短信验证码登录");
				isPassword = true;
			}
			// Both fields are cleared on every switch, so a value typed in the hidden mode is not
			// carried over.
			codeEt.setText("");
			passwordEt.setText("");
			break;
		case R.id.reg_pro_btn:

			Loading.show(this);
			// Fetches the configured URLs from the server and opens the registration one in
			// WebViewActivity under the "title" and "url" extras.
			new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {

				@Override
				public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
					Loading.close();
					Intent rpi;
					rpi = new Intent(LoginActivity.this, WebViewActivity.class);
					rpi.putExtra("title", "注册协议");
					rpi.putExtra("url", res.getUrls().getRegister());
					startActivity(rpi);
					
				}

				@Override
				public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
					Loading.close();
					Toast.makeText(LoginActivity.this, eRes.getMsg(),
							Toast.LENGTH_SHORT).show();

				}
			});
			break;
		case R.id.get_code_btn:// 获取短信验证码
			String mobilel = userNameEt.getText().toString();
			// A code is requested only for an 11-character entry, and this screen passes 2 to
			// getCode.
			if (mobilel != null && mobilel.length() == 11) {
				Loading.show(this, "正在发送");
				member.getCode(this, mobilel, 2,
						new RequestListener<MemberProtos.GetCodeRes>() {

							@Override
							public void onSuccess(int transID,
									MemberProtos.GetCodeRes res) {
								Loading.close();
								Toast.makeText(LoginActivity.this, "发送成功",
										Toast.LENGTH_SHORT).show();
								// Restarts the countdown from 60 before launching MyTask, which
								// decrements this same field.
								time = 60;
								new MyTask().execute();
							}

							@Override
							public void onFailed(int transID,
									ExceptionProtos.ExceptionRes eRes) {
								Loading.close();
								Toast.makeText(LoginActivity.this,
										eRes.getMsg(), Toast.LENGTH_SHORT)
										.show();

							}
						});
			} else {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A negative time makes the worker loop end after its current sleep, so the task stops
		// ticking once the screen is gone.
		time = -1;
	}

	class MyTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// From 60 the loop posts 61 ticks, for time 60 through 0, one second apart. time
				// is volatile, so writes from onDestroy or from a new code request are seen by
				// this worker thread.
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
			// Reads time rather than the published value. At 0 or below the button is re-enabled
			// with its default label; otherwise it shows the remaining seconds and stays disabled.
			if (time <= 0) {

				getCodeBtn.setText("获取验证码");
				getCodeBtn.setEnabled(true);

			} else {

				getCodeBtn.setText(time + "秒后重新获取");
				getCodeBtn.setEnabled(false);
			}
		}
	}
}
