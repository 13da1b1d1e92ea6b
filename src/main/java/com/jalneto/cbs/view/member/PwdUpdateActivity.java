/*
 * Changes either the login password (type 1) or the payment password (any other type), chosen by
 * the "type" intent extra, which defaults to 1. onCreate shapes the three fields for that type:
 * login passwords take up to 20 characters, while payment passwords take up to 6 digits on a
 * numeric keypad. The old-password field is hidden when the member has no payment password yet.
 * onClick checks the input and then sends one Member.upd request with code 3 for login or 4 for
 * payment, filling only the password pair that fits the type. The show-password toggle and the
 * forgot-password link follow the same type.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class PwdUpdateActivity extends BaseActivity implements View.OnClickListener {
    public static final String REQ_TYPE = "type";// 1登陆密码 2 支付密码
    private int type = 1;

    private EditText oldPwdEt;
    private EditText pwdEt;
    private EditText repPwdEt;
    private LinearLayout showPwdBtn;
    private ImageView showPwdIv;
    private TextView forgetPwdBtn;

    private boolean isShow = false;// 是否显示密码
    private TextView updBtn;
    Member member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwd_update_activity);
        // When the extra is missing, the screen stays in login mode.
        type = getIntent().getIntExtra(REQ_TYPE, 1);

        oldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        repPwdEt = (EditText) findViewById(R.id.rep_pwd_et);
        showPwdBtn = (LinearLayout) findViewById(R.id.show_pwd);
        showPwdIv = (ImageView) findViewById(R.id.show_pwd_iv);
        forgetPwdBtn = (TextView) findViewById(R.id.forget_pwd_btn);
        updBtn = (TextView) findViewById(R.id.upd_btn);

        showPwdBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        updBtn.setOnClickListener(this);
        // The field starts out visible, and only the payment branch below can hide it.
        oldPwdEt.setVisibility(View.VISIBLE);
        if (type == 1) {
            setTitle("登录密码修改");
            oldPwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            repPwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        } else {
            setTitle("支付密码修改");
            oldPwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            repPwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            // The numeric password variation brings up a number keypad and masks the digits.
            oldPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            pwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            repPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

            // When no member is loaded, the old-password field stays visible.
            if (Member.member != null && !Member.member.getHasPayPwd()) {
                oldPwdEt.setVisibility(View.GONE);
            }

        }

        member = new Member();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upd_btn:
                String oldPwd = oldPwdEt.getText().toString();
                String pwd = pwdEt.getText().toString();
                String repPwd = repPwdEt.getText().toString();

                // The old password is checked only in payment mode when a payment password already
                // exists. For example, type 2 with an existing payment password and an old entry
                // of "123" shows the toast and stops. Login mode skips this check.
                if ((oldPwd == null || oldPwd.length() < 6) && Member.member.getHasPayPwd() && type == 2) {
                    Toast.makeText(PwdUpdateActivity.this, "请输入至少6位的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both new entries need at least 6 characters. In payment mode the 6-character
                // filter means this comes to exactly 6 digits.
                if (pwd == null || pwd.length() < 6 || repPwd == null || repPwd.length() < 6) {
                    Toast.makeText(PwdUpdateActivity.this, "请输入至少6位的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This runs after the length check, so two 6-character entries that differ, such
                // as "123456" and "123457", get the mismatch toast.
                if (!pwd.equals(repPwd)) {
                    Toast.makeText(PwdUpdateActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // This compares the raw field text, so it also runs when the old-password field is
                // hidden.
                if (oldPwd.equals(pwd)) {
                    Toast.makeText(PwdUpdateActivity.this, "旧密码与新密码不能一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The pair that does not match the type stays null, so each request carries only
                // login values or only payment values.
                String olp = null;
                String nlp = null;

                String opp = null;
                String npp = null;

                if (type == 1) {
                    olp = oldPwd;
                    nlp = pwd;
                } else {
                    // With no payment password yet, opp stays null and only the new one is sent.
                    if (Member.member.getHasPayPwd()) {
                        opp = oldPwd;
                    }
                    npp = pwd;
                }

                Loading.show(this);
                // A new Member instance makes the request, and 3 or 4 tells it which password to
                // update.
                new Member().upd(this, type == 1 ? 3 : 4, null, null, olp, nlp, opp, npp, new RequestListener<MemberProtos.UpdateInfoRes>() {
                    @Override
                    public void onSuccess(int transID, MemberProtos.UpdateInfoRes res) {
                        Loading.close();
                        // Only a positive getIsSuc counts as success. Zero or below shows the
                        // failure toast and leaves the form open for another try.
                        if (res.getIsSuc() > 0) {
                            Toast.makeText(PwdUpdateActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // After a login change, CLEAR_TOP brings up MainActivity and removes
                            // any activities above an existing instance of it. After a payment
                            // change, this screen just closes.
                            if (type == 1) {
                                Intent i = new Intent(PwdUpdateActivity.this, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                finish();
                            }
                        }else{
                            Toast.makeText(PwdUpdateActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                        Loading.close();
                        Toast.makeText(PwdUpdateActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.show_pwd:
                // isShow records the current state, so each tap switches between masked and
                // visible.
                if (isShow) {
                    isShow = false;
                    showPwdIv.setImageResource(R.drawable.radio_n1);
                    if (type == 1) {
                        // setInputType replaces the whole type, so each branch gives the full
                        // flags for its mode.
                        oldPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        repPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    } else {
                        //交易密码
                        oldPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        pwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        repPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    }
                } else {
                    isShow = true;
                    showPwdIv.setImageResource(R.drawable.radio_c1);
                    if (type == 1) {
                        // In login mode the visible variation is set on its own, which shows the
                        // typed characters.
                        oldPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        repPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        //交易密码
                        oldPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        pwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        repPwdEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                }
                break;
            case R.id.forget_pwd_btn:
                Intent i = new Intent(this, ForgetPasswordActivity.class);
                // The same type is passed on so the forgot-password screen deals with the same
                // kind of password.
                i.putExtra("type", type);
                startActivity(i);
                break;
        }
    }

    @Override
    protected void setTitleFunc() {
        setTitle("登录密码修改");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.backBtn.clone());
    }

    @Override
    protected void actionBarButtonCallBack(int id, View v, Event e) {
        switch (id) {
            case 0:
                // Id 0 is handled as the back action.
                finish();
                break;
        }
    }
}
