package com.vivo.upgradelibrary.common.modulebridge.bridge;

import android.view.View;

/**
 * Drives the upgrade dialog activity.
 */
public interface DialogBridge {
    void start();

    void update();

    void recover();

    void cleanUp();

    void destroy();

    void destroyDelayed();

    void setProgress(int progress);

    void show();

    void dismiss();

    void remove();

    boolean isDialogActive();

    boolean isForeground();

    void requestStoragePermission(String[] permissions, PermissionCallback listener);

    void setProgressText(int progress, String text);

    void setViewDescription(View v, String description);

    /**
     * True while the dialog activity is active.
     */
    default boolean isShowing() {
        return isDialogActive();
    }
}
