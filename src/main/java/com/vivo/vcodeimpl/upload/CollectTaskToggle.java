/*
 * Uploads file-type events either at once or later from a local file database. onImmediateEvent
 * checks the event config, network and screen state, sends the data through FileUploader and, on
 * success, reports a single event carrying the returned URI; any failed check or upload instead
 * stores the data as a file plus a FileDbEntity row through saveDelayedEvent. reportFileDataFromDB
 * later reads a module's rows, filters them and hands them to uploadFiles, which sends one file at
 * a time and waits on lock for up to 16 s until a DelayUploadCallback updates or deletes the row
 * and calls notifyAll. busyModules marks a module whose batch is running so later calls return
 * early, and deferredModules makes the next non-forced call skip a module that was last found
 * empty, until a network change of type 1 clears it.
 */
package com.vivo.vcodeimpl.upload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PCConnUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.io.FileUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.db.file.FileDbEntity;
import com.vivo.vcodeimpl.db.file.FileDbManager;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.network.NetworkCallbacks;
import com.vivo.vcodeimpl.network.NetworkListener;
import com.vivo.vcodeimpl.util.ParamUtil;
import com.vivo.vcodeimpl.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class CollectTaskToggle implements NetworkListener {

    private static final String TAG = RuleUtil.genTag(CollectTaskToggle.class);
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CollectTaskToggle instance;
    private final Context context;
    // 当前处于执行数据上报流程中的模块
    private static final Map<String, Boolean> busyModules = new ConcurrentHashMap<>();
    // 等待执行从本地数据库读取对应到事件进行上报的模块
    private static final Map<String, Boolean> deferredModules = new ConcurrentHashMap<>();
    /**
     * Shared monitor: uploadFiles waits on it after each send and both DelayUploadCallback methods
     * notify it.
     */
    private final Object lock = new Object();


    private CollectTaskToggle() {
        context = TrackerConfigImpl.getInstance().getContext();
        // Registration happens in the constructor, so onNetworkChanged is only received once
        // getInstance has first been called.
        NetworkCallbacks.register(this);
    }

    public static CollectTaskToggle getInstance() {
        if (instance == null) {
            synchronized (CollectTaskToggle.class) {
                if (instance == null) {
                    instance = new CollectTaskToggle();
                }
            }
        }

        return instance;
    }

    /**
     * 清除指定moduleId的本地存储的事件
     *
     * @param moduleId
     */
    public void clearModuleEvents(String moduleId) {
        FileDbManager.getInstance().deleteByModuleId(moduleId);
    }

    /**
     * 对于从队列中读取到的上报为文件事件的事件的实时上报
     */
    public void onImmediateEvent(final DataEvent event) {
        // If any of the three checks below fails, the event gets PCConnUtil code 1 and goes to
        // saveDelayedEvent with retryFlag false, so its stored row starts at 0 retries.
        final String moduleId = event.getModuleId();
        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance()
                .getEventConfig(event.getModuleId(), event.getEventId());

        // no config, so no flag upload by real time or delayed
        if (eventConfig == null) {
            LogUtil.e(TAG, "data event config null. immediate -> delay");
            PCConnUtil.eventReport(event.getRid(), 1, "module config null");
            getInstance().saveDelayedEvent(event, false);
            return;
        }

        LogUtil.d(TAG, "onFileImmediateEvent moduleId:" + moduleId
                + "eventID : " + event.getEventId() + " eventType: "
                + eventConfig.getNetType());

        // event's net config doesnt match, so flag upload by delayed
        if (!ConfigChecker.isNetworkAllowed(context, moduleId, event.getEventId())) {
            LogUtil.e(TAG, "data event immediate network not ok. immediate -> delay");
            PCConnUtil.eventReport(event.getRid(), 1, "net not match");
            // Only the network case also reports upload failure 2, the same code the batch filter
            // in reportFileDataFromDB uses.
            QualityEventManager.getInstance().onUploadFailed(moduleId, 2);
            getInstance().saveDelayedEvent(event, false);
            return;
        }

        // Unlike uploadFiles, power saving mode alone does not block an immediate upload; only
        // screen off or reporting not allowed does.
        if (!CoreManager.getInstance().isScreenOn()
                || !CoreManager.getInstance().isReportAllowed()) {
            LogUtil.i(TAG, "trace imm break by power saving");
            PCConnUtil.eventReport(event.getRid(), 1, "screen off");
            getInstance().saveDelayedEvent(event, false);
            return;
        }

        // The data is sent under the event's own file name, not the unique name used for stored
        // copies.
        FileUploader.upload(moduleId, event.getEventId(), event.getData(), event.getFileName(), new UploadCallback() {
            @Override
            public void onFailure(int errorCode) {
                // On any failure the event data is kept locally rather than dropped. The immediate
                // upload never marked the module busy, so it leaves a running batch's flag alone.
                LogUtil.e(TAG, "imme file upload fail. immediate -> delay");

                // retryFlag true stores the row with 1 retry already counted against
                // maxRetryTimes.
                getInstance().saveDelayedEvent(event, true);
                PCConnUtil.eventReport(event.getRid(), 1, "upload fail");
                QualityEventManager.getInstance().onUploadFailed(moduleId, 1);
            }

            @Override
            public void onSuccess(String uri) {
                LogUtil.i(TAG, "imme file upload success ");
                // A rejected URI is handled like a failed upload and stored with one retry, but
                // without the PCConnUtil or quality failure reports that onFailure sends.
                if (!RuleUtil.isLegalFileUri(uri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid " + uri);
                    getInstance().saveDelayedEvent(event, true);
                    return;
                }

                PCConnUtil.eventReport(event.getRid(), 2, null);
                onImmediateUploadSuccess(moduleId, event, uri);
            }
        });

    }

    /**
     * 对于上报为文件类型事件的文件的本地存储
     */
    public void saveDelayedEvent(DataEvent event, boolean retryFlag) {
        // 先判断剩余可以存储大小
        if (!ModuleConfigManager.getInstance().isMemoryAvailable()) {
            // Without room the event is not stored at all; only a param-failure item with code 1
            // is reported.
            LogUtil.e(TAG, "sdcard no enough space");
            QualityEventManager.getInstance().onParamFailedItem(event.getModuleId(), 1, event.getEventId());
            return;
        }

        // first copy file
        String fileName = StoragePaths.buildUniqueName(event.getModuleId(), event.getFileName());
        // The file is written before the row is built, so a row is only inserted when the save
        // returned a path.
        String filePath = StoragePaths.saveModuleFile(event.getModuleId(), event.getData(), fileName, event.getEventId());

        // An empty path means the copy failed; the event is dropped with no row and no quality
        // report.
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.e(TAG, "onFileDelayEvent copy file fail.");
            return;
        }

        // The row has no URL, which uploadFiles reads as not yet uploaded; its retry count is 1
        // when retryFlag is set, else 0.
        FileDbEntity fileDbEntity = buildDbEvent(event, null, retryFlag ? 1 : 0, fileName);

        FileDbManager.getInstance().insert(fileDbEntity);
    }

    /**
     * 对于上报为文件类型的事件从本地存储中读取,并执行上报
     *
     * @param moduleId
     */
    public void reportFileDataFromDB(final String moduleId, final boolean isAllData) {
        // Order: deferred skip, busy skip, module check, busy mark, database read, per-row filter,
        // threshold, upload; every return after the busy mark calls markModuleIdle first so the
        // module is not left busy.
        LogUtil.i(TAG, "reportFileDataFromDB moduleId: " + moduleId);

        // A deferred flag costs exactly one non-forced call: it is cleared and the method returns,
        // so the next call reads the database again. Forced calls ignore it.
        if (!isAllData && ParamUtil.getOrDefaultValue(deferredModules, moduleId, false)) {
            deferredModules.put(moduleId, false);
            return;
        }

        // Forced calls also stop here while a batch for the module is still running.
        if (ParamUtil.getOrDefaultValue(busyModules, moduleId, false)) {
            LogUtil.i(TAG, "reportFileDataFromDB db is busy");
            return;
        }

        ModuleConfig moduleConfig = ModuleConfigManager
                .getInstance().getModuleConfig(moduleId);
        // An invalid config returns before the busy mark, so there is nothing to reset.
        if (!ConfigChecker.isModuleValid(moduleConfig)) {
            return;
        }

        busyModules.put(moduleId, true);

        List<FileDbEntity> fileDbEntityList = FileDbManager.getInstance().queryByModuleId(moduleId);
        if (null == fileDbEntityList || fileDbEntityList.isEmpty()) {

            LogUtil.d(TAG, "doReportFileDataFromDB db is empty");
            // Only non-forced calls set the deferred flag; a forced call on an empty module leaves
            // it untouched.
            if (!isAllData) {
                synchronized (deferredModules) {
                    deferredModules.put(moduleId, true);
                }
            }
            markModuleIdle(moduleId);
            return;
        }
        LogUtil.d(TAG, "doReportFileDataFromDB list size: " + fileDbEntityList.size());

        List<FileDbEntity> validEvents = new ArrayList<>();
        // 本地数据库中存储的文件数据要执行上报前,也需要检查是网络条件检查
        for (FileDbEntity fileDbEntity : fileDbEntityList) {
            String eventId = fileDbEntity.getEventId();
            ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(moduleId, eventId);
            // Rows whose event config is missing or disabled are left out of this batch but stay
            // in the database.
            if (eventConfig == null || !eventConfig.isEnabled()) {
                LogUtil.i(TAG, "event config is null or no enabled, eventId: " + eventId);
                continue;
            }

            // A network mismatch reports failure 2 for each such row and keeps the row for a later
            // call.
            if (!ConfigChecker.isNetworkAllowed(context, moduleId, eventId)) {
                QualityEventManager.getInstance().onUploadFailed(moduleId, 2);
            } else {
                validEvents.add(fileDbEntity);
            }
        }

        if (0 == validEvents.size()) {
            // 若通过event的条件检查的数量为0,结束上报流程
            markModuleIdle(moduleId);
            return;
        }

        LogUtil.d(TAG, "forceUpload: " + isAllData);
        // 非强制上传时，上报事件数低于触发阈值的30%则结束本次上报
        if (!isAllData && validEvents.size() < (int) (moduleConfig.getModule().getTriggerSize() * 0.3)) {
            // Example: trigger size 10 gives (int) 3.0 = 3, so 2 valid rows stop here while 3 go
            // on; trigger size 3 gives (int) 0.9 = 0, so any non-empty list continues.
            LogUtil.i(TAG, "get db list size smaller than 0.30 of trigger size!");
            markModuleIdle(moduleId);
            return;
        }

        uploadFiles(moduleId, validEvents, moduleConfig.getModule().getMaxRetryTimes());
    }

    /**
     * 标记模块上报流程结束
     */
    private void markModuleIdle(final String moduleId) {
        // Clears the busy mark so the next reportFileDataFromDB call for the module can start a
        // batch.
        busyModules.put(moduleId, false);
    }

    private void uploadFiles(final String moduleId, final List<FileDbEntity> eventList, final int maxRetryTimes) {
        DelayUploadCallback callback = null;
        for (FileDbEntity event : eventList) {
            // power save 检查减小批量上报对用户体验的影响
            if (CoreManager.getInstance().isPowerSavingActive()
                    || !CoreManager.getInstance().isScreenOn()
                    || !CoreManager.getInstance().isReportAllowed()) {
                // Checked before each file, so power saving, screen off or reporting not allowed
                // stops the batch midway; rows not yet reached stay in the database for a later
                // call.
                LogUtil.i(TAG, "file report break by power saving");
                markModuleIdle(moduleId);
                return;
            }

            String fileName = event.getFileId();
            // Same directory and stored unique name as deleteLocalFile uses, so both resolve to
            // the same file.
            String filePath = StoragePaths.getModuleFileDir() + "/" + fileName;

            LogUtil.d(TAG, "upload filePath = " + filePath);

            File file = new File(filePath);
            if (!TextUtils.isEmpty(event.getUrl())) {
                // 已上传过,删除本地文件
                LogUtil.d(TAG, "has upload before, delete file! " + filePath);
                // Only the leftover file is removed here; the row itself is not deleted on this
                // path.
                FileUtil.deleteFile(file);
                continue;
            }

            if (!file.exists()) {
                LogUtil.d(TAG, "file no exists, filePath = " + filePath);
                // A missing file cannot be retried, so its row is deleted after discard code 51 is
                // reported; an unreadable file below gets code 52.
                QualityEventManager.getInstance().onDiscard(moduleId, 51);
                QualityEventManager.getInstance().onParamFailedItem(moduleId, 5, event.getEventId());
                FileDbManager.getInstance().delete(event);
                continue;
            }

            if (!file.canRead()) {
                LogUtil.d(TAG, "file can no read filePath = " + filePath);
                QualityEventManager.getInstance().onDiscard(moduleId, 52);
                QualityEventManager.getInstance().onParamFailedItem(moduleId, 5, event.getEventId());
                FileDbManager.getInstance().delete(event);
                continue;
            }

            //上传次数大于上限时丢弃
            if (event.getRetryTimes() > maxRetryTimes) {
                // Example: with maxRetryTimes 3, a row at 3 retries is still sent and is dropped
                // once it reaches 4, because the test is strictly greater.
                LogUtil.i(TAG, "file upload too many retries = " + event.getRetryTimes());
                QualityEventManager.getInstance().onParamFailedItem(moduleId, 6, event.getEventId());
                FileUtil.deleteFile(file);
                FileDbManager.getInstance().delete(event);
                continue;
            }

            byte[] eventData = FileUtil.readFileData(file);
            //读取文件失败时跳过,保留数据库记录
            if (eventData == null) {
                LogUtil.i(TAG, "readFileData null, skip!");
                continue;
            }

            // Each file gets its own callback, so an answer that comes after the wait below has
            // given up (16 s) still updates the row of the event it was sent for.
            callback = new DelayUploadCallback(event);

            // The server sees the name extracted from the stored unique name.
            FileUploader.upload(moduleId, event.getEventId(), eventData,
                    StoragePaths.extractFileName(event.getFileId()), callback);

            // Blocks this thread up to 16 s per file; notifyAll from either callback method ends
            // the wait early and the loop moves to the next row.
            try {
                synchronized (lock) {
                    lock.wait(16000L);
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "wait error " + e.getMessage());
            }
        }

        // Reached after the last row, so the busy mark is cleared only once the final wait has
        // ended.
        markModuleIdle(moduleId);
    }

    /**
     * 网络类型变化时重置等待中的模块
     * @param networkInfo
     */
    @Override
    public void onNetworkChanged(Bundle networkInfo) {
        // Type 1 clears every deferred flag so the next non-forced call for each module reads the
        // database again; other types leave the flags as they are.
        int netWorkType = networkInfo.getInt("network_type");
        if (netWorkType == 1) {
            synchronized (deferredModules) {
                deferredModules.clear();
            }
        }
    }

    private void onImmediateUploadSuccess(String moduleId, DataEvent event, String uri) {
        // This row is never inserted; it only carries the event fields and the URI into
        // reportSingleEvent, with its id taken from the event rid when one is set.
        FileDbEntity fileDbEvent = buildDbEvent(event, uri, 0,
                StoragePaths.buildUniqueName(event.getModuleId(), event.getFileName()));
        reportSingleEvent(fileDbEvent);
        QualityEventManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{event.getEventId()});
    }

    private void onDelayedUploadSuccess(String moduleId, FileDbEntity event) {
        // The file is removed and the single event reported from the in-memory row before the
        // database row is deleted.
        deleteLocalFile(event);
        QualityEventManager.getInstance().onUploadSuccess(moduleId, 1, new String[]{event.getEventId()});
        reportSingleEvent(event);
        FileDbManager.getInstance().delete(event);
    }

    private void deleteLocalFile(FileDbEntity event){
        String fileName = event.getFileId();
        String filePath = StoragePaths.getModuleFileDir() + "/" + fileName;

        LogUtil.d(TAG, "deleteFile filePath = " + filePath);
        File file = new File(filePath);
        FileUtil.deleteFile(file);
    }

    private void reportSingleEvent(FileDbEntity event) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(TAG, "report single id = " + event.getId()
                    + ", uri = " + event.getUrl());
        }
        // When the row already has a params map, the two keys below are added to that same map.
        Map<String, String> params = event.getParams();
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("__vcode_fid", String.valueOf(event.getId()));
        params.put("uriId", event.getUrl());
        // The duration is passed as 0 and the rid is copied so the single event keeps the upload's
        // rid.
        SingleEvent singleEvent = new SingleEvent(event.getModuleId(),
                event.getEventId(), event.getEventTime(), 0L, params);
        singleEvent.setRid(event.getRid());
        TrackerImpl.getInstance().onSingleEvent(singleEvent);
    }

    private FileDbEntity buildDbEvent(DataEvent event, String uri, int retryTimes, String fileName) {
        FileDbEntity fileDbEvent;
        // A non-empty rid is passed to the entity constructor; otherwise the no-argument
        // constructor is used.
        if (TextUtils.isEmpty(event.getRid())) {
            fileDbEvent = new FileDbEntity();
        } else {
            fileDbEvent = new FileDbEntity(event.getRid());
        }

        fileDbEvent.setModuleId(event.getModuleId());
        fileDbEvent.setFileId(fileName);
        fileDbEvent.setEventId(event.getEventId());
        fileDbEvent.setEventTime(event.getStartTime());
        fileDbEvent.setUrl(uri);
        fileDbEvent.setRetryTimes(retryTimes);
        Map<String, String> params = event.getParams();
        fileDbEvent.setParams(params);

        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
        int randomDelay = 0;
        // The _vcode_regular_report param gives a delay in hours; a value that does not parse as
        // an int leaves 0.
        if (null != params && params.containsKey("_vcode_regular_report")) {
            try {
                randomDelay = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
            }
        }
        // A positive delay in the event config overrides the param value.
        if (null!=eventConfig&&eventConfig.getRandomDelay() > 0) {
            randomDelay = eventConfig.getRandomDelay();
        }
        // Example: 5 hours becomes 5 * 3600 * 1000 = 18,000,000 ms and then a random value in [0,
        // 18,000,000); 20 hours is capped to 12, giving [0, 43,200,000), well inside int range. A
        // delay of 0 skips nextInt, whose bound must be positive.
        if (randomDelay < 0) {
            randomDelay = 0;
        } else if(randomDelay > 0) {
            // 单位小时
            if (randomDelay > 12) {
                randomDelay = 12;
            }
            // convert to millsecond
            randomDelay = randomDelay * 3600 * 1000;
            randomDelay = new Random().nextInt(randomDelay);
        }
        LogUtil.d(TAG, "set " + event.getEventId() + " delay " + randomDelay);
        fileDbEvent.setDelayTime(randomDelay);

        return fileDbEvent;
    }

    /**
     * Updates the row of the event it was made for and always wakes the waiting uploadFiles
     * loop.
     */
    private class DelayUploadCallback implements UploadCallback {

        /**
         * The row this callback was made for; its retry count and URL are changed in place before
         * being written back.
         */
        private FileDbEntity event;
        private DelayUploadCallback(FileDbEntity event) {
            this.event = event;
        }

        private void setEvent(FileDbEntity event) {
            this.event = event;
        }

        @Override
        public void onFailure(int errorCode) {
            LogUtil.i(TAG, "delay file upload fail error code = " + errorCode);
            try {
                // The incremented count is written back, so the next batch's maxRetryTimes check
                // sees it.
                event.setRetryTimes(event.getRetryTimes() + 1);

                PCConnUtil.eventReport(event.getRid(), 1, "upload fail");
                FileDbManager.getInstance().update(event);
                QualityEventManager.getInstance().onUploadFailed(event.getModuleId(), 1);
            } finally {
                // In finally so the waiting uploadFiles loop is released even when the update or a
                // report throws.
                try {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error " + e.getMessage());
                }
            }
        }

        @Override
        public void onSuccess(String uri) {
            LogUtil.i(TAG, "delay file upload success ");
            try {
                // A rejected URI counts as a retry just like onFailure, but without the PCConnUtil
                // report.
                if (!RuleUtil.isLegalFileUri(uri)) {
                    LogUtil.e(TAG, "onUpload response uri invalid " + uri);
                    event.setRetryTimes(event.getRetryTimes() + 1);
                    FileDbManager.getInstance().update(event);
                    QualityEventManager.getInstance().onUploadFailed(event.getModuleId(), 1);
                    return;
                }

                // The URL is set first so reportSingleEvent sends it as uriId.
                event.setUrl(uri);
                PCConnUtil.eventReport(event.getRid(), 2, null);
                onDelayedUploadSuccess(event.getModuleId(), event);
            } finally {
                try {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtil.w(TAG, "notify error " + e.getMessage());
                }
            }
        }
    }
}
