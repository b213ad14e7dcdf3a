/*
 * Wraps the platform scale gesture detector so that each onScale event goes to another listener,
 * with another detector object as its argument.
 */
package com.jjoe64.graphview;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("NewApi")
public class RealScaleGestureDetector extends android.view.ScaleGestureDetector {
    public RealScaleGestureDetector(Context context, final android.view.ScaleGestureDetector fakeScaleGestureDetector, final android.view.ScaleGestureDetector.SimpleOnScaleGestureListener fakeListener) {
        // forwards scale events to the given listener, reporting the given detector
        super(context, new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(android.view.ScaleGestureDetector detector) {
                // Only onScale is forwarded; begin and end events keep the default
                // SimpleOnScaleGestureListener behaviour.
                return fakeListener.onScale(fakeScaleGestureDetector);
            }
        });
    }
}
