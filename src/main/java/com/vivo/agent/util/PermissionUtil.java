/*
 * Reads and changes other apps' permission states through three mechanisms. VivoPermissionManager
 * holds per-package permission codes. The hidden PackageManager grant and revoke methods are
 * called by reflection. Permission-manager content-provider rows hold further settings, alongside
 * an app-op for the floating window. The class also opens permission-manager screens by intent.
 * Static targetPackage, targetPermId and targetPermission remember the last app and permission a
 * setter acted on. applyTargetPermission, toggleTargetPermission, setFloatWindowMode,
 * setTargetScreenLockedAction and openAppPermissionDetail (given an empty name) reuse those
 * values, so a recording call must come first.
 */
package com.vivo.agent.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.services.security.client.VivoPermissionInfo;
import com.vivo.services.security.client.VivoPermissionManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    /**
     * Maps short permission keys to Android permission names. "send_sms" and "edit_delete_sms_mms"
     * both map to SEND_SMS, so the map cannot be inverted one-to-one.
     */
    public static Map<String, String> permissionMap = new HashMap<>();
    /**
     * Last package recorded by setAppRuntimePerm, setTargetPermission or
     * setScreenLockedActionMode; it stays empty until one of them runs.
     */
    public static String targetPackage = "";
    /**
     * -1 means no id is recorded. setAppRuntimePerm ignores -1, so applyTargetPermission does
     * nothing until a real id has been set.
     */
    public static int targetPermId = -1;
    /**
     * Only setTargetPermission records this value, and toggleTargetPermission uses it.
     */
    public static String targetPermission = "";
    /**
     * Rows in these provider tables are selected by a "pkgname" column; the helpers below read and
     * update rows but never insert any.
     */
    private static final Uri floatWindowAppsUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
    private static final Uri lockedScreenActionUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");
    private static final Uri bgStartUpAppsUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");
    private static final Uri readInstalledAppsUri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/read_installed_apps");

    static {
        permissionMap.put("dial", "android.permission.CALL_PHONE");
        permissionMap.put("send_sms", "android.permission.SEND_SMS");
        permissionMap.put("read_contacts", "android.permission.READ_CONTACTS");
        permissionMap.put("read_call_logs", "android.permission.READ_CALL_LOG");
        permissionMap.put("access_sms_mms", "android.permission.READ_SMS");
        permissionMap.put("write_delete_contact", "android.permission.WRITE_CONTACTS");
        permissionMap.put("write_delete_call_logs", "android.permission.WRITE_CALL_LOG");
        permissionMap.put("edit_delete_sms_mms", "android.permission.SEND_SMS");
        permissionMap.put("locate_phone", "android.permission.ACCESS_FINE_LOCATION");
        permissionMap.put("access_imei", "android.permission.READ_PHONE_STATE");
        permissionMap.put("access_schedules", "android.permission.READ_CALENDAR");
        permissionMap.put("write_delete_schedules", "android.permission.WRITE_CALENDAR");
        permissionMap.put("use_camera", "android.permission.CAMERA");
        permissionMap.put("record", "android.permission.RECORD_AUDIO");
    }

    public static void openPermissionManager(Context context) {
        Intent intent = new Intent("com.cymerio.secure.PERMISSION_MANAGER");
        intent.addCategory("android.intent.category.DEFAULT");
        // CLEAR_TASK takes effect only together with NEW_TASK, so the screen opens in a fresh task
        // that replaces any existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("purviewTab", "purview");
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public static void openAppPermissionDetail(Context context, String packageName) {
        Intent intent = new Intent("permission.intent.action.softPermissionDetail");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null or empty packageName falls back to targetPackage. For example, after
        // setTargetPermission("pkgA", ...), a call with "" opens pkgA's detail page.
        intent.putExtra("packagename", TextUtils.isEmpty(packageName) ? targetPackage : packageName);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public static void openFloatWindowManager(Context context) {
        Intent intent = new Intent();
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClassName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.FloatWindowManagerActivity");
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public static void openScreenLockedActionControl(Context context) {
        Intent intent = new Intent();
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClassName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.ScreenLockedActionControlActivity");
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public static void openManagePermissionApps(Context context, int permiissionType) {
        Intent intent = new Intent("com.vivo.permission.ACTION_MANAGE_PERMISSION_APPS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("vpTypeID", permiissionType);
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * Asks VivoPermissionManager for the package's record and treats only result code 1 as
     * granted; any other code, or no record at all, gives false. Code 1 is also what
     * setAppRuntimePerm writes for a grant.
     */
    public static boolean getAppRuntimePermStatus(Context context, String pkgName, int permId) {
        boolean result = false;
        VivoPermissionInfo vpm = VivoPermissionManager.getVPM(context).getAppPermission(pkgName);
        if (vpm != null) {
            result = (vpm.getPermissionResult(permId) == 1);
        }
        LogUtils2.debug(TAG, "getAppRuntimePermStatus pkgName=" + pkgName + " permId=" + permId + " result:" + result);
        return result;
    }

    /**
     * Checks whether the package's manifest requests the permission, not whether it is granted. A
     * null or empty permission, an unknown package (NameNotFoundException) or an app that requests
     * nothing all return false.
     */
    public static boolean hasRequestedPermission(Context context, String packageName, String permission) {
        if (TextUtils.isEmpty(permission)) return false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                int count = info.requestedPermissions.length;
                for (int i = 0; i < count; i++) {
                    if (permission.equals(info.requestedPermissions[i])) {
                        LogUtils2.info(TAG, "permission true: " + info.requestedPermissions[i]);
                        return true;
                    }
                }
                // FINE location also counts as requested when only COARSE is declared. Querying
                // ACCESS_FINE_LOCATION for an app that lists just ACCESS_COARSE_LOCATION returns
                // true, while the reverse query is not widened.
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    for (int i = 0; i < count; i++) {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(info.requestedPermissions[i])) {
                            LogUtils2.info(TAG, "permission true: " + info.requestedPermissions[i]);
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error(TAG, "", e);
        }
        return false;
    }

    /**
     * Re-applies a grant or denial to the package and id last recorded by setAppRuntimePerm; while
     * targetPermId is still -1 it does nothing.
     */
    public static void applyTargetPermission(boolean openState) {
        setAppRuntimePerm(AgentApplication.getContext(), targetPackage, targetPermId, openState);
    }

    /**
     * A permId of -1 is a no-op and records nothing. Otherwise the target is recorded first, then
     * the state is written as code 1 for true and 3 for false; no result is returned.
     */
    public static void setAppRuntimePerm(Context context, String pkgName, int permId, boolean permStatus) {
        if (permId != -1) {
            targetPackage = pkgName;
            targetPermId = permId;
            LogUtils2.debug(TAG, "setAppRuntimePerm pkgName=" + pkgName + " permId=" + permId + " permStatus=" + permStatus);
            VivoPermissionManager.getVPM(context).setAppPermission(pkgName, permId,
                    permStatus ? 1 : 3);
        }
    }

    /**
     * Acts on the package and permission last recorded by setTargetPermission. With the initial
     * empty strings, the package lookup inside grant or revoke throws, and the error is only
     * logged.
     */
    public static void toggleTargetPermission(boolean openState) {
        if (openState) {
            grantRuntimePermission(targetPackage, targetPermission);
        } else {
            revokeRuntimePermission(targetPackage, targetPermission);
        }
    }

    /**
     * Records the package and permission before applying them, so toggleTargetPermission can
     * repeat the change later.
     */
    public static void setTargetPermission(String packageName, String permission, boolean openState) {
        PermissionUtil.targetPackage = packageName;
        PermissionUtil.targetPermission = permission;
        if (openState) {
            grantRuntimePermission(packageName, permission);
        } else {
            revokeRuntimePermission(packageName, permission);
        }
    }

    /**
     * Calls the hidden grantRuntimePermission of ApplicationPackageManager by reflection. The user
     * handle comes from the target app's uid, so the grant applies in that app's user. Any
     * failure, from an unknown package to a rejected invoke, is logged and not reported to the
     * caller.
     */
    public static void grantRuntimePermission(String pkgName, String permName) {
        try {
            Class<?> clazz = Class.forName("android.app.ApplicationPackageManager");
            PackageManager pm = AgentApplication.getContext().getPackageManager();
            if (clazz != null) {
                Method grantRunTimePermissionMethod = clazz
                        .getMethod("grantRuntimePermission", String.class, String.class, UserHandle.class);
                ApplicationInfo info = AgentApplication.getContext().getPackageManager()
                        .getApplicationInfo(pkgName, 0);
                if (grantRunTimePermissionMethod != null) {
                    grantRunTimePermissionMethod.invoke(pm, pkgName, permName, UserHandle.getUserHandleForUid(info.uid));
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
    }

    /**
     * Mirrors grantRuntimePermission for revoking, with the same reflection, user handle and error
     * handling.
     */
    public static void revokeRuntimePermission(String pkgName, String permName) {
        try {
            Class<?> clazz = Class.forName("android.app.ApplicationPackageManager");
            PackageManager pm = AgentApplication.getContext().getPackageManager();
            if (clazz != null) {
                Method grantRunTimePermissionMethod = clazz
                        .getMethod("revokeRuntimePermission", String.class, String.class, UserHandle.class);
                ApplicationInfo info = AgentApplication.getContext().getPackageManager()
                        .getApplicationInfo(pkgName, 0);
                if (grantRunTimePermissionMethod != null) {
                    grantRunTimePermissionMethod.invoke(pm, pkgName, permName, UserHandle.getUserHandleForUid(info.uid));
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
    }

    /**
     * True only when the float-window row for pkgName has currentmode 0.
     */
    public static boolean isFloatWindowAllowed(Context context, String pkgName) {
        return getBaseDevicePermStatus(context, floatWindowAppsUri, "currentmode", pkgName);
    }

    /**
     * Same check as isFloatWindowAllowed, on the locked-screen table's currentstate column.
     */
    public static boolean isScreenLockedActionAllowed(Context context, String pkgName) {
        return getBaseDevicePermStatus(context, lockedScreenActionUri, "currentstate", pkgName);
    }

    /**
     * Writes two places for targetPackage: first the floating-window app-op, then the provider
     * row. The return value reflects only the provider update; an app-op failure is just logged.
     */
    public static int setFloatWindowMode(boolean permStatus) {
        setAppOpsMode(AgentApplication.getContext(), targetPackage, permStatus);
        return setBaseDevicePermStatus(AgentApplication.getContext(), floatWindowAppsUri, "currentmode", targetPackage, permStatus);
    }

    /**
     * Records pkgName as targetPackage first, so setTargetScreenLockedAction and
     * setFloatWindowMode later act on it.
     */
    public static int setScreenLockedActionMode(Context context, String pkgName, boolean permStatus) {
        targetPackage = pkgName;
        return setBaseDevicePermStatus(context, lockedScreenActionUri, "currentstate", targetPackage, permStatus);
    }

    /**
     * Acts on whatever targetPackage holds, which any of the three recording methods may have set.
     */
    public static int setTargetScreenLockedAction(boolean permStatus) {
        return setBaseDevicePermStatus(AgentApplication.getContext(), lockedScreenActionUri, "currentstate", targetPackage, permStatus);
    }

    private static boolean getBaseDevicePermStatus(Context context, Uri uri, String extraName, String pkgName) {
        boolean result = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"_id", extraName}, "pkgname=?",
                    new String[]{pkgName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Index 1 is extraName, because the projection puts "_id" at 0. Only the first
                // matching row is read, and 0 there means allowed (1 gives false). No row, a null
                // cursor or an exception also gives false.
                if (cursor.getInt(1) == 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils2.debug(TAG, "getBaseDevicePermStatus uri=" + uri + " pkgname=" + pkgName + " result=" + result);
        return result;
    }

    /**
     * Writes the inverse encoding of getBaseDevicePermStatus: true stores 0 and false stores 1, so
     * a later read returns the value just set. Returns the number of rows updated, 0 when the
     * package has no row (nothing is inserted), or -1 when the update throws.
     */
    private static int setBaseDevicePermStatus(Context context, Uri uri, String extraName, String pkgName, boolean permStatus) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();
        values.put("pkgname", pkgName);
        values.put(extraName, (!permStatus) ? 1 : 0);

        int ret = -1;
        try {
            ret = contentResolver.update(uri, values, "pkgname=?",
                    new String[]{pkgName});
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
        LogUtils2.debug(TAG, "setBaseDevicePermStatus uri=" + uri + " pkgName=" + pkgName + " permStatus=" + permStatus + " ret=" + ret);
        return ret;
    }

    /**
     * Calls the hidden AppOpsManager.setMode(op, uid, package, mode) through getDeclaredMethod and
     * setAccessible. It passes mode 0 (MODE_ALLOWED) for true and 1 (MODE_IGNORED) for false.
     * Failures, including an unknown package, are only logged.
     */
    private static void setAppOpsMode(Context context, String pkgName, boolean permStatus) {
        AppOpsManager aom = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            Method setModeMethod = aom.getClass().getDeclaredMethod("setMode",
                    int.class, int.class, String.class, int.class);
            setModeMethod.setAccessible(true);
            // 24 is the hidden AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            setModeMethod.invoke(aom, 24, info.uid, pkgName, (!permStatus) ? 1 : 0);
        } catch (Exception e) {
            LogUtils2.error(TAG, "", e);
        }
    }
}
