/*
 * Collects per-module quality counters (traffic, failures, discards, parameter failures, triggers,
 * upload successes) in memory, persists them after a delay, and later reports stored records as
 * SingleEvents through TrackerImpl. Each record method folds special module ids into the app's own
 * id and updates a QualityInfo, and sometimes a DiscardDetailInfo, under `lock`. It then calls
 * scheduleSave, which queues at most one delayed save message per module on the "QualityManager"
 * scheduler thread. init must run first: it sets up that thread, picks the reporting strategy and
 * registers for process-kill and day-change callbacks, both of which flush all in-memory state.
 * onQualityEvent hands the reading and reporting of files listed by CacheUtil.getPreviousFile to
 * ReportTaskExecutor.
 */
package com.vivo.vcodeimpl.event.quality;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.LruCache;

import com.tencent.mmkv.MMKV;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.cache.CacheFile;
import com.vivo.vcodecommon.cache.CacheImpl;
import com.vivo.vcodecommon.cache.CacheUtil;
import com.vivo.vcodecommon.cache.ICache;
import com.vivo.vcodecommon.cache.MMKVCacheImpl;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.config.ConfigChecker;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.core.CoreManager;
import com.vivo.vcodeimpl.core.ReportTaskExecutor;
import com.vivo.vcodeimpl.core.ThreadScheduler;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.db.file.FileDbManager;
import com.vivo.vcodeimpl.db.single.SingleDbManager;
import com.vivo.vcodeimpl.db.trace.TraceDb;
import com.vivo.vcodeimpl.event.alert.AlertEventReporter;
import com.vivo.vcodeimpl.event.alert.AlertHandler;
import com.vivo.vcodeimpl.event.quality.bean.DiscardDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.NetworkUsedInfo;
import com.vivo.vcodeimpl.event.quality.bean.ParamFailureDetailInfo;
import com.vivo.vcodeimpl.event.quality.bean.QualityInfo;
import com.vivo.vcodeimpl.killprocess.ProcessKillManager;
import com.vivo.vcodeimpl.util.MapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 质量统计管理类
 */
