package com.vivo.upgradelibrary.moduleui.dialog;

import android.view.View;

import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

/**
 * The dialog shown inside VivoUpgradeActivityDialog. The activity's lifecycle calls (onCreate,
 * update, onUserLeaveHint, ...) lead to the dialog's own steps.
 */
public interface DialogUI {
    void initDialog();

    void updateProgress(int progress);

    void commitViewInfo();

    void clickHome();

    void onResume();

    void onDestroy(boolean finishing);

    void updateDialog();

    void showDialog();

    void dismissDialog();

    void onConfigureChanged();

    void announce(int type, String text);

    void announceText(View view, String text);

    /**
     * Builds and shows the dialog in the current dialog activity.
     */
    default void show() {
        initDialog();
    }

    default void onCreate() {
        show();
    }

    default void update() {
        updateDialog();
    }

    default void onUserLeaveHint() {
        clickHome();
    }

    default void onSaveInstanceState() {
        commitViewInfo();
    }

    /**
     * The activity counts as finishing when it is no longer the tracked live instance.
     */
    default void onDestroy() {
        onDestroy(VivoUpgradeActivityDialog.getActivity() == null);
    }

    /**
     * After the activity is gone; a stop of the query asked for meanwhile drops the pending dialog.
     */
    default void afterDestroy(boolean stopQuery) {
        if (stopQuery) {
            com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry.getInstance().setDialogInfo(null);
        }
    }

    default void onConfigurationChanged() {
        onConfigureChanged();
    }
}
