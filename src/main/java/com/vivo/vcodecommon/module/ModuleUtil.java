package com.vivo.vcodecommon.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Module infos: the templates for framework, native and kernel modules, and the no-network
 * modules that installed packages declare in their manifest meta-data ("vcode_module_id").
 */
public final class ModuleUtil {
    private static final String META_MODULE_ID = "vcode_module_id";

    private ModuleUtil() {
    }

    public static ModuleInfo getFWInitModuleInfo() {
        return new ModuleInfo(null, "1", "1.0", "android", ModuleInfo.TYPE_FRAMEWORK);
    }

    public static ModuleInfo getNTInitModuleInfo() {
        return new ModuleInfo(null, "1", "1.0", "native", ModuleInfo.TYPE_NATIVE);
    }

    public static ModuleInfo getKNInitModuleInfo() {
        return new ModuleInfo(null, "1", "1.0", "kernel", ModuleInfo.TYPE_KERNEL);
    }

    /** The module a package declares, or null when it declares none. */
    public static ModuleInfo getModuleInfo(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            return toModuleInfo(pi);
        } catch (Exception e) {
            return null;
        }
    }

    /** The module the host app declares in its own manifest, as a network module. */
    public static ModuleInfo getMyModuleInfo(Context context) {
        ModuleInfo info = context == null ? null : getModuleInfo(context, context.getPackageName());
        if (info != null) {
            info.setType(ModuleInfo.TYPE_NET);
        }
        return info;
    }

    public static List<ModuleInfo> loadNoNetModuleList(Context context) {
        List<ModuleInfo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        try {
            for (PackageInfo pi : context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
                ModuleInfo info = toModuleInfo(pi);
                if (info != null && info.getType() == ModuleInfo.TYPE_NO_NET) {
                    list.add(info);
                }
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    private static ModuleInfo toModuleInfo(PackageInfo pi) {
        ApplicationInfo ai = pi == null ? null : pi.applicationInfo;
        Bundle meta = ai == null ? null : ai.metaData;
        if (meta == null || meta.get(META_MODULE_ID) == null) {
            return null;
        }
        return new ModuleInfo(String.valueOf(meta.get(META_MODULE_ID)), String.valueOf(pi.versionCode),
                pi.versionName, pi.packageName, ModuleInfo.TYPE_NO_NET);
    }
}
