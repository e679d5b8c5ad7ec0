package com.vivo.v5.interfaces;

public interface IJsResult {
    void cancel();

    void confirm();

    boolean getResult();
}
