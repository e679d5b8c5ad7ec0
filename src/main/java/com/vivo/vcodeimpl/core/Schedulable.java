package com.vivo.vcodeimpl.core;

/**
 * When stored events of a module get uploaded.
 */
interface Schedulable {
    /** Uploads the module's events after its configured delay; force restarts a pending delay. */
    void startDelay(String moduleId, String eventId, boolean force);

    void cancelDelay(String moduleId);

    /** Schedules the regular upload of all modules. */
    void scheduleReportJob();

    void unregister();
}
