/*
 * Builds tel: intents from the number as given, without formatting; both methods do nothing for a
 * null or empty number.
 */
package com.allelor.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Tel {
    private static Tel instence = new Tel();

    public static Tel getInstence() {
        return instence;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public void dial(Context context, String number) {
        if (number == null || number.length() == 0) return;
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Calls the number at once; without the call permission it opens the dialer instead.
     */
    public void call(Context context, String number) {
        if (number == null || number.length() == 0) return;
        try {
            // ACTION_CALL places the call with no confirmation screen.
            context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } catch (SecurityException e) {
            dial(context, number);
        }
    }
}
