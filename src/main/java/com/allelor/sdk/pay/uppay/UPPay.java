/*
 * Starts a card payment through UPPayAssistEx with a transaction number from the caller, and shows
 * a progress dialog while the external payment screen runs. The host Activity must forward its
 * onActivityResult here. That call closes the dialog, reads the pay_result extra, notifies the
 * shared PayListener and shows a result dialog.
 */
package com.allelor.sdk.pay.uppay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.allelor.sdk.pay.Pay;
import com.allelor.sdk.pay.PayType;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * <pre>
 * 银联支付
 * Activity中添加
 * public void callback(final int requestCode, final int resultCode, final Intent data) {
 * ((UPPay)pay).onActivityResult(requestCode, resultCode, data);
 * }
 * </pre>
 */
public class UPPay extends Pay {

    public static final String LOG_TAG = "UPPay";

    /**
     * 银联支付模式
     */
    private final String mMode;

    /**
     * 银联客户端未安装
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /**
     * 银联客户端需要升级
     */
    public static final int PLUGIN_NEED_UPGRADE = 2;
    /**
     * 银联客户端校验有效
     */
    public static final int PLUGIN_VALID = 0;

    /**
     * 调起银联支付时显示的加载框
     */
    private ProgressDialog mLoadingDialog = null;

    public UPPay() {
        // Every instance uses this same fixed mode string, which pay passes unchanged to
        // doStartUnionPayPlugin.
        mMode = "00";
    }

    @Override
    protected void init() {
    }

    @Override
    public void pay(final String result) {
        if (result != null && result.length() != 0) {
            // The dialog is kept in mLoadingDialog and closed only in onActivityResult, so it
            // stays up until the Activity result is forwarded.
            mLoadingDialog = ProgressDialog.show(activity, "", "正在努力的获取tn中,请稍候...", true);
            doStartUnionPayPlugin(activity, result, mMode);
        } else {
            // A null or empty transaction number only shows a toast; the listener is not notified
            // in this case.
            Toast.makeText(activity, "支付失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 银联支付
     *
     * @param activity 发起支付的activity
     * @param tn       交易流水号
     * @param mode     支付模式
     */
    public void doStartUnionPayPlugin(final Activity activity, final String tn, final String mode) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The dialog is closed first, so it goes away even when data is null and the method
        // returns early.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (data == null) {
            return;
        }
        // requestCode and resultCode are not examined; the outcome comes solely from the
        // pay_result extra, compared case-insensitively, so SUCCESS and success both count.
        String msg = "";
        final String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
            if (listener != null) listener.succes(PayType.UpPay);
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
            if (listener != null) listener.failed(PayType.UpPay, "支付失败");
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
            if (listener != null) listener.cancel(PayType.UpPay);
        }

        // A result dialog appears for every non-null data. A pay_result other than success, fail
        // or cancel leaves msg empty and calls no listener method.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
