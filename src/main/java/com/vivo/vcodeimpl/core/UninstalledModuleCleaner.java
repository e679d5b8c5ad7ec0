package com.vivo.vcodeimpl.core;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.report.MonitorTaskToggle;
import com.vivo.vcodeimpl.singleupload.PolicyTaskToggle;
import com.vivo.vcodeimpl.upload.CollectTaskToggle;

import java.util.List;

/**
 * The event store of the core: hands each kind of event to its toggle (single events to
 * PolicyTaskToggle, trace events to MonitorTaskToggle, file events to CollectTaskToggle), to be
 * stored or sent at once, and drains a module's stored events of all three kinds, also for
 * modules whose app is gone.
 */
final class UninstalledModuleCleaner {
    private UninstalledModuleCleaner() {
    }

    private static class Holder {
        private static final UninstalledModuleCleaner INSTANCE = new UninstalledModuleCleaner();
    }

    static UninstalledModuleCleaner getInstance() {
        return Holder.INSTANCE;
    }

    void onSingleDelayEvent(SingleEvent event) {
        PolicyTaskToggle.getInstance().saveSingleEvent(event);
    }

    void onSingleImmediateEvent(SingleEvent event) {
        PolicyTaskToggle.getInstance().reportImmediateEvent(event);
    }

    void onTraceDelayEvent(TraceDbEntity entity) {
        MonitorTaskToggle.getInstance().saveDelayedTrace(entity);
    }

    void onTraceImmediateEvent(TraceDbEntity entity) {
        MonitorTaskToggle.getInstance().reportImmediately(entity);
    }

    void onFileDelayEvent(DataEvent event) {
        CollectTaskToggle.getInstance().saveDelayedEvent(event, false);
    }

    void onFileImmediateEvent(DataEvent event) {
        CollectTaskToggle.getInstance().onImmediateEvent(event);
    }

    /** Uploads everything the module has stored. */
    void upload(String moduleId) {
        PolicyTaskToggle.getInstance().reportSingleFromDb(moduleId, true);
        MonitorTaskToggle.getInstance().uploadTraceFromDb(moduleId, true);
        CollectTaskToggle.getInstance().reportFileDataFromDB(moduleId, true);
    }

    /** Uploads the stored events of every known module, before the core stops. */
    void uploadPending() {
        List<String> ids = AppInfo.getModuleIds();
        for (String id : ids) {
            upload(id);
        }
    }
}
