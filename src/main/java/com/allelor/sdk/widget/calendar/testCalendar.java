/*
 * Declares an Activity subclass that adds no behaviour of its own.
 */
package com.allelor.sdk.widget.calendar;

import android.app.Activity;

public class testCalendar extends Activity {
}
