/*
 * Sends trace events either straight to the server or into the local trace database, and later
 * drains that database per module in batches. reportImmediately uploads a single event and stores
 * it in TraceDb instead whenever reporting is off, the network is not allowed, config is missing,
 * the screen is off, or the upload fails. uploadTraceFromDb filters a module's stored rows, groups
 * rows that share version info into size-bounded batches, and hands each one to reportTraceList; a
 * successful batch deletes its rows and may start the next round. Static maps record which modules
 * are mid-round, how many batches are in flight, and which modules skip one external call after
 * finding the database empty.
 */
package com.vivo.vcodeimpl.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.config.store.SpConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.trace.TraceDb;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.network.NetworkCallbacks;
import com.vivo.vcodeimpl.network.NetworkListener;
import com.vivo.vcodeimpl.util.CounterMapUtil;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.MapUtil;
import com.vivo.vcodeimpl.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * trace 事件上报管理
 */
public final class MonitorTaskToggle implements NetworkListener {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile MonitorTaskToggle instance;
    private static final String TAG = RuleUtil.genTag(MonitorTaskToggle.class);
    /**
     * Guards singleton creation and the check-then-set of reportingModules in uploadTraceFromDb,
     * so only one database round per module starts at a time.
     */
    private static final Object LOCK = new Object();
    /**
     * True from the moment uploadTraceFromDb claims a module until decrementUploadCount sees that
     * module's in-flight batch count back at zero.
     */
    private static final Map<String, Boolean> reportingModules = new ConcurrentHashMap<>();
    /**
     * Set after an external call finds no stored rows; the next external call consumes the flag
     * and returns without querying; onNetworkChanged clears every entry.
     */
    private static final Map<String, Boolean> delayReportingModules = new ConcurrentHashMap<>();
    /**
     * Number of batches per module handed to TraceUploader and not yet answered; incremented in
     * reportTraceList, decremented on success, failure or discard.
     */
    private static final Map<String, Integer> uploadCounts = new HashMap<>();
    private final Context context;
    /**
     * Prepares each entity before its size is read; resetRecorder swaps in a fresh instance.
     */
    private TraceEntityPreparer recorder;

    /**
     * Registering here means onNetworkChanged starts receiving events as soon as the singleton
     * exists.
     */
    private MonitorTaskToggle() {
        TrackerConfigImpl configImpl = TrackerConfigImpl.getInstance();
        context = configImpl.getContext();
        recorder = new TraceEntityPreparer();
        NetworkCallbacks.register(this);
    }

    public static MonitorTaskToggle getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MonitorTaskToggle();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates removal of the module's stored traces to TraceDb.
     */
    public void deleteModuleTrace(String moduleId) {
        TraceDb.getInstance().deleteByModule(moduleId);
    }

    public void resetRecorder(String moduleId) {
        recorder = new TraceEntityPreparer();
    }

