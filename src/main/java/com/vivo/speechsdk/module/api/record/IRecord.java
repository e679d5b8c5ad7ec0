package com.vivo.speechsdk.module.api.record;

public interface IRecord {

    int init();

    boolean isInit();

    int start(RecordListener listener);

    void stop();

    void release();
}
