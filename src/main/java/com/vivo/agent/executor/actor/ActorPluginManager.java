/*
 * Keeps the actor plugin APKs in the app's private "actor" directory in step with the bundled
 * assets and a remote update service, and judges whether a local plugin fits a given target app
 * and agent version. init runs on a background task: it copies plugins from assets, forcing a
 * refresh when the stored app version name differs from the current one, then may call
 * updateAllActors. updateAllActors and updateActor build JSON requests that checkNewPlugins sends
 * through IconApi, and each returned item is downloaded into the same directory, falling back to
 * the asset copy when the download fails. The initializing and lastUpdateCheckTime flags, the
 * downloadingPlugins map and two SharedPreferences files are the state these paths share.
 * checkPluginCompatibility reads version metadata from a local plugin APK through PackageManager
 * and uses parseVersionRanges and checkVersionInRanges to turn it into a numeric code.
 */
package com.vivo.agent.executor.actor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.AgentFlags;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.web.json.bean.PluginUpdateJsonBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.newexecution.parser.ScriptParser;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActorPluginManager {

    private static final String TAG = "ActorPluginManager";

    /**
     * Preference key holding the wall-clock time in milliseconds of the last full update check,
     * kept in the plugin_update_pref file.
     */
    private static final String KEY_LAST_MODIFY_TIME = "plugin_update_time";
    private static final String SP_NAME_PLUGIN_UPDATE = "plugin_update_pref";
    /**
     * Two preference file names: one keyed by actor name for plugin version names, one holding the
     * agent app version name under SP_NAME_APP_VERSION_KEY.
     */
    private static final String SP_NAME_PLUGIN_VERSION = "actor_version_name";
    private static final String SP_NAME_AGENT_VERSION = "agent_version_name";
    /**
     * Used both as the asset folder that holds the bundled plugins and as the name passed to
     * getDir for the private plugin directory.
     */
    private static final String SP_DIR_NAME_ACTOR = "actor";
    private static final String SP_NAME_APP_VERSION_KEY = "agent_version";

    /**
     * Elapsed-realtime of the last call to updateAllActors that passed the 10-second gate;
     * starting at -10000 makes the first interval curtime + 10000, which is never below 10000, so
     * the first call always passes.
     */
    private static volatile long lastUpdateCheckTime = -10000;
    /**
     * Set while init rewrites plugins after a version change; updateAllActors returns early while
     * it is true, and volatile makes the background thread's writes visible to callers on other
     * threads.
     */
    private static volatile boolean initializing = false;

    /**
     * 重复检查更新 Map
     */
    private static ConcurrentHashMap<String, String> downloadingPlugins = new ConcurrentHashMap<>();

    /**
     * True from the moment checkNewPlugins marks an actor before its download until either
     * download callback removes the mark.
     */
    public static boolean isDownloading(String pluginName) {
        if (downloadingPlugins != null && downloadingPlugins.containsKey(pluginName)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化插件
     */
    public static void init() {
        // Everything runs inside this runnable on TaskExecutor's async scheduler, so init returns
        // at once and plugins may not be in place yet when it returns.
        Runnable runnable = () -> {
            // 1.获取插件名
            ArrayList<String> zipFileArray = null;
            try {
                // Lists the bundled asset files; the JSON index is removed so only plugin files
                // remain, and if listing throws the list stays null and steps 2 to 4 are skipped.
                String[] fileFromAssets = AgentApplication.getContext().getAssets().list(SP_DIR_NAME_ACTOR);
                zipFileArray = new ArrayList<>(Arrays.asList(fileFromAssets));
                zipFileArray.remove("apksInfoJson.json");
            } catch (IOException e) {
                LogUtils2.error(TAG, "", e);
            }
            // With no bundled plugins the asset work is skipped and only the optional update check
            // at the end runs.
            if (zipFileArray != null && zipFileArray.size() > 0) {

                String currentVersion = DeviceInfo.getAppVersionName(AgentApplication.getContext());
                // getAgentVersionName returns null when nothing was stored yet (it stores
                // currentVersion as the default), so on a first run preVersion is null and
                // isVersionChange is true, forcing a full copy.
                String preVersion = ActorPluginManager.getAgentVersionName(AgentApplication.getContext(), currentVersion);
                // Example: current "5.0.1" against stored "5.0.0" gives true; equal strings give
                // false and only missing plugin files are copied below.
                boolean isVersionChange = !TextUtils.equals(currentVersion, preVersion);
                LogUtils2.info(TAG, "jovi app version has changed currentVersion: " + currentVersion
                        + " preVersion: " + preVersion
                        + " versionChange: " + isVersionChange);

                // 2.如果是app升级场景，需要强制覆盖本地版本
                if (isVersionChange) {
                    // 设置新版本version
                    setAgentVersionName(AgentApplication.getContext(), currentVersion);
                    LogUtils2.debug(TAG, "initActor currentVersion : "
                            + currentVersion + ";preVersion:" + preVersion + ";versionChange:" + isVersionChange);
                    //标记正在初始化
                    initializing = true;
                    // Lines are appended without separators, which still leaves valid JSON text
                    // for Gson.
                    StringBuilder apksInfoJson = new StringBuilder();
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(AgentApplication.getContext().getAssets().open("actor/apksInfoJson.json")));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            apksInfoJson.append(line);
                        }
                    } catch (IOException e) {
                        LogUtils2.error(TAG, "", e);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                LogUtils2.error(TAG, e.getMessage());
                            }
                        }
                    }
                    // 通过apksInfoJson.json对应插件内metaData，判断apk是否需要需要覆盖本地
                    LogUtils2.debug(TAG, "apksInfoJson: " + apksInfoJson +
                            " size: " + zipFileArray.size());
                    // When the index is not valid JSON the list is not filtered at all, so every
                    // bundled plugin is copied over the local files.
                    if (EventDispatcher.getInstance().isJsonValid(apksInfoJson.toString())) {
                        List<PluginApkInfo> apksInfoList;
                        try {
                            // Gson fills PluginApkInfo fields by matching the JSON keys to the
                            // field names.
                            apksInfoList = new Gson().fromJson(apksInfoJson.toString(), new TypeToken<List<PluginApkInfo>>() {
                            }.getType());
                            if (apksInfoList == null) {
                                apksInfoList = new ArrayList<>();
                            }
                            for (PluginApkInfo pluginApkInfo : apksInfoList) {
                                if (pluginApkInfo != null) {
                                    // A plugin whose local APK is at least as new as the bundled
                                    // one is dropped from the copy list, so a newer downloaded
                                    // version survives the app upgrade; example: asset version 12,
                                    // local 14, so it is removed.
                                    if (!isNeedToCoverPlugin(pluginApkInfo.getPlugin_name(), pluginApkInfo)) {
                                        String removeStr = pluginApkInfo.getPlugin_name() + ".apk";
                                        LogUtils2.debug(TAG, "removeStr: " + removeStr);
                                        // remove by value does nothing when the name is not in the
                                        // list.
                                        zipFileArray.remove(removeStr);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or check error leaves the list only partly filtered, and
                            // whatever names remain are still copied.
                            LogUtils2.error(TAG, "json format happened exception");
                        }
                    }
                    LogUtils2.debug(TAG, "need cover plugin size: " + zipFileArray.size());
                }

                // 3.拷贝资源插件
                for (String zipFile : zipFileArray) {
                    LogUtils2.debug(TAG, "will need cover zipFile: " + zipFile);
                    // 判断是否存在插件
                    boolean ifZipFileExists = isPluginFileExists(zipFile);
                    // 如果是app版本号发生变化 需要强制拷贝插件
                    if (!ifZipFileExists || isVersionChange) {
                        // Copies when the file is missing locally or the app version changed;
                        // without a version change an existing file, possibly a downloaded update,
                        // is left untouched.
                        LogUtils2.debug(TAG, "initActor zipFile : " + zipFile);
                        IoUtils.copyAssetToDir(AgentApplication.getContext(), SP_DIR_NAME_ACTOR, SP_DIR_NAME_ACTOR + "/" + zipFile, zipFile);
                    }
                }
                // 4.解析所有插件脚本
                if (isVersionChange) {
                    // Scripts are reloaded only after the copies finish, so they are parsed
                    // against the plugins just written.
                    ScriptParser parser = new ScriptParser();
                    parser.loadDefaultScripts();
                }
                // 初始化更新完毕
                initializing = false;
            }
            // Runs whatever happened above; from = 0 skips the one-hour gate but the network and
            // 10-second gates still apply, and initializing is already false so it does not block
            // this call.
            if (AppSettings.getInstance().updateInstructionDialog()) {
                updateAllActors(0);
            }
        };
        TaskExecutor.getInstance().scheduleOnAsync(runnable);
    }

    /**
     * Builds a one-item request for a single actor and passes the listener to checkNewPlugins, so
     * the listener hears about this check and any download it starts; targetV and agentV are sent
     * as numbers here but as strings in updateAllActors.
     */
    public static void updateActor(String actorName, int targetVersion, String pluginVersion, UpgradeListener listener) {
        LogUtils2.debug(TAG, "updateActor : " + actorName + " ; targetVersion : " + targetVersion + " ; pluginVersion : " + pluginVersion);
        // 拼接json
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", actorName);
            jsonObject.put("targetV", targetVersion);
            jsonObject.put("agentV", DeviceInfo.getAppVersionCode(AgentApplication.getContext()));
            // A non-numeric plugin version only drops the pluginV field; the request is still
            // sent.
            if (!TextUtils.isEmpty(pluginVersion)) {
                try {
                    jsonObject.put("pluginV", Integer.parseInt(pluginVersion));
                } catch (NumberFormatException e) {
                    LogUtils2.error(TAG, "updateActor err", e);
                }
            }
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            LogUtils2.error(TAG, "", e);
        }
        checkNewPlugins(jsonArray, listener);
    }

    /**
     * 检查接口更新插件
     * from 为 1 时，距上次更新不足一小时则不检查
     */
    public static void updateAllActors(final int from) {
        // from == 1 adds a one-hour gate based on the stored update time; other values skip it.
        LogUtils2.debug(TAG, "updateAllActor from:" + from);
        // Without network it returns before touching any timestamp, so the next call is not
        // throttled.
        if (!NetworkUtils.isNetworkAvailable(AgentApplication.getContext())) {
            LogUtils2.debug(TAG, "updateAllActor no net");
            return;
        }
        // 距上次调用不足10S 或 正在初始化插件时，跳过本次
        long curtime = SystemClock.elapsedRealtime();
        long interType = curtime - lastUpdateCheckTime;
        // Example: the previous accepted call at 50000 ms elapsed and this one at 55000 ms gives
        // 5000, below 10000, so this call is skipped.
        if (interType < 10 * 1000 || initializing) {
            LogUtils2.debug(TAG, "updateAllActors in function call interval:" + interType + ";isInitPlugin:" + initializing);
            return;
        }
        // Stamped before the hour check, so a from == 1 call rejected by that check still holds
        // off other calls for 10 seconds.
        lastUpdateCheckTime = curtime;
        long lastModifyTime = 0;
        // Only here can lastModifyTime become -1, the default when no time was ever saved; for
        // other from values it stays 0.
        if (from == 1) {
            // 距上次更新不足一小时则不检查更新
            lastModifyTime = getPluginUpdateTime(AgentApplication.getContext());
            // Example: a time saved 30 minutes ago gives 1,800,000 ms, under 3,600,000, so it
            // returns; -1 gives a huge difference and proceeds, and abs also holds off a clock
            // moved backwards.
            if (Math.abs(System.currentTimeMillis() - lastModifyTime) < 60 * 60 * 1000) {
                LogUtils2.info(TAG, "updateAllActors in float situation time interval,not update");
                return;
            } else {
                LogUtils2.info(TAG, "updateAllActors need update");
            }
        }

        // Saved before any request goes out, so the hour window starts at this attempt whether or
        // not the requests succeed.
        setPluginUpdateTime(AgentApplication.getContext());
        // 获取白名单列表
        List<AppWhiteListBean> jsonList = DataManager.getInstance().getActorWhiteListSync();
        JSONArray jsonArray = new JSONArray();
        List<String> updateList = new ArrayList<>();
        ScriptParser parser = new ScriptParser();
        int count = 0;
        if (jsonList != null && jsonList.size() > 0) {
            PackageManager packageManager = AgentApplication.getContext().getPackageManager();
            for (AppWhiteListBean listBean : jsonList) {
                String packageName = listBean.getPackageName();
                PackageInfo packageInfo = null;
                try {
                    // Throws when the target package is not installed, leaving packageInfo null.
                    packageInfo = packageManager.getPackageInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils2.error(TAG, "updateActorsInner check package err:" + e.getMessage());
                }
                // An entry is sent when its target app is installed, or when AgentFlags.enabled
                // and no update time had ever been saved; in the latter case targetV is sent as 0.
                if (packageInfo != null || (AgentFlags.enabled && lastModifyTime == -1)) {
                    String pVName = null;
                    updateList.add(listBean.getPackageName());
                    int versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
                    // pluginV is added only when the local APK exists and carries metadata;
                    // Bundle.getInt yields 0 for a missing "version" key, so that case sends 0.
                    if (isPluginFileExists(listBean.getPluginName() + ".apk")) {
                        PackageInfo pInfo = packageManager.getPackageArchiveInfo(getPluginFilePath(listBean.getPluginName()), PackageManager.GET_META_DATA);
                        if (pInfo == null || pInfo.applicationInfo == null) {
                            LogUtils2.error(TAG, "check pInfo : err PackageInfo not found ");
                        } else if (pInfo.applicationInfo.metaData == null) {
                            LogUtils2.error(TAG, "check pInfo : err metaData not found ");
                        } else {
                            int version = pInfo.applicationInfo.metaData.getInt("version");
                            pVName = version + "";
                        }
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name", listBean.getPluginName());
                        // targetV and agentV go out as strings in this request.
                        jsonObject.put("targetV", "" + versionCode);
                        jsonObject.put("agentV", "" + DeviceInfo.getAppVersionCode(AgentApplication.getContext()));
                        if (!TextUtils.isEmpty(pVName)) {
                            try {
                                jsonObject.put("pluginV", Integer.parseInt(pVName));
                            } catch (NumberFormatException e) {
                                LogUtils2.error(TAG, "updateAllActors err", e);
                            }
                        }
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        LogUtils2.error(TAG, "", e);
                    }
                    // Counts entries added since the last batch was sent.
                    count++;
                }
                // Sends in batches of 20: the plugin request and the script check for the same
                // packages, then resets; example: 45 qualifying entries go out as 20, 20 and a
                // final 5 handled after the loop.
                if (count >= 20) {
                    // 检查更新
                    LogUtils2.debug(TAG, "update actors by bulk update");
                    checkNewPlugins(jsonArray, null);
                    parser.checkAllScriptUpdate(updateList, from);
                    jsonArray = new JSONArray();
                    updateList = new ArrayList<>();
                    count = 0;
                }
            }
            // The final partial batch; here scripts are checked before the plugin request, the
            // reverse of the order inside the loop.
            if (count > 0) {
                LogUtils2.debug(TAG, "update actors last update：" + count);
                parser.checkAllScriptUpdate(updateList, from);
                // 检查更新
                checkNewPlugins(jsonArray, null);
            }
        } else {
            // A null or empty whitelist sends nothing, yet the update time was already saved, so
            // from == 1 calls stay held for an hour.
            LogUtils2.error(TAG, "updateAllActor : get plugin list failed");
        }
    }

    /**
     * Returns the local APK's "version" metadata as a string, "" when the file is missing,
     * unreadable or lacks metadata, and "0" when metadata exists without that key.
     */
    public static String getPluginVersion(Context context, String pluginName) {
        String versionName = "";
        if (isPluginFileExists(pluginName + ".apk")) {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            if (manager != null) {
                PackageInfo pInfo = manager.getPackageArchiveInfo(getPluginFilePath(pluginName), PackageManager.GET_META_DATA);
                if (pInfo != null && pInfo.applicationInfo != null && pInfo.applicationInfo.metaData != null) {
                    int version = pInfo.applicationInfo.metaData.getInt("version");
                    versionName = version + "";
                }
            }
        }
        LogUtils2.debug(TAG, "pluginName: " + pluginName + " ; pluginVersion : " + versionName);
        return versionName;
    }

    /**
     * 下载远程更新插件
     *
     * @param fileName   插件下载地址
     * @param md5        插件md5
     * @param actorName  actor名
     * @param listener   监听器
     */
    public static void downloadPlugin(String fileName, String md5, String actorName, UpgradeListener listener) {
        // The listener is dereferenced here before any null check, so callers pass a non-null
        // listener.
        listener.onUpgradeStarted();
        // A name whose file would resolve outside the actor directory ends as started then failed,
        // with no download.
        if (!isPluginPathInDir(actorName)) {
            LogUtils2.error(TAG, "downloadPlugin invalid plugin name: " + actorName);
            listener.onUpgradeFailed();
            return;
        }
        // fileName is the download URL; IconApi gets the md5, actor name, ".apk" suffix and the
        // private actor directory as destination.
        IconApi.downloadFile(fileName, md5, actorName, ".apk", (AgentApplication.getContext().getDir(SP_DIR_NAME_ACTOR, Context.MODE_PRIVATE)), new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T result) {
                LogUtils2.debug(TAG, "downloadFile : " + result);
                // The result is taken as the saved file path; an empty path is treated as a failed
                // download.
                String filePath = (String) result;
                if (!TextUtils.isEmpty(filePath)) {
                    LogUtils2.debug(TAG, "update success");
                    if (listener != null) {
                        listener.onUpgradeSuccess();
                    }
                } else {
                    LogUtils2.debug(TAG, "update fail");
                    if (listener != null) {
                        listener.onUpgradeFailed();
                    }
                    // 升级失败 尝试拷贝assets中原插件
                    TaskExecutor.getInstance().scheduleOnAsync(() -> {
                        IoUtils.copyAssetToDir(AgentApplication.getContext(), SP_DIR_NAME_ACTOR, SP_DIR_NAME_ACTOR + "/" + actorName + ".apk", actorName + ".apk");
                    });
                }
                // Clears the mark that checkNewPlugins sets; removing an absent key does nothing.
                downloadingPlugins.remove(actorName);
            }

            @Override
            public void onDataLoadFail() {
                LogUtils2.debug(TAG, "downloadFile fail");
                // 升级失败 尝试拷贝assets中原插件
                TaskExecutor.getInstance().scheduleOnAsync(() -> {
                    IoUtils.copyAssetToDir(AgentApplication.getContext(), SP_DIR_NAME_ACTOR, SP_DIR_NAME_ACTOR + "/" + actorName + ".apk", actorName + ".apk");
                });
                // On this failure path the mark is cleared before the listener is told, whereas
                // the success path notifies first.
                downloadingPlugins.remove(actorName);
                if (listener != null) {
                    listener.onUpgradeFailed();
                }
            }
        });
    }

    /**
     * 检查并下载更新插件
     *
     * @param jsonArray 待检查的插件列表
     * @param listener  更新监听
     */
    public static void checkNewPlugins(JSONArray jsonArray, UpgradeListener listener) {
        // Returns only for a null array or an empty string form; otherwise the array is sent as
        // given.
        if (jsonArray == null || TextUtils.isEmpty(jsonArray.toString())) {
            LogUtils2.debug(TAG, "checkNewPluginsAndDownload jsonArray is null");
            return;
        }
        LogUtils2.debug(TAG, "checkNewPlugins : " + jsonArray.toString());
        IconApi.checkNewPlugins(jsonArray, new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T resultList) {
                if (resultList != null) {
                    // Each returned item carries the actor name, file URL and md5 used for the
                    // download below.
                    List<PluginUpdateJsonBean.PluginItem> newPlugins = (List<PluginUpdateJsonBean.PluginItem>) resultList;
                    LogUtils2.debug(TAG, "checkNewPlugins new plugins: " + newPlugins);
                    if (newPlugins != null && newPlugins.size() > 0) {
                        // The listener is called once per item downloaded, so several items can
                        // call it several times, while an empty list or all-skipped items never
                        // call it.
                        for (PluginUpdateJsonBean.PluginItem item : newPlugins) {
                            String actorName = item.getName();
                            String fileName = item.getFileUrl();
                            String md5 = item.getMd5();
                            LogUtils2.debug(TAG, "checkNewPlugins actorName:" + actorName);
                            // Same directory check as downloadPlugin; a bad name skips only that
                            // item.
                            if (!isPluginPathInDir(actorName)) {
                                LogUtils2.error(TAG, "checkNewPlugins invalid plugin name: " + actorName);
                                continue;
                            }
                            // Items without a URL or md5 are skipped, and an actor already marked
                            // is not downloaded again; the mark is set before the download starts
                            // so a later check in the meantime sees it.
                            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(md5) && !downloadingPlugins.containsKey(actorName)) {
                                downloadingPlugins.put(actorName, actorName);
                                IconApi.downloadFile(fileName, md5, actorName, ".apk", (AgentApplication.getContext().getDir(SP_DIR_NAME_ACTOR, Context.MODE_PRIVATE)), new DataManager.LoadCallback() {
                                    @Override
                                    public <T> void onDataLoaded(T result) {
                                        LogUtils2.debug(TAG, "downloadFile : " + result);
                                        String filePath = (String) result;
                                        // An empty returned path counts as failure and triggers
                                        // the asset restore below.
                                        if (!TextUtils.isEmpty(filePath)) {
                                            LogUtils2.debug(TAG, "update success");
                                            if (listener != null) {
                                                listener.onUpgradeSuccess();
                                            }
                                        } else {
                                            LogUtils2.debug(TAG, "update fail");
                                            if (listener != null) {
                                                listener.onUpgradeFailed();
                                            }
                                            // 升级失败 尝试拷贝assets中原插件
                                            TaskExecutor.getInstance().scheduleOnAsync(() -> {
                                                IoUtils.copyAssetToDir(AgentApplication.getContext(), SP_DIR_NAME_ACTOR, SP_DIR_NAME_ACTOR + "/" + actorName + ".apk", actorName + ".apk");
                                            });
                                        }
                                        downloadingPlugins.remove(actorName);
                                    }

                                    @Override
                                    public void onDataLoadFail() {
                                        LogUtils2.debug(TAG, "downloadFile fail");
                                        // 升级失败 尝试拷贝assets中原插件
                                        TaskExecutor.getInstance().scheduleOnAsync(() -> {
                                            IoUtils.copyAssetToDir(AgentApplication.getContext(), SP_DIR_NAME_ACTOR, SP_DIR_NAME_ACTOR + "/" + actorName + ".apk", actorName + ".apk");
                                        });
                                        downloadingPlugins.remove(actorName);
                                        if (listener != null) {
                                            listener.onUpgradeFailed();
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // A null result counts as a failed upgrade for the listener, with no download.
                    LogUtils2.debug(TAG, "checkNewPlugins data null");
                    if (listener != null) {
                        listener.onUpgradeFailed();
                    }
                }
            }

            @Override
            public void onDataLoadFail() {
                // When the check itself fails the listener is told and nothing is downloaded.
                if (listener != null) {
                    listener.onUpgradeFailed();
                }
            }
        });
    }

    /**
     * Returns the wall-clock milliseconds saved by setPluginUpdateTime, or -1 if none was ever
     * saved.
     */
    public synchronized static long getPluginUpdateTime(Context context) {
        return getPrefLong(context, KEY_LAST_MODIFY_TIME);
    }

    public synchronized static void setPluginUpdateTime(Context context) {
        putPrefLong(context, KEY_LAST_MODIFY_TIME, System.currentTimeMillis());
    }

    /**
     * apply writes to disk in the background but updates the in-memory values at once, so a
     * following read in the same process sees the new value.
     */
    public static void putPrefLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME_PLUGIN_UPDATE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * -1 is returned both for a missing key and when no preferences object is obtained.
     */
    public static long getPrefLong(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME_PLUGIN_UPDATE, Context.MODE_PRIVATE);
        return sharedPreferences != null ? sharedPreferences.getLong(key, -1) : -1;
    }

    /**
     * Returns the stored version name for this actor; on the first read it returns null and stores
     * defaultValue for later reads.
     */
    public synchronized static String getActorVersionName(Context context, String actorName, String defaultValue) {
        return getOrPutPrefString(context, SP_NAME_PLUGIN_VERSION, actorName, defaultValue);
    }

    public synchronized static void setActorVersionName(Context context, String key, String value) {
        putPrefString(context, SP_NAME_PLUGIN_VERSION, key, value);
    }

    /**
     * Same first-read behaviour for the agent version; init depends on the null first result to
     * treat a first run as a version change.
     */
    public synchronized static String getAgentVersionName(Context context, String defaultValue) {
        return getOrPutPrefString(context, SP_NAME_AGENT_VERSION, SP_NAME_APP_VERSION_KEY, defaultValue);
    }

    public synchronized static void setAgentVersionName(Context context, String value) {
        putPrefString(context, SP_NAME_AGENT_VERSION, SP_NAME_APP_VERSION_KEY, value);
    }

    private static void putPrefString(Context context, String spName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * When the key is absent it stores defaultValue but still returns null, so the default is only
     * seen from the second call on; example: first call with "5.0.1" gives null, later calls give
     * "5.0.1" until it is overwritten.
     */
    private static String getOrPutPrefString(Context context, String spName, String key, String defaultValue) {
        String result = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            result = sharedPreferences.getString(key, null);
            if (result == null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(key, defaultValue);
                editor.apply();
            }
        }
        return result;
    }

    /**
     * 根据插件名获取插件路径
     *
     * @param actorName 插件名
     * @return 插件路径
     */
    public static String getPluginFilePath(String actorName) {
        // Builds "<private actor dir>/<name>.apk"; a null name yields null.
        if (actorName != null) {
            return AgentApplication.getContext().getDir(SP_DIR_NAME_ACTOR, Context.MODE_PRIVATE)
                    + "/" + actorName + ".apk";
        }
        return actorName;
    }

    /**
     * Compares canonical paths: the plugin file must sit under the directory's canonical path plus
     * a separator; example: "foo" passes, "../foo" resolves to the parent directory and fails; an
     * empty name or an IO error also fails.
     */
    private static boolean isPluginPathInDir(String actorName) {
        if (TextUtils.isEmpty(actorName)) {
            return false;
        }
        try {
            File dir = AgentApplication.getContext().getDir(SP_DIR_NAME_ACTOR, Context.MODE_PRIVATE);
            String base = dir.getCanonicalPath();
            String target = new File(dir, actorName + ".apk").getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            LogUtils2.error(TAG, "", e);
            return false;
        }
    }

    /**
     * The argument is the full file name including ".apk", which callers append; only existence is
     * checked, not validity.
     */
    public static boolean isPluginFileExists(String actorName) {
        File dir = AgentApplication.getContext().getDir(SP_DIR_NAME_ACTOR, Context.MODE_PRIVATE);
        File file = new File(dir, actorName);
        return file.exists();
    }

    /**
     * 校验apk是否需要覆盖
     *
     * @param actorFileName actor名换芯apk名
     * @return 是否需要覆盖
     */
    public static boolean isNeedToCoverPlugin(String actorFileName, PluginApkInfo apksJsonInfo) {
        // True when the local APK is missing or cannot be parsed, so the asset is copied;
        // otherwise true only if the names match, metadata exists and the asset version is
        // strictly higher; example: asset 12 over local 10 is true, equal versions or missing
        // metadata give false.
        boolean coverFromAssets = false;
        int metaDataVersion = 0;
        PackageManager manager = AgentApplication.getContext().getPackageManager();
        // getPackageArchiveInfo parses the APK at that path and gives null when the file is absent
        // or not a valid APK.
        PackageInfo pInfo = manager.getPackageArchiveInfo(getPluginFilePath(actorFileName), PackageManager.GET_META_DATA);
        if (pInfo == null) {
            return true;
        } else if (apksJsonInfo.getPlugin_name().equals(actorFileName)
                && pInfo.applicationInfo.metaData != null) {
            metaDataVersion = pInfo.applicationInfo.metaData.getInt("version");
            coverFromAssets = apksJsonInfo.getVersion() > metaDataVersion;
        }
        LogUtils2.debug(TAG, "isNeedToCoverPluginFromAssets:  " + coverFromAssets + " actorFileName: " + actorFileName +
                " assetPluginVersion: " + apksJsonInfo.getVersion() + " dataVersion: " + metaDataVersion);
        return coverFromAssets;
    }

    /**
     * 检查插件是否能在目标app，目标版本上使用
     *
     * @param actorName     插件名
     * @param targetVersion 目标app版本
     * @param pluginVersion 插件版本
     * @param pm            PackageManager,包管理器，获取插件apk信息
     * @return 兼容性，code: -1 出错，0 兼容，1/2 目标app版本过低/过高，3/4 agent版本过低/过高，5 服务端插件版本高于本地
     */
    public static CompatResult checkPluginCompatibility(String actorName, int targetVersion, int pluginVersion, PackageManager pm) {
        // Any exception in the checks below, including a failed lookup of the agent's own package,
        // ends in code -1.
        try {
            PackageInfo pInfo = pm.getPackageArchiveInfo(getPluginFilePath(actorName), PackageManager.GET_META_DATA);
            LogUtils2.info(TAG, "check pInfo : " + pInfo);
            if (pInfo == null || pInfo.applicationInfo == null) {
                return new CompatResult(-1, null);
            }
            // 兼容性判断
            if (pInfo.applicationInfo.metaData == null) {
                // An APK without metadata is treated as compatible, with no version reported.
                return new CompatResult(0, null);
            }
            String targetAppVersionRange = pInfo.applicationInfo.metaData.getString("target_app_version_range");
            String agentAppVersionRange = pInfo.applicationInfo.metaData.getString("agent_app_version_range");
            // Bundle.getInt gives 0 when "version" is missing, so pVName is then "0" and always
            // parses as a number.
            String pVName = pInfo.applicationInfo.metaData.getInt("version") + "";
            int agentVersion = pm.getPackageInfo(AgentApplication.getContext().getPackageName(), 0).versionCode;
            // Keeps only the last five digits of large version codes; example: 1234567 becomes
            // 34567, while 100000 and below stay unchanged.
            if (agentVersion > 100000) {
                agentVersion = agentVersion % 100000;
            }
            LogUtils2.info(TAG, "targetAppVersion : " + targetVersion + " ; targetAppVersionRange : " + targetAppVersionRange);
            LogUtils2.info(TAG, "agentVersion : " + agentVersion + " ; agentVersionRange : " + agentAppVersionRange);
            LogUtils2.info(TAG, "pluginVersion : " + pVName + " serverPluginVersion: " + pluginVersion);
            // A positive server version is only compared with the local one and the ranges are not
            // consulted; example: server 8 over local 6 gives 5, server 6 under local 8 gives 0.
            if (pluginVersion > 0) {
                int localPluginVersion = 0;
                try {
                    localPluginVersion = Integer.parseInt(pVName);
                } catch (NumberFormatException e) {
                    LogUtils2.error(TAG, "format plugin version happened exception");
                }
                if (pluginVersion == localPluginVersion) {
                    return new CompatResult(0, String.valueOf(localPluginVersion));
                } else if (pluginVersion > localPluginVersion) {
                    return new CompatResult(5, String.valueOf(localPluginVersion));
                } else if (pluginVersion < localPluginVersion) {
                    return new CompatResult(0, String.valueOf(localPluginVersion));
                }
            } else if (pluginVersion == 0) {
                int targetCompat = 0;
                // An empty range string means no constraint, counted as compatible.
                if (!TextUtils.isEmpty(targetAppVersionRange)) {
                    List<VersionRange> targetRangeList = parseVersionRanges(targetAppVersionRange);
                    targetCompat = checkVersionInRanges(targetRangeList, targetVersion);
                }
                int agentCompat = 0;
                if (!TextUtils.isEmpty(agentAppVersionRange)) {
                    List<VersionRange> agentRangeList = parseVersionRanges(agentAppVersionRange);
                    agentCompat = checkVersionInRanges(agentRangeList, agentVersion);
                }
                // Target checks come before agent checks, so if both fail the target code wins;
                // example: target too low and agent too high gives 1.
                if (agentCompat == 0 && targetCompat == 0) {
                    return new CompatResult(0, pVName);
                } else if (targetCompat == 1) {
                    return new CompatResult(1, pVName);
                } else if (targetCompat == 2) {
                    return new CompatResult(2, pVName);
                } else if (agentCompat == 1) {
                    return new CompatResult(3, pVName);
                } else if (agentCompat == 2) {
                    return new CompatResult(4, pVName);
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
        return new CompatResult(-1, null);
    }

    /**
     * 检查版本是否在范围内
     *
     * @param targetRangeList 版本范围列表
     * @param version         版本
     * @return 0 在范围内，1 低于范围，2 高于所有范围
     */
    public static int checkVersionInRanges(List<VersionRange> targetRangeList, int version) {
        // Bounds are inclusive and the first matching range returns 0; otherwise the version is
        // compared with the largest max, so a version between two ranges counts as too low;
        // example: ranges 100-200 and 300-400 give 0 for 150, 1 for 250 and 2 for 450; an empty
        // list leaves maxVersion 0, so any positive version gives 2.
        int compat = 0;
        int maxVersion = 0;
        for (VersionRange range : targetRangeList) {
            if (range.max > maxVersion) {
                maxVersion = range.max;
            }
            if (version >= range.min && version <= range.max) {
                return 0;
            }
        }
        if (version > maxVersion) {
            compat = 2;
        } else {
            compat = 1;
        }
        return compat;
    }

    /**
     * 将兼容性字符串解析为兼容性范围列表
     *
     * @param targetRangeStr 兼容性字符串,格式为：minVersion,maxVersion;...;minVersionN,maxVersionN
     * @return 兼容性范围列表
     */
    public static List<VersionRange> parseVersionRanges(String targetRangeStr) {
        // Splits on ";" and then on ",", taking the first two numbers of each piece; malformed
        // pieces are dropped; example: "100,200;abc;300,400" yields two ranges, and null or empty
        // input yields an empty list.
        List<VersionRange> rangeList = new ArrayList<>();
        if (!TextUtils.isEmpty(targetRangeStr)) {
            // [低版本,高版本;...;低版本n,高版本n]
            String[] rangeStrArray = targetRangeStr.split(";");
            if (rangeStrArray != null) {
                for (String rangeStr : rangeStrArray) {
                    // eg:[115,OO;1768,2008]
                    String[] arr = rangeStr.split(",");
                    try {
                        rangeList.add(new VersionRange(Integer.parseInt(arr[0]), Integer.parseInt(arr[1])));
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }
        return rangeList;
    }

    // 插件兼容性信息
    public static class CompatResult {
        /**
         * code takes the values listed for checkPluginCompatibility; version is the local plugin
         * version as a string, null for -1 or when the APK has no metadata.
         */
        public int code;
        public String version;

        public CompatResult(int code, String version) {
            this.code = code;
            this.version = version;
        }
    }

    // 兼容性范围
    public static class VersionRange {
        /**
         * Both bounds are inclusive, as checkVersionInRanges tests min <= version <= max.
         */
        public int min;
        public int max;

        public VersionRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * 升级监听
     */
    public interface UpgradeListener {

        /**
         * 升级开始
         */
        void onUpgradeStarted();

        /**
         * 升级成功
         */
        void onUpgradeSuccess();

        /**
         * 升级失败
         */
        void onUpgradeFailed();
    }

    /**
     * One entry of the bundled apksInfoJson.json index, filled by Gson from keys matching the
     * field names; init reads only plugin_name and version.
     */
    public static class PluginApkInfo implements Serializable {

        private String plugin_name;
        private int version;
        private String target_app_version_range;
        private String agent_app_version_range;

        public PluginApkInfo(String plugin_name, int version, String target_app_version_range, String agent_app_version_range) {
            this.plugin_name = plugin_name;
            this.version = version;
            this.target_app_version_range = target_app_version_range;
            this.agent_app_version_range = agent_app_version_range;
        }

        public String getPlugin_name() {
            return plugin_name;
        }

        public void setPlugin_name(String plugin_name) {
            this.plugin_name = plugin_name;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getTarget_app_version_range() {
            return target_app_version_range;
        }

        public void setTarget_app_version_range(String target_app_version_range) {
            this.target_app_version_range = target_app_version_range;
        }

        public String getAgent_app_version_range() {
            return agent_app_version_range;
        }

        public void setAgent_app_version_range(String agent_app_version_range) {
            this.agent_app_version_range = agent_app_version_range;
        }

        @Override
        public String toString() {
            return "PluginApkInfo{" +
                    "plugin_name='" + plugin_name + '\'' +
                    ", version=" + version +
                    ", target_app_version_range='" + target_app_version_range + '\'' +
                    ", agent_app_version_range='" + agent_app_version_range + '\'' +
                    '}';
        }
    }

    /**
     * Holds one server-side plugin description; its fields are package-private, with public
     * getters and setters, and the type is Serializable.
     */
    public static class ServerPluginDetail implements Serializable {
        String agentAppVersionRange = null;
        String description = null;
        int descriptionType = 0;
        String fileName = null;
        String fileUrl = null;
        String md5 = null;
        String name = null;
        String targetAppVersionRange = null;
        int version = 0;

        public ServerPluginDetail(String agentAppVersionRange, String description, int descriptionType, String fileName, String fileUrl, String md5, String name, String targetAppVersionRange, int version) {
            this.agentAppVersionRange = agentAppVersionRange;
            this.description = description;
            this.descriptionType = descriptionType;
            this.fileName = fileName;
            this.fileUrl = fileUrl;
            this.md5 = md5;
            this.name = name;
            this.targetAppVersionRange = targetAppVersionRange;
            this.version = version;
        }

        public String getAgentAppVersionRange() {
            return agentAppVersionRange;
        }

        public void setAgentAppVersionRange(String agentAppVersionRange) {
            this.agentAppVersionRange = agentAppVersionRange;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getDescriptionType() {
            return descriptionType;
        }

        public void setDescriptionType(int descriptionType) {
            this.descriptionType = descriptionType;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTargetAppVersionRange() {
            return targetAppVersionRange;
        }

        public void setTargetAppVersionRange(String targetAppVersionRange) {
            this.targetAppVersionRange = targetAppVersionRange;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "ServerPluginDetail{" +
                    "agentAppVersionRange='" + agentAppVersionRange + '\'' +
                    ", description='" + description + '\'' +
                    ", descriptionType=" + descriptionType +
                    ", fileName='" + fileName + '\'' +
                    ", fileUrl='" + fileUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", name='" + name + '\'' +
                    ", targetAppVersionRange='" + targetAppVersionRange + '\'' +
                    ", version=" + version +
                    '}';
        }
    }
}
