package com.vivo.vipc.databus.spi;

/**
 * A bus call that runs once subscribed; start() ends it (releases what it holds).
 */
public interface BusHandler {
    void start();

    void onSubscribe(ResponseHandler subscriber);
}
