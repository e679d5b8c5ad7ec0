package com.vivo.upgradelibrary.common.modulebridge;

import com.vivo.upgradelibrary.common.bean.DialogInfo;
import com.vivo.upgradelibrary.common.interfaces.OnActivityMultiWindowChangedCallback;
import com.vivo.upgradelibrary.common.modulebridge.bridge.DialogBridge;
import com.vivo.upgradelibrary.common.modulebridge.bridge.INotification;
import com.vivo.upgradelibrary.common.modulebridge.bridge.UpgradeTaskListener;

/**
 * The UI side of the upgrade library as the logic side reaches it: the dialog, the notification,
 * the dialog content waiting to be shown, and the host's activities.
 */
public final class BridgeRegistry {
    private volatile DialogBridge dialog;
    private volatile INotification notification;
    private volatile DialogInfo dialogInfo;
    private volatile UpgradeTaskListener taskListener;
    private volatile OnActivityMultiWindowChangedCallback multiWindowChangedCallback;
    private final ActivityStack activityStack = new ActivityStack();

    private static final class InstanceHolder {
        private static final BridgeRegistry INSTANCE = new BridgeRegistry();
    }

    private BridgeRegistry() {
    }

    public static BridgeRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DialogBridge getDialog() {
        return dialog;
    }

    /**
     * The dialog module; the same object as getDialog.
     */
    public DialogBridge getUiModule() {
        return dialog;
    }

    public void setDialog(DialogBridge dialog) {
        this.dialog = dialog;
    }

    public INotification getNotification() {
        return notification;
    }

    public INotification getNotificationController() {
        return notification;
    }

    public void setNotification(INotification notification) {
        this.notification = notification;
    }

    public DialogInfo getDialogInfo() {
        return dialogInfo;
    }

    public void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    public UpgradeTaskListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(UpgradeTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    public OnActivityMultiWindowChangedCallback getMultiWindowChangedCallback() {
        return multiWindowChangedCallback;
    }

    public void setMultiWindowChangedCallback(OnActivityMultiWindowChangedCallback callback) {
        this.multiWindowChangedCallback = callback;
    }

    public ActivityStack getActivityStack() {
        return activityStack;
    }
}
