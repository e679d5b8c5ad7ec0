package com.vivo.agent.service.mediasession;

/**
 * queue media index navigator
 * */

public abstract class QueueNavigator {
    /**
     * get next index of media item list
     * @param currentIndex current index
     * @param size list's size
     * @return next index
     * */
    public abstract int getNextIndex(int currentIndex, int size);

    /**
     * get previous index of media item list
     * @param currentIndex current index
     * @param size list's size
     * @return previous index
     * */
    public abstract int getPreviousIndex(int currentIndex, int size);
}
