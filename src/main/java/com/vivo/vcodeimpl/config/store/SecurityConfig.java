/*
 * Singleton that reads and writes module-related values in preferences named "modules". These are
 * module info strings for each layer, a soft version, a last update time, a module group, an
 * encrypt type and per-module enc dates. Every method picks its backing store anew from
 * SystemUtil.isMemoryOptimization: a MigratableSharedPreferences named "modules" when it is true,
 * and the app-private Android SharedPreferences file "modules" otherwise. A key is therefore read
 * from the same store it was written to only while that flag stays unchanged.
 */
package com.vivo.vcodeimpl.config.store;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.io.SPUtils;
import com.vivo.vcodeimpl.storage.MigratableSharedPreferences;

public class SecurityConfig {

    private static final String TAG = RuleUtil.genTag("ModuleSPManager");

    /**
     * 静态内部类单例模式
     */
    private static class SingletonHolder {
        /**
         * JVM class initialization creates this instance once, the first time getInstance touches
         * SingletonHolder.
         */
        private static final SecurityConfig INSTANCE = new SecurityConfig();
    }

    /**
     * 私有化构造函数
     */
    private SecurityConfig() {

    }

    /**
     * 获取单例
     */
    public static SecurityConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Writes the raw string under "module_info"; getModuleInfo returns "" when nothing has been
     * saved.
     */
    public void saveModuleInfo(Context context, String info) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "module_info", info);
    }

    public String getModuleInfo(Context context) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "module_info", "");
    }

    /**
     * The F, N and K variants follow the same pattern with the keys "f_module_info",
     * "n_module_info" and "k_module_info", each read back as "" when absent.
     */
    public void saveFModuleInfo(Context context, String info) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "f_module_info", info);
    }

    public String getFModuleInfo(Context context) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "f_module_info", "");
    }

    public void saveNModuleInfo(Context context, String info) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "n_module_info", info);
    }

    public String getNModuleInfo(Context context) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "n_module_info", "");
    }

    public void saveKModuleInfo(Context context, String info) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "k_module_info", info);
    }

    public String getKModuleInfo(Context context) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "k_module_info", "");
    }

    /**
     * Stored under "soft_version", and read back as "" when absent.
     */
    public void saveSoftVersion(Context context, String info) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "soft_version", info);
    }

    public String getSoftVersion(Context context) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context)? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "soft_version", "");
    }

    /**
     * Defaults to 0 when no time has been saved.
     */
    public long getLastUpdateTime(Context context) {
        return SPUtils.getLong(SystemUtil.isMemoryOptimization(context)? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "last_update_time", 0);
    }

    public void saveLastUpdateTime(Context context, long lastUpdateTime) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "last_update_time", lastUpdateTime);
    }

    /**
     * Stored under "module_group", and read back as "" when absent.
     */
    public void saveModuleGroup(Context context, String group) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "module_group", group);
    }

    public String getModuleGroup(Context context) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "module_group", "");
    }

    public void saveAppEncryptType(Context context, int type) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "app_encrypt_type", type);
    }

    /**
     * Unlike the other getters, this one defaults to 1 rather than 0 or "".
     */
    public int getAppEncryptType(Context context) {
        return SPUtils.getInt(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "app_encrypt_type", 1);
    }

    /**
     * The key is "enc_date" directly followed by the module id, for example "enc_dateM1" for
     * module "M1", so each module keeps its own value.
     */
    public void saveEncDate(Context context, String encDate, String moduleId) {
        SPUtils.apply(SystemUtil.isMemoryOptimization(context)? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "enc_date" + moduleId, encDate);
    }

    public String getEncDate(Context context, String moduleId) {
        return SPUtils.getString(SystemUtil.isMemoryOptimization(context) ? new MigratableSharedPreferences("modules") : context.getSharedPreferences("modules", Context.MODE_PRIVATE),
                "enc_date" + moduleId, "");
    }
}
