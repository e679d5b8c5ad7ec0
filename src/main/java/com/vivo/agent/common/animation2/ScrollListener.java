/*
 * FlingScroller's axes call this when a bounded fling leaves its range.
 */
package com.vivo.agent.common.animation2;

public interface ScrollListener {
    void onBoundaryHit();
}
