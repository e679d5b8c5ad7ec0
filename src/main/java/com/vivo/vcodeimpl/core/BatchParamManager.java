package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events sent with the param "_vcode_batch" = "1" are held back and stored together, ten at a
 * time, so that they reach the server in one upload.
 */
final class BatchParamManager {
    static final String KEY_BATCH = "_vcode_batch";
    private static final int BATCH_SIZE = 10;

    private final List<SingleEvent> singles = new ArrayList<>();
    private final List<TraceEvent> traces = new ArrayList<>();

    private BatchParamManager() {
    }

    private static class Holder {
        private static final BatchParamManager INSTANCE = new BatchParamManager();
    }

    static BatchParamManager getInstance() {
        return Holder.INSTANCE;
    }

    boolean isBatchEvent(Map<String, String> params) {
        return params != null && "1".equals(params.get(KEY_BATCH));
    }

    void addSingle(SingleEvent event) {
        List<SingleEvent> flush = null;
        synchronized (singles) {
            singles.add(event);
            if (singles.size() >= BATCH_SIZE) {
                flush = new ArrayList<>(singles);
                singles.clear();
            }
        }
        if (flush != null) {
            for (SingleEvent e : flush) {
                UninstalledModuleCleaner.getInstance().onSingleDelayEvent(e);
            }
            for (SingleEvent e : flush) {
                CoreManager.getInstance().scheduleModuleReport(e.getModuleId());
            }
        }
    }

    void addTrace(TraceEvent event) {
        List<TraceEvent> flush = null;
        synchronized (traces) {
            traces.add(event);
            if (traces.size() >= BATCH_SIZE) {
                flush = new ArrayList<>(traces);
                traces.clear();
            }
        }
        if (flush != null) {
            for (TraceEvent e : flush) {
                UninstalledModuleCleaner.getInstance().onTraceDelayEvent(CoreManager.buildTraceEntity(e));
            }
            for (TraceEvent e : flush) {
                CoreManager.getInstance().scheduleModuleReport(e.getModuleId());
            }
        }
    }
}
