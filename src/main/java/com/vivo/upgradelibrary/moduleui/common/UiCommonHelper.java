package com.vivo.upgradelibrary.moduleui.common;

import com.vivo.upgradelibrary.common.modulebridge.BridgeRegistry;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

/**
 * Clears what the dialog UI keeps between showings.
 */
public final class UiCommonHelper {
    private UiCommonHelper() {
    }

    /**
     * Drops the pending dialog content.
     */
    public static void release() {
        BridgeRegistry.getInstance().setDialogInfo(null);
    }

    /**
     * Marks the dialog activity as gone, so the next start launches it again.
     */
    public static void reset() {
        VivoUpgradeActivityDialog.setsActivityIsOk(false);
    }
}
