/*
 * Counts repeated overscroll records in one direction on one axis and blocks that direction after
 * six in a row. recordScroll reduces each offset to its sign and restarts the count when the axis
 * or sign changes. On the sixth consecutive record it clears that direction's allowed flag.
 * canScrollHorizontally and canScrollVertically read those flags, and reset restores every field.
 */
package com.vivo.v5.compat.property;

/**
 * 记录滚动方向，同一方向连续记录6次后禁止该方向的overscroll
 */
public final class OverScrollState {
    /**
     * Set while horizontal records are being counted; a vertical record that finds it true
     * restarts the count.
     */
    boolean horizontalActive;
    /**
     * 当前横向滚动的方向
     * 0 表示未开始
     * 1 表示正向
     * -1 表示负向
     */
    int horizontalDirection;

    /**
     * Cleared after six negative horizontal records in a row; canScrollHorizontally returns it for
     * dx < 0.
     */
    boolean horizontalNegativeAllowed
            = true;

    boolean horizontalPositiveAllowed
            = true;

    /**
     * Vertical counterpart of horizontalActive: a horizontal record that finds it true restarts
     * the count.
     */
    boolean verticalActive;
    /**
     * 当前竖向滚动的方向
     * 0 表示未开始
     * 1 表示正向
     * -1 表示负向
     */
    int verticalDirection;

    boolean verticalNegativeAllowed
            = true;

    boolean verticalPositiveAllowed
            = true;

    /**
     * 当前方向的考查次数
     */
    int repeatCount = 0;

    /**
     * Unblocks every direction unconditionally, whereas inside recordScroll the flags return only
     * when an axis or sign change triggers the restart block.
     */
    public final void reset() {
        this.verticalPositiveAllowed = true;
        this.verticalNegativeAllowed = true;
        this.horizontalPositiveAllowed = true;
        this.horizontalNegativeAllowed = true;

        verticalActive = false;
        horizontalActive = false;
        verticalDirection = 0;
        horizontalDirection = 0;
        repeatCount = 0;
    }

    /**
     * 记录实际滚动的值
     * @param dx 当前滚动的距离偏移量
     * @param dy 当前滚动的距离偏移量
     * @param overScrollX dx是否需要overscroll处理
     * @param overScrollY dy是否需要overscroll处理
     */
    public final void recordScroll(int dx, int dy,
                                   boolean overScrollX, boolean overScrollY) {
        if(overScrollX) {
            // If either horizontal direction is blocked, horizontal records are ignored entirely,
            // so the block lasts until reset or a vertical restart.
            if(!horizontalNegativeAllowed || !horizontalPositiveAllowed) {
                return;
            }
            // Only the sign is kept, so offsets of 3 and 7 count as the same direction; 0 stays 0.
            if(dx < 0) {
                dx = -1;
            }else if(dx > 0) {
                dx = 1;
            }

            // Restart on a switch from vertical or a sign change, re-allowing all four directions
            // and zeroing the count; after four +1 records, a -1 record restarts at count 1.
            if(verticalActive || horizontalDirection != dx) {
                verticalActive = false;
                horizontalDirection = dx;

                horizontalPositiveAllowed = true;
                horizontalNegativeAllowed = true;

                verticalPositiveAllowed = true;
                verticalNegativeAllowed = true;
                repeatCount = 0;
            }

            horizontalActive = overScrollX;
            repeatCount++;
            // Six dx=+2 records in a row: the first restarts (direction 0 becomes 1) and counts 1,
            // the sixth reaches 6, and positive horizontal overscroll is blocked.
            if(repeatCount >= 6) {
                // A dx of 0 falls to the else branch and blocks the positive direction.
                if(dx < 0) {
                    horizontalNegativeAllowed = false;
                }else {
                    horizontalPositiveAllowed = false;
                }

                // Directions are zeroed, so a later vertical record with nonzero dy takes the
                // restart branch and re-allows every direction.
                horizontalActive = false;
                verticalActive = false;
                verticalDirection = 0;
                horizontalDirection = 0;

                repeatCount = 0;
            }
        }else if(overScrollY) {
            // Mirror of the horizontal branch with the axes swapped; it runs only when overScrollX
            // is false, so the horizontal branch wins when both flags are set.
            if(!verticalNegativeAllowed || !verticalPositiveAllowed) {
                return;
            }

            if(dy < 0) {
                dy = -1;
            }else if(dy > 0) {
                dy = 1;
            }

            if(horizontalActive || verticalDirection != dy) {
                horizontalActive = false;
                verticalDirection = dy;

                verticalPositiveAllowed = true;
                verticalNegativeAllowed = true;

                horizontalPositiveAllowed = true;
                horizontalNegativeAllowed = true;
                repeatCount = 0;
            }

            verticalActive = overScrollY;
            repeatCount++;
            if(repeatCount >= 6) {
                if(dy < 0) {
                    verticalNegativeAllowed = false;
                }else {
                    verticalPositiveAllowed = false;
                }

                horizontalActive = false;
                verticalActive = false;
                verticalDirection = 0;
                horizontalDirection = 0;

                repeatCount = 0;
            }
        }
    }

    /**
     * 判断是否可以overscroll竖向滚动一定的值
     *
     * @param dy 竖向滚动的偏移量
     * @return 是否可以处理竖向的overscroll
     */
    public final boolean canScrollVertically(int dy) {
        // A dy of 0 is answered with the positive flag.
        if(dy < 0) {
            return verticalNegativeAllowed;
        }
        return verticalPositiveAllowed;
    }

    /**
     * 判断是否可以overscroll横向滚动一定的值
     *
     * @param dx 横向滚动的偏移量
     * @return 是否被overscroll横向处理
     */
    public final boolean canScrollHorizontally(int dx) {
        if(dx < 0) {
            return horizontalNegativeAllowed;
        }
        return horizontalPositiveAllowed;
    }
}
