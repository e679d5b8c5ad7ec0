/*
 * Connects the upgrade core to the dialog UI. It picks which DialogUI implementation to build, and
 * it turns most bridge calls into numbered messages for a handler on the main looper. That handler
 * starts, refreshes, finishes or recovers the upgrade dialog activity, or forwards the call to the
 * DialogUI the activity holds. Since all of that work passes through one main-thread handler,
 * messages are handled in the order they were queued, and a delayed finish can still be cancelled
 * by start. Accessibility text calls and permission requests skip the handler and reach the
 * current activity on the caller's thread.
 */
package com.vivo.upgradelibrary.moduleui.dialog.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.modulebridge.bridge.DialogBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.PermissionCallback;
import com.vivo.upgradelibrary.common.utils.BuildUtils;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.common.utils.DeviceUtils;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.moduleui.common.UiCommonHelper;
import com.vivo.upgradelibrary.moduleui.dialog.DialogUI;
import com.vivo.upgradelibrary.moduleui.dialog.NativeAlertDialog;
import com.vivo.upgradelibrary.moduleui.dialog.NormalDialog;
import com.vivo.upgradelibrary.moduleui.dialog.OverseaPhoneDialog;
import com.vivo.upgradelibrary.moduleui.dialog.PadDialog;
import com.vivo.upgradelibrary.moduleui.dialog.PhoneDialog;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.style.DialogStyle;

public final class UpgradeUiAdapter implements DialogBridge {
    /**
     * Created lazily by getHandler, which every message-sending method goes through.
     */
    private DialogHandler handler = null;
    /**
     * When this is null, createDialogUI picks a built-in dialog from the device type and
     * configuration.
     */
    private Class<? extends DialogUI> dialogClass;

    public UpgradeUiAdapter(Class<? extends DialogUI> dialogClass2) {
        this.dialogClass = dialogClass2;
    }

    public final DialogUI createDialogUI() {
        if (this.dialogClass != null) {
            try {
                // If the no-argument constructor is missing or inaccessible, or if it throws, the
                // error is logged and the method returns null, not a built-in dialog.
                return (DialogUI) this.dialogClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LogUtils.e("UpgradeDialogManager", "Exception:" + e, e);
            }
        } else if ("tablet".equalsIgnoreCase(BuildUtils.getDeviceType())) {
            return new PadDialog();
        } else {
            if (ConfigUtils.isPhone()) {
                return new PhoneDialog();
            }
            if (ConfigUtils.isOversea()) {
                return new OverseaPhoneDialog();
            }
            // Example for a device that reaches this line: a vivo device that is not special and
            // has style ratio -1 gets NormalDialog. The same device with ratio 0.5 gets
            // NativeAlertDialog. Any non-vivo device gets NormalDialog.
            if (DeviceUtils2.isSpecialDevice() || !DeviceUtils.isVivoDevice() || (DeviceUtils.isVivoDevice() && DialogStyle.getStyleRatio() < 0.0f)) {
                return new NormalDialog();
            }
            return new NativeAlertDialog();
        }
        return null;
    }

    @Override
    public final void start() {
        LogUtils.i("UpgradeDialogManager", "DIALOG_START");
        // A queued finish message, for example one still waiting out destroyDelayed's 350 ms
        // delay, is cancelled here and replaced by an immediate one. That finish is therefore
        // handled before the start message 0 that is queued after it.
        if (getHandler().hasMessages(2)) {
            getHandler().removeMessages(2);
            destroy();
        }
        getHandler().obtainMessage(0).sendToTarget();
    }

    @Override
    public final void update() {
        LogUtils.i("UpgradeDialogManager", "DIALOG_UPDATE");
        // Unlike start, message 6 never launches the activity; it only refreshes a dialog that is
        // already active.
        getHandler().obtainMessage(6).sendToTarget();
    }

    @Override
    public final void recover() {
        LogUtils.i("UpgradeDialogManager", "ACTIVITY_RECOVERY");
        // Message 3 relaunches the activity with the show-back flag, but only if no activity
        // instance exists when the message is handled.
        getHandler().obtainMessage(3).sendToTarget();
    }

    @Override
    public final void cleanUp() {
        UiCommonHelper.release();
        UiCommonHelper.reset();
    }

