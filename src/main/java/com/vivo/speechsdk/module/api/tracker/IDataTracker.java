package com.vivo.speechsdk.module.api.tracker;

import android.content.Context;

import java.util.Map;

public interface IDataTracker {

    boolean init(Context context, String version, String moduleVersion);

    void setTrackerEnable(boolean enable);

    void upload(String eventId, Map<String, String> params);

    void upload(int eventType, Map<String, String> params);
}
