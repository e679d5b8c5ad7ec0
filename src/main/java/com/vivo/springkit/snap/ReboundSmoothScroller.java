package com.vivo.springkit.snap;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * The smooth scroller FlingSnapHelper snaps with; the helper sets its timing in onTargetFound.
 */
public class ReboundSmoothScroller extends LinearSmoothScroller {
    public ReboundSmoothScroller(Context context) {
        super(context);
    }
}
