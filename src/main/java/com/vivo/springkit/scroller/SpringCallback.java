package com.vivo.springkit.scroller;

/**
 * Frames of a ReboundOverScroller spring started with springToX / springToY.
 */
public interface SpringCallback {
    void onUpdate();

    void onFinish();
}
