package com.vivo.vcodeimpl.event.quality.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Details of a module's discarded events of one day: the ids per discard code (up to a limit),
 * events triggered and uploaded per id, and parameter failures per key.
 */
public class DiscardDetailInfo {
    /** Detail ids kept in all. */
    private static final int MAX_DETAILS = 200;
    private Map<String, List<String>> details = new HashMap<>();
    private Map<String, Long> eventTriggerSum = new HashMap<>();
    private Map<String, Long> uploadSuccessSum = new HashMap<>();
    private Map<String, Long> params = new HashMap<>();
    private int size;

    public synchronized boolean sizeOver() {
        return size >= MAX_DETAILS;
    }

    public synchronized void onIncrease(int code, String[] ids) {
        if (ids == null) {
            return;
        }
        String key = String.valueOf(code);
        List<String> list = details.get(key);
        if (list == null) {
            list = new ArrayList<>();
            details.put(key, list);
        }
        for (String id : ids) {
            if (size >= MAX_DETAILS) {
                break;
            }
            list.add(id);
            size++;
        }
    }

    public Map<String, Long> getEventTriggerSum() {
        return eventTriggerSum;
    }

    public void setEventTriggerSum(Map<String, Long> sum) {
        eventTriggerSum = sum;
    }

    public Map<String, Long> getUploadSuccessSum() {
        return uploadSuccessSum;
    }

    public void setUploadSuccessSum(Map<String, Long> sum) {
        uploadSuccessSum = sum;
    }

    public Map<String, Long> getParams() {
        return params;
    }

    public void setParams(Map<String, Long> params) {
        this.params = params;
    }
}
