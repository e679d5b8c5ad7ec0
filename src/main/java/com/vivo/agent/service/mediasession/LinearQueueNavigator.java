package com.vivo.agent.service.mediasession;

/**
 * operate like a queue, support single media's play and stop
 * */
public class LinearQueueNavigator extends QueueNavigator{

    @Override
    public int getPreviousIndex(int currentIndex,int size) {
       if(currentIndex <= 0){
           return -1;
       }
        return (currentIndex - 1) % size;
    }

    @Override
    public int getNextIndex(int currentIndex,int size) {
        if(currentIndex + 1 < size){
            return currentIndex + 1;
        }
        return -1;
    }
}
