/*
 * Shows the common-questions page in an in-app browser, using a URL fetched from the server each
 * time the screen opens. The browser gets a JavaScript interface and a URL interface that are both
 * tied to this activity. The hardware back key and the action-bar back button both step back
 * through the browser's history first, and only close the screen when there is no page to return
 * to. The right action-bar button opens the feedback form.
 */
package com.jalneto.cbs.view.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jalneto.cbs.R;
import com.jalneto.cbs.config.Config;
import com.jalneto.cbs.model.sys.Sys;
import com.jalneto.cbs.proto.SysSetProtos;
import com.jalneto.cbs.widget.browser.JSInterface;
import com.jalneto.cbs.widget.browser.UrlInterface;
import com.allelor.sdk.net.request.ExceptionProtos;
import com.allelor.sdk.net.request.RequestListener;
import com.allelor.sdk.utils.Loading;
import com.allelor.sdk.widget.base.BaseActivity;
import com.allelor.sdk.widget.base.Event;
import com.allelor.sdk.widget.browser.NSBrowser;
import com.allelor.sdk.widget.button.ImageTextButton;

public class QuestionActivity extends BaseActivity {
    private NSBrowser nb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The browser is the whole content view, with no layout file behind it.
        nb = new NSBrowser(this);
        setContentView(nb);
        nb.setBackgroundColor(getResources().getColor(R.color.RGB_FFF));
        nb.setJavascriptInterface(new JSInterface(this, null, null));
        nb.setUrlInterface(new UrlInterface(this));
        nb.setAutoTitle(false);

        Loading.show(this);
        new Sys().loadUrl(this, new RequestListener<SysSetProtos.GetSetUrlRes>() {
            @Override
            public void onSuccess(int transID, SysSetProtos.GetSetUrlRes res) {
                Loading.close();
                // The page loads only once the URL set arrives. On failure the browser stays empty
                // and a toast shows the server's message.
                nb.loadUrl(res.getUrls().getCommonQa());
            }

            @Override
            public void onFailed(int transID, ExceptionProtos.ExceptionRes eRes) {
                Loading.close();
                Toast.makeText(QuestionActivity.this, eRes.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because && stops early, goBack runs only for the back key. When it returns true, the
        // event is consumed and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && nb.goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setTitleFunc() {
        setTitle("常见问题");
    }

    @Override
    protected void setActionBarButtonFunc() {
        addLeftButton(Config.backBtn.clone());
        // The id 15 is matched in actionBarButtonCallBack to open QuestionSubmitActivity.
        addRightButton(new ImageTextButton(this, 15, "意见反馈", null));
    }

    @Override
    protected void actionBarButtonCallBack(int id, View v, Event e) {
        if (id == 0) {
            // The action-bar back button checks canGoBack first and then navigates, so it only
            // closes the screen once history runs out.
            if (nb.canGoBack()) {
                nb.goBack();
            } else {
                finish();
            }
        } else if (id == 15) {
            startActivity(new Intent(this, QuestionSubmitActivity.class));
        }

    }

}
