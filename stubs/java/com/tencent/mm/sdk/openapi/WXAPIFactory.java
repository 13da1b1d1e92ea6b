/*
 * Stand-in for the WeChat SDK (no registry serves it) and for WeChat itself, which is not here. A
 * payment sent with sendReq is answered, as WeChat would, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the answer, which handleIntent hands to the activity's
 * onResp: errCode -2 (cancelled, unpaid), or 0 (paid) only while a test has set answerPaid.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    /** Set only by a test: the stand-in WeChat then pays instead of cancelling. */
    public static boolean answerPaid;

    /** The API level of the stand-in WeChat: the first that pays. */
    private static final int SUPPORT_API = 0x22000001;
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_ERR_STR = "wx_err_str";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.length() == 0) return false;
            this.appId = appId;
            return true;
        }

        /** Only a payment of the registered app is taken. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq) || !req.checkArgs() || !((PayReq) req).appId.equals(appId)) return false;
            Intent answer = new Intent().setClassName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtra(EXTRA_ERR_CODE, answerPaid ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL)
                    .putExtra(EXTRA_ERR_STR, answerPaid ? null : "用户取消");
            if (!(context instanceof Activity)) answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
