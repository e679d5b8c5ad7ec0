package com.vivo.vcodeimpl;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.event.firstlaunch.ListenerFactory;

/**
 * Entry of events into the core. An event without a module id belongs to the host's own module;
 * events are dropped while the tracker is off or before the SDK is set up, and when their ids are
 * not legal.
 */
public final class TrackerImpl {
    private static final String TAG = RuleUtil.genTag(TrackerImpl.class);

    private TrackerImpl() {
    }

    private static class Holder {
        private static final TrackerImpl INSTANCE = new TrackerImpl();
    }

    public static TrackerImpl getInstance() {
        return Holder.INSTANCE;
    }

    private ModuleInfo moduleOf(String moduleId, String eventId) {
        TrackerConfigImpl config = TrackerConfigImpl.getInstance();
        if (config == null || !config.isTrackerEnabled()) {
            LogUtil.w(TAG, "tracker not ready or disabled, drop " + eventId);
            return null;
        }
        if (!RuleUtil.isLegalEventId(eventId)) {
            LogUtil.w(TAG, "illegal event id " + eventId);
            return null;
        }
        return config.getOrRegisterModule(moduleId);
    }

    public void onSingleEvent(SingleEvent event) {
        if (event == null) {
            return;
        }
        if (event.getModuleId() == null) {
            event.setModuleId(AppInfo.getSelfModuleId());
        }
        ModuleInfo info = moduleOf(event.getModuleId(), event.getEventId());
        if (info != null) {
            CoreManager.getInstance().onSingleEvent(info, event);
            ListenerFactory.getInstance().onEvent(event.getEventId());
        }
    }

    public void onTraceEvent(TraceEvent event) {
        if (event == null) {
            return;
        }
        if (event.getModuleId() == null) {
            event.setModuleId(AppInfo.getSelfModuleId());
        }
        ModuleInfo info = moduleOf(event.getModuleId(), event.getEventId());
        if (info != null) {
            CoreManager.getInstance().onTraceEvent(info, event);
        }
    }

    public void onDataEvent(DataEvent event) {
        if (event == null) {
            return;
        }
        if (event.getModuleId() == null) {
            event.setModuleId(AppInfo.getSelfModuleId());
        }
        ModuleInfo info = moduleOf(event.getModuleId(), event.getEventId());
        if (info != null) {
            CoreManager.getInstance().onDataEvent(info, event);
        }
    }
}
