/*
 * Sends single events either at once or through a per-module database table that is later drained
 * in batches. reportImmediateEvent runs a chain of checks on config, report switch, network,
 * screen and report permission, and any failed check or failed upload stores the event through
 * saveSingleEvent. reportSingleFromDb reads a module's stored rows, filters them and groups them
 * into batches, starting a new batch when the version info changes or a size limit is hit, then
 * sends each batch through uploadSingleList. Three static maps hold state shared across calls:
 * busyModules marks a drain in progress, uploadCounts counts outstanding batches, and
 * dbReportPending lets a background drain skip once after an empty read. Success, error and
 * early-exit paths call releaseUploadSlot, directly or through clearModuleData, and successful
 * responses also feed syncConfigTimes.
 */
package com.vivo.vcodeimpl.singleupload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.db.single.SingleDbEntity;
import com.vivo.vcodeimpl.db.single.SingleDbManager;
import com.vivo.vcodeimpl.desen.DesenManager;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.network.NetworkCallbacks;
import com.vivo.vcodeimpl.network.NetworkListener;
import com.vivo.vcodeimpl.util.CounterMapUtil;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.MapUtil;
import com.vivo.vcodeimpl.util.ParamUtil;
import com.vivo.vcodeimpl.util.UserTagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Implements NetworkListener so the singleton can reset dbReportPending when the device moves to
 * Wi-Fi.
 */
public final class PolicyTaskToggle implements NetworkListener {
    private static final String LOG_TAG = RuleUtil.genTag(PolicyTaskToggle.class);

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance,
     * and instanceLock also guards the busy check in reportSingleFromDb.
     */
    private static volatile PolicyTaskToggle instance;
    private static final Object instanceLock = new Object();
    /**
     * Set to true for a module while a database drain runs, so a second drain for the same module
     * returns at once instead of sending the same rows again.
     */
    private final static Map<String, Boolean> busyModules = new ConcurrentHashMap<>();
    private final Context context;

    /**
     * Number of delayed batches sent per module whose callbacks have not yet run; uploadSingleList
     * increments it and releaseUploadSlot decrements it.
     */
    private final static Map<String, Integer> uploadCounts = new HashMap<>();

    /**
     * True after a background drain found the module table empty; the next background call
     * consumes the flag and returns without querying, and a switch to Wi-Fi clears all flags.
     */
    private final static Map<String, Boolean> dbReportPending = new ConcurrentHashMap<>();

    /**
     * Takes the context from TrackerConfigImpl once and registers for network callbacks, so
     * building the singleton starts network listening.
     */
    private PolicyTaskToggle() {
        context = TrackerConfigImpl.getInstance().getContext();
        NetworkCallbacks.register(this);
    }

