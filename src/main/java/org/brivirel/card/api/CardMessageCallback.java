package org.brivirel.card.api;

public interface CardMessageCallback {
    void onMessage(int code, String data);
}
