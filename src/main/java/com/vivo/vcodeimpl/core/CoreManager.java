/*
 * Routes data, single and trace events into local storage and then into delayed or immediate
 * upload, choosing the path for each event from its module configuration. A lazily created
 * singleton holds the event store (the UninstalledModuleCleaner instance) and one Schedulable,
 * either a PowerSavingScheduler or a ReportScheduler, and setPowerSaving can swap one for the
 * other at runtime. init starts SmartScheduler on Lollipop or later, clears old stored configs,
 * registers the app's own module and posts the first report job. Each on*Event method asks
 * getReportType for a path; delayed events also restart the module's upload timer on the
 * scheduler. stop flushes pending uploads and tears the scheduler down.
 */
package com.vivo.vcodeimpl.core;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.vcode.bean.DataEvent;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.config.store.SpConfigManager;
import com.vivo.vcodeimpl.db.trace.TraceDbEntity;
import com.vivo.vcodeimpl.eip.EipManager;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.job.SmartScheduler;
import com.vivo.vcodeimpl.report.MonitorTaskToggle;
import com.vivo.vcodeimpl.singleupload.PolicyTaskToggle;
import com.vivo.vcodeimpl.upload.CollectTaskToggle;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.ParamUtil;
import com.vivo.vcodeimpl.util.UserTagManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 上报核心管理类
 */
public final class CoreManager {
    private static final String TAG = RuleUtil.genTag(CoreManager.class);
    private final boolean enabled;
    private final UninstalledModuleCleaner eventStore;
    /**
     * Not final because setPowerSaving replaces it; every scheduler-dependent method here
     * (isScreenOn, pause/resume, isPowerSavingActive) branches on its concrete class.
     */
    private Schedulable scheduler;

    private CoreManager() {
        this.enabled = true;
        this.eventStore = UninstalledModuleCleaner.getInstance();
        // PowerSavingScheduler is used only when the tracker config enables power saving and the
        // device is API 21 (Lollipop) or later; every other case gets a ReportScheduler.
        if (TrackerConfigImpl.getInstance().isPowerSavingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.scheduler = new PowerSavingScheduler();
        } else {
            this.scheduler = new ReportScheduler();
        }
    }

    /**
     * Initialization-on-demand holder: the JVM builds the instance once, on the first getInstance
     * call, with class loading providing the needed synchronization.
     */
    private static class SingletonHolder {
        private static final CoreManager instance = new CoreManager();
    }

    public static CoreManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Copies the trace event into a database entity, stamps its event time with the current clock,
     * and assigns a random upload delay in milliseconds. A non-empty rid from the event is reused
     * as the entity's rid; otherwise the no-argument constructor is used.
     */
    public static TraceDbEntity buildTraceEntity(TraceEvent event) {
        TraceDbEntity entity;
        if (TextUtils.isEmpty(event.getRid())) {
            entity = new TraceDbEntity();
        } else {
            entity = new TraceDbEntity(event.getRid());
        }
        entity.setModuleId(event.getModuleId());
        entity.setEventId(event.getEventId());
        entity.setstartTime(event.getStartTime());
        entity.setEventTime(System.currentTimeMillis());
        entity.setParams(event.getParams());
        entity.setPierceParams(event.getPierceParams());
        UserTagManager.handleTimeExc(event.getParams(), entity);
        Map<String, String> eventMap = event.getParams();
        entity.setVersionInfo(EventUtil.getModuleVersionJson(event.getModuleId()));

        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
        int customDelay = 0;

        // params插入全局默认的上报延迟
        int customTimeHours = 0;
        // The "_vcode_regular_report" param carries a delay in hours; a value that fails to parse
        // falls back to 0, meaning no delay.
        if (eventMap != null && eventMap.containsKey("_vcode_regular_report")) {
            try {
                customTimeHours = Integer.parseInt(eventMap.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "parse delay time error!");
                customTimeHours = 0;
            }
        }

        // 优先使用事件配置的上报延迟
        if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
            customTimeHours = eventConfig.getRandomDelay();
        }

