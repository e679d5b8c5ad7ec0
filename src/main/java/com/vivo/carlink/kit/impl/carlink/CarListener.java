package com.vivo.carlink.kit.impl.carlink;

/**
 * Told when the car service is bound and ready, and when it goes away. Both do nothing here;
 * users override what they need.
 */
public class CarListener {
    public void onServiceReady() {
    }

    public void onServiceDisconnect() {
    }
}
