/*
 * Shows the signed-in member's paint balance and validity period, with an icon that depends on
 * whether any balance is left, and opens a rules page in a web view. The figures come from the
 * static Member.member object and are read once in onCreate, so they do not change while the
 * screen stays open. The right action-bar button fetches the server's URL set and passes its
 * oil-use-rule entry to WebViewActivity under the "url" extra.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.member.Member;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.widget.browser.WebViewActivity;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.button.ImageTextButton;

public class PaintActivity extends BaseActivity {
    private TextView paintTv;
    private TextView timeTv;
    private ImageView icoIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paint_activity);

        paintTv = (TextView) findViewById(R.id.paint_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        icoIv = (ImageView) findViewById(R.id.ico_iv);

        // With no member loaded, the text and icon views keep whatever the layout gives them.
        if (Member.member != null) {
            paintTv.setText("可用" + Member.member.getPaintBalance() + "个");
            timeTv.setText("使用期限：" + Member.member.getPaintValidTime());

            // Zero or a negative balance gets the disabled icon: a balance of 0 shows oil_disble,
            // while 3 shows oil_active.
            if (Member.member.getPaintBalance() > 0) {
                icoIv.setImageResource(R.drawable.oil_active);
            } else {
                icoIv.setImageResource(R.drawable.oil_disble);
            }
        }
    }

    @Override
    protected void setTitleFunc() {
        setTitle("油漆宝");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.backBtn.clone());
        // The id 10 given here is the value matched in actionBarButtonCallBack.
        addRightButton(new ImageTextButton(this, 10, "使用规则", null));
    }

    @Override
    protected void actionBarButtonCallBack(int id, View v, Event e) {
        switch (id) {
            // Id 0 is handled as the back action and only closes the screen.
            case 0:
                finish();
                break;
            case 10:
                // The URL set is requested again on every tap, and the loading indicator is closed
                // in both the success and the failure callback.
                Loading.show(this);
                new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
                    @Override
                    public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
                        Loading.close();
                        Intent rpi = new Intent(PaintActivity.this, WebViewActivity.class);
                        rpi.putExtra("url", res.getUrls().getOilUseRule());
                        startActivity(rpi);
                    }

                    @Override
                    public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                        Loading.close();
                        Toast.makeText(PaintActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

}