    public static PolicyTaskToggle getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PolicyTaskToggle();
                }
            }
        }
        return instance;
    }

    public void clearEvents(String moduleId) {
        SingleDbManager.getInstance().createTable(moduleId);
    }

    /* 立即上报单事件，不满足条件时转延时存db */
    public void reportImmediateEvent(final SingleEvent single) {
        // Each early return below sends code 1 with a reason to PCConnUtil.eventReport when the
        // event falls back to storage, and code 3 where the event is dropped; the success callback
        // sends code 2.
        final String moduleId = single.getModuleId();
        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(LOG_TAG, "single imme -> delay. config is null " + single.getEventId());
            PolicyTaskToggle.getInstance().saveSingleEvent(single);
            PCConnUtil.eventReport(single.getRid(), 1, "module config null");
            return;
        }
        /* 找不到该事件配置，转延时 */
        ModuleConfig.EventConfig eventConfig = config.getEvent(single.getEventId());
        if (eventConfig == null) {
            LogUtil.d(LOG_TAG, "single event config null! immediate -> delay " + single.getEventId());
            PolicyTaskToggle.getInstance().saveSingleEvent(single);
            PCConnUtil.eventReport(single.getRid(), 1, "event config null");
            return;
        }

        LogUtil.d(LOG_TAG, "onSingleImmediateEvent moduleId:" + moduleId + "eventID : " + single.getEventId() + " netType: " + eventConfig.getNetType());
        if (!ConfigChecker.isReportEnabled(config)) {
            LogUtil.d(LOG_TAG, "module report switch close! immediate -> delay " + single.getEventId());
            PolicyTaskToggle.getInstance().saveSingleEvent(single);
            PCConnUtil.eventReport(single.getRid(), 1, "report switch close");
            return;
        }

        /* 网络不在配置范围，转延时 */
        if (!ConfigChecker.isNetworkMatched(context, moduleId, single.getEventId())) {
            LogUtil.d(LOG_TAG, "event network not match! immediate -> delay " + single.getEventId());
            PolicyTaskToggle.getInstance().saveSingleEvent(single);
            PCConnUtil.eventReport(single.getRid(), 1, "net no match");
            // A network mismatch also counts as an upload failure with quality code 2, the same
            // code the database drain uses for rows it skips for network.
            QualityEventManager.getInstance().onUploadFailed(moduleId, 2);
            return;
        }

        // Runs before buildEventRecord so that the record is built from the desensitized event.
        DesenManager.getInstance().deSensitization(single);
        final SingleDbEntity entity = SingleEventHelper.buildEventRecord(single);
        // buildEventRecord returns null only when the event JSON cannot be built, and here the
        // event is dropped rather than stored.
        if (entity == null) {
            PCConnUtil.eventReport(single.getRid(), 3, "event is null");
            return;
        }
        // Checked after the record is built, so on this path the record is thrown away and
        // saveSingleEvent builds a new one from the SingleEvent.
        if (!CoreManager.getInstance().isScreenOn() || !CoreManager.getInstance().isReportAllowed()) {
            LogUtil.i(LOG_TAG, "single imm break by screen off or eip");
            PolicyTaskToggle.getInstance().saveSingleEvent(single);
            PCConnUtil.eventReport(single.getRid(), 1, "screen off");
            return;
        }
        // checkStream is true when the module's security version is at least the event's security
        // level and becomes the request's encrypt flag; check is the inverse of checkFlag and
        // becomes the compress flag.
        final boolean checkStream = MapUtil.isVersionAtLeast(config.getModule().getSecurityVersion(), eventConfig.getSecurity());
        boolean check = !eventConfig.isCheckFlag();
        List<SingleDbEntity> list = new ArrayList<>(1);
        list.add(entity);
        // The immediate path sends a one-element list with the immediate app key and the module's
        // current version info, not the version JSON stored in the record.
        SingleEventHelper.sendSingleReport(moduleId, list, config.getModule().getImmediateAppKey(), EventUtil.getVersionInfo(moduleId), new ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                LogUtil.i(LOG_TAG, "immediate single upload success");
                PCConnUtil.eventReport(single.getRid(), 2, null);
                QualityEventManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{entity.getEventId()});
                // A success schedules a module report, which is a way the stored rows get drained.
                CoreManager.getInstance().scheduleModuleReport(moduleId);
                PolicyTaskToggle.this.syncConfigTimes(object, moduleId);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.i(LOG_TAG, "imme single upload fail immediate -> delay " + single.getEventId() + ", " + msg);
                PCConnUtil.eventReport(single.getRid(), 1, "upload fail");
                // The event is stored for the delayed path before the HTTP code is mapped to a
                // quality failure code.
                PolicyTaskToggle.getInstance().saveSingleEvent(single);
                reportFailureCode(moduleId, code);
            }
        }, checkStream, check);
    }

    /**
     * 保存事件
     *
     * @param event 事件
     */
    public void saveSingleEvent(SingleEvent event) {
        String moduleId = event.getModuleId();
        // With too little storage the event is counted as a parameter failure and dropped, so it
        // is neither sent nor stored.
        if (!ModuleConfigManager.getInstance().isMemoryAvailable()) {
            LogUtil.e(LOG_TAG, "sdcard no enough space");
            QualityEventManager.getInstance().onParamFailedItem(moduleId, 1, event.getEventId());
            PCConnUtil.eventReport(event.getRid(), 3, "no left space");
            return;
        }
        DesenManager.getInstance().deSensitization(event);
        SingleDbEntity entity = SingleEventHelper.buildEventRecord(event);
        if (entity == null) {
            PCConnUtil.eventReport(event.getRid(), 3, "event null");
            return;
        }
        // Gets the raw event params together with the built entity before update writes the entity
        // to the table.
        UserTagManager.handleTimeExc(event.getParams(), entity);
        SingleDbManager.getInstance().update(entity);
    }

    /**
     * 直接存一批Event
     *
     * @param events 事件列表
     */
    public void saveEventList(List<SingleDbEntity> events) {
        // A null or empty list does nothing and touches no table.
        if (MapUtil.isCollectionEmpty(events)) {
            return;
        }
        SingleDbManager.getInstance().insertBatch(events);
    }

    /**
     * isFront true skips both the pending-flag check and the 10%-of-trigger-size threshold, so a
     * foreground call always queries the table when the module is not busy.
     */
    public void reportSingleFromDb(final String moduleId, boolean isFront) {
        LogUtil.i(LOG_TAG, "reportSingleDataFromDB moduleId: " + moduleId);
        if (!isFront) {
            // The flag is consumed, not just read: after an empty read one background call returns
            // here, resets the flag to false, and the next background call queries again.
            Boolean pending = ParamUtil.getOrDefaultValue(dbReportPending, moduleId, false);
            if (pending) {
                dbReportPending.put(moduleId, false);
                return;
            }
        }

        ModuleConfig config;
        // The busy check, config lookup and busy set run under one lock so two threads can't both
        // start a drain for the same module; a disabled report switch returns before busy is set.
        synchronized (instanceLock) {
            if (ParamUtil.getOrDefaultValue(busyModules, moduleId, false)) {
                LogUtil.i(LOG_TAG, "reportSingleDataFromDB: db is busy");
                return;
            }
            config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
            if (!ConfigChecker.isReportEnabled(config)) {
                return;
            }
            busyModules.put(moduleId, true);
        }

        List<SingleDbEntity> list = SingleDbManager.getInstance().queryAll(moduleId);
        if (list != null && list.size() > 0) {
            List<SingleDbEntity> tempList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SingleDbEntity entity = list.get(i);
                String eventId = entity.getEventId();
                ModuleConfig.EventConfig eventConfig = config.getEvent(eventId);
                // Rows with no event config or with the post switch off are not added to any
                // batch.
                if (eventConfig == null || !eventConfig.isPostSwitchOn()) {
                    continue;
                }
                /* 不同网络范围，跳过此次不删 */
                if (!ConfigChecker.isNetworkMatched(context, moduleId, eventId)) {
                    // Rows on a network outside their configured range are counted as upload
                    // failures and left out of this drain.
                    QualityEventManager.getInstance().onUploadFailed(moduleId, 2);
                } else {
                    tempList.add(entity);
                }
            }
            LogUtil.d(LOG_TAG, "single db list size: " + list.size() + " tmp list size: " + tempList.size());

            // When no row qualifies no batch is sent, so clearModuleData clears the table and
            // releases the slot here.
            if (tempList.size() == 0) {
                clearModuleData(moduleId);
                return;
            }

            /* 小于最大值的10%，不上报 */
            if (!isFront) {
                // Compares the full row count, not the filtered count; for example a trigger size
                // of 50 gives (int) 5.0 = 5, so a background drain with 4 stored rows sends
                // nothing.
                if (list.size() < (int) (config.getModule().getTriggerSize() * 0.1)) {
                    LogUtil.i(LOG_TAG, "get db list size smaller than 0.1 of trigger size!");
                    clearModuleData(moduleId);
                    return;
                }
            }

            // Batch state: fillList is the current batch, fillSize its running byte total,
            // preVersionInfo its version, and checkStream/check its encrypt and compress flags;
            // hasSubmit records whether any batch went out.
            boolean hasSubmit = false;
            int fillSize = 0;
            List<SingleDbEntity> fillList = new ArrayList<>();
            VersionInfo preVersionInfo = EventUtil.getVersionInfo(moduleId);
            boolean checkStream = false, check = false;
            for (int i = 0; i < tempList.size(); i++) {
                // Checked before every row, and it stops the whole drain; when a batch was already
                // sent, cleanup is left to that batch's callbacks, so clearModuleData runs only
                // when nothing was submitted.
                if ((CoreManager.getInstance().isPowerSavingActive() || !CoreManager.getInstance().isScreenOn() || !CoreManager.getInstance().isReportAllowed())) {
                    LogUtil.i(LOG_TAG, "sigle report break by power saving or eip");
                    if (!hasSubmit) {
                        clearModuleData(moduleId);
                    }
                    return;
                }
                SingleDbEntity entity = tempList.get(i);
                // The version info was stored as JSON in the row's filePath when the record was
                // built.
                VersionInfo currentVersionInfo = parseVersionInfo(entity);

                // An empty batch takes the version of the row about to join it, so the first row
                // never looks like a version change.
                if (preVersionInfo == null || fillList.isEmpty()) {
                    preVersionInfo = currentVersionInfo;
                }
                // Example: rows A and B with version v1 then C with v2; at C the batch [A, B] is
                // sent with v1, and C starts a new batch with v2. A row whose version fails to
                // parse (null) never triggers a split.
                if (currentVersionInfo != null && !currentVersionInfo.equals(preVersionInfo)) {
                    /* 版本信息变化，先提交已攒的事件，当前事件放入下一批 */
                    if (preVersionInfo == null) {
                        preVersionInfo = EventUtil.getVersionInfo(moduleId);
                    }
                    // A copy is sent because fillList is cleared and reused right after, while the
                    // request keeps its list for the success callback.
                    List<SingleDbEntity> cloneFillList = new ArrayList<>(fillList);
                    LogUtil.i(LOG_TAG, "upload filled data count = :" + fillList.size());
                    uploadSingleList(moduleId, config.getModule().getDelayAppKey(), cloneFillList, new VersionInfo(preVersionInfo), checkStream, check);
                    fillList.clear();

                    fillList.add(entity);
                    preVersionInfo = currentVersionInfo;
                    hasSubmit = true;
                    long size = entity.getStartTime();
                    // The new batch's size starts from this row alone; startTime holds the event
                    // JSON byte length set by buildEventRecord, with fileId's byte length used
                    // when it is 0.
                    fillSize = (int) (size == 0 ? entity.getFileId().getBytes().length : size);
                    ModuleConfig.EventConfig ec = config.getEvent(entity.getEventId());
                    // The flags are set from this row's config alone, not carried over from the
                    // batch just sent.
                    checkStream = ec != null && MapUtil.isVersionAtLeast(config.getModule().getSecurityVersion(), ec.getSecurity());
                    check = ec != null && !ec.isCheckFlag();
                } else {
                    fillList.add(entity);
                    // Within a batch the flags only turn on: once any row sets checkStream or
                    // check to true, the whole batch is sent with it.
                    if (!checkStream) {
                        ModuleConfig.EventConfig ec = config.getEvent(entity.getEventId());
                        if (ec != null) {
                            checkStream = MapUtil.isVersionAtLeast(config.getModule().getSecurityVersion(), ec.getSecurity());
                        }
                    }
                    if (!check) {
                        ModuleConfig.EventConfig ec = config.getEvent(entity.getEventId());
                        if (ec != null) {
                            check = !ec.isCheckFlag();
                        }
                    }
                    long size = entity.getStartTime();
                    if (size == 0) {
                        size = entity.getFileId().getBytes().length;
                    }
                    fillSize = (int) (fillSize + size);
                    // The batch that reaches the limit is sent with the current row included, and
                    // the size and flags reset; the next row then takes its own version through
                    // the empty-batch rule.
                    if (ConfigChecker.isSizeLimitReached(fillSize)) {
                        if (preVersionInfo == null) {
                            preVersionInfo = EventUtil.getVersionInfo(moduleId);
                        }
                        List<SingleDbEntity> cloneFillList = new ArrayList<>(fillList);
                        LogUtil.i(LOG_TAG, "upload filled data count = :" + fillList.size());
                        uploadSingleList(moduleId, config.getModule().getDelayAppKey(), cloneFillList, new VersionInfo(preVersionInfo), checkStream, check);
                        fillList.clear();
                        preVersionInfo = currentVersionInfo;
                        hasSubmit = true;
                        fillSize = 0;
                        checkStream = false;
                        check = false;
                    }
                }
            }
            // Sends the rows left over after the loop as a last batch.
            if (fillList.size() > 0) {
                if (preVersionInfo == null) {
                    preVersionInfo = EventUtil.getVersionInfo(moduleId);
                }
                List<SingleDbEntity> cloneFillList = new ArrayList<>(fillList);
                LogUtil.i(LOG_TAG, "upload append data count: " + fillList.size());
                uploadSingleList(moduleId, config.getModule().getDelayAppKey(), cloneFillList, new VersionInfo(preVersionInfo), checkStream, check);
                fillList.clear();
                hasSubmit = true;
            }
            tempList.clear();
            // Only when no batch was sent does the drain release its own slot; otherwise the batch
            // callbacks do so.
            if (!hasSubmit) {
                clearModuleData(moduleId);
            }
        } else {
            LogUtil.i(LOG_TAG, "get single db list is empty!");
            if (!isFront) {
                // The pending flag is set for the module.
                // The next background call consumes it.
                synchronized (dbReportPending) {
                    dbReportPending.put(moduleId, true);
                }
            }
            // An empty table still goes through clearModuleData, which releases the slot and
            // clears busy when no batch is outstanding.
            clearModuleData(moduleId);
        }
    }


    /**
     * Returns null when filePath is missing or its JSON fails to parse, and the caller then treats
     * the row as matching the batch's version.
     */
    private VersionInfo parseVersionInfo(SingleDbEntity entity) {
        try {
            String jsonStr = entity.getFilePath();
            if (jsonStr != null) {
                return JsonUtil.json2versionInfo(jsonStr);
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "parse version info error " + e);
        }
        return null;
    }

    private void uploadSingleList(
            final String moduleId,
            String appKey,
            final List<SingleDbEntity> list,
            VersionInfo versionInfo,
            boolean checkStream,
            boolean check
    ) {
        // Counted before the request starts so that the matching decrement in either callback
        // leaves the count balanced.
        CounterMapUtil.increment(uploadCounts, moduleId);
        LogUtil.d(LOG_TAG, "reportSingleDataList");
        SingleEventHelper.sendSingleReport(moduleId, list, appKey, versionInfo, new ResponseListener<JSONObject>(){
            @Override
            public void onSuccess(JSONObject object) {
                String[] eventIdList = new String[list.size()];
                for (int j = 0; j < list.size(); j++) {
                    eventIdList[j] = list.get(j).getEventId();
                }
                LogUtil.i(LOG_TAG, "delay single upload success");
                QualityEventManager.getInstance().onUploadSuccess(moduleId, list.size(), eventIdList);
                // On success the sent rows go to deleteUploadedEvents, which releases this batch's
                // slot.
                com.vivo.vcodeimpl.singleupload.PolicyTaskToggle.getInstance().deleteUploadedEvents(moduleId, list);
                PolicyTaskToggle.this.syncConfigTimes(object, moduleId);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.i(LOG_TAG, "delay single upload fail " + msg);
                reportFailureCode(moduleId, code);
                // A failed delayed batch is not stored again here; clearModuleData runs and
                // releases the slot.
                PolicyTaskToggle.this.clearModuleData(moduleId);
            }
        }, checkStream, check);
    }

    /**
     * Maps the listener's error code to a quality failure code: for example 6, which
     * sendSingleReport gives for illegal params, becomes 8, and any code not listed becomes 5.
     */
    private void reportFailureCode(String moduleId, int code) {
        switch (code) {
            case 1:
                QualityEventManager.getInstance().onUploadFailed(moduleId, 1);
                break;
            case 300:
                QualityEventManager.getInstance().onUploadFailed(moduleId, 9);
                break;
            case 5:
                QualityEventManager.getInstance().onUploadFailed(moduleId, 7);
                break;
            case 6:
                QualityEventManager.getInstance().onUploadFailed(moduleId, 8);
                break;
            case 7:
                QualityEventManager.getInstance().onUploadFailed(moduleId, 6);
                break;
            default:
                QualityEventManager.getInstance().onUploadFailed(moduleId, 5);
                break;
        }
    }

    /**
     * Clears the module table first and then releases one upload slot.
     */
    private void clearModuleData(String moduleId) {
        SingleDbManager.getInstance().clearTable(moduleId);
        releaseUploadSlot(moduleId);
    }

    /**
     * busy is cleared only once the count reaches 0, so a module with several batches in flight
     * stays busy until the last one finishes.
     */
    private void releaseUploadSlot(String moduleId) {
        CounterMapUtil.decrement(uploadCounts, moduleId);
        if (CounterMapUtil.getCount(uploadCounts, moduleId) == 0) {
            busyModules.put(moduleId, false);
        }
    }

    /**
     * Reads ptime, ctime and cfgUpTime from the response's data object; a missing data object
     * returns, and missing fields default to 0, which skips their update.
     */
    private void syncConfigTimes(JSONObject response, String moduleId) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return;
        }
        long cfgUpTime = data.optLong("cfgUpTime", 0);
        long ptime = data.optLong("ptime", 0);
        long interval = data.optLong("ctime", 0);
        if (ptime > 0) {
            long start = ModuleConfigManager.getInstance().getStartTime(moduleId);
            long sTime = ModuleConfigManager.getInstance().getScreenTime(moduleId);
            // The start time is rewritten when none is stored, when it differs from ptime, or when
            // the last write is over 60,000 ms old; for example the same ptime written 30 s ago is
            // left alone.
            if ((start == 0 || start != ptime) || System.currentTimeMillis() - sTime > 1 * 60 * 1000) {
                ModuleConfigManager.getInstance().setStartTime(moduleId, ptime);
                ModuleConfigManager.getInstance().setScreenTime(moduleId);
            }
        }
        if (interval > 0) {
            long recordTime = ModuleConfigManager.getInstance().getInterval(moduleId);
            long chTime = ModuleConfigManager.getInstance().getCheckTime(moduleId);
            // Same rule for the interval: rewrite on 0, on a change, or after 60,000 ms since the
            // last check time.
            if ((recordTime == 0 || recordTime != interval) || System.currentTimeMillis() - chTime > 1 * 60 * 1000) {
                ModuleConfigManager.getInstance().setIntervalTime(moduleId, interval);
                ModuleConfigManager.getInstance().setCheckTime(moduleId);
            }
        }
        long lastRefreshTime = ModuleConfigManager.getInstance().getLastRefreshTime(moduleId);
        // A config update time newer than the last refresh schedules a config request for the
        // module, when its ModuleInfo is found.
        if (cfgUpTime > lastRefreshTime) {
            ModuleInfo moduleInfo = AppInfo.getModuleInfo(moduleId);
            if (moduleInfo != null) {
                ModuleConfigManager.getInstance().scheduleRequest(moduleInfo, false);
            }
        }
    }

    /**
     * 删除已成功上传事件
     */
    private void deleteUploadedEvents(String moduleId, List<SingleDbEntity> list) {
        if (list != null && list.size() > 0) {
            // The slot is released whatever deleteEventsFromDb returns, but the table is dropped
            // only when it succeeds and no other batch is outstanding.
            PCConnUtil.onSuccess(list, 2, null);
            boolean deleteSuc = deleteEventsFromDb(moduleId, list);
            releaseUploadSlot(moduleId);
            if (deleteSuc) {
                clearDbIfUploadsDone(moduleId);
            }
        } else {
            // An empty list still goes through clearModuleData so the slot is released.
            LogUtil.e(LOG_TAG, "has no single event to delete");
            clearModuleData(moduleId);
        }
    }

    /**
     * Only the batch that brings the count to 0 drops the module table.
     */
    private void clearDbIfUploadsDone(String moduleId) {
        if (CounterMapUtil.getCount(uploadCounts, moduleId) == 0) {
            LogUtil.i(LOG_TAG, "uploadSingle");
            SingleDbManager.getInstance().dropTable(moduleId);
        }
    }

    /**
     * Returns true when the SingleDbManager call for the single row or for the whole list reports
     * a count above 0; a null or empty list returns false.
     */
    private boolean deleteEventsFromDb(String moduleId, List<SingleDbEntity> list) {
        boolean hasEvents = list != null && list.size() != 0;
        boolean deleteSucOne;
        if (!hasEvents) {
            return false;
        } else if (list.size() == 1) {
            deleteSucOne = SingleDbManager.getInstance().insert(list.get(0)) > 0;
            return deleteSucOne;
        } else {
            return SingleDbManager.getInstance().insertForModule(moduleId, list) > 0;
        }
    }

    @Override
    public void onNetworkChanged(Bundle bundle) {
        // Only the network type in the bundle is read; any type other than Wi-Fi leaves the
        // pending flags as they are.
        int networkType = bundle.getInt("network_type");
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            /* 切换到WIFI重置数据库最后一条事件上报标识 */
            synchronized (dbReportPending) {
                dbReportPending.clear();
            }
        }
    }


}
