/*
 * Touch events go in through onTouchEvent; recognized gestures reach the registered listener, and
 * isScaling reports whether a scale is in progress.
 */
package com.allelor.sdk.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
