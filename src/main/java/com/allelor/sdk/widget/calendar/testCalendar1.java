/*
 * Declares an empty class with no fields or methods.
 */
package com.allelor.sdk.widget.calendar;

public class testCalendar1 {
}
