/*
 * Wraps queue indices around both ends: with size 3, next of 2 is 0 and previous of 0 is 2. A size
 * of 0 makes getNextIndex throw ArithmeticException.
 */
package com.vivo.agent.service.mediasession;

/**
 * operate like a ring, support list loop,single loop.
 * */
public class LoopQueueNavigator extends QueueNavigator {
    @Override
    public int getNextIndex(int currentIndex, int size) {
        return (currentIndex + 1) % size;
    }

    @Override
    public int getPreviousIndex(int currentIndex, int size) {
        if (currentIndex == 0) {
            return size - 1;
        }
        return (currentIndex - 1) % size;
    }
}
