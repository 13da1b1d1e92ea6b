/*
 * Registers a new member with an 11-character mobile number, an SMS code and a password, and can
 * also show the registration agreement in a web view. Tapping get-code sends a code request, and
 * on success starts MyTask, which counts a shared time field down from 60 while the button is
 * disabled. The background loop and the UI thread both read time, and onDestroy sets it to -1 so
 * the loop stops. A successful registration goes to MainActivity with CLEAR_TOP.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.MemberProtos;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.view.MainActivity;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText userNameEt;
    private EditText passwordEt;
    private EditText codeEt;
    private TextView getCodeBtn;
    private TextView regProBtn;
    private TextView regBtn;

    /**
     * The UI thread writes this and the background loop decrements it. volatile lets each side see
     * the other's writes.
     */
    private volatile int time = 60;

    Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        userNameEt = (EditText) findViewById(R.id.username_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        codeEt = (EditText) findViewById(R.id.code_et);
        getCodeBtn = (TextView) findViewById(R.id.get_code_btn);
        regProBtn = (TextView) findViewById(R.id.reg_pro_btn);
        regBtn = (TextView) findViewById(R.id.reg_btn);

        getCodeBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);
        regProBtn.setOnClickListener(this);

        member = new Member();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // -1 fails the loop test time >= 0, so the countdown ends after its current one-second
        // sleep.
        time = -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                final String mobile = userNameEt.getText().toString();
                // Only the length is checked. "1380013800", which has 10 characters, is rejected,
                // while any 11 characters pass.
                if (mobile == null || mobile.length() != 11) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Loading.show(this, "正在发送");
                member.getCode(this, mobile, 1, new RequestListener<MemberProtos.GetCodeRes>() {
                    @Override
                    public void onSuccess(int transID, MemberProtos.GetCodeRes res) {
                        Loading.close();
                        Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();

                        // The count is reset before each task starts, so a new send always begins
                        // the countdown at 60.
                        time = 60;
                        new MyTask().execute();
                    }

                    @Override
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                        Loading.close();
                        Toast.makeText(RegisterActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.reg_btn:
                String mobilereg = userNameEt.getText().toString();
                // Any non-empty code is accepted here, and the server decides whether it is valid.
                final String code = codeEt.getText().toString();
                final String password = passwordEt.getText().toString();
                if (mobilereg == null || mobilereg.length() != 11) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (code == null || code.length() <= 0) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // For example, "abc12" (5 characters) is rejected, while "abc123" passes.
                if (password == null || password.length() < 6) {
                    Toast.makeText(RegisterActivity.this, "请输入至少6位的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Loading.show(this, "正在注册");
                member.reg(this, mobilereg, password, code, new RequestListener<MemberProtos.RegRes>() {
                    @Override
                    public void onSuccess(int transID, MemberProtos.RegRes res) {
                        Loading.close();
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                        // CLEAR_TOP removes the activities above an existing MainActivity instead
                        // of adding a new one on top of them.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                    @Override
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                        Loading.close();
                        Toast.makeText(RegisterActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.reg_pro_btn:
                Loading.show(this);
                new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
                    @Override
                    public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
                        Loading.close();
                        Intent rpi = new Intent(RegisterActivity.this, WebViewActivity.class);
                        // WebViewActivity gets both a title and a url extra for the agreement
                        // page.
                        rpi.putExtra("title", "注册协议");
                        rpi.putExtra("url", res.getUrls().getRegister());
                        startActivity(rpi);
                    }

                    @Override
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                        Loading.close();
                        Toast.makeText(RegisterActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    protected void setTitleFunc() {
        setTitle("注册");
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

    // Counts down the resend delay once a second and updates the code button
    class MyTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {
            try {
                // The loop publishes, sleeps one second, then decrements. Starting from 60, it
                // publishes at 60, 59, and so on down to 0, which is 61 updates, then exits when
                // time reaches -1. An interrupt ends the loop early.
                while (time >= 0) {
                    publishProgress(0);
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
            // This reads the shared time when the update runs on the UI thread, not the value that
            // was published. At 0, and at -1 after onDestroy, the button is enabled again with its
            // default text.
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
