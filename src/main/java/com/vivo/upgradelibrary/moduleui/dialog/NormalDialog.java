/*
 * Supplies the phone style ids that BaseDialog applies. The base theme is vivo_upgrade_normal, or
 * vivo_upgrade_monsterui when ConfigUtils.isMonsterUi() is true. getMinWidth returns the day
 * style, getMaxWidth the night style and getLayoutResId the auto-reverse overlay. After an
 * item-count change, it resizes the dialog using the phone minimum-width dimension.
 */
package com.vivo.upgradelibrary.moduleui.dialog;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

public class NormalDialog extends BaseDialog {
    @Override
    protected final int getLayoutResId() {
        return R.style.vivo_upgrade_auto_reverse_theme;
    }

    @Override
    protected final int getThemeResId() {
        if (ConfigUtils.isMonsterUi()) {
            return R.style.vivo_upgrade_monsterui;
        }
        return R.style.vivo_upgrade_normal;
    }

    @Override
    protected final int getMinWidth() {
        return R.style.vivo_upgrade_normal_day;
    }

    @Override
    protected final int getMaxWidth() {
        return R.style.vivo_upgrade_normal_night;
    }

    @Override
    protected final void onItemCountChanged(int style) {
        super.onItemCountChanged(style);
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // The resize is skipped when the hosting activity is gone; super has already run either
        // way.
        if (activity != null) {
            adjustDialogHeight(activity.getResources()
                    .getDimensionPixelSize(R.dimen.vivo_upgrade_phone_min_dialog_width));
        }
    }
}
