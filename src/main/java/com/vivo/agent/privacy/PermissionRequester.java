/*
 * Launches VaPermissionActivity to ask for a set of permissions, and routes the grant results back
 * to registered callers. It also offers plain checks of whether the app already holds given
 * runtime permissions. A requestPermission overload adds the caller's callback to a static list,
 * then starts the activity with the permissions, request code, prompt text and speech flag as
 * extras. dispatchPermissionResult later hands every result to every stored handler and callback.
 * State lives in static fields: the two listener lists, which grow until clearListeners empties
 * them, the last pending request, and a one-shot Bluetooth wakeup flag that
 * requestRuntimePermissions consumes.
 */
package com.vivo.agent.privacy;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.bluetooth.BaseBluetoothManager;
import com.vivo.agent.base.dialog.DialogActionListener;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.location.LocationUtil;
import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SystemSettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    /**
     * Callbacks are never removed per request, so each one also receives the results of every
     * later request until clearListeners runs; a callback has to compare the request code itself.
     */
    private static List<PermissionResultCallback> callbacks = new ArrayList();
    /**
     * Last permissions and code from the seven-argument requestPermission; the five-argument
     * overload does not update them.
     */
    private static String[] pendingPermissions;
    private static int pendingCode;
    private static boolean enabled = true;
    /**
     * Set through setBtWakeup and cleared by requestRuntimePermissions once it adds
     * BLUETOOTH_CONNECT, so it permits a single such request.
     */
    private static boolean btWakeup = false;
    /**
     * Notified before the callbacks in dispatchPermissionResult; nothing in this class adds to it,
     * and only clearListeners empties it.
     */
    private static List<PermissionResultHandler> resultListeners = new ArrayList();
    /**
     * One shared instance with no members of its own, handed out by getEmptyCallback.
     */
    private static final PrivacyMarker emptyCallback = new PrivacyMarker() {};

    /**
     * Sends one permission result to both lists in order, handlers first and then callbacks,
     * skipping null entries in each.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultListeners != null) {
            // The try wraps the whole loop, so a handler that throws stops the remaining handlers,
            // but the callbacks below still run.
            try {
                for (PermissionResultHandler handler : resultListeners) {
                    if (handler != null) {
                        handler.handlePermissionResult(requestCode, permissions, grantResults);
                    }
                }
            } catch (Exception e) {
                LogUtils2.d("PermissionRequestUtil", "error is ", e);
            }
        }
        // Exceptions from a callback are not caught here and propagate to the caller of
        // dispatchPermissionResult.
        if(!CollectionUtils.isEmpty(callbacks)) {
            for (PermissionResultCallback callback : callbacks) {
                if(callback != null) {
                    callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * @param needSpeak 是否需要语音播报
     */
    public static void requestPermission(String[] permissions, int requestCode, String nlg,boolean needSpeak, PermissionResultCallback callback) {
        // This overload only registers the callback and starts the activity: it leaves
        // pendingPermissions and pendingCode untouched, skips the lock-screen handling, sends no
        // card extra, and clears the task the activity is launched into.
        if(callback != null) {
            callbacks.add(callback);
        }
        Intent permissionIntent = new Intent(AgentApplication.getContext(), VaPermissionActivity.class);
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        permissionIntent.putExtra("nlg", nlg);
        permissionIntent.putExtra("voice", needSpeak);
        permissionIntent.putExtra("permission", permissions);
        permissionIntent.putExtra("code", requestCode);
        // On a flip device the activity starts from the flip context on an explicit display:
        // display 1 when getFlipState() returns 1, display 0 for any other state; other devices
        // use the application context.
        if (DeviceUtils.isFlip()) {
            ActivityOptions activityOptions = ActivityOptions.makeBasic();
            if (DeviceUtils.getFlipState() == 1) {
                activityOptions.setLaunchDisplayId(1);
                ActivityLauncher.startActivityWithOptions(DeviceUtils.getFlipContext(), permissionIntent, activityOptions.toBundle());
            } else {
                activityOptions.setLaunchDisplayId(0);
                ActivityLauncher.startActivityWithOptions(DeviceUtils.getFlipContext(), permissionIntent, activityOptions.toBundle());
            }
        } else {
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), permissionIntent);
        }
    }

    /**
     * @param needSpeak 是否需要语音播报
     */
    public static void requestPermission(String[] permissions, int requestCode, String nlg, boolean needSpeak, boolean needUserPrivacy, PermissionResultCallback callback) {
        // Delegates with cardDisplay set to false.
        requestPermission(permissions,requestCode,nlg,needSpeak,needUserPrivacy,false,callback);
    }

    /**
     * @param requestCode 请求码
     * @param needSpeak 是否需要语音播报
     * @param cardDisplay 是否是卡片显示
     */
    public static void requestPermission(String[] permissions, int requestCode, String nlg, boolean needSpeak,
                                         boolean needUserPrivacy, boolean cardDisplay, PermissionResultCallback callback) {
        LogUtils2.d("PermissionRequestUtil", "requestPermission is " + requestCode);
        if(callback != null) {
            callbacks.add(callback);
        }

        // Recorded before launching so they can be read back through getPendingPermissions and
        // getPendingCode; each later call overwrites them.
        pendingPermissions = permissions;
        pendingCode = requestCode;
        // Runs only when the keyguard is locked and the lock is secure: unlock is requested and
        // the floating window is dismissed through disappear(500, false) before the permission
        // page is started.
        if (SpecialStateBaseUtil.isKeyguardLocked(AgentApplication.getContext()) && ExecutorStatus.getInstance().isLockPatternSecure(AgentApplication.getContext())) {
            SystemSettingsHelper.requestUnlock();
            MinFloatDisappearEngine.getInstance().disappear(500,false);
            // When speech was wanted but no text was given, the locked-screen message is spoken
            // here and needSpeak is turned off, so the activity receives voice=false and does not
            // speak a second time; a non-empty nlg passes through unchanged.
            if (needSpeak && TextUtils.isEmpty(nlg)) {
                nlg = AgentApplication.getContext().getString(R.string.jovi_has_no_perssion_locked);
                EventDispatcher.getInstance().requestNlg(nlg,true);
                needSpeak = false;
            }
        }
        Intent permissionIntent = new Intent(AgentApplication.getContext(), VaPermissionActivity.class);
        // Unlike the five-argument overload, this keeps the existing task and adds only NEW_TASK.
        permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionIntent.putExtra("nlg", nlg);
        permissionIntent.putExtra("voice", needSpeak);
        permissionIntent.putExtra("permission", permissions);
        permissionIntent.putExtra("code", requestCode);
        permissionIntent.putExtra("card", cardDisplay);
        if (DeviceUtils.isFlip()) {
            ActivityOptions activityOptions = ActivityOptions.makeBasic();
            if (DeviceUtils.getFlipState() == 1) {
                activityOptions.setLaunchDisplayId(1);
                ActivityLauncher.startActivityWithOptions(DeviceUtils.getFlipContext(), permissionIntent, activityOptions.toBundle());
            } else {
                activityOptions.setLaunchDisplayId(0);
                ActivityLauncher.startActivityWithOptions(DeviceUtils.getFlipContext(), permissionIntent, activityOptions.toBundle());
            }
        } else {
            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), permissionIntent);
        }
    }

    /**
     * Short form: speech on, needUserPrivacy false, no card display.
     */
    public static void requestPermission(String[] permissions,int requestCode, String nlg, PermissionResultCallback callback) {
        requestPermission(permissions, requestCode, nlg, true, false, callback);
    }

    public static void requestBluetoothConnectPermission() {
        // Does nothing unless canRequestPermissions allows it.
        if (SpecialStateBaseUtil.canRequestPermissions()) {
            List<String> permissions = new ArrayList<>();
            BluetoothTwsManager.initHandler();
            // BLUETOOTH_CONNECT is asked for only when it is missing and SCO is flagged disabled;
            // the flag is reset to false first, so a later call does not ask again even if the
            // user denies.
            if (!hasBluetoothConnectPermission() && BaseBluetoothManager.isScoDisabled()) {
                BaseBluetoothManager.setScoDisabled(false);
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (permissions.size() > 0) {
                // Uses code 800 with no text, no speech and no callback, so the result reaches
                // only callbacks that are already registered.
                requestPermission(permissions.toArray(new String[permissions.size()]),
                        800,
                        null, false, false, null);
            }
        }
    }

    public static void requestRuntimePermissions() {
        if (SpecialStateBaseUtil.canRequestPermissions()) {
            // Gathers every missing startup permission into one request; for example, missing
            // audio and notifications give [RECORD_AUDIO, POST_NOTIFICATIONS] under code 800.
            List<String> permissions = new ArrayList<>();
            if (!hasRecordAudioPermission()) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            BluetoothTwsManager.initHandler();
            // Bluetooth needs a third condition here, btWakeup, and both the SCO flag and btWakeup
            // are cleared when it is added.
            if (!hasBluetoothConnectPermission() && BaseBluetoothManager.isScoDisabled() && btWakeup) {
                BaseBluetoothManager.setScoDisabled(false);
                setBtWakeup(false);
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }

            if(!hasNotificationPermission()) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }

            // Location is not requested here; when it is already granted, location is started
            // directly.
            if(hasLocationPermission()) {
                LocationUtil.getInstance().startLocation();
            }

            if (permissions.size() > 0) {
                requestPermission(permissions.toArray(new String[permissions.size()]),
                        800,
                        null, false, false, null);
            }
        }
    }

    public static void requestBluetoothPermission(boolean force, PermissionResultCallback callback) {
        if (!hasBluetoothConnectPermission()) {
            // force skips the SCO-disabled check, and the SCO flag is reset either way; code 900
            // keeps this apart from the 800 of the startup requests, and the caller's callback is
            // passed on.
            if (force || BaseBluetoothManager.isScoDisabled()) {
                BaseBluetoothManager.setScoDisabled(false);
                requestPermission(new String[] { Manifest.permission.BLUETOOTH_CONNECT },
                        900,
                        null, false, false, callback);
            }
        }
    }


    public static String getPermissionDescription(String[] permissions) {
        // Appends one string resource per recognised permission in the given order; unknown
        // permissions add nothing.
        StringBuffer desc = new StringBuffer();
        for(String permission : permissions) {
            switch (permission) {
                case android.Manifest.permission.READ_CONTACTS:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_contact));
                    break;
                case android.Manifest.permission.READ_CALENDAR:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_calender));
                    break;
                // Only fine location is matched; ACCESS_COARSE_LOCATION falls through to default.
                case android.Manifest.permission.ACCESS_FINE_LOCATION:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_location));
                    break;
                case Manifest.permission.SEND_SMS:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_message));
                    break;
                // Images and external storage share one resource, so asking for both appends it
                // twice.
                case android.Manifest.permission.READ_MEDIA_IMAGES:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_external_storage));
                    break;
                case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_external_storage));
                    break;
                case android.Manifest.permission.READ_CALL_LOG:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_call_log));
                    break;
                case android.Manifest.permission.READ_PHONE_STATE:
                    // The phone text is appended only if the text built so far does not already
                    // contain it, so repeated READ_PHONE_STATE entries show once.
                    if(!desc.toString().contains(AgentApplication.getContext().getString(R.string.permission_phone))) {
                        desc.append(AgentApplication.getContext().getString(R.string.permission_phone));
                    }
                    break;
                case Manifest.permission.POST_NOTIFICATIONS:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_notification));
                    break;
                case android.Manifest.permission.BLUETOOTH_CONNECT:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_bt_connect));
                    break;
                case android.Manifest.permission.RECORD_AUDIO:
                    desc.append(AgentApplication.getContext().getString(R.string.permission_audio));
                    break;
                case "com.android.permission.GET_INSTALLED_APPS":
                    desc.append(AgentApplication.getContext().getString(R.string.app_list_permission));
                    break;
                default:
                    break;
            }
        }
        // The last character of the joined text is dropped; with no recognised permission the text
        // stays empty and nothing is deleted.
        if (desc.length() > 0) {
            desc.deleteCharAt(desc.length() - 1);
        }
        return desc.toString();
    }

    /**
     * Empties both lists; this is the only place callbacks are released.
     */
    public static void clearListeners() {
        resultListeners.clear();
        callbacks.clear();
    }

    public static PrivacyMarker getEmptyCallback() {
        return emptyCallback;
    }

    /**
     * Returns the stored array itself, which is null until the first seven-argument request.
     */
    public static String[] getPendingPermissions() {
        return pendingPermissions;
    }

    /**
     * Zero until the first seven-argument request.
     */
    public static int getPendingCode() {
        return pendingCode;
    }

    /**
     * True only when both read and write contacts are granted; the location, calendar and storage
     * checks below likewise need both of their permissions.
     */
    public static boolean hasContactsPermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCallLogPermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasPhoneStatePermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCalendarPermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** The storage check under the name the chat page uses: read and write. */
    public static boolean hasStoragePermissions() {
        return hasStoragePermission();
    }

    public static boolean hasWriteStoragePermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasMediaImagesPermission() {
        return AgentApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSmsPermission() {
        return AgentApplication.getContext().checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showPrivacyDialog(Activity activity, DialogActionListener dialogActionListener) {
        PrivacyDialogHelper.INSTANCE.show(activity, dialogActionListener, true, false);
    }


    public static boolean hasBluetoothConnectPermission() {
        // Reports granted when ActivityFlagUtil says the permission is not supported, so the
        // request methods above never ask for it there.
        if (!ActivityFlagUtil.supportsBluetoothConnectPermission()) return true;
        return AgentApplication.getContext().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotificationPermission() {
        // Same rule for notifications: when unsupported it counts as granted, so
        // requestRuntimePermissions leaves POST_NOTIFICATIONS out.
        if (!ActivityFlagUtil.supportsNotificationPermission()) return true;
        return AgentApplication.getContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Arms the flag that lets the next requestRuntimePermissions include BLUETOOTH_CONNECT.
     */
    public static void setBtWakeup(boolean wakeup) {
        LogUtils2.d("PermissionRequestUtil", "setsBTWakeup " + wakeup);
        btWakeup = wakeup;
    }
}
