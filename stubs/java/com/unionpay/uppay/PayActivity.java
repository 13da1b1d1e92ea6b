/*
 * Stand-in for the UnionPay plugin's pay screen (no registry serves it): there is no bank here, so
 * it ends at once with the answer in the extra "pay_result" ("cancel", or "success" while a test
 * has set UPPayAssistEx.answerPaid).
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.answerPaid ? "success" : "cancel"));
        finish();
    }
}
