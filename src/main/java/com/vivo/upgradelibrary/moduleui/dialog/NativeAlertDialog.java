/*
 * Shows the upgrade prompt through a CompatDialog's own positive, negative and neutral buttons,
 * and hides the button row of the inflated layout. show() builds and shows the dialog, keeps the
 * three buttons, and styles them by night mode before calling bindViews(). setViewText and
 * setViewClickListener then route ids 11, 12 and 13 to those buttons, and hideAllViews hides them
 * along with the inherited views. Themes and style ids come from NormalDialog and BaseDialog.
 */
package com.vivo.upgradelibrary.moduleui.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.moduleui.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.moduleui.dialog.sdk.BaseSdkDialog;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

/**
 * 原生弹窗
 */

public final class NativeAlertDialog extends NormalDialog {
    private final String logTag = "NativeAlertDialog";
    /**
     * The three CompatDialog buttons stay null until show() has run past its activity check.
     */
    private Button positiveButton2;
    private Button negativeButton2;
    private Button middleButton;

    @Override
    public final void show() {
        // bindListeners runs before the activity check and returns early by itself when there is
        // no activity.
        bindListeners();
        sEnabled = ActivityUtils.isBlurEnabled();
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // Without the hosting activity, nothing is built and this.dialog keeps whatever it held
        // before.
        if (activity == null) {
            UpgradeLogger.error(logTag, "activityDialog is null!");
            return;
        }
        // Replaces the inherited show() entirely, since super.show() is never called. Building,
        // blur and night-mode tinting therefore all happen in this method.
        rootView = createContentView(activity);
        CompatDialog compatDialog = this.dialog = new CompatDialog(VivoUpgradeActivityDialog.getActivity());
        compatDialog.setView(rootView);
        // Every button gets a label here; setViewText later replaces that text and makes the
        // button visible.
        compatDialog.setPositiveButton("1").setNegativeButton("2").setMiddleButton("3");
        compatDialog.buildDialog();
        compatDialog.show();
        ActivityUtils.applyBlur(sEnabled, this.dialog);
        // The dialog cannot be dismissed by touching outside it, and keys go to
        // BaseSdkDialog.KeyListener.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setOnKeyListener(new BaseSdkDialog.KeyListener());
        CompatDialog compatDialog2 = this.dialog;
        // Buttons are fetched only after compatDialog.show(). The neutral button becomes
        // middleButton, which matches id 12.
        positiveButton2 = compatDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
        negativeButton2 = compatDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
        middleButton = compatDialog2.getButton(DialogInterface.BUTTON_NEUTRAL);
        styleButton(positiveButton2);
        styleButton(middleButton);
        styleButton(negativeButton2);
        // Hides the layout's own button row so that only the CompatDialog buttons remain.
        rootView.findViewById(R.id.ly_btn).setVisibility(View.GONE);
        // Runs after all three button fields are assigned, so any setViewText or
        // setViewClickListener call made during it reaches real buttons.
        bindViews();
        applyNightModeBackground(rootView);
    }

    @Override
    protected final void hideAllViews() {
        // Also hides the three CompatDialog buttons; setViewText with id 11, 12 or 13 shows the
        // matching one again.
        super.hideAllViews();
        setViewVisible((View) positiveButton2, View.GONE);
        setViewVisible((View) negativeButton2, View.GONE);
        setViewVisible((View) middleButton, View.GONE);
    }

    private static void styleButton(Button button) {
        if (button != null) {
            // A 54 dp height converted to pixels for the current context. It is computed even when
            // the later activity check skips applying it.
            int height = ActivityUtils.dpToPx(ModuleManager.getInstance().getContext(), 54.0F);
            ViewParent parent = button.getParent();
            switch (UpgradeModleBuilder.getNightMode()) {
            // Auto-reverse mode shares the day colour with DAY_MODE and NOT_SUPPORT_NIGHT_MODE.
            case SYSTEM_AUTO_REVERSE_NIGHT_MODE:
            case DAY_MODE:
            case NOT_SUPPORT_NIGHT_MODE:
                // The colour also goes to the button's grandparent container. The instanceof check
                // is needed because a ViewParent is not necessarily a View.
                if (parent != null && parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    ((ViewGroup) parent.getParent())
                            .setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_day);
                }
                button.setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_day);
                break;
            case NIGHT_MODE:
                if (parent != null && parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    ((ViewGroup) parent.getParent())
                            .setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_night);
                }
                button.setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_night);
                break;
            // CUSTOM_NIGHT_MODE uses the day_night colour resource for both the button and its
            // container.
            case CUSTOM_NIGHT_MODE:
                if (parent != null && parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    ((ViewGroup) parent.getParent())
                            .setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_day_night);
                }
                button.setBackgroundResource(R.color.vivo_upgrade_dialog_bg_color_day_night);
                break;
            default:
                break;
            }

            // Text colour, bold typeface and height are set only while the hosting activity
            // exists; the background colour is set regardless.
            if (VivoUpgradeActivityDialog.getActivity() != null) {
                button.setTextColor(ActivityUtils.getButtonTextColor());
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setHeight(height);
            }
        }
    }


    @Override
    public final void onDestroy(boolean isInstallApp) {
        UpgradeLogger.info(this.logTag, "onDestroy");
        // The positive CompatDialog button, not a layout button, is passed to handleDestroy.
        handleDestroy(positiveButton2, isInstallApp);
    }

    @Override
    protected final void setViewText(Integer viewId, String text) {
        // Id 11 maps to positive, 12 to middle (neutral) and 13 to negative. Any other id is
        // ignored, and unlike setViewClickListener this method does not call super.
        switch (viewId) {
            case 11:
                setTextSafe(positiveButton2, text);
                setViewVisible((View) positiveButton2, View.VISIBLE);
                break;
            case 12:
                setTextSafe(middleButton, text);
                setViewVisible((View) middleButton, View.VISIBLE);
                break;
            case 13:
                setTextSafe(negativeButton2, text);
                setViewVisible((View) negativeButton2, View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void setViewClickListener(Integer viewId, View.OnClickListener listener) {
        // super runs first so the inherited binding still applies; then the matching CompatDialog
        // button gets the same listener.
        super.setViewClickListener(viewId, listener);
        switch (viewId) {
            case 11:
                setClickListenerSafe(positiveButton2, listener);
                break;
            case 12:
                setClickListenerSafe(middleButton, listener);
                break;
            case 13:
                setClickListenerSafe(negativeButton2, listener);
                break;
            default:
                break;
        }
    }
}
