package com.vivo.speechsdk.module.api.record;

public interface RecordListener {

    void onRecordStart();

    void onRecord(byte[] data, int bytes);

    void onRecordStop();

    void onError(int error, String desc);
}