    @Override
    public final void destroy() {
        LogUtils.i("UpgradeDialogManager", "DIALOG_DESTROY");
        getHandler().obtainMessage(2).sendToTarget();
    }

    @Override
    public final void destroyDelayed() {
        LogUtils.i("UpgradeDialogManager", "DELAY DIALOG_DESTROY");
        // Dismiss goes out first and finish 350 ms later, so message 1 is handled before message
        // 2. A start call within that window cancels this finish.
        dismiss();
        getHandler().sendMessageDelayed(getHandler().obtainMessage(2), 350);
    }

    @Override
    public final void setProgress(int progress) {
        // The progress value travels in arg1. If there is no activity or DialogUI when the message
        // is handled, it is dropped.
        getHandler().obtainMessage(4, progress, 0).sendToTarget();
    }

    @Override
    public final void show() {
        LogUtils.i("UpgradeDialogManager", "DIALOG_SHOW");
        getHandler().obtainMessage(5).sendToTarget();
    }

    @Override
    public final void dismiss() {
        LogUtils.i("UpgradeDialogManager", "DIALOG_DISMISS");
        getHandler().obtainMessage(1).sendToTarget();
    }

    @Override
    public final void remove() {
        LogUtils.i("UpgradeDialogManager", "DIALOG_REMOVE");
        // Only clears the registry's dialog info; it neither dismisses the dialog nor finishes the
        // activity.
        BridgeRegistry.getInstance().setDialogInfo(null);
    }

    @Override
    public final boolean isDialogActive() {
        return VivoUpgradeActivityDialog.isActive();
    }

    @Override
    public final boolean isForeground() {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // Foreground needs a live activity instance that is not finishing and whose own
        // mIsForeground flag is set.
        return activity != null && !activity.isFinishing() && activity.mIsForeground;
    }

    @Override
    public final void requestStoragePermission(String[] permissions, PermissionCallback listener) {
        VivoUpgradeActivityDialog.requestStoragePermission(permissions, listener);
    }

    @Override
    public final void setProgressText(int progress, String text) {
        // Runs on the caller's thread, not through the handler. With no activity or DialogUI, the
        // text is dropped.
        if (getCurrentDialogUI() != null) {
            getCurrentDialogUI().announce(progress, text);
        }
    }

