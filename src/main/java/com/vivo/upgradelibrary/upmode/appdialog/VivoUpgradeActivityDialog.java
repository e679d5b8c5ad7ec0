/*
 * Hosts the upgrade dialog as an Activity whose content and behaviour come from a DialogUI taken
 * from the bridge registry. Lifecycle, configuration, leave-hint and save-state calls are
 * forwarded to that DialogUI. Static fields hold one tracked instance, an active flag and a
 * pending permission callback. realStartActivity decides in onCreate whether this instance may
 * run, and releaseSelf clears the static state only when called for the tracked instance. Static
 * helpers let other code find the live instance and request permissions through it, with the
 * result returned through onRequestPermissionsResult.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.material.color.DynamicColors;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.interfaces.OnActivityMultiWindowChangedCallback;
import com.vivo.upgradelibrary.common.modulebridge.bridge.PermissionCallback;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.UpgradeInitState;
import com.vivo.upgradelibrary.common.utils.DensityUtils;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.moduleui.dialog.DialogUI;
import com.vivo.upgradelibrary.moduleui.dialog.sdk.UpgradeUiAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public class VivoUpgradeActivityDialog extends Activity {
    public static final int DIALOG_START = 0;
    public static final int DIALOG_DISMISS = 1;
    public static final int DIALOG_DESTROY = 2;
    public static final int ACTIVITY_RECOVERY = 3;
    public static final int DIALOG_UPDATE_PROGRESS = 4;
    public static final int DIALOG_SHOW = 5;
    public static final int DIALOG_UPDATE = 6;
    public static final int DIALOG_RESET_BUTTON = 0xa;
    public static final String INTENT_START_ACTIVITY_BACK_FLAG = "intent_start_activity_show_back_flag";
    private static final String TAG = "VivoUpgradeActivityDialog";
    /**
     * Cleared only by releaseSelf, and only when the caller is the tracked instance.
     */
    protected static VivoUpgradeActivityDialog sActivitySelf;
    /**
     * Set to true by realStartActivity and to false by releaseSelf; isActive reads it. Being
     * atomic, it shows the latest value to readers on other threads.
     */
    private static final AtomicBoolean sActivityIsOk = new AtomicBoolean(false);
    /**
     * Holds the callback between requestStoragePermission and onRequestPermissionsResult. It is
     * cleared after one result or when the tracked instance is released.
     */
    private static volatile PermissionCallback sPermissionResultListener;
    DialogUI iDialogUI;
    /**
     * True between onStart and onStop.
     */
    public boolean mIsForeground;

    public DialogUI getiDialogUI() {
        return iDialogUI;
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // Dynamic colour is applied before any UI is built, so the DialogUI views pick up the
        // dynamic palette.
        if (FormatUtils.supportDynamicColor()) {
            DynamicColors.applyIfAvailable(this);
        }

        UpgradeLogger.info(TAG, "onCreate");

        // A refused start finishes at once, without becoming the tracked instance and without
        // touching DialogUI.
        if (!realStartActivity()) {
            finish();
            return;
        }
        // Assigned only after realStartActivity succeeds, because that call may have finished and
        // released the previous instance.
        sActivitySelf = this;
        // The UI module is cast to UpgradeUiAdapter. DialogUI may be null, and then every
        // forwarding call below is skipped.
        iDialogUI = ((UpgradeUiAdapter) BridgeRegistry.getInstance().getUiModule()).getDialogUI();
        if (iDialogUI != null) {
            iDialogUI.onCreate();
            iDialogUI.update();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // When display-size scaling is not supported, an override configuration is applied. This
        // must happen before resources are first used, which is why it runs here. On M and later
        // the density is pinned to the default display density unless that lookup returns -1.
        // Between JELLY_BEAN_MR1 and M, an empty configuration is applied.
        if (!UpgradeModleBuilder.isSupportDisplaySize()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Configuration configuration = new Configuration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int defaultDisplayDensity = DensityUtils.getDefaultDisplayDensity();
                        if (defaultDisplayDensity != -1 && configuration.densityDpi !=
                                defaultDisplayDensity) {
                            configuration.densityDpi = defaultDisplayDensity;
                        }
                    }
                    applyOverrideConfiguration(configuration);
                }
            } catch (Exception e) {
                UpgradeLogger.warn("DensityUtils", "applyOverrideConfiguration for context " + this + "with " +
                        "exception " + e.getMessage());
            }
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            // When large fonts are unsupported, a font scale above 1.0 is clamped to 1.0, so 1.3
            // becomes 1.0; scales at or below 1.0 are left unchanged. This check runs on every
            // resource lookup but writes only when clamping is needed.
            if (!UpgradeModleBuilder.isSupportBigFont()) {
                if (res != null && res.getConfiguration() != null) {
                    if (res.getConfiguration().fontScale > 1.0) {
                        res.getConfiguration().fontScale = 1.0f;
                        res.updateConfiguration(res.getConfiguration(), null);
                        UpgradeLogger.debug(TAG, "not SupportBigFont ");
                    }
                }
            }
        } catch (Exception e) {
            UpgradeLogger.warn(TAG, "resource error");
        }

        return res;

    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        // Multi-window changes are passed on only when a callback has been registered.
        OnActivityMultiWindowChangedCallback callback = BridgeRegistry.getInstance().getMultiWindowChangedCallback();
        if (callback != null) {
            UpgradeLogger.debug(TAG, "callback from upgrade:onActivityMultiWindowChanged");
            callback.onActivityMultiWindowChanged(this, isInMultiWindowMode);
        }
        UpgradeLogger.info(TAG, "onMultiWindowModeChanged sdk:" + Build.VERSION.SDK_INT);
    }


    /**
     * home or recent key
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        UpgradeLogger.info(TAG, "onUserLeaveHint");
        if (iDialogUI != null) {
            iDialogUI.onUserLeaveHint();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        UpgradeLogger.info(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        if (iDialogUI != null) {
            iDialogUI.onSaveInstanceState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsForeground = false;
    }

    public void updateDialog() {
        if (iDialogUI != null) {
            iDialogUI.update();
        }
    }


    private boolean realStartActivity() {
        // Without dialog info there is nothing to show, so the start is refused.
        if (BridgeRegistry.getInstance().getDialogInfo() == null) {
            UpgradeLogger.info(TAG, "onCreate sVivoUpgradeDialogInfo is null");
            return false;
        }

        boolean needFinishFormerActivity = false;
        try {
            /**读取是否需要结束之前activity的标志*/
            if (getIntent() != null) {
                // The back flag asks this instance to replace the previous one. Reading the intent
                // is guarded, so a failure leaves the flag false.
                needFinishFormerActivity = getIntent().getBooleanExtra(INTENT_START_ACTIVITY_BACK_FLAG, false);

            }
        } catch (Exception e) {
            UpgradeLogger.error(TAG, "Exception:" + e, e);
        }

        /**销毁启动前的activity*/
        if (needFinishFormerActivity) {


            // The former instance is still tracked, so releaseSelf clears the active flag and the
            // static references. sActivitySelf is replaced in onCreate.
            if (sActivitySelf != null) {
                // finish only schedules the old instance's destruction, so releaseSelf clears the
                // static state now. The old instance's later onDestroy then sees a different
                // tracked instance and leaves the new one's state alone.
                sActivitySelf.finish();
                releaseSelf(sActivitySelf);
                UpgradeLogger.info(TAG, "former activity is finished");
            }
        } else {
            /** 需要停止查询时不再启动，并重置该标志 */
            if (UpgradeInitState.getInstance().isStopQueryOnCreate()) {
                UpgradeLogger.info(TAG, "StopQueryOncreate");
                UpgradeInitState.getInstance().setStopQueryOnCreate(false);
                return false;
            }
        }
        setsActivityIsOk(true);
        return true;
    }


    /**
     * Releases the static references held for this instance and finishes it.
     */
    public void innerFinishActivity() {
        // Static state is released before finish, so isActive and getActivity stop reporting this
        // instance at once.
        releaseSelf(this);
        finish();
    }

    private void releaseSelf(Activity activity) {
        // The active flag and the static references are cleared only for the tracked instance.
        VivoUpgradeActivityDialog current = sActivitySelf;
        if (current == null) {
            UpgradeLogger.info(TAG, "releaseSelf activity is null");
            return;
        }
        // A stale instance, such as one replaced through the back flag, must not clear the newer
        // instance's state.
        if (current != activity) {
            UpgradeLogger.info(TAG, "not self, canceled release");
            return;
        }
        UpgradeLogger.info(TAG, "release self");
        setsActivityIsOk(false);
        sActivitySelf = null;
        sPermissionResultListener = null;
    }

    /**
     * 在此可处理申请权限结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (permissions == null) {
            return;
        }
        // The result counts as granted only if every requested permission was granted; an empty
        // array counts as granted. grantResults is read index by index alongside permissions.
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            UpgradeLogger.info(TAG, "permission" + permissions[i]
                    + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "granted" : "denied"));
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // The callback fires at most once per request and is then cleared, so a later result
        // cannot reach it.
        if (sPermissionResultListener != null) {
            sPermissionResultListener.onPermissionResult(granted);
            sPermissionResultListener = null;
        }
    }




    @Override
    protected void onResume() {
        UpgradeLogger.info(TAG, "onResume sActivityIsOk：" + isActive());
        super.onResume();

        if (iDialogUI != null) {
            iDialogUI.onResume();
        }


    }

    @Override
    protected void onDestroy() {
        // DialogUI is told before super.onDestroy. afterDestroy runs after the static state is
        // released and receives the current stop-query flag.
        if (iDialogUI != null) {
            iDialogUI.onDestroy();
        }

        super.onDestroy();

        // Clears the static references only if this instance is still tracked.
        releaseSelf(this);

        if (iDialogUI != null) {
            iDialogUI.afterDestroy(UpgradeInitState.getInstance().isStopQueryOnCreate());
        }

    }

    public static boolean isActive() {
        return sActivityIsOk.get();
    }


    /**
     * 获取全局 VivoUpgradeActivityDialog
     *
     * <p>
     *
     * @return VivoUpgradeActivityDialog
     */
    public static VivoUpgradeActivityDialog getActivity() {
        // A finishing instance is reported as absent, so callers get null instead of a closing
        // dialog.
        if (sActivitySelf != null && !sActivitySelf.isFinishing()) {
            return sActivitySelf;
        } else {
            return null;
        }
    }

    public static void requestStoragePermission(String[] requsetPermissions, PermissionCallback permissionResultListener) {
        if (permissionResultListener == null || requsetPermissions == null) {
            UpgradeLogger.info(TAG, "permissionResultListener is null !! or permissions is null");
            return;
        }

        // Runtime permissions exist from M onward. Below that, or when no live activity exists,
        // the callback is answered true at once and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                UpgradeLogger.info(TAG, "requestStoragePermission.");
                // The listener is stored before requestPermissions so onRequestPermissionsResult
                // can find it. Request code 0 is not checked when the result arrives.
                sPermissionResultListener = permissionResultListener;
                getActivity().requestPermissions(requsetPermissions, 0);
            } else {
                permissionResultListener.onPermissionResult(true);
                UpgradeLogger.info(TAG, "sdk below 23, or activity not exist, abort permission request.");
                return;
            }

        } else {
            permissionResultListener.onPermissionResult(true);
            UpgradeLogger.info(TAG, "sdk below 23, or activity not exist, abort permission request.");
        }
    }


    public static void setsActivityIsOk(boolean b) {
        UpgradeLogger.debug(TAG, "setsActivityIsOk :" + b);
        sActivityIsOk.set(b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every ACTION_UP, wherever it lands, releases and finishes the activity. The event is
        // still dispatched afterwards, so views receive it.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:
                UpgradeLogger.info(TAG, "click VivoUpgradeActivityDialog");
                innerFinishActivity();

                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UpgradeLogger.debug(TAG, "onConfigurationChanged");

        if (iDialogUI != null) {
            iDialogUI.onConfigurationChanged();
        }

    }

}