public class QualityEventManager implements IKillProcess, INetworkTraffic,
        AnotherDayListener {
    private static final String TAG = RuleUtil.genTag(QualityEventManager.class);
    /**
     * Serves both as the initial capacity of the ArrayMaps and as the maximum size of the
     * LruCaches. Once more than 30 modules are open, the least recently used cache handle is
     * evicted, and saveQualityInfo reopens it on demand.
     */
    private static final int MAX_ARRAY_MAP_INIT = 30;
    /**存储间隔*/
    private static long reportInterval = TestUtil.isInnerTestMode() ? 10 * 1000L : 60 * 1000L;
    /**
     * Suffix joined to a module id to name its quality store (module "m1" gives "m1_quality"). It
     * is also passed alone to CacheUtil.getPreviousFile to list stored quality files.
     */
    private static final String QUALITY_NAME = "quality";
    /**
     * Suffix for the discard-detail store, used the same way as QUALITY_NAME (module "m1" gives
     * "m1_discard").
     */
    private static final String DISCARD_NAME = "discard";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile QualityEventManager instance;
    /**
     * Guards the four maps and the QualityInfo/DiscardDetailInfo objects in them; every record
     * method and saveCaches mutate or read those only while holding it.
     */
    protected final Object lock = new Object();

    /**
     * Double-checked locking: the unsynchronized first test skips the class lock once the
     * singleton exists, and the second test stops two racing threads from both constructing.
     */
    public static QualityEventManager getInstance() {
        if (instance == null) {
            synchronized (QualityEventManager.class) {
                if (instance == null) {
                    instance = new QualityEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构造函数
     */
    public QualityEventManager() {
        // reportInterval is static, so this overwrites the shared save delay: 10 minutes when
        // SystemUtil.isAIEPackage is true, otherwise the 60-second default is kept. In inner test
        // mode the 10-second value is left untouched.
        Context applicationContext = TrackerConfigImpl.getInstance().getContext();
        if (applicationContext != null && !TestUtil.isInnerTestMode()) {
            reportInterval = SystemUtil.isAIEPackage(applicationContext) ? 10 * 60 * 1000L : reportInterval;
        }
    }

    /**
     * 质量统计缓存，每个模块一个
     */
    private LruCache<String, ICache<QualityInfo>> qualityCacheMap = new LruCache<>(MAX_ARRAY_MAP_INIT);
    /**
     * 当前已经记录的质量统计，每个模块一个
     */
    private Map<String, QualityInfo> qualityInfoMap = new ArrayMap<>(MAX_ARRAY_MAP_INIT);

    /**
     * Set to true only as the last step of init, after the strategy and listeners are in place.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * 问题告警处理
     */
    private final AlertHandler alertHandler = new AlertEventReporter();

    /**
     * 读取模块的丢弃详情，内存中没有时从缓存文件加载
     *
     * @param moduleId 模块id
     * @return  DiscardDetailInfo
     */
    private DiscardDetailInfo loadDiscardInfo(String moduleId) {
        // Any exception is logged and answered with a fresh DiscardDetailInfo that is not put in
        // the map. Increments made on that object are therefore never saved.
        try {
            // A null module gets a throwaway object that is never stored.
            if (moduleId == null) {
                return new DiscardDetailInfo();
            }
            if (discardInfoMap == null) {
                discardInfoMap = new ArrayMap<>();
            }
            // A memory hit returns the same instance every time, so repeated increments accumulate
            // on one object until it is saved.
            DiscardDetailInfo discardDetailInfo = discardInfoMap.get(moduleId);
            if (discardDetailInfo != null) {
                return discardDetailInfo;
            }
            // On a miss, the persisted detail is read so that counting continues from what an
            // earlier save wrote.
            ICache<DiscardDetailInfo> cache = openDiscardCache(moduleId);
            DiscardDetailInfo info = cache.read();
            if (info == null) {
                info = new DiscardDetailInfo();
            }
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(MAX_ARRAY_MAP_INIT);
            }
            // The opened cache is kept so that saveQualityInfo writes back to the same store that
            // was just read.
            discardCacheMap.put(moduleId, cache);
            discardInfoMap.put(moduleId, info);
            return info;
        } catch (Exception e) {
            LogUtil.e(TAG, "discard error ", e);
            return new DiscardDetailInfo();
        }
    }

    /**
     * For isAIEPackage contexts, the full store name is resolved first; an empty name makes this
     * return null, and an MMKV-valid name gives an MMKV-backed cache. In every other case a file
     * cache at CacheUtil.getCurrentFile is returned.
     */
    private ICache<DiscardDetailInfo> openDiscardCache(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String name = discardCacheName(moduleId);
        if (SystemUtil.isAIEPackage(context)) {
            String fullName = CacheUtil.getFullName(context, name, CacheUtil.getRuleExcludeToday());
            if (TextUtils.isEmpty(fullName)) {
                return null;
            }
            if (MMKV.isFileValid(fullName)) {
                return new MMKVCacheImpl<>(DiscardDetailInfo.class, fullName);
            }
        }
        return new CacheImpl<>(DiscardDetailInfo.class, CacheUtil.getCurrentFile(context,
                name, CacheUtil.getRuleExcludeToday()));
    }

    /**
     * Opens a listed file for the reporting pass. The MMKV variant is keyed by the file's bare
     * name, not its path.
     */
    private ICache<DiscardDetailInfo> openDiscardCacheFile(File file, boolean fromMMKV) {
        if (fromMMKV) {
            return new MMKVCacheImpl<>(DiscardDetailInfo.class, file.getName());
        }
        return new CacheImpl<>(DiscardDetailInfo.class, file);
    }

    /**
     * Same selection as openDiscardCache, typed for QualityInfo. A null return is handled by
     * loadQualityInfo.
     */
    private ICache<QualityInfo> openQualityCache(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String name = qualityCacheName(moduleId);
        if (SystemUtil.isAIEPackage(context)) {
            String fullName = CacheUtil.getFullName(context, name,
                    CacheUtil.getRuleExcludeToday());
            if (TextUtils.isEmpty(fullName)) {
                return null;
            }
            if (MMKV.isFileValid(fullName)) {
                return new MMKVCacheImpl<>(QualityInfo.class, fullName);
            }
        }
        return new CacheImpl<>(QualityInfo.class, CacheUtil.getCurrentFile(context,
                name, CacheUtil.getRuleExcludeToday()));
    }

    /**
     * Reporting counterpart of openQualityCache: it opens a file already returned by
     * CacheUtil.getPreviousFile.
     */
    private ICache<QualityInfo> openQualityCacheFile(File file, boolean fromMMKV) {
        if (fromMMKV) {
            return new MMKVCacheImpl<>(QualityInfo.class, file.getName());
        }
        return new CacheImpl<>(QualityInfo.class, file);
    }

    /**
     * Callers hold `lock`. It returns the live in-memory QualityInfo for a module, or loads and
     * registers it on first use. Unlike loadDiscardInfo it has no try/catch, so read errors
     * propagate to the caller.
     */
    private QualityInfo loadQualityInfo(String moduleId) {
        if (moduleId == null) {
            return new QualityInfo();
        }
        if (qualityInfoMap == null) {
            qualityInfoMap = new ArrayMap<>();
        }

        QualityInfo qualityInfo = qualityInfoMap.get(moduleId);
        if (qualityInfo != null) {
            return qualityInfo;
        }

        // A null cache yields an unregistered QualityInfo. Counts written into it are not
        // persisted, and the next call tries to open the store again.
        ICache<QualityInfo> cache = openQualityCache(moduleId);
        if (cache == null) {
            return new QualityInfo();
        }
        // A missing or unreadable record starts the module from a fresh QualityInfo.
        QualityInfo info = cache.read();
        if (info == null) {
            info = new QualityInfo();
        }
        if (qualityCacheMap == null) {
            qualityCacheMap = new LruCache<>(MAX_ARRAY_MAP_INIT);
        }
        // The handle and the info are registered together so that saveQualityInfo can find both by
        // module id.
        qualityCacheMap.put(moduleId, cache);
        qualityInfoMap.put(moduleId, info);

        return info;
    }

    private String qualityCacheName(String moduleId) {
        return StringUtil.concat(moduleId, "_", QUALITY_NAME);
    }

    private String discardCacheName(String moduleId) {
        return StringUtil.concat(moduleId, "_", DISCARD_NAME);
    }

    public void init() {
        // Creates, or reuses, the "QualityManager" scheduler thread. Every message posted to it,
        // the what-101 saves and what-102 reports, is routed to handleQualityMessage.
        ThreadScheduler.getInstance()
                .ensureThread("QualityManager",
                        2, new Handler.Callback() {

                            @Override
                            public boolean handleMessage(Message msg) {
                                QualityEventManager.this.handleQualityMessage(msg);
                                // Returning true marks the message as consumed by this callback.
                                return true;
                            }

                        });
        // QualityJobReporter is chosen only on API 21 or later with power saving enabled;
        // otherwise QualityMessageReporter is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && TrackerConfigImpl.getInstance().isPowerSavingEnabled()) {
            strategy = new QualityJobReporter();
        } else {
            strategy = new QualityMessageReporter();
        }
        // The strategy starts only while enabled; setEnabled starts or stops it later.
        if (enabled) {
            strategy.start();
        }
        // Registering last means that onKillProcess, which returns early on a null strategy,
        // already has a strategy to stop.
        ProcessKillManager.getInstance().registerKillProcess(this);
        DateChangeManager.getInstance().registerListener(this);
        initialized.set(true);
        LogUtil.d(TAG, "QualityManager inited");
    }

    @Override
    public void onAnotherDay(String pkgName) {
        // Writes every module with the cache handles opened before CacheUtil.onDayChanged, so the
        // day's counts land in the stores that were read that day.
        saveCaches(null);
        CacheUtil.onDayChanged();
        synchronized (pendingModuleIds) {
            pendingModuleIds.clear();
        }
        // Since every module was just saved, pending ids and queued what-101 save messages are
        // dropped. Otherwise a later save would find the maps emptied.
        ThreadScheduler.getInstance().removeMessagesByToken("QualityManager",
                2, 101);

        if (enabled) {
            strategy.startForDay(pkgName);
        }
        // The maps are cleared under `lock`, so a concurrent record call either finishes before
        // the clear or reloads from storage afterwards.
        synchronized (lock) {
            if (qualityCacheMap != null && qualityCacheMap.size() > 0) {
                qualityCacheMap.evictAll();
            }
            if (qualityInfoMap != null && qualityInfoMap.size() > 0) {
                qualityInfoMap.clear();
            }
            if (discardInfoMap != null && discardInfoMap.size() > 0) {
                discardInfoMap.clear();
            }
            if (discardCacheMap != null && discardCacheMap.size() > 0) {
                discardCacheMap.evictAll();
            }
        }
        if (TestUtil.isInnerTestMode()) {
            LogUtil.i(TAG, " update day , mCacheMap size : " + qualityCacheMap.size()
                    + " mQualityInfoMap size : " + qualityInfoMap.size() + " mDisCardInfoMap size : "
                    + discardInfoMap.size() + " mDiscardCacheMap size : " + discardCacheMap.size());
        }

    }

    /**
     * 质量统计缓存策略
     */
    public interface QualityStrategy {
        /**
         * 启动管理方案
         */
        void start();

        /**
         * 结束方案
         */
        void stop();

        /**
         * 隔天处理方法
         *
         * @param pkgName 包名
         */
        void startForDay(String pkgName);
    }

    /**
     * Assigned only by init. It stays null until then, which onKillProcess and setEnabled check
     * for.
     */
    private QualityStrategy strategy;

    /**
     * message 上报 处理
     *
     * @param eventName 触发上报的原因
     */
    public synchronized void onQualityEvent(final String eventName) {
        // Synchronized on the instance, not on `lock`. It returns when disabled, or when
        // CoreManager disallows reporting.
        if (!enabled) {
            return;
        }
        if (!CoreManager.getInstance().isReportAllowed()) {
            LogUtil.i(TAG, "quality stop ,eip not open");
            return;
        }
        // The trace brackets only the submission of the two tasks; the reading happens later on
        // ReportTaskExecutor.
        TraceUtil.begin(TAG, "QualityEvent " + eventName);
        // Quality and discard files are read as two separate tasks.
        ReportTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportQualityFiles(eventName);
            }
        });
        ReportTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reportDiscardFiles(eventName);
            }
        });
        TraceUtil.end(TAG, "QualityEvent " + eventName);
    }

    /**
     * Processes ordinary files first. For isAIEPackage contexts it then processes MMKV files,
     * carrying the count forward so the 10000-file cap covers both lists together. Example: with
     * 9,990 ordinary files, the MMKV pass starts at 9,990, reads 10 files and clears the rest
     * unread.
     */
    private void reportQualityFiles(String eventName) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String rule = SystemUtil.getPatternName(context);
        int cnt = 0;
        List<CacheFile> files = CacheUtil.getPreviousFile(context, QUALITY_NAME,
                rule, false);
        boolean aiePackage = SystemUtil.isAIEPackage(context);
        if (files == null || files.size() == 0) {
            // An empty ordinary list is logged as an error only outside isAIEPackage contexts,
            // where no MMKV pass follows.
            if (!aiePackage) {
                LogUtil.e(TAG, "QualityEvent end caused by no previous files" + eventName);
            }
        } else {
            cnt = processQualityFiles(eventName, files, 0, false);
        }
        if (aiePackage) {
            files = CacheUtil.getPreviousFile(context, QUALITY_NAME,
                    SystemUtil.getPatternName(context), true);
            // A null MMKV list ends the run; an empty list simply loops zero times.
            if (files == null) {
                LogUtil.e(TAG, "QualityEvent end caused by no previous_m files" + eventName);
                return;
            }
            processQualityFiles(eventName, files, cnt, true);
        }
    }

    /**
     * Returns the running count, starting at readCnt, so the caller can chain a second list under
     * the same 10000 cap. A file reaching cache.clear is removed from storage whether or not it
     * produced an event.
     */
    private int processQualityFiles(String eventName, List<CacheFile> files, int readCnt, boolean fromMMKV) {
        int cnt = readCnt;
        for (CacheFile f : files) {
            // Power saving stops the loop at once. The current file and all later ones stay stored
            // for a later run.
            if (CoreManager.getInstance().isPowerSavingActive()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                return cnt;
            }
            File file = f.getFile();
            // Entries without a file are skipped and not counted.
            if (file == null) {
                continue;
            }
            boolean reachThreshold = false;
            // The check is pre-incremented, so files 1 to 10000 are read, and file 10001 and later
            // are opened only to be cleared.
            if (++cnt > 10000) {
                reachThreshold = true;
            }
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(), " reachThreshold:", reachThreshold));
            ICache<QualityInfo> cache = openQualityCacheFile(file, fromMMKV);
            if (!reachThreshold) {
                // Disabling mid-run breaks before cache.clear, so the current file survives.
                if (!enabled) {
                    break;
                }
                QualityInfo info = cache.read();
                // Null info or empty params fall through to cache.clear, so such files are dropped
                // without an event.
                if (info == null) {
                    LogUtil.i(TAG, "Read qInfo is null" + eventName + " remove");
                } else {
                    Map<String, String> params = JsonUtil.quality2map(info);
                    if (params == null || params.size() == 0) {
                        LogUtil.w(TAG, "params size is zero, skip" + eventName);
                    } else {
                        // The report reason travels with every event as the "reason" parameter.
                        params.put("reason", eventName);
                        String module = f.getModuleId();
                        // A missing or unloaded module uses continue, which skips cache.clear and
                        // keeps the file for a later run.
                        if (TextUtils.isEmpty(module) || AppInfo.getOrLoadModuleInfo(module) == null) {
                            LogUtil.i(TAG, module + " is not process or not load, continue");
                            continue;
                        }
                        String eventId = CommonEventUtil.getQualityEventId(module);
                        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(module);
                        // A loaded config that lacks the quality event id clears the file without
                        // reporting. A null config still reports.
                        if (config != null && config.getEvent(eventId) == null) {
                            LogUtil.i(TAG, module + " quality config null, remove");
                        } else {
                            long time = System.currentTimeMillis();
                            // Events are stamped with the current time and carry
                            // "vcode_operation_type" "2".
                            params.put("vcode_operation_type", "2");
                            SingleEvent event = new SingleEvent(module, eventId, time, 0L, params);
                            TrackerImpl.getInstance().onSingleEvent(event);
                        }
                    }
                }
            }
            cache.clear();
        }
        return cnt;
    }

    /**
     * Mirrors reportQualityFiles for DISCARD_NAME files, with the same ordinary-then-MMKV order
     * and shared count.
     */
    private void reportDiscardFiles(String eventName) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        String rule = SystemUtil.getPatternName(context);
        int cnt = 0;
        List<CacheFile> files = CacheUtil.getPreviousFile(context, DISCARD_NAME,
                rule, false);
        boolean aiePackage = SystemUtil.isAIEPackage(context);
        if (files == null || files.size() == 0) {
            if (!aiePackage) {
                LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous files" + eventName);
            }
        } else {
            cnt = processDiscardFiles(eventName, files, 0, false);
        }
        if (aiePackage) {
            files = CacheUtil.getPreviousFile(context, DISCARD_NAME,
                    SystemUtil.getPatternName(context), true);
            if (files == null) {
                LogUtil.e(TAG, "QualityEvent DiscardEvent end caused by no previous_m files" + eventName);
                return;
            }
            processDiscardFiles(eventName, files, cnt, true);
        }
    }

    /**
     * Same loop rules as processQualityFiles: stop on power saving, cap at 10000, break on
     * disable, keep files of unloaded modules, clear the rest. Only the event payload differs.
     */
    private int processDiscardFiles(String eventName, List<CacheFile> files, int readCnt, boolean fromMMKV) {
        int cnt = readCnt;
        for (CacheFile f : files) {
            if (CoreManager.getInstance().isPowerSavingActive()) {
                LogUtil.i(TAG, "read quality file break by power saving");
                return cnt;
            }
            File file = f.getFile();
            if (file == null) {
                continue;
            }
            boolean reachThreshold = false;
            if (++cnt > 10000) {
                reachThreshold = true;
            }
            LogUtil.i(TAG, StringUtil.concat("Process:", file.getAbsolutePath(), " dis reachThreshold:", reachThreshold));
            ICache<DiscardDetailInfo> cache = openDiscardCacheFile(file, fromMMKV);
            if (!reachThreshold) {
                if (!enabled) {
                    break;
                }
                DiscardDetailInfo info = cache.read();
                if (info == null) {
                    LogUtil.w(TAG, "Read disInfo is null" + eventName + " remove");
                } else {
                    // Payload keys: "ts" is the trigger sums, "uss" the upload-success sums, "lsp"
                    // the parsed parameter failures and "d" the remaining detail as JSON. Each is
                    // added only when its serialization is non-empty, except "lsp".
                    Map<String, String> params = new HashMap<>();
                    String type = JsonUtil.map2jsonStr(info.getEventTriggerSum());
                    if (!TextUtils.isEmpty(type)) {
                        params.put("ts", type);
                    }
                    String suc = JsonUtil.map2jsonStr(info.getUploadSuccessSum());
                    if (!TextUtils.isEmpty(suc)) {
                        params.put("uss", suc);
                    }
                    putParamFailures(params, info.getParams());
                    // 以上字段已单独放入参数，明细中不再重复
                    info.setEventTriggerSum(null);
                    info.setUploadSuccessSum(null);
                    info.setParams(null);
                    String detail = JsonUtil.discardDetailInfo2json(info);
                    if (!TextUtils.isEmpty(detail)) {
                        params.put("d", detail);
                    }
                    // No "reason" key is added here, so the event is skipped only when every
                    // detail part serialized to nothing.
                    if (params.size() == 0) {
                        LogUtil.w(TAG, "params size is zero, skip" + eventName);
                    } else {
                        String module = f.getModuleId();
                        if (TextUtils.isEmpty(module) || AppInfo.getOrLoadModuleInfo(module) == null) {
                            LogUtil.i(TAG, module + " is not process or not load, continue");
                            continue;
                        }
                        String eventId = CommonEventUtil.getDiscardEventId(module);
                        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(module);
                        if (config != null && config.getEvent(eventId) == null) {
                            LogUtil.i(TAG, module + " discard config null, remove");
                        } else {
                            long time = System.currentTimeMillis();
                            params.put("vcode_operation_type",
                                    "2");
                            SingleEvent event = new SingleEvent(module, eventId, time, 0L, params);
                            TrackerImpl.getInstance().onSingleEvent(event);
                        }
                    }
                }
            }
            cache.clear();
        }
        return cnt;
    }

    /**
     * 参数校验失败明细转为上报参数
     */
    private void putParamFailures(Map<String, String> params, Map<String, Long> paramFailures) {
        // Null or empty input adds no "lsp" key; otherwise "lsp" is always written, even if no key
        // parses. Keys split on "&" into at most 4 parts: "a&b&c" gives a three-field entry, and
        // "a&b&c&d&e" gives four fields with "d&e" last. Keys with fewer than three parts are
        // ignored.
        if (paramFailures == null || paramFailures.size() <= 0) {
            return;
        }
        List<ParamFailureDetailInfo> infoList = new ArrayList<>();
        for (Object k : paramFailures.keySet()) {
            // Keys are iterated as Object and type-checked, so a non-String key is logged and
            // skipped instead of failing the cast.
            if (!(k instanceof String)) {
                LogUtil.e(TAG, " discard type error ,no String");
                continue;
            }
            String key = (String) k;
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String[] split = key.split("&", 4);
            if (split.length == 3) {
                infoList.add(new ParamFailureDetailInfo(split[0], split[1], split[2],
                        MapUtil.getLong(paramFailures, key).longValue()));
            }
            if (split.length == 4) {
                infoList.add(new ParamFailureDetailInfo(split[0], split[1], split[2], split[3],
                        MapUtil.getLong(paramFailures, key).longValue()));
            }
        }
        params.put("lsp", JsonUtil.paramFailureDetailInfo2json(infoList));
    }

    private void checkTrafficAlert(String moduleId, QualityInfo qualityInfo,
                                   long length, int code, boolean isWifi) {
        if (!enabled) {
            return;
        }
        long threshold;
        long fileThreshold;
        NetworkUsedInfo usedInfo;
        if (isWifi) {
            usedInfo = qualityInfo.getWifiUsed();
            threshold = ConfigChecker.getWifiThreshold(moduleId);
            fileThreshold = ConfigChecker.getFileWifiThreshold(moduleId);
        } else {
            usedInfo = qualityInfo.getDataUsed();
            threshold = ConfigChecker.getDataThreshold(moduleId);
            fileThreshold = ConfigChecker.getFileDataThreshold(moduleId);
        }

        if (!usedInfo.onIncrease(code, length)) {
            return;
        }

        // The total threshold is tested first, and the file threshold only when the total is still
        // below it. Reasons: data total 0, Wi-Fi total 1, data file 2, Wi-Fi file 3. Example:
        // Wi-Fi total over its threshold gives reason 1.
        if (usedInfo.getTotal() >= threshold) {
            int alertReason = isWifi ? 1 : 0;
            qualityInfo.setAlertReason(alertReason);
            alertHandler.onQuality(qualityInfo, moduleId);
        } else if (usedInfo.getFile() >= fileThreshold) {
            int alertReason = isWifi ? 3 : 2;
            qualityInfo.setAlertReason(alertReason);
            alertHandler.onQuality(qualityInfo, moduleId);
        }
        // Runs after every accepted increase, alert or not.
        scheduleSave(moduleId);
    }

    public void onConfigFailed(String moduleId, int failCode) {
        // Special module ids are folded into the app's own module id before counting.
        if (!enabled) {
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        // Only the increment happens under `lock`. scheduleSave, which takes the pendingModuleIds
        // monitor, runs after `lock` is released.
        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (!qualityInfo.getConfigFailureInfo().onIncrease(failCode, 1L)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Same flow as onConfigFailed, on the module-failure counter.
     */
    public void onModuleFailed(String moduleId, int failCode) {
        if (!enabled) {
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (!qualityInfo.getModuleFailureInfo().onIncrease(failCode, 1L)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    @Override
    public void onKillProcess() {
        // Nothing to stop before init. Afterwards it stops the strategy, drops pending saves and
        // queued what-101 messages, then writes every module at once so counts since the last
        // delayed save are kept.
        if (strategy == null) {
            return;
        }
        strategy.stop();
        synchronized (pendingModuleIds) {
            pendingModuleIds.clear();
        }
        ThreadScheduler.getInstance().removeCommonMessages("QualityManager",
                101);
        saveCaches(null);
    }

    /**
     * Caller holds `lock`. Only modules present in qualityInfoMap are written. The static config
     * values are refreshed into the record at each save, so a stored record reflects the config at
     * write time.
     */
    private void saveQualityInfo(String moduleId) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(moduleId)) {
            return;
        }
        QualityInfo qualityInfo = qualityInfoMap.get(moduleId);
        if (qualityInfo == null) {
            return;
        }
        // The handle may have been evicted from the LruCache, so it is reopened and registered
        // again.
        ICache<QualityInfo> cache = qualityCacheMap.get(moduleId);
        if (cache == null) {
            cache = openQualityCache(moduleId);
            if (qualityCacheMap == null) {
                qualityCacheMap = new LruCache<>(MAX_ARRAY_MAP_INIT);
            }
            qualityCacheMap.put(moduleId, cache);
        }

        qualityInfo.setModuleId(moduleId);
        String selfModuleId = AppInfo.getSelfModuleId();
        // appModuleId is set only on records of modules other than the app's own.
        if (selfModuleId != null && !TextUtils.equals(moduleId, selfModuleId)) {
            qualityInfo.setAppModuleId(selfModuleId);
        }
        qualityInfo.setCurrentStorageSum(getStorageSum(moduleId));
        qualityInfo.setDelayUploadTime(ConfigChecker.getDelayUploadTime(moduleId));
        qualityInfo.setTriggerUploadSize(ConfigChecker.getTriggerUploadSize(moduleId));
        qualityInfo.setSaveNumThreshold(ConfigChecker.getSaveNumThreshold(moduleId));
        qualityInfo.setFrequent(ConfigChecker.isFrequent(moduleId));
        qualityInfo.setDataThreshold(ConfigChecker.getDataThreshold(moduleId));
        qualityInfo.setWifiThreshold(ConfigChecker.getWifiThreshold(moduleId));
        qualityInfo.setFileDataThreshold(ConfigChecker.getFileDataThreshold(moduleId));
        qualityInfo.setFileWifiThreshold(ConfigChecker.getFileWifiThreshold(moduleId));
        cache.write(qualityInfo);

        // Discard detail is written after the quality record, and only for modules that have
        // in-memory detail.
        DiscardDetailInfo discardDetailInfo = discardInfoMap.get(moduleId);
        if (discardDetailInfo == null) {
            return;
        }
        ICache<DiscardDetailInfo> discardCache = discardCacheMap.get(moduleId);
        if (discardCache == null) {
            discardCache = openDiscardCache(moduleId);
            if (discardCacheMap == null) {
                discardCacheMap = new LruCache<>(MAX_ARRAY_MAP_INIT);
            }
            discardCacheMap.put(moduleId, discardCache);
        }
        discardCache.write(discardDetailInfo);
    }

    /**
     * A null argument writes all in-memory modules (used by day change and process kill); a module
     * id writes just that one (used by the delayed save message).
     */
    private void saveCaches(String tModuleId) {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            if (tModuleId != null) {
                saveQualityInfo(tModuleId);
                return;
            }

            for (String moduleId : qualityInfoMap.keySet()) {
                saveQualityInfo(moduleId);
            }
        }
    }

    /**
     * Current stored item count across the trace, single and file databases for the module.
     */
    private long getStorageSum(String moduleId) {
        return TraceDb.getInstance().count(moduleId) + SingleDbManager.getInstance().count(moduleId)
                + FileDbManager.getInstance().count(moduleId);
    }

    /**
     * Volatile because almost every public method reads it without a lock. Toggled only through
     * setEnabled.
     */
    private volatile boolean enabled = true;
    /** 质量统计Discard明细kv记录 */
    private Map<String, DiscardDetailInfo> discardInfoMap = new ArrayMap<>(MAX_ARRAY_MAP_INIT);

    /**
     * Module ids that already have a save message queued. It uses its own monitor, separate from
     * `lock`, and acts as a set through the contains check in scheduleSave.
     */
    private final List<String> pendingModuleIds = new ArrayList<>();
    /** 质量统计Discard明细kv记录缓存文件*/
    private LruCache<String, ICache<DiscardDetailInfo>> discardCacheMap = new LruCache<>(MAX_ARRAY_MAP_INIT);

    public void setEnabled(boolean enabled) {
        // Acts only on a real change. Disabling stops the strategy, drops pending ids and removes
        // queued what-102 report messages. Enabling restarts the strategy when init has already
        // set one.
        if (this.enabled != enabled) {
            LogUtil.i(TAG, " quality change " + enabled);
            this.enabled = enabled;
            if (!this.enabled) {
                if (strategy != null) {
                    strategy.stop();
                }

                synchronized (pendingModuleIds) {
                    pendingModuleIds.clear();
                }
                ThreadScheduler.getInstance().removeCommonMessages("QualityManager",
                        102);
            } else {
                if (strategy != null) {
                    strategy.start();
                }
            }
        }
    }

    /**
     * Delays and merges writes: the first call for a module posts one what-101 message delayed by
     * reportInterval, and later calls return until the handler removes the id. Example: 50
     * discards within 60 s lead to a single write.
     */
    private void scheduleSave(String moduleId) {
        if (!enabled) {
            return;
        }
        synchronized (pendingModuleIds) {
            if (pendingModuleIds.contains(moduleId)) {
                return;
            }
            pendingModuleIds.add(moduleId);
        }
        Message msg = ThreadScheduler.getInstance().obtainCommonMessage("QualityManager");
        // With no message available, the save is not posted.
        if (msg == null) {
            LogUtil.d(TAG, " msg null , no delay save ");
            return;
        }
        msg.what = 101;
        msg.obj = moduleId;
        ThreadScheduler.getInstance().postCommonMessageObject("QualityManager", msg, reportInterval);
    }

    @Override
    public void onTrafficUsed(long length, int code, boolean isWifi) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed usedBytes:", length,
                ", type:", code, ", isWifi:", isWifi));
        String moduleId = AppInfo.getFirstModuleId();
        if (moduleId == null) {
            return;
        }
        onModuleTrafficUsed(moduleId, length, code, isWifi);
    }

    public void onModuleTrafficUsed(String moduleId, long length, int code, boolean isWifi) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, StringUtil.concat("onTrafficUsed moduleId ", moduleId, " usedBytes:", length,
                ", type:", code, ", isWifi:", isWifi));

        // Illegal ids are rejected before being folded into the app's own id.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onTrafficUsed moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        // Both modules are updated under one hold of `lock`. Example: module "m2" in an app whose
        // own id is "m1" adds the same length to both, and each is checked against its own
        // thresholds.
        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            checkTrafficAlert(moduleId, qualityInfo, length, code, isWifi);

            // 流量同时记到app自身的模块下
            String selfModuleId = AppInfo.getSelfModuleId();
            if (selfModuleId != null && !TextUtils.equals(moduleId, selfModuleId)) {
                qualityInfo = loadQualityInfo(selfModuleId);
                checkTrafficAlert(selfModuleId, qualityInfo, length, code, isWifi);
            }
        }
    }

    /**
     * Same flow as onConfigFailed, on the crypt-failure counter, with a module-id legality check
     * first.
     */
    public void onCryptFailed(String moduleId, final int errCode) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onCryptFailed moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (!qualityInfo.getCryptFailureInfo().onIncrease(errCode, 1L)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * The failure counter grows by the list size. The names are added to the discard detail only
     * when that counter accepted the increase and the detail is not sizeOver.
     */
    public void onParamFailedList(String moduleId, int errCode, List<String> params) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, "onParamFailed = " + params.size());
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (!qualityInfo.getParamFailureInfo().onIncrease(errCode, params.size())) {
                return;
            }

            DiscardDetailInfo discardInfo = loadDiscardInfo(moduleId);
            if (!discardInfo.sizeOver()) {
                discardInfo.onIncrease(19, params.toArray(new String[0]));
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Array form of onParamFailedList: it counts params.length and records the names under its own
     * detail code.
     */
    public void onParamFailedDetails(String moduleId, int errCode, String[] params) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onParamFailed moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (!qualityInfo.getParamFailureInfo().onIncrease(errCode, params.length)) {
                return;
            }

            DiscardDetailInfo discardInfo = loadDiscardInfo(moduleId);
            if (!discardInfo.sizeOver()) {
                discardInfo.onIncrease(20, params);
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * A single discard with no detail names.
     */
    public void onDiscard(String moduleId, int discardCode) {
        onDiscardCount(moduleId, discardCode, 1L, null);
    }

    /**
     * Counts one item and records its name as detail.
     */
    public void onParamFailedItem(String moduleId, int causeCode, String paramFailedItem) {
        onDiscardCount(moduleId, causeCode, 1L, new String[]{paramFailedItem});
    }

    /**
     * Counts one per array entry and records all entries as detail.
     */
    public void onParamFailedArray(String moduleId, int causeCode, String[] paramFailedArray) {
        onDiscardCount(moduleId, causeCode, paramFailedArray.length, paramFailedArray);
    }

    /**
     * Bulk discard count without detail names.
     */
    public void onDiscardCount(String moduleId, int discardCode, long count) {
        onDiscardCount(moduleId, discardCode, count, null);
    }

    public void onDiscardCount(String moduleId, int discardCode, long count, String[] params) {
        // Detail is recorded only when the discard counter accepted, params is non-empty and the
        // detail is not sizeOver. A save is scheduled even when the counter refuses.
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onDiscard moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (qualityInfo.getDiscardInfo().onIncrease(discardCode, count)
                    && params != null && params.length > 0) {
                DiscardDetailInfo discardInfo = loadDiscardInfo(moduleId);
                if (!discardInfo.sizeOver()) {
                    discardInfo.onIncrease(discardCode, params);
                }
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Same flow as onConfigFailed, on the upload-failure counter, with the legality check.
     */
    public void onUploadFailed(String moduleId, int failCode) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadFailed moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            if (!qualityInfo.getUploadFailureInfo().onIncrease(failCode, 1L)) {
                return;
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Always increments the trigger count and records the traceId in the discard detail, without
     * the sizeOver check used by the discard paths.
     */
    public void onEventTrigger(String moduleId, String traceId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            qualityInfo.onEventTriggerIncrease();
            DiscardDetailInfo discardInfo = loadDiscardInfo(moduleId);
            discardInfo.onIncrease(101, new String[]{traceId});
        }
        scheduleSave(moduleId);
    }

    /**
     * Increments QualityInfo.onFsCum for the module, then schedules a save.
     */
    public void onFsCum2(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsCum moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            qualityInfo.onFsCum();
        }
        scheduleSave(moduleId);
    }

    /**
     * Increments QualityInfo.onFsTd for the module, then schedules a save.
     */
    public void onFsTd2(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onFsTd moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            qualityInfo.onFsTd();
        }
        scheduleSave(moduleId);
    }

    /**
     * On Android the main thread's thread id equals the process id, so this is true only on the
     * main thread.
     */
    private boolean isMainThread() {
        return android.os.Process.myPid() == android.os.Process.myTid();
    }

    /**
     * Both branches load and increment the thread count under `lock`.
     */
    public void onThreadCountIncrease2(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qualityInfo = loadQualityInfo(moduleId);
                qualityInfo.onThreadCountIncrease();
            }
        } else {
            synchronized (lock) {
                QualityInfo qualityInfo = loadQualityInfo(moduleId);
                qualityInfo.onThreadCountIncrease();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Records stopVCode on the module's QualityInfo under `lock`; both thread branches do the
     * same.
     */
    public void onStopVCode(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qualityInfo = loadQualityInfo(moduleId);
                qualityInfo.stopVCode();
            }
        } else {
            synchronized (lock) {
                QualityInfo qualityInfo = loadQualityInfo(moduleId);
                qualityInfo.stopVCode();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Records reStartVCode on the module's QualityInfo under `lock`; both thread branches do the
     * same.
     */
    public void onRestartVCode(String moduleId) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onEventTrigger moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }

        if (isMainThread()) {
            synchronized (lock) {
                QualityInfo qualityInfo = loadQualityInfo(moduleId);
                qualityInfo.reStartVCode();
            }
        } else {
            synchronized (lock) {
                QualityInfo qualityInfo = loadQualityInfo(moduleId);
                qualityInfo.reStartVCode();
            }
        }
        scheduleSave(moduleId);
    }

    /**
     * Adds cnt to the success sum and records the traceIds in the discard detail.
     */
    public void onUploadSuccess(String moduleId, int cnt, String[] traceIds) {
        if (!enabled) {
            return;
        }
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.w(TAG, "onUploadSuccess moduleId invalid! " + moduleId);
            return;
        }
        if (AppInfo.isSpecialModuleId(moduleId)) {
            moduleId = AppInfo.getSelfModuleId();
        }
        synchronized (lock) {
            QualityInfo qualityInfo = loadQualityInfo(moduleId);
            qualityInfo.setUploadSuccessSum(qualityInfo.getUploadSuccessSum() + cnt);
            DiscardDetailInfo discardInfo = loadDiscardInfo(moduleId);
            discardInfo.onIncrease(102, traceIds);
        }
        scheduleSave(moduleId);
    }

    /**
     * Runs on the "QualityManager" thread. What 101 saves the module carried in obj; what 102
     * reports with obj as the reason, or "unknown" when obj is null. Any Throwable, such as a bad
     * cast of obj, is logged instead of escaping the callback.
     */
    public void handleQualityMessage(Message msg) {
        try {
            switch (msg.what) {
                case 101:
                    String moduleId = (String) msg.obj;
                    saveCaches(moduleId);
                    // The id is removed only after the write, so record calls arriving during the
                    // write do not queue a second message.
                    synchronized (pendingModuleIds) {
                        pendingModuleIds.remove(moduleId);
                    }
                    break;
                case 102:
                    String reason = (String) msg.obj;
                    // onQualityEvent runs while this thread holds `lock`, so record calls wait
                    // until the two tasks are submitted.
                    synchronized (lock) {
                        onQualityEvent(reason == null ? "unknown" : reason);
                    }
                    break;
                default:
                    LogUtil.e(TAG, "forever reach");
                    break;
            }
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "report error ", throwable);
        }
    }
}