    /**
     * Returns null when no activity instance exists. Otherwise it returns whatever DialogUI the
     * activity holds at that moment.
     */
    private static DialogUI getCurrentDialogUI() {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity == null) {
            return null;
        }
        return activity.getiDialogUI();
    }

    @Override
    public final void setViewDescription(View v, String description) {
        if (getCurrentDialogUI() != null) {
            getCurrentDialogUI().announceText(v, description);
        }
    }

    private Handler getHandler() {
        // Double-checked creation under the activity class's lock. The handler is bound to the
        // main looper, so handleMessage runs on the UI thread whichever thread sent the message.
        if (this.handler == null) {
            synchronized (VivoUpgradeActivityDialog.class) {
                if (this.handler == null) {
                    this.handler = new DialogHandler(Looper.getMainLooper());
                }
            }
        }
        return this.handler;
    }

    /**
     * Message codes: 0 start or refresh, 1 dismiss, 2 finish, 3 recover, 4 progress in arg1, 5
     * show, 6 refresh only.
     */
    private final class DialogHandler extends Handler {
        DialogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtils.i("UpgradeDialogManager", "handleStart ");
                    VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
                    // If the dialog is not active, this sets the activity's ok flag and launches a
                    // new activity. If it is active but there is no instance, the message is
                    // dropped without a retry. Otherwise the existing dialog is refreshed.
                    if (!VivoUpgradeActivityDialog.isActive()) {
                        VivoUpgradeActivityDialog.setsActivityIsOk(true);
                        UpgradeUiAdapter.startDialogActivity(false);
                        return;
                    } else if (activity == null) {
                        LogUtils.i("UpgradeDialogManager", "handleUpdate Activity  return");
                        return;
                    } else {
                        LogUtils.i("UpgradeDialogManager", "updateDialog");
                        activity.updateDialog();
                        return;
                    }
                case 1:
                    if (UpgradeUiAdapter.getCurrentDialogUI() != null) {
                        UpgradeUiAdapter.getCurrentDialogUI().dismissDialog();
                        return;
                    }
                    return;
                case 2:
                    LogUtils.i("UpgradeDialogManager", "handleFinishActivity");
                    VivoUpgradeActivityDialog finishingActivity = VivoUpgradeActivityDialog.getActivity();
                    // Finishing with no instance does nothing, and the request is not kept for
                    // later.
                    if (finishingActivity == null) {
                        LogUtils.i("UpgradeDialogManager", "handleFinishActivity activity is null");
                        return;
                    } else {
                        LogUtils.i("UpgradeDialogManager", "handleFinishActivity finish activity");
                        finishingActivity.innerFinishActivity();
                        return;
                    }
                case 3:
                    LogUtils.i("UpgradeDialogManager", "handleRecoveryActivity");
                    // An existing instance means there is nothing to recover, so no second
                    // activity is launched.
                    if (VivoUpgradeActivityDialog.getActivity() != null) {
                        LogUtils.i("UpgradeDialogManager", "handleRecoveryActivity getActivity is not null");
                        return;
                    } else {
                        UpgradeUiAdapter.startDialogActivity(true);
                        return;
                    }
                case 4:
                    if (UpgradeUiAdapter.getCurrentDialogUI() != null) {
                        UpgradeUiAdapter.getCurrentDialogUI().updateProgress(msg.arg1);
                        return;
                    }
                    return;
                case 5:
                    if (UpgradeUiAdapter.getCurrentDialogUI() != null) {
                        UpgradeUiAdapter.getCurrentDialogUI().showDialog();
                        return;
                    }
                    return;
                case 6:
                    LogUtils.i("UpgradeDialogManager", "handleUpdate ");
                    VivoUpgradeActivityDialog updatingActivity = VivoUpgradeActivityDialog.getActivity();
                    // Unlike case 0, an inactive dialog is left alone here rather than launched.
                    if (!VivoUpgradeActivityDialog.isActive()) {
                        return;
                    }
                    if (updatingActivity == null) {
                        LogUtils.i("UpgradeDialogManager", "handleUpdate Activity  return");
                        return;
                    } else {
                        LogUtils.i("UpgradeDialogManager", "updateDialog");
                        updatingActivity.updateDialog();
                        return;
                    }
                case 10:
                    if (msg.getData() != null) {
                        ((Boolean) msg.obj).booleanValue();
                        if (UpgradeUiAdapter.getCurrentDialogUI() != null) {
                            UpgradeUiAdapter.getCurrentDialogUI();
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Launches the dialog activity and returns silently when ModuleManager has no context.
     */
    private static void startDialogActivity(boolean isRecovery) {
        Activity curActivity;
        ModuleManager mModuleManager2 = ModuleManager.getInstance();
        Context context = mModuleManager2.getContext();
        if (context == null) {
            LogUtils.i("UpgradeDialogManager", "startActivityDialog : context is null ");
            return;
        }
        // Unless the builder asks for a new task, the top activity on the stack becomes the launch
        // context, so the dialog opens in that activity's task.
        if (!UpgradeModleBuilder.issNeedUpgradeActivityInNewTask()) {
            curActivity = BridgeRegistry.getInstance().getActivityStack().getTopActivity();
        } else {
            curActivity = null;
        }
        if (curActivity != null) {
            context = curActivity;
        }
        LogUtils.i("UpgradeDialogManager", "startActivityDialog isRecovery :" + isRecovery);
        Intent intent = new Intent(context, VivoUpgradeActivityDialog.class);
        // NEW_TASK is added when the builder asks for it or when there is no top activity. In that
        // second case the launch goes through the ModuleManager context, and Android requires
        // NEW_TASK for a non-Activity context.
        if (UpgradeModleBuilder.issNeedUpgradeActivityInNewTask() || curActivity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isRecovery) {
            // Only recovery launches carry this extra, set to true; normal starts leave it out.
            intent.putExtra("intent_start_activity_show_back_flag", true);
        }
        DeviceUtils2.startActivitySafely(context, intent);
    }

    /**
     * A new dialog for the dialog activity being created.
     */
    public final DialogUI getDialogUI() {
        // Follows the same selection rules as createDialogUI, including the null result when a
        // custom class fails to build.
        return createDialogUI();
    }
}