    /**
     * 上报立即的事件
     * 立即上报为true时，立即上传
     */
    public void reportImmediately(final TraceDbEntity entity) {
        // The entity is prepared before getSize is read, so the limit below applies to the
        // prepared entity.
        recorder.setupEntity(entity);
        final String moduleId = entity.getModuleId();
        // 20480 bytes is 20 KiB; an oversize immediate event is dropped rather than stored,
        // reported with code 4 and counted as parameter failure type 2.
        if (entity.getSize() > 20480L) {
            LogUtil.e(TAG, "params length limit 20k bytes, event is oversize "
                    + entity.getEventId());
            PCConnUtil.eventReport(entity.getRid(), 4,
                    "params length limit 20k bytes, event is oversize");
            QualityEventManager.getInstance().onParamFailedItem(moduleId,
                    2, entity.getEventId());
            return;
        }

        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
        // With the switch off the event takes the delayed path, where saveDelayedTrace repeats the
        // memory and size checks before storing it.
        if (!ConfigChecker.isReportEnabled(config)) {
            LogUtil.d(TAG, "module report switch close! immediate -> delay "
                    + entity.getEventId());
            MonitorTaskToggle.getInstance().saveDelayedTrace(entity);
            PCConnUtil.eventReport(entity.getRid(), 1, "report switch close");
            return;
        }
        // A network mismatch stores the event directly, skipping the free-space check that
        // saveDelayedTrace makes, and counts upload failure type 2.
        if (!ConfigChecker.isNetworkAllowed(context, moduleId, entity.getEventId())) {
            TraceDb.getInstance().insert(entity);
            PCConnUtil.eventReport(entity.getRid(), 1, "net no match");
            QualityEventManager.getInstance().onUploadFailed(moduleId,
                    2);
            return;
        }

        // TraceUploader takes a list, so the single event is wrapped in a one-element list that is
        // also used for the success count.
        final List<TraceDbEntity> entities = new ArrayList<>(1);
        entities.add(entity);
        // Without config there is no immediate app id or security version to upload with, so the
        // event is stored for a later round.
        if (config == null) {
            LogUtil.e(TAG, "trace imme event -> delay. config is null");
            PCConnUtil.eventReport(entity.getRid(), 1, "config is null");
            TraceDb.getInstance().insert(entity);
            return;
        }
        // Immediate upload happens only while the screen is on and CoreManager allows reporting;
        // otherwise the event waits in TraceDb for a batch round.
        if (CoreManager.getInstance().isScreenOn() && CoreManager.getInstance().isReportAllowed()) {
            ModuleConfig.EventConfig ec =
                    ModuleConfigManager.getInstance().getEventConfig(moduleId, entity.getEventId());
            // Encryption is requested when isVersionAtLeast holds for the module's security
            // version against the event's security value; no event config means no encryption.
            boolean isEncrypt = ec != null && MapUtil.isVersionAtLeast(
                    config.getReportConfig().getSecurityVersion(), ec.getSecurity());
            // Info checking is requested only when the event config exists and its check flag is
            // off.
            boolean isCheckInfo = ec != null && !ec.isCheckFlag();

            TraceUploader.upload(config.getReportConfig().getImmediateAppId(), moduleId, entities,
                    EventUtil.getVersionInfo(moduleId),
                    new ResponseListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            LogUtil.i(TAG, "immediate trace event upload success");
                            PCConnUtil.eventReport(entity.getRid(), 2, null);
                            QualityEventManager.getInstance().onUploadSuccess(moduleId,
                                    entities.size(), new String[]{entity.getEventId()});
                            // Success schedules a module report through CoreManager and then
                            // applies any timing or config refresh values from the response body.
                            CoreManager.getInstance().scheduleModuleReport(moduleId);
                            updateConfigTimes(response, moduleId);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LogUtil.i(TAG, "immediate trace event upload fail "
                                    + entity.getEventId() + ", " + message);
                            PCConnUtil.eventReport(entity.getRid(), 1, "upload fail");
                            // A failed immediate event is kept in TraceDb so a later database
                            // round can resend it, then the error code is mapped to a quality
                            // failure type.
                            TraceDb.getInstance().insert(entity);
                            reportUploadFailure(moduleId, errorCode, message);
                        }
                    }, isEncrypt, isCheckInfo);
        } else {
            LogUtil.i(TAG, "trace imm break by screen off or eip");
            PCConnUtil.eventReport(entity.getRid(), 1, "screen off");
            TraceDb.getInstance().insert(entity);
        }
    }

    /**
     * 保存需要延迟上报的事件到缓存数据库里面
     */
    public void saveDelayedTrace(TraceDbEntity entity) {
        String moduleId = entity.getModuleId();
        // Free space is checked before preparation; with too little, the event is dropped with
        // code 3 and counted as parameter failure type 1.
        if (!ModuleConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(TAG, "sdcard no enough space");
            PCConnUtil.eventReport(entity.getRid(), 3, "no left space");
            QualityEventManager.getInstance().onParamFailedItem(moduleId,
                    1, entity.getEventId());
            return;
        }
        recorder.setupEntity(entity);
        LogUtil.i(TAG, "entity data size:" + entity.getSize());
        // Same 20 KiB limit as the immediate path, but reported with code 3 instead of 4.
        if (entity.getSize() > 20480L) {
            LogUtil.e(TAG, "params length limit 20k bytes, event is oversize "
                    + entity.getEventId());
            PCConnUtil.eventReport(entity.getRid(), 3,
                    "params length limit 20k bytes, event is oversize");
            QualityEventManager.getInstance().onParamFailedItem(moduleId,
                    2, entity.getEventId());
            return;
        }
        TraceDb.getInstance().insert(entity);
    }

    /**
     * 由 trace 事件构建数据库实体
     */
    public TraceDbEntity buildDbEntity(TraceEvent event) {
        if (event == null) {
            return null;
        }
        // The entity is built and prepared before any check, so the size limit runs before the
        // empty-id check; either failure returns null and nothing is stored.
        TraceDbEntity entity = CoreManager.buildTraceEntity(event);
        recorder.setupEntity(entity);

        if (entity.getSize() > 20480L) {
            LogUtil.e(TAG, "params length limit 20k bytes, event is oversize "
                    + entity.getEventId());
            PCConnUtil.eventReport(event.getRid(), 3,
                    "params length limit 20k bytes, event is oversize");
            // Oversize here is counted as a discard of type 2 for the event's module, not as a
            // parameter failure.
            QualityEventManager.getInstance().onDiscard(event.getModuleId(),
                    2);
            return null;
        }

        if (TextUtils.isEmpty(event.getEventId()) || TextUtils.isEmpty(event.getModuleId())) {
            LogUtil.e(TAG, "db entity invalid!!!");
            PCConnUtil.eventReport(event.getRid(), 3, "db entity invalid!!!");
            return null;
        }

        return entity;
    }

    /**
     * 删除上报的事件数据库
     */
    public void deleteTraceEntities(List<TraceDbEntity> list) {
        // Skips the database call when there is nothing to delete.
        if (MapUtil.isCollectionEmpty(list)) {
            return;
        }

        TraceDb.getInstance().deleteEntities(list);
    }

    /**
     * Ends a module's round or batch without deleting anything: TraceDb.resetUploading runs for
     * the module and one in-flight slot is released, which may clear the reporting flag.
     */
    private void discardModuleTrace(String moduleId) {
        TraceDb.getInstance().resetUploading(moduleId);
        decrementUploadCount(moduleId);
    }

    /**
     * The reporting flag drops only when the last batch answers; for example, with two batches in
     * flight the count goes 2 to 1 (still reporting) and then 1 to 0, setting the flag false.
     */
    private void decrementUploadCount(String moduleId) {
        CounterMapUtil.decrement(uploadCounts, moduleId);
        if (CounterMapUtil.getCount(uploadCounts, moduleId) == 0) {
            reportingModules.put(moduleId, false);
        }
    }

    /**
     * Runs on a batch success: rows are marked sent to PCConnUtil, deleted, and the slot released
     * before uploadTrace, because uploadTrace schedules a new round only when the count is zero.
     */
    private void deleteReportedTraces(String moduleId, List<TraceDbEntity> traceList) {
        if (traceList != null && traceList.size() > 0) {
            PCConnUtil.onSuccess(traceList, 2, null);
            boolean delete = deleteTraces(moduleId, traceList);
            decrementUploadCount(moduleId);
            if (delete) {
                uploadTrace(moduleId);
            }
        } else {
            LogUtil.e(TAG, "has no trace event to delete");
            // An empty success list still releases the slot so the module does not stay marked as
            // reporting.
            discardModuleTrace(moduleId);
        }
    }

    private void updateConfigTimes(JSONObject response, String moduleId) {
        // Reads server timing from the "data" object; a missing object leaves local settings
        // untouched.
        final JSONObject bodyJson = response.optJSONObject("data");
        if (bodyJson == null) {
            return;
        }
        // 更新trace上报参数
        final long cfgUpdateTime = bodyJson.optLong("cfgUpTime", 0L);
        final long pTime = bodyJson.optLong("ptime", 0L);
        long cTime = bodyJson.optLong("ctime", 0L);
        // A server value is saved only when positive, the local value is nonzero, and they differ;
        // for example local interval 3600 and ctime 7200 saves 7200, while a local 0 saves
        // nothing.
        if (pTime > 0) {
            final long localPtime = ModuleConfigManager.getInstance().getStartTime(moduleId);
            if (localPtime != 0 && localPtime != pTime) {
                SpConfigManager.savePTime(moduleId, pTime);
            }
        }
        if (cTime > 0) {
            final long localCTime = ModuleConfigManager.getInstance().getInterval(moduleId);
            if (localCTime != 0 && localCTime != cTime) {
                SpConfigManager.saveCTime(moduleId, cTime);
            }
        }
        // A config update time newer than the module's last refresh triggers a config request,
        // provided AppInfo knows the module.
        if (cfgUpdateTime > ModuleConfigManager.getInstance().getLastRefreshTime(moduleId)) {
            ModuleInfo info = AppInfo.getModuleInfo(moduleId);
            if (info != null) {
                ModuleConfigManager.getInstance().scheduleRequest(info, false);
            }
        }
    }

    private void uploadTrace(String moduleId) {
        // Schedules another database upload only once no batch is in flight, so rounds for one
        // module never overlap.
        if (CounterMapUtil.getCount(uploadCounts, moduleId) == 0) {
            LogUtil.i(TAG, "uploadTrace");
            TraceDb.getInstance().scheduleUpload(moduleId);
        }
    }

    private boolean deleteTraces(String moduleId, List<TraceDbEntity> list) {
        boolean deleteSucc = false;

        if (list == null || list.size() == 0) {
            return deleteSucc;
        }

        // One row uses the single delete, more rows the module-scoped list delete; success means
        // at least one row was removed.
        if (list.size() == 1) {
            deleteSucc = TraceDb.getInstance().delete(list.get(0)) > 0;
        } else {
            deleteSucc = TraceDb.getInstance().deleteList(moduleId, list) > 0;
        }

        return deleteSucc;
    }

    /**
     * 从数据库上传trace
     *
     * @param moduleId module id
     * @param isInternal 从数据库上传事件流
     */
    public void uploadTraceFromDb(String moduleId, boolean isInternal) {
        LogUtil.d(TAG, "uploadTraceFromDb: " + moduleId);

        // delay reporting
        if (!isInternal && ParamUtil.getOrDefaultValue(delayReportingModules, moduleId, false)) {
            // The flag is consumed here, so exactly one external call after an empty round is
            // skipped; the next external call queries again, and internal calls ignore the flag.
            delayReportingModules.put(moduleId, false);
            return;
        }

        ModuleConfig config;
        // Each early return inside this block comes before the reporting flag is set, so none of
        // them needs discardModuleTrace.
        synchronized (LOCK) {
            if (ParamUtil.getOrDefaultValue(reportingModules, moduleId, false)) {
                LogUtil.i(TAG, moduleId + " isReporting!");
                return;
            }

            if (!ConfigChecker.isModuleReportable(moduleId)) {
                return;
            }

            config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            if (config == null) {
                LogUtil.i(TAG, "report trace delay, config is null!");
                return;
            }
            reportingModules.put(moduleId, true);
        }

        // The query runs outside the lock; the reporting flag already keeps other calls for this
        // module out.
        List<TraceDbEntity> list = TraceDb.getInstance().queryByModule(moduleId);

        // Only external calls arm the skip flag; either way discardModuleTrace clears the
        // reporting flag claimed above.
        if (list == null || list.size() <= 0) {
            LogUtil.i(TAG, "get trace db list is empty!");
            // delay reporting
            if (!isInternal) {
                synchronized (delayReportingModules) {
                    // onNetworkChanged clears every entry.
                    delayReportingModules.put(moduleId, true);
                }
            }
            discardModuleTrace(moduleId);
            return;
        }

        List<TraceDbEntity> reportList = new ArrayList<>();
        boolean reported = false;
        boolean versionChanged = false;
        int size = 0;
        boolean checkFlag = false; // encrypt
        boolean check = false; // checkInfo
        VersionInfo prevVersionInfo = null;
        List<TraceDbEntity> tmpList = new ArrayList<>();
        // Rows whose event has no config or a closed post switch, or whose network is not allowed,
        // are left in the database; each network rejection counts upload failure type 2.
        for (int i = 0; i < list.size(); i++) {
            TraceDbEntity entity = list.get(i);
            String eventId = entity.getEventId();
            ModuleConfig.EventConfig event = config.getEvent(eventId);

            if (event == null || !event.isPostSwitchOn()) {
                LogUtil.w(TAG, "event config is null or no enabled, eventId: " + eventId);
                // continue to handle trace data.
                continue;
            }

            // check network connection.
            if (!ConfigChecker.isNetworkAllowed(context, moduleId, eventId)) {
                QualityEventManager.getInstance().onUploadFailed(moduleId,
                        2);
                continue;
            }

            tmpList.add(entity);
        }

        LogUtil.d(TAG, "trace db list size: " + list.size() + " trace tmp list size: "
                + tmpList.size());
        // Nothing eligible to send, so the round ends and the reporting flag is released.
        if (tmpList.size() == 0) {
            discardModuleTrace(moduleId);
            return;
        }
        // Ten percent of the trigger count, truncated: a trigger count of 50 gives 5, so an
        // external round with 4 stored rows ends here, while any trigger count below 10 gives 0
        // and never blocks. The comparison uses all stored rows, not only eligible ones.
        int uploadTraceCount = (int) (config.getReportConfig().getTriggerCount() * 0.1);
        if (!isInternal && list.size() < uploadTraceCount) {
            LogUtil.i(TAG, "get db list size smaller than 0.1 of trigger size!");
            discardModuleTrace(moduleId);
            return;
        }
        for (int i = 0; i < tmpList.size(); i++) {
            // Checked before every row; if a batch was already sent, its callback will release the
            // slot, so only the uploading marks are reset, otherwise discardModuleTrace releases
            // the reporting flag.
            if (CoreManager.getInstance().isPowerSavingActive()
                    || !CoreManager.getInstance().isScreenOn()
                    || !CoreManager.getInstance().isReportAllowed()) {
                LogUtil.i(TAG, "trace report break by power saving");
                if (reported) {
                    TraceDb.getInstance().resetUploading(moduleId);
                } else {
                    discardModuleTrace(moduleId);
                }
                return;
            }

            TraceDbEntity entity = tmpList.get(i);
            VersionInfo currVersionInfo;
            try {
                // Missing or unparsable version info becomes null, which never counts as a version
                // change and joins the current batch.
                String versionInfo = entity.getVersionInfo();
                if (versionInfo != null) {
                    currVersionInfo = JsonUtil.json2versionInfo(versionInfo);
                } else {
                    currVersionInfo = null;
                }
            } catch (Exception e) {
                currVersionInfo = null;
                LogUtil.e(TAG, "parse version info error " + e);
            }

            // set the first.
            if (null == prevVersionInfo) {
                prevVersionInfo = currVersionInfo;
            }

            // A row whose version differs from the batch's version forces the current batch to be
            // sent under the previous version.
            if (currVersionInfo != null && !currVersionInfo.equals(prevVersionInfo)) {
                // version diff.
                versionChanged = true;
            } else {
                // Preparation is skipped for rows already prepared, so each row is set up at most
                // once.
                if (!entity.isSetup()) {
                    recorder.setupEntity(entity);
                }

                reportList.add(entity);
                // Both flags are sticky within a batch: once any row needs encryption or info
                // checking, the whole batch is sent that way.
                if (!checkFlag) {
                    ModuleConfig.EventConfig event = config.getEvent(entity.getEventId());
                    if (event != null) {
                        checkFlag = MapUtil.isVersionAtLeast(
                                config.getReportConfig().getSecurityVersion(), event.getSecurity());
                    }
                }
                if (!check) {
                    ModuleConfig.EventConfig event = config.getEvent(entity.getEventId());
                    if (event != null) {
                        check = !event.isCheckFlag();
                    }
                }
                long dataSize = entity.getSize();
                // A zero stored size falls back to the length of the row's JSON string.
                if (dataSize == 0) {
                    dataSize = JsonUtil.traceDbEntity2json(entity).length();
                }
                size += dataSize;
            }

            // prevVersionInfo can still be null when no row had version info, so the module's
            // current version is used; the list is copied because reportList is cleared and reused
            // right after the upload call.
            if (ConfigChecker.isSizeReached(size) || versionChanged) {
                if (prevVersionInfo == null) {
                    prevVersionInfo = EventUtil.getVersionInfo(moduleId);
                }
                List<TraceDbEntity> reportDataList = new ArrayList<>(reportList);
                LogUtil.i(TAG, "upload filled data count = :" + reportList.size());
                reportTraceList(moduleId, config.getReportConfig().getDelayAppId(), reportDataList,
                        new VersionInfo(prevVersionInfo), checkFlag, check);
                reportList.clear();
                // Batch state is reset so the next batch starts at zero size with the newly seen
                // version and fresh flags.
                prevVersionInfo = currVersionInfo;
                reported = true;
                versionChanged = false;
                size = 0;
                checkFlag = false;
                check = false;
            }
        }

        // 不够一定数量的事件
        if (reportList.size() > 0) {
            // Rows left under the size limit when the loop ends go out as one final batch with the
            // same version fallback.
            if (prevVersionInfo == null) {
                prevVersionInfo = EventUtil.getVersionInfo(moduleId);
            }
            List<TraceDbEntity> reportDataList = new ArrayList<>(reportList);
            LogUtil.i(TAG, "upload append data count: " + reportList.size());
            reportTraceList(moduleId, config.getReportConfig().getDelayAppId(), reportDataList,
                    new VersionInfo(prevVersionInfo), checkFlag, check);
            reportList.clear();
            reported = true;
        }

        tmpList.clear();

        // Releases the reporting flag if no batch was handed to the uploader.
        if (!reported) {
            discardModuleTrace(moduleId);
        }
    }

    private void reportTraceList(final String module, final String appId,
            final List<TraceDbEntity> traceList, final VersionInfo versionInfo, boolean checkFlag, boolean checkInfo) {
        // Counted before the upload call because TraceUploader can invoke onError synchronously;
        // incrementing afterwards would let the decrement run first.
        CounterMapUtil.increment(uploadCounts, module);
        LogUtil.d(TAG, "reportTraceDataList");

        TraceUploader.upload(appId, module, traceList, versionInfo, new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Event ids of the whole batch go to the quality success report.
                String[] eventIds = new String[traceList.size()];
                for (int i = 0; i < traceList.size(); i++) {
                    eventIds[i] = traceList.get(i).getEventId();
                }
                LogUtil.i(TAG, "delay trace upload success");
                QualityEventManager.getInstance().onUploadSuccess(module,
                        traceList.size(), eventIds);

                getInstance().deleteReportedTraces(module, traceList);
                updateConfigTimes(response, module);
            }

            @Override
            public void onError(int errorCode, String message) {
                LogUtil.i(TAG, "delay trace upload fail " + message);
                // A failed batch keeps its rows in TraceDb for a later round; only the uploading
                // marks and one in-flight slot are released.
                discardModuleTrace(module);
                reportUploadFailure(module, errorCode, message);
            }
        }, checkFlag, checkInfo);
    }

    private void reportUploadFailure(String module, int errorCode, String errorMsg) {
        // Maps uploader error codes to quality failure types: 1 to 1, 300 to 9, 5 to 7, 6 to 8, 7
        // to 6, anything else to 5; for example, illegal parameters rejected by TraceUploader with
        // code 6 are counted as type 8.
        switch (errorCode) {
            case 1:
                QualityEventManager.getInstance().onUploadFailed(module,
                        1);
                break;
            case 300:
                QualityEventManager.getInstance().onUploadFailed(module,
                        9);
                break;
            case 5:
                QualityEventManager.getInstance().onUploadFailed(module,
                        7);
                break;
            case 6:
                QualityEventManager.getInstance().onUploadFailed(module,
                        8);
                break;
            case 7:
                QualityEventManager.getInstance().onUploadFailed(module,
                        6);
                break;
            default:
                QualityEventManager.getInstance().onUploadFailed(module,
                        5);
                break;
        }
    }

    @Override
    public void onNetworkChanged(Bundle bundle) {
        int networkType = bundle.getInt("network_type");
        // Only network type 1 clears the skip flags, so the next external call for any module
        // queries the database again.
        if (networkType == 1) {
            synchronized (delayReportingModules) {
                delayReportingModules.clear();
            }
        }
    }
}
