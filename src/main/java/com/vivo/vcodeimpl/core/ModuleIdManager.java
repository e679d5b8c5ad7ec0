/*
 * Keeps a process-wide, static registry of module ids and their ModuleInfo, and resolves unknown
 * ids on demand in the main process. init first loads the app's own module from its metadata. In
 * the main process it then fills a pending list from a stored or freshly scanned module list,
 * loads the persisted F, N and K layer id lists and the group map, and reads compat and uninstall
 * ids from assets. getOrLoadModuleInfo is the lookup path: a registered info, else a pending
 * entry, else a layer template chosen from the layer lists or from the id itself. requestModule
 * refreshes the layer lists from the server, gated by network, fuse, backoff and interval checks,
 * and a package receiver, when registered, keeps the stored module list in step with installs and
 * removals. moduleIds is guarded by lock, and each other list by its own monitor.
 */
package com.vivo.vcodeimpl.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.ModuleUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.constants.DeviceConstants;
import com.vivo.vcodeimpl.bean.CompatModulesId;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.config.store.SecurityConfig;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.QualityEventManager;
import com.vivo.vcodeimpl.h.module.ModuleListRequest;
import com.vivo.vcodeimpl.http.ResponseListener;
import com.vivo.vcodeimpl.log.DebugLog;
import com.vivo.vcodeimpl.util.EventUtil;
import com.vivo.vcodeimpl.util.MapUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleIdManager {
    private static final String logTag = RuleUtil.genTag("ModuleIdManager");
    /**
     * Monitor that guards moduleIds; getOrLoadModuleInfo also holds it for the whole lookup, so
     * two threads cannot resolve the same missing id at the same time.
     */
    private static final Object lock = new Object();
    /**
     * ModuleInfo entries found at startup or from package installs that are not yet initialized;
     * fetchModuleInfo removes and initializes an entry the first time its id is looked up. Guarded
     * by its own monitor.
     */
    private static final List<ModuleInfo> pendingModuleInfos = new ArrayList<>();
    /**
     * Module ids assigned to the F layer by the server or the persisted cache; ntModuleIds and
     * knModuleIds hold the N and K layers. Each list is guarded by its own monitor, entries are
     * appended without deduplication, and fetchModuleInfo removes an id when it consumes it.
     */
    private static final List<String> fwModuleIds = new ArrayList<>();
    private static final List<String> ntModuleIds = new ArrayList<>();
    private static final List<String> knModuleIds = new ArrayList<>();
    /**
     * Module id to group label, loaded from storage and extended by addGroups; getGroupModuleIds
     * and getModuleGroup read it.
     */
    private static final Map<String, String> moduleGroups = new ConcurrentHashMap<>();
    /**
     * Ids from the uninstall.json asset, filled by loadUninstallIds in the main process only.
     */
    private static final List<String> uninstallModuleIds = Collections
        .synchronizedList(new ArrayList<>());
    /**
     * Registered ModuleInfo per module id; addModule overwrites an existing entry with the newer
     * info.
     */
    private static final Map<String, ModuleInfo> moduleInfos = new ConcurrentHashMap<>();
    /**
     * Ids in registration order, without duplicates; guarded by lock.
     */
    private static final List<String> moduleIds = new ArrayList<>(1);
    private static ModuleInfo selfModuleInfo;
    /**
     * Number of failed module-list requests since the last success; it picks the backoff delay and
     * is reset to 0 on success.
     */
    private static int failCount = 0;
    /**
     * Wall-clock time of the last request that shouldRequestModule allowed, kept in memory only,
     * so each process start begins at 0.
     */
    private static long lastCheckTime = 0;
    /**
     * In-memory copy of the persisted time of the last successful module-list response; 0 means it
     * has not been read yet.
     */
    private static long lastSpCheckTime = 0;
    /**
     * Layer table parsed from the logsystemids.json asset; it stays null outside the main process
     * or when the asset is missing or fails to parse.
     */
    private static CompatModulesId compatModules;

    /**
     * Because of the post-increment, the caller gets the count before it was raised.
     */
    static int incrementFailCount() {
        return failCount++;
    }

    /**
     * loadCaches must run first because it sets selfModuleInfo, which the request paths need
     * before they can do anything.
     */
    public static void init() {
        loadCaches();
        loadCompatModules();
        loadUninstallIds();
        LogUtil.d(logTag, "ModuleIdManager init");
    }

    /**
     * 添加模块ID
     *
     * @param moduleInfo 模块信息
     */
    public static void addModule(ModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        LogUtil.d(logTag, " addModule " + moduleInfo);
        String moduleId = moduleInfo.getModuleId();
        // Ids rejected by RuleUtil.isLegalModuleId are never registered, so getModuleIds only ever
        // holds legal ids.
        if (!RuleUtil.isLegalModuleId(moduleId)) {
            LogUtil.d(logTag, "add module, illegal moduleId " + moduleId);
            return;
        }
        synchronized (lock) {
            // The contains check keeps the list free of duplicates, while the map put below still
            // replaces the stored info. Re-adding an id therefore refreshes its ModuleInfo without
            // changing its position.
            if (!moduleIds.contains(moduleId)) {
                moduleIds.add(moduleId);
            }
        }
        moduleInfos.put(moduleId, moduleInfo);
    }

    /**
     * 获取模块Id集合
     *
     * @return 模块Id集合
     */
    public static List<String> getModuleIds() {
        synchronized (lock) {
            // Copies under lock, so callers get a snapshot that later adds and removals do not
            // change and that they cannot modify.
            return Collections.unmodifiableList(new ArrayList<>(moduleIds));
        }
    }

    /**
     * 获取自身模块信息
     *
     * @return 自身模块信息
     */
    public static ModuleInfo getSelfModuleInfo() {
        return selfModuleInfo;
    }

    /**
     * 获取自身模块Id
     *
     * @return 自身模块Id
     */
    public static String getSelfModuleId() {
        return (selfModuleInfo == null) ? null : selfModuleInfo.getModuleId();
    }

    /**
     * 获取第一个模块Id，如果存在自身模块则优先取。
     *
     * @return 模块Id
     */
    public static String getFirstModuleId() {
        // The own module wins even if other ids were registered before it. Otherwise the earliest
        // registered id is returned, and null when nothing is registered.
        if (selfModuleInfo != null) {
            return selfModuleInfo.getModuleId();
        }
        synchronized (lock) {
            if (moduleIds.size() > 0) {
                return moduleIds.get(0);
            }
        }
        return null;
    }

    /**
     * 获取模块信息
     *
     * @param moduleId 模块id
     * @return 模块信息
     */
    public static ModuleInfo getModuleInfo(String moduleId) {
        // This guard is needed because ConcurrentHashMap.get throws NullPointerException for a
        // null key.
        if (moduleId == null) {
            return null;
        }
        return moduleInfos.get(moduleId);
    }

    /**
     * Returns the registered info, or resolves it through fetchModuleInfo. The nested addModule
     * call re-enters the same monitor, which Java allows. The result is null outside the main
     * process or when no layer matches.
     */
    public static ModuleInfo getOrLoadModuleInfo(String moduleId) {
        synchronized (lock) {
            ModuleInfo info = moduleInfos.get(moduleId);
            if (info == null) {
                info = fetchModuleInfo(moduleId);
            }
            return info;
        }
    }

    /**
     * 获取某个 module_id 所属的模块信息。 层级：F>N>K
     */
    private static ModuleInfo fetchModuleInfo(String moduleId) {
        ModuleInfo moduleInfo = null;
        Context context = TrackerConfigImpl.getInstance().getContext();
        // Only the main process resolves unknown ids; other processes get null and never touch the
        // pending list or the layer lists.
        if (!SystemUtil.isAIEMainProcess(context)) {
            return null;
        }

        LogUtil.i(logTag, "aie may init module , maybe manually add moduleInfo " + moduleId);
        // The size check outside the monitor is only a fast skip; the match is searched again
        // while holding the list's monitor.
        List<ModuleInfo> pendingModuleInfos = ModuleIdManager.pendingModuleInfos;
        if (pendingModuleInfos != null && pendingModuleInfos.size() > 0) {
            synchronized (ModuleIdManager.pendingModuleInfos) {
                Iterator<ModuleInfo> iterator1 = ModuleIdManager.pendingModuleInfos.iterator();
                while (iterator1.hasNext()) {
                    ModuleInfo pendingModuleInfo = iterator1.next();
                    // The first pending entry with this id is removed before it is initialized, so
                    // a later lookup cannot initialize it twice. The pending info is used as it
                    // is, not replaced by a layer template.
                    if (pendingModuleInfo != null && moduleId
                        .equals(pendingModuleInfo.getModuleId())) {
                        // 移除
                        iterator1.remove();
                        // 初始化
                        ModuleInfo target = pendingModuleInfo;
                        CoreManager.getInstance().initModule(target);
                        return target;
                    }
                }
            }
        }

        // With no layer lists yet, the layer is inferred from the id by getModuleLayer. A request
        // for the lists may be started, but this branch is already chosen, so lists it returns
        // only serve later lookups.
        if (hasNoModuleLists()) {
            if (shouldRequestModule(context, moduleId)) {
                requestModule();
            }
            ModuleInfo finalModuleInfo;
            // Only layers 3, 2 and 1 have templates; layer 4 (prefix A or a numeric id), 5 (prefix
            // S), 0 and other compat values give null. Example: an unregistered legal id starting
            // with N gives layer 2, so the N template is returned carrying that id.
            int layer = getModuleLayer(moduleId);
            switch (layer) {
                case 3:
                    finalModuleInfo = ModuleUtil.getFWInitModuleInfo();
                    break;
                case 2:
                    finalModuleInfo = ModuleUtil.getNTInitModuleInfo();
                    break;
                case 1:
                    finalModuleInfo = ModuleUtil.getKNInitModuleInfo();
                    break;
                default:
                    finalModuleInfo = null;
                    break;
            }
            if (finalModuleInfo != null) {
                // The template gets the requested id before registration, so the registry stores
                // it under that id, and the database is then prepared for the same id.
                finalModuleInfo.setModuleId(moduleId);
                addModule(finalModuleInfo);
                LogUtil.d(logTag, finalModuleInfo.getModuleId() + " is not null , init");
                // 获取模块第一步 初始化数据库
                CoreManager.getInstance().initDb(moduleId);
            }
            moduleInfo = finalModuleInfo;
        } else {
            // With lists present, the layer comes from list membership, checked F, then N, then K.
            // The id is removed from the first list that holds it, so each listed occurrence is
            // consumed once. This branch passes the info to initModule instead of addModule.
            if (removeLocked(ModuleIdManager.fwModuleIds, moduleId)) {
                moduleInfo = ModuleUtil.getFWInitModuleInfo();
            } else if (removeLocked(ntModuleIds, moduleId)) {
                moduleInfo = ModuleUtil.getNTInitModuleInfo();
            } else if (removeLocked(knModuleIds, moduleId)) {
                moduleInfo = ModuleUtil.getKNInitModuleInfo();
            }
            if (moduleInfo != null) {
                moduleInfo.setModuleId(moduleId);
                CoreManager.getInstance().initModule(moduleInfo);
            } else if (shouldRequestModule(context, moduleId)) {
                requestModule();
            }
        }
        return moduleInfo;
    }

    /**
     * Removes the first occurrence while holding the list's own monitor, the same monitor the
     * loaders and the response handler hold when appending.
     */
    private static boolean removeLocked(List<String> list, String moduleId) {
        synchronized (list) {
            return list.remove(moduleId);
        }
    }

    private static void loadCaches() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // 加载自身ID
        loadSelfModuleId();
        // 如果自身ID未注册，则不能采集数据
        if (selfModuleInfo == null) {
            // Without a legal own module id nothing else is loaded, and every request path stays
            // off because it needs selfModuleInfo.
            return;
        }
        // 是否进行本地数据的加载，判断是否是主进程
        if (SystemUtil.isAIEMainProcess(context)) {
            // Only the main process reads the stored module list, layer lists and groups; other
            // processes keep them empty.
            loadModuleInfos(context);
            loadModuleLists(context);
            loadGroups(context);
        }
    }

    private static void loadGroups(Context context) {
        // The stored value is a JSON object mapping module id to group. Entries with an empty key
        // or value are skipped, and a parse error keeps whatever entries were added before it.
        String json = SecurityConfig.getInstance().getModuleGroup(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.length() > 0) {
                    synchronized (moduleGroups) {
                        Iterator<String> groups = jsonObject.keys();
                        while (groups.hasNext()) {
                            String key = groups.next();
                            String value = jsonObject.getString(key);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                moduleGroups.put(key, value);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(logTag, " group error ", e);
            }
        }
    }

    /**
     * Appends the stored F, N and K id arrays to the in-memory lists; an empty string or a null or
     * empty parse result leaves that list unchanged. A second call appends the same ids again.
     */
    public static void loadModuleLists(Context context) {
        String fJson = SecurityConfig.getInstance().getFModuleInfo(context);
        String nJson = SecurityConfig.getInstance().getNModuleInfo(context);
        String kJson = SecurityConfig.getInstance().getKModuleInfo(context);
        if (!TextUtils.isEmpty(fJson)) {
            List<String> list = JsonUtil.json2strArray(fJson);
            if (list != null && list.size() != 0) {
                synchronized (ModuleIdManager.fwModuleIds) {
                    ModuleIdManager.fwModuleIds.addAll(list);
                }
            }
        }
        if (!TextUtils.isEmpty(nJson)) {
            List<String> list = JsonUtil.json2strArray(nJson);
            if (list != null && list.size() != 0) {
                synchronized (ntModuleIds) {
                    ntModuleIds.addAll(list);
                }
            }
        }
        if (!TextUtils.isEmpty(kJson)) {
            List<String> list = JsonUtil.json2strArray(kJson);
            if (list != null && list.size() != 0) {
                synchronized (knModuleIds) {
                    knModuleIds.addAll(list);
                }
            }
        }
        // 如果有未匹配到的module，条件符合则进行请求
        if (hasNoModuleLists() && shouldRequestModule(context, selfModuleInfo.getModuleId())) {
            requestModule();
        }
    }

    /**
     * True only when all three layer lists are empty; one non-empty list is enough to switch
     * fetchModuleInfo to list membership.
     */
    public static boolean hasNoModuleLists() {
        return ntModuleIds.size() == 0 && fwModuleIds.size() == 0 && knModuleIds.size() == 0;
    }

    /**
     * Gates every module-list request. The checks run in this order: network, fuse state of the
     * given id (skipped for an empty id), tracker enabled, backoff since the last allowed request,
     * own module present, and the configured check interval. Only a true result updates
     * lastCheckTime, so each backoff window starts at an allowed attempt.
     */
    private static boolean shouldRequestModule(Context context, String moduleId) {
        if (!NetworkUtils.isAvailable()) {
            DebugLog.logDebug(logTag, "network unavailable, can not request module");
            return false;
        }
        //判断是否在熔断期间内,没有moduleId表示不过滤模块
        if(!TextUtils.isEmpty(moduleId) &&
            FuseManager.getInstance().isFusing(moduleId)) {
            DebugLog.logDebug(logTag, moduleId + " is fusing, can not request module");
            return false;
        }
        // 服务未开启
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            DebugLog.logDebug(logTag, "tracker not enable, can not request module");
            return false;
        }
        // 网络不通
        if (!NetworkUtils.isAvailable()) {
            DebugLog.logDebug(logTag, "network unavailable, can not request module");
            return false;
        }
        // 退避算法
        long retryTime = ModuleConfigManager.getInstance().getRetryDelay(failCount);
        long diff = Math.abs(System.currentTimeMillis() - lastCheckTime);
        if (diff <= retryTime) {
            DebugLog
                .logInfo(logTag, StringUtil.concat("module check time ", diff, " and retryTime ", retryTime));
            return false;
        }

        if(selfModuleInfo == null){
            return false;
        }

        // 时间间隔求余，避免请求同时打到服务器端
        ModuleConfig config = ModuleConfigManager.getInstance().getModuleConfig(selfModuleInfo.getModuleId());
        Random random = new Random();
        // Jitter of 0 to 59 whole minutes: nextInt(60) yields 0 to 59, each worth 60000 ms.
        long spanTime = 60 * 1000 * random.nextInt(60);
        // The check interval is in hours. For example, an interval of 24 gives 86,400,000 ms, plus
        // up to 3,540,000 ms of jitter, so checkTime lies between 24 h and 24 h 59 min.
        long interval = (config != null ? config.getModule().getCheckInterval()
            : DeviceConstants.DEFAULT_MODULE_CHECK_INTERVAL) * 3600000L;
        long checkTime = spanTime + interval;
        long configTime = readLastSpCheckTime(context);
        long spTime = Math.abs(System.currentTimeMillis() - configTime);
        // The interval only suppresses requests while a config exists and its version equals the
        // own module's version code. With no config, or after a version change, a request is
        // allowed as soon as the backoff has passed.
        if (config != null && TextUtils.equals(selfModuleInfo.getVersionCode(), config.getVersion()) &&
            spTime <= checkTime) {
            DebugLog.logInfo(logTag, StringUtil.concat("module check spTime ", spTime, " and configInterval ", checkTime));
            return false;
        }
        lastCheckTime = System.currentTimeMillis();
        return true;
    }

    private static long readLastSpCheckTime(Context context) {
        // Storage is read only while the cached value is 0, so after the first non-zero read the
        // cached copy is used; saveLastCheckTime keeps both in step.
        if (lastSpCheckTime == 0) {
            lastSpCheckTime = SecurityConfig.getInstance().getLastUpdateTime(context);
        }
        return lastSpCheckTime;
    }

    /**
     * Called only from the success handler, so the interval check measures from the last
     * successful response, while lastCheckTime measures from the last attempt.
     */
    private static void saveLastCheckTime(Context context) {
        lastSpCheckTime = System.currentTimeMillis();
        SecurityConfig.getInstance().saveLastUpdateTime(context, lastSpCheckTime);
    }

    /**
     * group表数据补全
     * @param map 模块id到分组的映射
     */
    public static synchronized void addGroups(Map<String, String> map) {
        // Merges the entries, replacing the group of ids already present; null or empty maps are
        // ignored. Nothing is persisted until saveGroups runs.
        if (map != null && map.size() > 0) {
            moduleGroups.putAll(map);
        }
    }

    /**
     * Returns every id whose group equals that of moduleId, the id itself included, in map
     * iteration order. Example: groups {a=G1, b=G1, c=G2} give a and b for a. The result is null,
     * not an empty list, when no groups are loaded or the id has no group.
     */
    public static List<String> getGroupModuleIds(String moduleId) {
        if (moduleGroups != null && moduleGroups.size() > 0) {
            List<String> moduleIds = new ArrayList<>();
            String groupTemp = moduleGroups.get(moduleId);
            if (!TextUtils.isEmpty(groupTemp)) {
                synchronized (moduleGroups) {
                    Iterator<Map.Entry<String, String>> iterator = moduleGroups.entrySet()
                        .iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        String key = next.getKey();
                        String value = next.getValue();
                        if (!TextUtils.isEmpty(value) && value.equals(groupTemp)) {
                            moduleIds.add(key);
                        }
                    }
                }
                return moduleIds;
            }
        }
        return null;
    }

    /**
     * 通过 moduleId 获取所属层级；groups 为空时通过类型获取，都没获取到则返回 unknown.
     *
     * @param moduleId 模块id
     * @param type 层级类型
     * @return 层级标识
     */
    public static String getModuleGroup(String moduleId, int type) {
        // The type fallback applies only when the whole group map is empty; once any group is
        // known, an id missing from the map yields unknown whatever its type. Types 1, 2 and 3
        // match getModuleLayer's K, N and F layers.
        if (moduleGroups != null && moduleGroups.size() > 0) {
            String layer = moduleGroups.get(moduleId);
            if (!TextUtils.isEmpty(layer)) {
                return layer;
            }
        } else {
            // 分层没有通过通讯拿到，通过值来匹配
            if (type == 1) {
                return "K";
            } else if (type == 2) {
                return "N";
            } else if (type == 3) {
                return "F";
            }
        }
        return "unknown";
    }

    /**
     * 保存分组数据。
     */
    public static void saveGroups() {
        try {
            // Writes the whole map as one JSON object, the same shape loadGroups reads back; any
            // failure is only logged.
            String context = new JSONObject(moduleGroups).toString();
            SecurityConfig.getInstance()
                .saveModuleGroup(TrackerConfigImpl.getInstance().getContext(), context);
        } catch (Exception e) {
            LogUtil.e(logTag, "group error", e);
        }
    }

    /**
     * 通过网络获取当前模块所属的层级信息。主要是为了获取 fids,nids,kids。
     */
    private static void requestModule() {
        // Reached only after a check that requires selfModuleInfo, and the request is keyed by the
        // own module id.
        LogUtil.d(logTag, "request module:" + selfModuleInfo.getModuleId());
        new ModuleListRequest(selfModuleInfo.getModuleId(),
            new ResponseListener<Map<String, List<String>>>() {
                @Override
                public void onSuccess(Map<String, List<String>> data) {
                    Context context = TrackerConfigImpl.getInstance().getContext();
                    // The keys fids, nids and kids carry the F, N and K lists; a missing or empty
                    // key leaves that layer untouched.
                    List<String> f = data.get("fids");
                    List<String> n = data.get("nids");
                    List<String> k = data.get("kids");
                    // 保存服务端下发的层级数据
                    if (f != null && f.size() > 0) {
                        synchronized (fwModuleIds) {
                            // Ids are appended to what is already held rather than replacing it.
                            // The whole list is persisted while its monitor is held, so the stored
                            // JSON matches memory.
                            fwModuleIds.addAll(f);
                            SecurityConfig.getInstance().saveFModuleInfo(context,
                                JsonUtil.strList2json(fwModuleIds));
                        }
                    }
                    if (n != null && n.size() > 0) {
                        synchronized (ntModuleIds) {
                            ntModuleIds.addAll(n);
                            SecurityConfig.getInstance().saveNModuleInfo(context,
                                JsonUtil.strList2json(ntModuleIds));
                        }
                    }
                    if (k != null && k.size() > 0) {
                        synchronized (knModuleIds) {
                            knModuleIds.addAll(k);
                            SecurityConfig.getInstance().saveKModuleInfo(context,
                                JsonUtil.strList2json(knModuleIds));
                        }
                    }
                    // 记下本次的云控的 checkTime
                    saveLastCheckTime(context);
                    // A success clears the failure count, so the next backoff delay is computed
                    // from 0.
                    failCount = 0;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    LogUtil.w(logTag,
                        selfModuleInfo.getModuleId() + " get module fail " + errorCode + ", "
                            + errorMsg);
                    // Each failure raises failCount and lengthens later backoff. The error is then
                    // reported as a quality event with a reason chosen by error code, and unlisted
                    // codes share reason 6.
                    incrementFailCount();
                    switch (errorCode) {
                        case 1:
                            QualityEventManager.getInstance()
                                .onModuleFailed(selfModuleInfo.getModuleId(), 5);
                            break;
                        case 400:
                            QualityEventManager.getInstance()
                                .onModuleFailed(selfModuleInfo.getModuleId(), 2);
                            break;
                        case 500:
                            QualityEventManager.getInstance()
                                .onModuleFailed(selfModuleInfo.getModuleId(), 1);
                            break;
                        case 501:
                            QualityEventManager.getInstance()
                                .onModuleFailed(selfModuleInfo.getModuleId(), 7);
                            break;
                        default:
                            QualityEventManager.getInstance()
                                .onModuleFailed(selfModuleInfo.getModuleId(), 6);
                            break;
                    }
                }
            }).execute();
    }

    /**
     * 判断是否是当前模块
     */
    public static boolean isSelfModule(String moduleId) {
        // False for an empty id and whenever the own module is not loaded, since equals(null) is
        // false.
        return !TextUtils.isEmpty(moduleId) && moduleId.equals(getSelfModuleId());
    }

    /**
     * Fills pendingModuleInfos. The stored module list is reused only when
     * fetchModuleInfo(context) reports an unchanged software version and memory optimization is
     * on. Otherwise, or when the stored list is empty or parses to nothing, ModuleUtil scans the
     * modules, and in memory-optimization mode the scan is stored for the next start. The package
     * receiver is registered only in memory-optimization mode.
     */
    public static void loadModuleInfos(Context context) {
        boolean isSaveModule = false;
        if (!fetchModuleInfo(context) && SystemUtil.isMemoryOptimization(context)) { // 内存不宽裕则写数据库。
            String json = SecurityConfig.getInstance().getModuleInfo(context);
            if (!TextUtils.isEmpty(json)) {
                List<ModuleInfo> list = JsonUtil.json2moduleArray(json);
                if (list != null && list.size() != 0) {
                    isSaveModule = true;
                    registerPackageReceiver(context);
                    if (list != null && list.size() > 0) {
                        synchronized (ModuleIdManager.pendingModuleInfos) {
                            ModuleIdManager.pendingModuleInfos.addAll(list);
                        }
                    }
                }
            }
        }
        if (!isSaveModule) {
            List<ModuleInfo> list = ModuleUtil.loadNoNetModuleList(context);
            if (list != null && list.size() != 0) {
                if (SystemUtil.isMemoryOptimization(context)) {
                    String json = JsonUtil.moduleArray2json(list);
                    SecurityConfig.getInstance().saveModuleInfo(context, json);
                    registerPackageReceiver(context);
                }
            }
            if (list != null && list.size() > 0) {
                synchronized (ModuleIdManager.pendingModuleInfos) {
                    ModuleIdManager.pendingModuleInfos.addAll(list);
                }
            }
        }

    }

    /**
     * Returns true when the module cache must be rebuilt. The recorded version is written when the
     * current version is known and none is recorded or it differs.
     */
    private static boolean fetchModuleInfo(Context context) {
        // 解析数据采集所有组件版本号
        String curVersion = SystemUtil.getSoftwareVersion();
        // An unknown current version records nothing, so each start rescans until a version
        // becomes available.
        if (TextUtils.isEmpty(curVersion) || "unknown".equals(curVersion)) {
            return true;
        }
        String preVersion = SecurityConfig.getInstance().getSoftVersion(context);
        if (TextUtils.isEmpty(preVersion) || "unknown".equals(preVersion)) {
            SecurityConfig.getInstance().saveSoftVersion(context, curVersion);
            return true;
        }
        if (!curVersion.equals(preVersion)) {//版本号比较不一致才存储新版本号
            SecurityConfig.getInstance().saveSoftVersion(context, curVersion);
            return true;
        }
        return false;
    }

    private static void registerPackageReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry data of the form package:<name>, and the filter needs the
        // package scheme to match them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                // The data string keeps the package: prefix; onPackageChanged strips it.
                String name = intent.getDataString();
                String action = intent.getAction();
                ModuleIdManager.onPackageChanged(name, action);
            }
        }, intentFilter);
    }

    /**
     * Reads the own module through ModuleUtil from the context. A missing or illegal id leaves
     * selfModuleInfo null, which stops loadCaches and blocks every module-list request.
     */
    private static void loadSelfModuleId() {
        LogUtil.d(logTag, "loadSelfModuleId");
        ModuleInfo moduleInfo = ModuleUtil
            .getMyModuleInfo(TrackerConfigImpl.getInstance().getContext());
        LogUtil.d(logTag, "moduleInfo = " + moduleInfo);
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            LogUtil.i(logTag, "has no module meta-data!!!");
            return;
        }
        // The own module is also registered like any other, so it appears in getModuleIds and
        // getModuleInfo.
        selfModuleInfo = moduleInfo;
        addModule(moduleInfo);
        LogUtil.d(logTag, "load self module success! " + moduleInfo);
    }

    /**
     * 判断给定的{@param moduleId} 是否是特殊的模块id(K/N/F模块)
     */
    public static boolean isSpecialModuleId(String moduleId) {
        // Exact comparisons against three literal ids, with no prefix matching.
        return "F-----1".equals(moduleId) || "K-----1".equals(moduleId)
            || "N-----1".equals(moduleId);
    }

    /**
     * Layer codes are 1 K, 2 N, 3 F, 4 A, 5 S and 0 unknown, the same mapping moduleTypeToString
     * turns into letters. A registered type wins: ModuleInfo types 3, 4 and 5 map to layers 3, 2
     * and 1, and any other type falls through to the id rules.
     */
    public static int getModuleLayer(String moduleId) {
        // 优先返回传过来的类型
        ModuleInfo moduleInfo = getModuleInfo(moduleId);
        if (moduleInfo != null) {
            int type = moduleInfo.getType();
            if (type == 3) {
                return 3;
            }
            if (type == 4) {
                return 2;
            }
            if (type == 5) {
                return 1;
            }
        }
        // 通过命名规则获取
        if (RuleUtil.isLegalModuleId(moduleId)) {
            // The first character decides next. Other ids try the compat table and finally
            // parse2Int, where any non-zero result counts as layer 4. Example: an id starting with
            // K gives 1, and one starting with a digit that parses to a non-zero number gives 4.
            char c = moduleId.charAt(0);
            if (c == 'A') {
                return 4;
            } else if (c == 'F') {
                return 3;
            } else if (c == 'K') {
                return 1;
            } else if (c == 'N') {
                return 2;
            } else if (c == 'S') {
                return 5;
            }
            // 通过 logSystemIds Compat 获取
            int compatLayer = getCompatLayer(moduleId);
            if (compatLayer != 0) {
                return compatLayer;
            }
            // 通过分支获取
            int branch = StringUtil.parse2Int(moduleId, 0);
            if (branch != 0) {
                return 4;
            }
        }
        // Illegal ids and legal ids that match no rule both end here with 0, which fetchModuleInfo
        // treats as having no template.
        LogUtil.e(logTag, StringUtil.concat("invalid module id: ", moduleId));
        return 0;
    }

    private static int getCompatLayer(String moduleId) {
        // Returns 0 when the asset table was not loaded, which lets getModuleLayer go on to the
        // numeric rule.
        return compatModules == null ? 0 : compatModules.getLayer(moduleId);
    }

    public static List<String> getUninstallModuleIds() {
        // Returns a fresh copy so callers cannot change the shared list, and null rather than an
        // empty list when there are none.
        if (uninstallModuleIds != null && uninstallModuleIds.size() > 0) {
            List<String> modules = new ArrayList<>();
            modules.addAll(uninstallModuleIds);
            return modules;
        }
        return null;
    }

    private static void loadUninstallIds() {
        boolean isMainProcess = SystemUtil
            .isAIEMainProcess(TrackerConfigImpl.getInstance().getContext());
        if (!isMainProcess) {
            return;
        }
        String json = readAssetFile("uninstall.json");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Parsed with the same reader as the compat table. All three lists are flattened into
            // one id list, F first, then N, then K.
            CompatModulesId moduleIds = JsonUtil.json2compatModulesId(json);
            if (moduleIds != null) {
                List<String> fCompat = moduleIds.getfCompat();
                List<String> nCompat = moduleIds.getnCompat();
                List<String> kCompat = moduleIds.getkCompat();
                if (fCompat != null && fCompat.size() > 0 && uninstallModuleIds != null) {
                    uninstallModuleIds.addAll(fCompat);
                }
                if (nCompat != null && nCompat.size() > 0 && uninstallModuleIds != null) {
                    uninstallModuleIds.addAll(nCompat);
                }
                if (kCompat != null && kCompat.size() > 0 && uninstallModuleIds != null) {
                    uninstallModuleIds.addAll(kCompat);
                }
            }
            LogUtil.i(logTag, "Uninstall moduleIds = " + uninstallModuleIds);
        } catch (Exception e) {
            LogUtil.e(logTag, "parse uninstall modules id error " + e);
        }
    }

    private static void loadCompatModules() {
        boolean isMainProcess = SystemUtil
            .isAIEMainProcess(TrackerConfigImpl.getInstance().getContext());
        if (!isMainProcess) {
            return;
        }
        String json = readAssetFile("logsystemids.json");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // A parse failure is only logged and leaves compatModules null, which makes
            // getCompatLayer return 0.
            compatModules = JsonUtil.json2compatModulesId(json);
            LogUtil.i(logTag, "compat moduleIds = " + compatModules);
        } catch (Exception e) {
            LogUtil.e(logTag, "parse compat modules id error " + e);
        }
    }

    private static String readAssetFile(String fileName) {
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = TrackerConfigImpl.getInstance().getContext().getAssets().open(fileName);
            // Lines are read and rejoined with a newline, and the newline added after the last
            // line is dropped. Line endings are normalized because readLine strips them. An empty
            // file gives an empty string, and an IOException gives null.
            br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            if (sb.length() != 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.e(logTag, "load assets file error " + e);
        } finally {
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(br);
        }

        return null;
    }

    /**
     * Removes at most one entry with the id from savedList, then at most one from
     * pendingModuleInfos, so a stale pending copy goes along with the stored one.
     */
    public static void removeModuleFromList(List<ModuleInfo> savedList, String moduleId) {
        if (savedList == null || TextUtils.isEmpty(moduleId) || savedList.size() == 0) {
            return;
        }
        Iterator<ModuleInfo> iterator = savedList.iterator();
        while (iterator.hasNext()) {
            ModuleInfo moduleInfo = iterator.next();
            if (moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getModuleId()) && moduleInfo
                .getModuleId().equals(moduleId)) {
                iterator.remove();
                break;
            }
        }

        List<ModuleInfo> moduleInfos = ModuleIdManager.pendingModuleInfos;
        if (moduleInfos != null && moduleInfos.size() > 0) {
            synchronized (ModuleIdManager.pendingModuleInfos) {
                Iterator<ModuleInfo> moduleInfoIterator = ModuleIdManager.pendingModuleInfos.iterator();
                while (moduleInfoIterator.hasNext()) {
                    ModuleInfo moduleInfo = moduleInfoIterator.next();
                    if (moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getModuleId())
                        && moduleInfo
                        .getModuleId().equals(moduleId)) {
                        moduleInfoIterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新处理数据保存至文件系统。
     *
     * @param name 包名数据
     * @param action 广播动作
     */
    public static void onPackageChanged(String name, String action) {
        LogUtil.d(logTag, " action : " + action + " , name : " + name);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(action)) {
            return;
        }

        // Events are ignored while no module is registered in this process.
        if (MapUtil.isMapEmpty(moduleInfos)) {
            return;
        }

        String pkgName = name.replace("package:", "");
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        Context context = TrackerConfigImpl.getInstance().getContext();
        // The stored list is the working copy: it is edited below and written back at the end.
        String json = SecurityConfig.getInstance().getModuleInfo(context);
        List<ModuleInfo> savedList = null;
        if (!TextUtils.isEmpty(json)) {
            savedList = JsonUtil.json2moduleArray(json);
        }
        if (savedList == null) {
            savedList = new ArrayList<>();
        }

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REPLACED:
                ModuleInfo moduleInfo = ModuleUtil.getModuleInfo(context, pkgName);
                // Only packages whose module info has type 2 are tracked. The old entry with the
                // same id is removed from the stored and pending lists before the new one is
                // appended, so a replaced package ends up once in each.
                if (moduleInfo == null || 2 != moduleInfo.getType()) {
                    return;
                }
                removeModuleFromList(savedList, moduleInfo.getModuleId());
                savedList.add(moduleInfo);

                synchronized (ModuleIdManager.pendingModuleInfos) {
                    ModuleIdManager.pendingModuleInfos.add(moduleInfo);
                }

                EventUtil.registerModule(moduleInfo); // 注册 module
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // Removal finds the module by package name in the stored list, so only packages
                // recorded there are unregistered. The id is dropped from the registry map,
                // moduleIds, the stored list and the pending list.
                String moduleId = findModuleIdByPkg(savedList, pkgName);
                if (TextUtils.isEmpty(moduleId)) {
                    return;
                }
                moduleInfos.remove(moduleId);
                removeModuleFromList(savedList, moduleId);
                synchronized (lock) {
                    ModuleIdManager.moduleIds.remove(moduleId);
                }
                break;
        }
        // An empty list is not written; an action other than the three handled ones writes the
        // list back unchanged.
        if (MapUtil.isCollectionEmpty(savedList)) {
            return;
        }
        String data = JsonUtil.moduleArray2json(savedList);
        SecurityConfig.getInstance().saveModuleInfo(context, data);
    }

    private static String findModuleIdByPkg(List<ModuleInfo> list, String pkgName) {
        // Null or empty inputs give null, and the first entry with a matching package name decides
        // the id.
        if (list == null || list.size() == 0 || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        for (ModuleInfo moduleInfo : list) {
            if (moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getPkgName()) && moduleInfo
                .getPkgName().equals(pkgName)) {
                return moduleInfo.getModuleId();
            }
        }
        return null;
    }

    /**
     * 将模块层级转换成对应的标识
     *
     * @param type 模块层级
     */
    public static String moduleTypeToString(int type) {
        // Gives the letter for each layer code from getModuleLayer; 0 and any other value give
        // unknown.
        switch (type) {
            case 1:
                return "K";
            case 2:
                return "N";
            case 3:
                return "F";
            case 4:
                return "A";
            case 5:
                return "S";
            default:
                return "unknown";
        }
    }
}
