/*
 * Collects the member's feedback text and sends it through Sys.feedBack. The loading indicator
 * stays up during the request. On success the screen shows a toast and closes. On failure the
 * message from the server is shown and the typed text stays in place for another try.
 */
package com.jalneto.cbs.view.member;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.SysSetProtos;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;

public class QuestionSubmitActivity extends BaseActivity implements View.OnClickListener {
    private EditText questionEt;
    private TextView submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_submit_activity);

        questionEt = (EditText) findViewById(R.id.questtion_et);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn){
            // Trimming means text made only of whitespace counts as empty. For example, "   "
            // becomes "" with length 0 and gets the prompt toast.
            String content = questionEt.getText().toString().trim();

            if (content == null || content.length() <= 0) {
                Toast.makeText(QuestionSubmitActivity.this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
                return;
            }

            Loading.show(this);
            // The trimmed text is what gets sent, so leading and trailing spaces are dropped.
            new Sys().feedBack(this, content, new RequestListener<SysSetProtos.FeedBackRes>() {
                @Override
                public void onSuccess(int transID, SysSetProtos.FeedBackRes res) {
                    Loading.close();
                    Toast.makeText(QuestionSubmitActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Closing returns to the screen that opened this one.
                    finish();
                }

                @Override
                public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                    Loading.close();
                    Toast.makeText(QuestionSubmitActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void setTitleFunc() {
        setTitle("意见反馈");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.backBtn.clone());
    }

    @Override
    protected void actionBarButtonCallBack(int id, View v, Event e) {
        switch (id) {
            // Id 0 is handled as the back action.
            case 0:
                finish();
                break;
        }
    }

}
