/*
 * Contract that takes MotionEvents and reports drag, fling and scale to a listener.
 */
package com.valnerio.helpdesk.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);
}
