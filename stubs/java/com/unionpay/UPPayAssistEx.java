/*
 * Stand-in for the UnionPay payment plugin (no registry serves it): starts the plugin's pay
 * activity for a transaction number; the activity answers the caller's onActivityResult with the
 * extra "pay_result": "cancel" (unpaid), or "success" only while a test has set answerPaid.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    /** Set only by a test: the plugin then pays instead of cancelling. */
    public static boolean answerPaid;

    private static final int REQUEST_CODE = 10;
    private static final String EXTRA_TN = "tn";
    private static final String EXTRA_MODE = "mode";

    /** Returns 0 when the plugin was started, -1 without a transaction number. */
    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        if (tn == null || tn.length() == 0) return -1;
        activity.startActivityForResult(new Intent(activity, payActivity).putExtra(EXTRA_TN, tn)
                .putExtra(EXTRA_MODE, mode), REQUEST_CODE);
        return 0;
    }
}
