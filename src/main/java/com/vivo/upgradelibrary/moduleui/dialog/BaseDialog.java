/*
 * Shared behaviour for the upgrade dialogs. Before showing, it themes the hosting
 * VivoUpgradeActivityDialog by stacking a day or night style, chosen by
 * UpgradeModleBuilder.getNightMode(), on top of the base theme. After the superclass has shown the
 * dialog, it tints the window for night mode and applies blur. Subclasses supply the style ids
 * through getThemeResId, getMinWidth, getMaxWidth and getLayoutResId. On a configuration change it
 * dismisses the dialog and rebuilds it only if the activity still exists.
 */
package com.vivo.upgradelibrary.moduleui.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.interfaces.NightMode;
import com.vivo.upgradelibrary.common.utils.DeviceUtils2;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.moduleui.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

public abstract class BaseDialog extends com.vivo.upgradelibrary.moduleui.dialog.sdk.BaseSdkDialog {
    @Override
    public View createContentView(Activity activity) {
        rootView = View.inflate(activity, R.layout.vivo_upgrade_new_dialog_message, null);
        return rootView;
    }

    @Override
    public void show() {
        // Themes go onto the activity before super.show(), so they are already in place when the
        // dialog is built.
        bindListeners();
        // Read once per show; the same flag drives both the background clearing and applyBlur.
        sEnabled = ActivityUtils.isBlurEnabled();
        super.show();
        // Must follow super.show(), because it reads dialog.getDialog().getWindow() and so needs
        // the built dialog.
        applyNightModeBackground(rootView);
        ActivityUtils.applyBlur(sEnabled, dialog);
    }

    public void bindListeners() {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity == null) {
            return;
        }

        UpgradeLogger.info("CustomAlertDialog", "initStyle");
        // The base theme goes first, then an overlay. NIGHT_MODE adds getMaxWidth(), which is
        // vivo_upgrade_normal_night in NormalDialog. Day and unsupported modes add getMinWidth().
        // Auto-reverse adds the day style and then getLayoutResId(). CUSTOM_NIGHT_MODE keeps only
        // the base theme.
        activity.setTheme(getThemeResId());
        switch (UpgradeModleBuilder.getNightMode()) {
            case NIGHT_MODE:
                activity.setTheme(getMaxWidth());
                break;
            case DAY_MODE:
            case NOT_SUPPORT_NIGHT_MODE:
                activity.setTheme(getMinWidth());
                break;
            case SYSTEM_AUTO_REVERSE_NIGHT_MODE:
                activity.setTheme(getMinWidth());
                activity.setTheme(getLayoutResId());
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigureChanged() {
        super.onConfigureChanged();
        UpgradeLogger.debug("CustomAlertDialog", "showConfigurationChangedView");
        // Runs before dismissDialog, while the current dialog still exists; if the activity is
        // gone, the dialog simply stays dismissed.
        commitViewInfo();
        dismissDialog();
        if (VivoUpgradeActivityDialog.getActivity() != null) {
            show();
            updateDialog();
        }
    }

    protected void applyNightModeBackground(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (UpgradeModleBuilder.getNightMode() != NightMode.SYSTEM_AUTO_REVERSE_NIGHT_MODE) {
                setNightMode(dialog.getDialog().getWindow().getDecorView());
            }
            if (!DeviceUtils2.isNewProgressStyle() && progressBar != null) {
                setNightMode(progressBar);
            }
            if (sEnabled && view != null) {
                if (UpgradeModleBuilder.getNightMode() == NightMode.SYSTEM_AUTO_REVERSE_NIGHT_MODE) {
                    // With blur on in auto-reverse mode, the content background becomes 0, which
                    // is fully transparent.
                    view.setBackgroundColor(0);
                }
            }
        }
    }
}
