/*
 * Receives the payment result, hands it to the static Pay.listener, and always closes itself
 * afterward. Both a fresh launch and a reused instance route their intent through handleIntent,
 * which calls onResp.
 */
package com.jalneto.cbs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.allelor.sdk.pay.Pay;
import com.allelor.sdk.pay.PayType;
import com.allelor.sdk.pay.wxpay.WxPay;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调（类名由微信约定为 包名.wxapi.WXPayEntryActivity），结果交给支付监听
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, WxPay.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result now being handled.
		setIntent(intent);
		WXAPIFactory.createWXAPI(this, WxPay.APP_ID).handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// With no listener set, the result is dropped, but finish still runs so the screen never
		// stays open.
		if (Pay.listener != null) {
			if (resp.errCode == BaseResp.ERR_OK)
				Pay.listener.succes(PayType.WxPay);
			else if (resp.errCode == BaseResp.ERR_USER_CANCEL)
				Pay.listener.cancel(PayType.WxPay);
			else
				Pay.listener.failed(PayType.WxPay, resp.errStr);
		}
		finish();
	}
}
