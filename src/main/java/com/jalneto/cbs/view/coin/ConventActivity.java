/*
 * Redeems an exchange code: the user enters the code and a verification code, both must be
 * non-empty, and the pair is sent to Coin.convert while a loading indicator shows. On success a
 * dialog shows the server's content text, and closing it finishes the activity. On failure the
 * server message is shown as a toast.
 */
package com.jalneto.cbs.view.coin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.svr.Coin;
import com.jalneto.cbs.proto.CardProtos.ConvertRes;
import com.allelor.sdk.net.request.ExceptionProtos.ExceptionRes;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class ConventActivity extends BaseActivity implements OnClickListener {
  private TextView conventBtn;
  private EditText conventEt;
  private EditText codeEt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.convent_activity);
    conventEt = (EditText) findViewById(R.id.convent_tv);
    codeEt = (EditText) findViewById(R.id.code_tv);
    conventBtn = (TextView) findViewById(R.id.convent_btn);
    conventBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.convent_btn:
        String conCode = conventEt.getText().toString();
        String verCode = codeEt.getText().toString();
        // Each empty field stops the request with its own prompt, and the exchange code is checked
        // before the verification code.
        if (conCode == null || conCode.length() <= 0) {
          Toast.makeText(this, "请输入兑换码", Toast.LENGTH_LONG).show();
          return;
        }
        if (verCode == null || verCode.length() <= 0) {
          Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
          return;
        }
        // Both callbacks close this indicator before showing their result.
        Loading.show(this, "正在兑换");
        new Coin().convert(this, conCode, verCode, new RequestListener<ConvertRes>() {
          @Override
          public void onSuccess(int transID, ConvertRes res) {
            Loading.close();
            AlertDialog.Builder builder = new AlertDialog.Builder(ConventActivity.this);
            // The server content is followed by a note pointing to the personal center.
            builder.setMessage(res.getContent() + "\n请到个人中心查看");
            builder.setTitle("兑换成功");
            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The activity finishes and returns to the previous screen only after the user
                // acknowledges the result.
                ConventActivity.this.finish();
              }
            });
            builder.show();
          }
          @Override
          public void onFailed(int transID, ExceptionRes eRes) {
            Loading.close();
            // The field contents are kept, so the user can correct them and retry.
            Toast.makeText(ConventActivity.this, eRes.getMsg(), Toast.LENGTH_LONG).show();
          }
        });
        break;
    }

  }

  @Override
  protected void setTitleFunc() {
    setTitle("兑换中心");
  }

  @Override
  protected void setActionBarButtonFunc() {
    this.addLeftButton(Config.backBtn.clone());
  }

  @Override
  protected void actionBarButtonCallBack(int id, View v, Event e) {
    switch (id) {
      // 返回
      case 0:
        finish();
        break;
    }
  }
}