        // 边界控制
        if (customTimeHours < 0) {
            customTimeHours = 0;
        } else if (customTimeHours > 12) {
            customTimeHours = 12;
        }

        // 生成随机数
        if (customTimeHours > 0) {
            // Uniform in [0, hours*3,600,000); for example 2 hours gives a delay between 0 and
            // 7,199,999 ms. With 0 hours the delay stays 0.
            customDelay = new Random().nextInt(customTimeHours * 3600 * 1000);
        }

        LogUtil.d(TAG, "set " + event.getEventId() + " delay " + customDelay);
        entity.setDelayTime(customDelay);

        return entity;
    }

    /**
     * 暂停后台任务
     */
    public void pauseBackgroundTasks() {
        // Only a ReportScheduler has a background reporter, so pausing and resuming do nothing
        // while the power-saving scheduler is active.
        if (this.scheduler instanceof ReportScheduler) {
            ((ReportScheduler) this.scheduler).stopBackgroundReport();
        }
    }

    /**
     * 恢复后台任务
     */
    public void resumeBackgroundTasks() {
        if (this.scheduler instanceof ReportScheduler) {
            ((ReportScheduler) this.scheduler).startBackgroundReport();
        }
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SmartScheduler.getInstance().init();
        }
        SpConfigManager.clearOldConfigs();
        initModules();

        LogUtil.i(TAG, "init: complete");
    }

    /**
     * Turning on switches only when config allows power saving, the current scheduler is a
     * ReportScheduler, and the API is 21 or later; turning off switches only from a
     * PowerSavingScheduler. In both cases the old scheduler is unregistered before the new one
     * posts its report job, so the two never run side by side.
     */
    public void setPowerSaving(boolean isOn) {
        if (isOn) {
            if (TrackerConfigImpl.getInstance().isPowerSavingEnabled() && this.scheduler instanceof ReportScheduler && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.scheduler.unregister();
                this.scheduler = new PowerSavingScheduler();
                this.scheduler.scheduleReportJob();
            }
        } else if (this.scheduler instanceof PowerSavingScheduler) {
            this.scheduler.unregister();
            this.scheduler = new ReportScheduler();
            this.scheduler.scheduleReportJob();
            LogUtil.w(TAG, "server force powerSaving off");
        }

    }

    public void unregisterScheduler() {
        if (this.scheduler != null) {
            this.scheduler.unregister();
            LogUtil.i(TAG, " unregister scheduler");
        }
    }

    public void registerScheduler() {
        if (this.scheduler != null) {
            this.scheduler.scheduleReportJob();
            LogUtil.i(TAG, " register scheduler");
        }
    }

    /**
     * True only on API 21 or later while the PowerSavingScheduler is active and reports that the
     * report should be skipped; a ReportScheduler never makes this true.
     */
    public boolean isPowerSavingActive() {
        if (this.scheduler == null) {
            return false;
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? false : (this.scheduler instanceof PowerSavingScheduler ? ((PowerSavingScheduler) this.scheduler).shouldSkipReport() : false);
        }
    }

    /**
     * Screen state is tracked only by ReportScheduler; with no scheduler or a power-saving one
     * this reports true, so DelayRunnable's screen check does not block uploads.
     */
    public boolean isScreenOn() {
        return this.scheduler != null && this.scheduler instanceof ReportScheduler ? ((ReportScheduler) this.scheduler).isScreenOnState() : true;
    }

    private void initModules() {
        ModuleInfo self = AppInfo.getSelfModuleInfo();
        if (self != null) {
            initModule(self);
        }
        // Posted even when there is no self module info, so registered modules still get the
        // initial report.
        scheduler.scheduleReportJob();

    }

    /**
     * 模块初始化时执行的处理函数
     */
    public void initDb(String moduleId) {
        // Invalid or special module ids are left untouched. For any other id, events the module
        // already holds in the policy, monitor and collect stores are deleted, so re-initializing
        // a module starts it with empty stores.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "is invalid moduleId, not init db");
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            LogUtil.w(TAG, "is init module, do not create db " + moduleId);
            return;
        }
        LogUtil.d(TAG, "init Db " + moduleId);
        PolicyTaskToggle.getInstance().clearEvents(moduleId);
        MonitorTaskToggle.getInstance().deleteModuleTrace(moduleId);
        CollectTaskToggle.getInstance().clearModuleEvents(moduleId);
    }

    /**
     * Order matters: the module is added to AppInfo and its config initialized before its stored
     * events are cleared.
     */
    public void initModule(ModuleInfo info) {
        LogUtil.d(TAG, "initModule: " + info.getModuleId());
        AppInfo.addModule(info);
        ModuleConfigManager.getInstance().initConfig(info);
        initDb(info.getModuleId());
    }

    public void onDataEvent(ModuleInfo moduleInfo, DataEvent event) {
        // -1 drops the event. 1 stores it in the delay file and restarts the module timer. 2
        // stores it for immediate upload. 3 (sync only, post switch off) is not handled for data
        // events and is just logged.
        int reportType = getReportType(moduleInfo, event.getModuleId(), event.getEventId());
        if (reportType == -1) {
            return;
        }

        switch (reportType) {
            case 1:
                storeAndSchedule(event);
                break;
            case 2:
                storeDataEventDirect(event);
                break;
            case 3:
            default:
                LogUtil.w(TAG, "onDataEvent not support reportType " + reportType);
        }

    }

    /**
     * force=true replaces any pending timer for the module, so each new delayed event pushes that
     * module's upload back by a full delay.
     */
    private void storeAndSchedule(DataEvent event) {
        this.eventStore.onFileDelayEvent(event);
        this.scheduler.startDelay(event.getModuleId(), event.getEventId(), true);
    }

    /**
     * force=false keeps an already pending timer; a null eventId skips the per-event random part
     * of the delay.
     */
    public void scheduleModuleReport(String moduleId) {
        scheduler.startDelay(moduleId, null, false);
    }

    private void storeDataEventDirect(DataEvent event) {
        this.eventStore.onFileImmediateEvent(event);
    }

    public void onSingleEvent(ModuleInfo moduleInfo, SingleEvent event) {
        int type = getReportType(moduleInfo, event.getModuleId(), event.getEventId());
        if (type == -1) {
            return;
        }

        switch (type) {
            case 1:
                // Events whose params exceed the size limit are rejected with quality code 2
                // before user-tag params are added or anything is stored.
                if (ConfigChecker.isOversize(ParamUtil.getMapByteSize(event.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + event.getEventId());
                    QualityEventManager.getInstance().onParamFailedItem(event.getModuleId(), 2, event.getEventId());
                    return;
                }
                UserTagManager.addSingleEventParams(event);
                // Batch events are handed to BatchParamManager and do not start the module timer
                // here.
                if (BatchParamManager.getInstance().isBatchEvent(event.getParams())) {
                    BatchParamManager.getInstance().addSingle(event);
                } else {
                    this.eventStore.onSingleDelayEvent(event);
                    this.scheduler.startDelay(event.getModuleId(), event.getEventId(), true);
                }
                break;
            case 2:
                if (ConfigChecker.isOversize(ParamUtil.getMapByteSize(event.getParams()))) {
                    LogUtil.e(TAG, "params length is oversize, event id:" + event.getEventId());
                    QualityEventManager.getInstance().onParamFailedItem(event.getModuleId(), 2, event.getEventId());
                    return;
                }
                UserTagManager.addSingleEventParams(event);
                this.eventStore.onSingleImmediateEvent(event);
                break;
            default:
                LogUtil.w(TAG, "onSingleEvent not support reportType " + type);
        }

    }

    /**
     * Unlike single events, trace events get no size check; user-tag params are added before the
     * entity is built so the entity's params include them.
     */
    public void onTraceEvent(ModuleInfo moduleInfo, TraceEvent event) {
        int type = getReportType(moduleInfo, event.getModuleId(), event.getEventId());
        if (type == -1) {
            return;
        }

        TraceDbEntity entity;
        switch (type) {
            case 1:
                UserTagManager.addTraceEventParams(event);
                entity = buildTraceEntity(event);
                if (BatchParamManager.getInstance().isBatchEvent(event.getParams())) {
                    BatchParamManager.getInstance().addTrace(event);
                } else {
                    this.eventStore.onTraceDelayEvent(entity);
                    this.scheduler.startDelay(entity.getModuleId(), entity.getEventId(), true);
                }
                break;
            case 2:
                UserTagManager.addTraceEventParams(event);
                entity = buildTraceEntity(event);
                this.eventStore.onTraceImmediateEvent(entity);
                break;
            case 3:
            default:
                LogUtil.w(TAG, "onTraceEvent not support reportType " + type);
        }

    }

    /**
     * Returns -1 to drop, 1 for delayed storage, 2 for immediate storage, 3 for sync only. A
     * config request is issued on every call, flagged as initial when the module has never been
     * refreshed; until that first refresh, every event is treated as delayed.
     */
    private int getReportType(ModuleInfo moduleInfo, String moduleId, String eventId) {
        boolean isInit = false;
        if (!ModuleConfigManager.getInstance().hasLastRefresh(moduleId)) {
            isInit = true;
        }

        ModuleConfigManager.getInstance().requestConfig(moduleInfo, isInit);

        if (isInit) {
            LogUtil.i(TAG, "never updated config before, do save event as delay");
            return 1;
        }

        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(moduleId);
        if (config == null) {
            LogUtil.e(TAG, "getReportType config is null, abandon!");
            return -1;
        }

        ModuleConfig.EventConfig eventConfig = ModuleConfigManager.getInstance().getEventConfig(moduleId, eventId);
        // A missing event config means a new event when the config version differs from the
        // module's versionCode (kept as delayed); with matching versions the event is unknown, so
        // it is recorded under quality code 11 and dropped.
        if (eventConfig == null) {
            LogUtil.w(TAG, "eventConfig is null. eventId = " + eventId);
            if (!TextUtils.equals(config.getVersion(), moduleInfo.getVersionCode())) {
                LogUtil.i(TAG, "may be new event, do save event as delay");
                return 1;
            } else {
                QualityEventManager.getInstance().onParamFailedItem(moduleId, 11, eventId);
                return -1;
            }
        } else if (!eventConfig.isPostSwitchOn()) {
            LogUtil.i(TAG, "event postSwitch close. eventId = " + eventId);
            QualityEventManager.getInstance().onParamFailedItem(moduleId, 12, eventId);
            // With the post switch off, the event is recorded under quality code 12 and kept only
            // as sync (3) when the sync switch is on.
            return (eventConfig.isSynSwitchOn()) ? 3 : -1;
        } else {
            // Events whose config says realtime map to 1 (delayed store plus timer); all others
            // map to 2 (immediate store).
            return (!eventConfig.isRealtime()) ? 2 : 1;
        }
    }

    /**
     * 判断是否允许上报
     */
    public boolean isReportAllowed() {
        boolean allowed = true;

        // When EIP is in use, reporting waits until EipManager is ready; otherwise reporting is
        // always allowed.
        if (TrackerConfigImpl.getInstance().isUseEip()) {
            return EipManager.getInstance().isReady();
        }
        return allowed;
    }

    public void scheduleAllTasks() {
        // Runs off the caller's thread; for every registered module it cancels the pending delay
        // timer before uploading, so the timer does not fire a second upload later.
        ReportTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> moduleList = AppInfo.getModuleIds();
                for (String moduleId : moduleList) {
                    LogUtil.d(TAG, "schedule " + moduleId + " task！");
                    scheduler.cancelDelay(moduleId);
                    eventStore.upload(moduleId);
                }
            }
        });
    }

    /**
     * 关闭上报任务
     */
    public void stop() {
        // Pending events are flushed before the scheduler is unregistered; SmartScheduler is
        // destroyed under the same API 21 condition used when init started it.
        this.eventStore.uploadPending();
        this.scheduler.unregister();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SmartScheduler.getInstance().destroy();
        }
    }
}
