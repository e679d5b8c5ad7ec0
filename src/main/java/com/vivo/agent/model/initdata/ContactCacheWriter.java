/*
 * Loads bundled JSON assets and the installed-package list into the content provider, DataManager
 * and preferences, mostly off the caller's thread. initData hands initAllData to TaskExecutor's
 * async pool. That method scans launchable apps into the app-list table when the target permission
 * is missing, and loads the white list and plaza commands from assets only when DataManager
 * reports them empty. It then binds the app statistic service and calls the listener.
 * initOrUpdateAppList diffs installed packages against stored rows by package name and version,
 * and a static flag limits it to one run per process.
 */
package com.vivo.agent.model.initdata;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.model.bean.AppWhiteListBean;
import com.vivo.agent.base.model.bean.CommandBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.intentparser.appselector.AppStaticManager;
import com.vivo.agent.util.LogUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ContactCacheWriter {

    private static final String TAG = "InitDataUtils";

    /**
     * Set to true at the start of the first initOrUpdateAppList run and never reset. Every later
     * call in this process returns at once, including after a run that threw partway.
     */
    private static boolean hasInitAppList = false;

    /**
     * 异步初始化应用列表、白名单和广场指令数据
     */
    public static void initData(Context context, OnEndListener onEndListener) {
        // initAllData, and so the listener, run on TaskExecutor's async thread rather than the
        // caller's thread, so onEnd must not assume the main thread.
        TaskExecutor.getInstance().scheduleOnAsync(() -> {
            initAllData(context, onEndListener);
        });

    }

    private static void initAllData(Context context, OnEndListener onEndListener) {
        // Scans apps only when hasTargetPermission() is false. It uses the application context
        // instead of the one passed in, and with update false every launchable package is inserted
        // without diffing.
        if (!ExecutorStatus.hasTargetPermission()) {
            initOrUpdateAppList(AgentApplication.getContext(), false);
        }
        if (DataManager.getInstance().isEmptyAppWhiteList()) {
            LogUtils2.debug(TAG, "initData white app");
            //white app init
            AgentPreferences.putDefaultValue("offical_plugin_list_update_time", 0L);
            initAppWhiteList(context);
        }
        //plaza init
        if (DataManager.getInstance().isEmptyPlazaCommands()) {
            LogUtils2.debug(TAG, "initData plaza");
            AgentPreferences.putDefaultValue("plaza_commands_update_time", 0L);
            initPlazaCommands(context);
        }
        // setTopFgAppCountList(200) is only called when binding the statistic service succeeds.
        if (AppStaticManager.getInstance().bindAppStatisticManagerService(AgentApplication.getContext())) {
            AppStaticManager.getInstance().setTopFgAppCountList(200);
        }
        // Reached whatever the loaders above did, because each of them logs and swallows its own
        // exceptions.
        if (onEndListener != null) {
            onEndListener.onEnd();
        }
    }


    /**
     * Runs only the statistic-service binding and listener step of initAllData on the async pool,
     * without touching the app list, white list or plaza commands.
     */
    public static void initAppStatisticAsync(Context context,OnEndListener onEndListener){
        TaskExecutor.getInstance().scheduleOnAsync(() -> {
            bindStatisticAndNotify(onEndListener);
        });
    }

    private static void bindStatisticAndNotify(OnEndListener onEndListener) {
        if (AppStaticManager.getInstance().bindAppStatisticManagerService(AgentApplication.getContext())) {
            AppStaticManager.getInstance().setTopFgAppCountList(200);
        }
        if (onEndListener != null) {
            onEndListener.onEnd();
        }
    }

    private static void initPlazaCommands(Context context) {
        InputStream inputStream = null;
        try {
            // Loads through the class resource path rather than AssetManager. A missing resource
            // gives a null stream, which readStreamToString turns into an empty string. Gson
            // returns null for empty input, so getData then throws into the catch below.
            inputStream = context.getClass().getResourceAsStream("/assets/db/plaza_command.txt");
            String json = readStreamToString(inputStream);
            CommandListResponse responseData = new Gson().fromJson(json, CommandListResponse.class);
            CommandListResponse.CommandPage commandPage = responseData.getData();
            if (commandPage != null) {
                List<CommandListResponse.CommandItem> commandItems = commandPage.getList();
                if (!CollectionUtils.isEmpty(commandItems)) {
                    List<CommandBean> commandBeans = new ArrayList<>();
                    int size = commandItems.size();
                    for (int i = 0; i < size; i++) {
                        CommandListResponse.CommandItem item = commandItems.get(i);
                        if(item != null) {
                            CommandBean commandBean = new CommandBean();
                            commandBean.setOpenid(null);
                            // 7 天内创建的指令标记为新指令
                            if (item.getCreateTimestamp() >= System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L) {
                                commandBean.setFlag(CommandBean.FLAG_NEW | CommandBean.FLAG_SYNC);
                            } else {
                                commandBean.setFlag(CommandBean.FLAG_OLD | CommandBean.FLAG_SYNC);
                            }
                            // Every bean is marked SYNC_END with a null openid.
                            commandBean.setSyncState(CommandBean.SYNC_END);
                            commandBean.setLang(item.getLang());
                            commandBean.setCreateTimestamp(item.getCreateTimestamp());
                            commandBean.setNum(item.getNum());
                            commandBean.setSteps(item.getSteps());
                            commandBean.setAppVersion(item.getAppVersion());
                            commandBean.setAppName(item.getAppName());
                            commandBean.setFrom(item.getFrom());
                            commandBean.setAction(item.getAction());
                            commandBean.setPackageName(item.getPackageName());
                            commandBean.setId(item.getId());
                            commandBean.setContents(item.getContent());
                            commandBeans.add(commandBean);
                        }
                    }
                    // Replaces the stored plaza commands with the whole batch in one call. Null
                    // entries in the JSON list were skipped, and an empty or missing list leaves
                    // the store unchanged.
                    DataManager.getInstance().replacePlazaCommands(commandBeans, null);
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "e :" + e, e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Same asset-loading pattern as the plaza commands, but public. It replaces the stored white
     * list only when the parsed "data" array has entries.
     */
    public static void initAppWhiteList(Context context) {
        InputStream inputstream = null;
        try {
            inputstream = context.getClass().getResourceAsStream("/assets/db/white_list.txt");
            String json = readStreamToString(inputstream);
            Gson gson = new Gson();
            WhiteListResponse responseData = gson.fromJson(json, WhiteListResponse.class);
            List<WhiteListResponse.Datum> data = responseData.getData();
            if (!CollectionUtils.isEmpty(data)) {
                List<AppWhiteListBean> list = new ArrayList<>();
                for (WhiteListResponse.Datum datum : data) {
                    AppWhiteListBean list1 = new AppWhiteListBean();
                    list1.setAppName(datum.getAppName());
                    // The asset has no description field, so every bean gets an empty string.
                    list1.setDescription("");
                    list1.setPackageName(datum.getPackageName());
                    list1.setIntent(datum.getIntent());
                    list1.setAppType(datum.getAppType());
                    list1.setPlugName(datum.getPlugName());
                    list.add(list1);
                }
                LogUtils2.debug(TAG, "initAppWhiteList");
                // One replace call for the whole list, made only after every entry has been
                // mapped.
                DataManager.getInstance().replaceAppWhiteList(list);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "e :" + e, e);
        } finally {
            IoUtils.closeQuietly(inputstream);
        }
    }


    public static void scheduleAppListInit() {
        // Runs the update scan 4000 ms later on the async pool. If initAllData already scanned in
        // this process, the static flag makes this call return immediately.
        TaskExecutor.getInstance().scheduleOnAsyncDelayed(() -> {
            initAppListDelayed();
        }, 4 * 1000, TimeUnit.MILLISECONDS);
    }

    private static void initAppListDelayed() {
        // update true means the stored rows are loaded and diffed instead of inserting everything.
        initOrUpdateAppList(AgentApplication.getContext(), true);
    }


    /**
     * 更新应用列表
     *
     * @param context
     * @param pkgName
     * @param actionType 置为0删除 1添加 2更新(直接返回，不处理)
     */
    public static void updateAppListByPkg(Context context, String pkgName, int actionType) {
        LogUtils2.debug(TAG, "updateAppListByPkg: pkgName=" + pkgName + ", type=" + actionType);
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Action codes: 0 deletes every row with that package name without checking the
            // device; 2 returns before any work; any other value reads the installed package.
            if (actionType == 0) {
                contentResolver.delete(DatabaseProvider.APP_LIST_URI, "pkg_name=?", new String[]{pkgName});
            } else if (actionType == 2) {
                return;
            } else {
                PackageManager pm = context.getPackageManager();
                // For a package that is not installed, getPackageInfo throws
                // NameNotFoundException, which the catch below logs.
                PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                Intent intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                // A package without a launch intent is not written at all.
                if (intent != null) {
                    ContentValues values = buildAppValues(pm, packageInfo);
                    ComponentName cn = intent.getComponent();
                    if (cn != null) {
                        // Stores the launcher component in short form, for example
                        // "com.example.app/.MainActivity" when the class lives in the package's
                        // own namespace.
                        values.put("launcher", cn.flattenToShortString());
                    }
                    // Only action 1 writes anything here, inserting a new row with pkg_name added
                    // to the shared columns.
                    if (actionType == 1) {
                        LogUtils2.debug(TAG, "updateAppListByPkg: update pkg=" + packageInfo.packageName);
                        values.put("pkg_name", packageInfo.packageName);
                        contentResolver.insert(DatabaseProvider.APP_LIST_URI, values);
                    } else if (actionType == 2) {
                        contentResolver.update(DatabaseProvider.APP_LIST_URI, values, "pkg_name=?",
                                new String[]{pkgName});
                    }
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "updateAppListByPkg :" + e, e);
        }
    }


    /**
     * @param context application 的context
     * @param update  是否需要更新
     */
    public static void initOrUpdateAppList(Context context, boolean update) {
        LogUtils2.debug(TAG, "initOrUpdateAppList: update=" + update + ", sHasInitAppList=" + hasInitAppList);
        if (hasInitAppList) {
            return;
        }
        if (context != null) {
            try {
                hasInitAppList = true;
                ContentResolver resolver = context.getContentResolver();
                // With update true, the current rows are loaded so they can be matched. With
                // false, oldList is null, findExistingId returns -1 for every package, and all of
                // them are inserted.
                ArrayList<AppInfo> oldList = (update ? queryAppList(context) : null);
                PackageManager pm = context.getPackageManager();
                List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
                List<ContentValues> newAppList = new ArrayList<>();
                for (PackageInfo packageInfo : packageInfoList) {
                    Intent intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                    if (intent == null) {
                        continue;
                    }
                    // findExistingId returns 0 when the stored version matches (nothing to write),
                    // the row _id when the version changed (update in place), or -1 when no row
                    // matches (insert). Each matched entry is removed from oldList.
                    long id = findExistingId(oldList, packageInfo.packageName, packageInfo.versionCode);
                    if (id == 0) {
                        continue;
                    }
                    ContentValues values = buildAppValues(pm, packageInfo);
                    ComponentName cn = intent.getComponent();
                    if (cn != null) {
                        values.put("launcher", cn.flattenToShortString());
                    }
                    if (id > 0) {
                        LogUtils2.debug(TAG, "initOrUpdateAppList: update pkg=" + packageInfo.packageName);
                        resolver.update(DatabaseProvider.APP_LIST_URI, values, "_id=?", new String[]{String.valueOf(id)});
                    } else {
                        values.put("pkg_name", packageInfo.packageName);
                        newAppList.add(values);
                        // Flushes once the batch passes 20, so every 21 rows. With 50 new apps
                        // that means two inserts of 21 here and one of 8 after the loop.
                        if (newAppList.size() > 20) {
                            resolver.bulkInsert(DatabaseProvider.APP_LIST_URI, newAppList.toArray(new ContentValues[0]));
                            newAppList.clear();
                        }
                    }
                }
                // Writes whatever partial batch is left after the loop.
                if (!newAppList.isEmpty()) {
                    resolver.bulkInsert(DatabaseProvider.APP_LIST_URI, newAppList.toArray(new ContentValues[0]));
                    newAppList.clear();
                }

                // After the loop, oldList holds only rows that no installed launchable package
                // matched, so those rows are deleted.
                if (oldList != null && !oldList.isEmpty()) {
                    deleteAppRows(resolver, oldList);
                }
                // Broadcast with action APP_DATA_INIT, restricted to that one package. It is sent
                // only when the scan finishes without an exception.
                Intent intent = new Intent("com.vivo.agent.action.APP_DATA_INIT");
                intent.setPackage("com.vivo.base.agent");
                context.sendBroadcast(intent);
                Runtime.getRuntime().gc();
            } catch (Exception e) {
                LogUtils2.error(TAG, "initOrUpdateAppList :" + e, e);
            }
        }
    }

    /**
     * Builds the columns shared by the insert and update paths; callers add pkg_name and launcher
     * themselves. flag is 0 for system apps and 1 otherwise, and icon holds PNG bytes or an empty
     * array.
     */
    private static ContentValues buildAppValues(PackageManager pm, PackageInfo packageInfo) {
        ContentValues values = new ContentValues();
        values.put("app_name", packageInfo.applicationInfo.loadLabel(pm).toString());
        values.put("version", packageInfo.versionCode);
        values.put("flag", isSystemApp(packageInfo.applicationInfo) ? 0 : 1);
        values.put("icon", drawableToBytes(packageInfo.applicationInfo.loadIcon(pm)));
        return values;
    }

    /**
     * Example: oldList holds {pkg "a", version 3, id 7}. Installed "a" at version 3 returns 0, "a"
     * at version 4 returns 7, and "b" returns -1. A match is removed from the list either way, so
     * each row is paired at most once.
     */
    private static long findExistingId(ArrayList<AppInfo> oldList, String packageName, int version) {
        if (oldList == null || oldList.isEmpty()) {
            return -1L;
        }
        Iterator<AppInfo> iterator = oldList.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if (TextUtils.equals(appInfo.getPkgName(), packageName)) {
                long id = (version == appInfo.getVersion() ? 0 : appInfo.getId());
                iterator.remove();
                return id;
            }
        }
        return -1L;
    }


    /**
     * Returns null when the context is null, the query yields no cursor, or the table is empty,
     * and findExistingId treats null as no rows. The projection order fixes the column indexes 0,
     * 1 and 2 read below.
     */
    private static ArrayList<AppInfo> queryAppList(Context context) {
        ArrayList<AppInfo> appList = null;
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(DatabaseProvider.APP_LIST_URI, new String[]{
                        "_id",
                        "version",
                        "pkg_name"
                }, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    appList = new ArrayList<>(cursor.getCount());
                    do {
                        AppInfo appInfo = new AppInfo();
                        appInfo.setId(cursor.getLong(0));
                        appInfo.setVersion(cursor.getInt(1));
                        appInfo.setPkgName(cursor.getString(2));
                        appList.add(appInfo);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // 查询失败时返回已读取到的结果
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return appList;

    }

    private static void deleteAppRows(ContentResolver resolver, ArrayList<AppInfo> oldList) {
        int size = oldList.size();
        // Ceiling division. Size 23 gives 3 batches covering indexes 0–9, 10–19 and 20–22, each
        // deleted with one "_id IN (...)" clause.
        int needCount = (size % 10 == 0) ? (size / 10) : (size / 10 + 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < needCount; i++) {
            sb.setLength(0);
            sb.append("_id").append(" IN (");
            int max = 10 * i + 10;
            for (int j = 10 * i; j < max && j < size; j++) {
                sb.append(oldList.get(j).getId()).append(",");
            }
            // Drops the trailing comma. Every batch has at least one id, because needCount is a
            // ceiling over a non-empty list.
            sb.setLength(sb.length() - 1);
            sb.append(")");
            resolver.delete(DatabaseProvider.APP_LIST_URI, sb.toString(), null);
        }
    }

    /**
     * True for preinstalled apps, updated preinstalled apps, and apps running under the system
     * uid.
     */
    private static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                || (applicationInfo.uid == Process.SYSTEM_UID);
    }


    private static byte[] drawableToBytes(Drawable drawable) {
        // The same empty result serves both a null drawable and a failed conversion.
        byte[] bytes = new byte[0];
        if (drawable != null) {
            try {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                return output.toByteArray();
            } catch (Exception e) {
                // 非位图图标时返回空数组
            }
        }
        return bytes;
    }

    /**
     * Callback for initData and initAppStatisticAsync. It is invoked on the async thread after
     * their work ends.
     */
    public interface OnEndListener {
        void onEnd();
    }

    //相关技能列表
    public static List<ChatSkill> getDefaultChatSkills(Context context) {
        // Returned as is, empty, when the asset is missing or empty, or when parsing throws before
        // the assignment.
        List<ChatSkill> list = new ArrayList<>();
        InputStream inputstream = null;
        try {
            inputstream = context.getClass().getResourceAsStream("/assets/db/default_chat_skill.txt");
            String defaultData = readStreamToString(inputstream);
            LogUtils2.debug(TAG, "ChatSkillList: defaultData:" + defaultData);
            if (!TextUtils.isEmpty(defaultData)) {
                Type type = new TypeToken<List<ChatSkill>>() {
                }.getType();
                list = new Gson().fromJson(defaultData, type);
                LogUtils2.debug(TAG, "ChatSkillList:" + list.toString());
                if (!CollectionUtils.isEmpty(list)) {
                    LogUtils2.debug(TAG, "ChatSkillList: size:" + list.size());
                    // Stores the list's toString form, not JSON. When isFoldInnerScreen() is false
                    // the key "chat_skill_list_fold" is used; otherwise "chat_skill_list" is used.
                    if (!DeviceUtils.isFoldInnerScreen()) {
                        AgentPreferences.putDefaultValue("chat_skill_list_fold", (Object) list.toString());
                    } else {
                        AgentPreferences.putDefaultValue("chat_skill_list", (Object) list.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Logged only at debug level. Whatever list was assigned before the failure is still
            // returned.
            LogUtils2.debug(TAG, "initDefaultChatSkill :" + e);
        } finally {
            IoUtils.closeQuietly(inputstream);
        }
        return list;
    }

    /**
     * Reads the whole stream in 512-char chunks using the platform default charset. Any error,
     * including a null stream, is logged, and the text read so far, possibly empty, is returned.
     * Closing the reader also closes the caller's stream.
     */
    private static String readStreamToString(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = null;
        StringBuilder result = new StringBuilder();
        try {
            try {
                inputStreamReader = new InputStreamReader(inputStream);
                char[] buffer = new char[512];
                int len;
                while ((len = inputStreamReader.read(buffer)) != -1) {
                    result.append(new String(buffer, 0, len));
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "", e);
            }
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    LogUtils2.error(TAG, "", e);
                }
            }
        }
        return result.toString();
    }
}
