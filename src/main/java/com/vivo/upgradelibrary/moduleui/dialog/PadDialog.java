/*
 * Tablet variant of the upgrade dialog, picking its style ids through ConfigUtils.isPadOs11 and
 * isPadOs20. After showing and on each configuration change, applyDialogStyle centres the window
 * and, on PadOs20, reloads top margins from theme attributes. A configuration change does not
 * dismiss or rebuild the dialog the way BaseDialog does. It restyles the existing one in place and
 * reruns onItemCountChanged with the inherited visibleItemCount. That call recolours the views
 * from the upgrade_color theme attributes, sets font weights on PadOs20 and finally adjusts the
 * height.
 */
package com.vivo.upgradelibrary.moduleui.dialog;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.vivostyledialog.widget.CompatDialog;

public final class PadDialog extends BaseDialog {
    @Override
    public final View createContentView(Activity activity) {
        this.rootView = View.inflate(activity, R.layout.vivo_upgrade_new_dialog_message, null);
        return this.rootView;
    }

    @Override
    protected final int getLayoutResId() {
        return R.style.vivo_upgrade_auto_reverse_theme;
    }

    @Override
    protected final int getThemeResId() {
        // isPadOs11 is tested first, so it wins if both checks are true. When neither is true, the
        // PadOs20 style is used, as in the two methods below.
        if (ConfigUtils.isPadOs11()) {
            return R.style.vivo_upgrade_pad_os_11;
        }
        if (ConfigUtils.isPadOs20()) {
            return R.style.vivo_upgrade_pad_os_20;
        }

        return R.style.vivo_upgrade_pad_os_20;
    }

    @Override
    protected final int getMinWidth() {
        if (ConfigUtils.isPadOs11()) {
            return R.style.vivo_upgrade_pad_os11_day;
        }
        if (ConfigUtils.isPadOs20()) {
            return R.style.vivo_upgrade_pad_os20_day;
        }
        return R.style.vivo_upgrade_pad_os20_day;
    }

    @Override
    protected final int getMaxWidth() {
        if (ConfigUtils.isPadOs11()) {
            return R.style.vivo_upgrade_pad_os11_night;
        }
        if (ConfigUtils.isPadOs20()) {
            return R.style.vivo_upgrade_pad_os20_night;
        }
        return R.style.vivo_upgrade_pad_os20_night;
    }

    @Override
    public final void show() {
        super.show();
        // Runs after super.show() so the CompatDialog exists. applyDialogStyle does nothing if the
        // activity, the CompatDialog or its inner dialog is null.
        this.applyDialogStyle(this.dialog);
    }

    @Override
    public final void onConfigureChanged() {
        UpgradeLogger.debug("NormalPadDialog", "showConfigurationChangedView");
        this.applyDialogStyle(this.dialog);
        // visibleItemCount is the inherited count, so colours, weights and height are reapplied
        // for the current button layout.
        this.onItemCountChanged(this.visibleItemCount);
    }

    @Override
    protected final void applyNightModeBackground(View view) {
        // On PadOs20 the checkbox is tinted for night mode in addition to the base adjustments.
        super.applyNightModeBackground(view);
        if (ConfigUtils.isPadOs20()) {
            this.setNightMode(this.checkBox);
        }
    }

    @Override
    protected final void onItemCountChanged(int style) {
        super.onItemCountChanged(style);
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // With no activity, only the log line runs: no recolouring, font weights or height change.
        // super.onItemCountChanged has still executed.
        if (activity == null) {
            UpgradeLogger.info("NormalPadDialog", "vivoUpgradeActivityDialog is null");
        } else {
            // Recolours the root background, text views, checkbox and buttons from the current
            // theme, choosing the button scheme by style.
            this.setDialogHeight(style);
            if (ConfigUtils.isPadOs20()) {
                // Only on PadOs20: the title gets 750, the single button 700, progress text and
                // the positive and negative buttons 650, and every other text view 550.
                this.setFontWeight(this.titleView, 750);
                this.setFontWeight(this.versionView, 550);
                this.setFontWeight(this.sizeView, 550);
                this.setFontWeight(this.patchSizeView, 550);
                this.setFontWeight(progressTextView, 650);
                this.setFontWeight(this.descTitleView, 550);
                this.setFontWeight(this.descView, 550);
                this.setFontWeight(this.installMessageView, 550);
                this.setFontWeight(this.errorMessageView, 550);
                this.setFontWeight(this.singleButton, 700);
                this.setFontWeight(this.positiveButton, 650);
                this.setFontWeight(this.negativeButton, 650);
            }

            // The height is adjusted last, after colours and weights, using the pad minimum-width
            // dimension.
            this.adjustDialogHeight(activity.getResources()
                    .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_min_dialog_width));
        }
    }

    /**
     * Runs both after show() and on configuration changes, so margins and centring follow the
     * current theme and screen.
     */
    private void applyDialogStyle(CompatDialog compatDialog) {
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        if (activity != null && compatDialog != null
                && compatDialog.getDialog() != null) {
            UpgradeLogger.debug("NormalPadDialog", "showConfigurationChangedView：vivo pad");
            Window window = compatDialog.getDialog().getWindow();
            if (ConfigUtils.isPadOs20()) {
                // The index passed to each getDimensionPixelSize below is the position in this
                // array. For example, 0 is the button layout margin and 5 is the error message
                // margin, so reordering the array means renumbering the reads. Each read falls
                // back to the matching dimen resource when the theme lacks that attribute.
                TypedArray array = activity.getTheme().obtainStyledAttributes(new int[]{
                        R.attr.vivo_upgrade_btn_layout_margin_top,
                        R.attr.vivo_upgrade_desc_title_margin_top,
                        R.attr.vivo_upgrade_install_message_margin_top,
                        R.attr.vivo_upgrade_checkbox_margin_top,
                        R.attr.vivo_upgrade_download_progress_layout_margin_top,
                        R.attr.vivo_upgrade_error_message_margin_top});
                int btnLayoutMarginTop = array.getDimensionPixelSize(0, activity.getResources()
                        .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_os_20_btn_margintop));
                int descTitleMarginTop = array.getDimensionPixelSize(1, activity.getResources()
                        .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_os_20_destitle_margintop));
                int installMessageMarginTop = array.getDimensionPixelSize(2, activity.getResources()
                        .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_os_20_install_msg_margintop));
                int checkBoxMarginTop = array.getDimensionPixelSize(3, activity.getResources()
                        .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_os_20_checkbox_margintop));
                int progressMarginTop = array.getDimensionPixelSize(4, activity.getResources()
                        .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_os_20_progressbar_margintop));
                int errorMessageMarginTop = array.getDimensionPixelSize(5, activity.getResources()
                        .getDimensionPixelSize(R.dimen.vivo_upgrade_pad_os_20_error_msg_margintop));
                setTopMargin(this.descTitleView, descTitleMarginTop);
                setTopMargin(this.installMessageView, installMessageMarginTop);
                setTopMargin(this.checkBox, checkBoxMarginTop);
                setTopMargin(this.progressLayout, progressMarginTop);
                setTopMargin(this.errorMessageView, errorMessageMarginTop);
                setTopMargin(this.buttonLayout, btnLayoutMarginTop);
                // Recycled only after all six reads; the TypedArray must not be used afterwards.
                array.recycle();
            }

            // Centring applies on every pad version, not only PadOs20.
            setWindowCentered(window);
        }
    }

    /**
     * A null view, or one whose layout params are not MarginLayoutParams, is left unchanged.
     * setLayoutParams is called again so the view lays out with the new margin.
     */
    private static void setTopMargin(View view, int topMargin) {
        if (view == null) {
            return;
        } else {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                layoutParams.topMargin = topMargin;
                view.setLayoutParams(layoutParams);
            }

        }
    }

    private static void setWindowCentered(Window w) {
        if (w != null) {
            WindowManager.LayoutParams wLayoutParam = w.getAttributes();
            // y = 0 removes any vertical offset, and CENTER gravity places the window in the
            // middle of the screen.
            wLayoutParam.y = 0;
            wLayoutParam.gravity = Gravity.CENTER;
            // The edited params are handed to the window callback's onWindowAttributesChanged
            // rather than to setAttributes.
            w.getCallback().onWindowAttributesChanged(wLayoutParam);
        }
    }

    /**
     * Expects the hosting activity to exist, since it is dereferenced without a check;
     * onItemCountChanged only calls this method after checking it.
     */
    private void setDialogHeight(int style) {
        UpgradeLogger.debug("NormalPadDialog", "adjustDarkMode");
        VivoUpgradeActivityDialog activity = VivoUpgradeActivityDialog.getActivity();
        // Reads from the activity's current theme, so the colours follow whichever day or night
        // style bindListeners applied.
        TypedArray array = activity.getTheme().obtainStyledAttributes(R.styleable.upgrade_color);
        // getDrawable returns null when the theme has no value, in which case the root view's
        // background is cleared.
        Drawable dialogBg = array.getDrawable(R.styleable.upgrade_color_vivo_upgrade_dialog_bg);
        // Each getColor falls back to the given resource colour when the theme does not define the
        // attribute. For example, an unset title colour uses
        // vivo_upgrade_title_text_color_day_night.
        int titleColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_title_text_color,
                activity.getColor(R.color.vivo_upgrade_title_text_color_day_night));
        int subtitleColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_subtitle_text_color,
                activity.getColor(R.color.vivo_upgrade_subtitle_text_color_day_night));
        int checkBoxColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_checkbox_text_color,
                activity.getColor(R.color.vivo_upgrade_checkbox_text_color_day_night));
        int descColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_desc_text_color,
                activity.getColor(R.color.vivo_upgrade_desc_text_color_day_night));
        int installMessageColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_install_message_text_color,
                activity.getColor(R.color.vivo_upgrade_install_message_text_color_day_night));
        int errorMessageColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_error_message_text_color,
                activity.getColor(R.color.vivo_upgrade_error_message_text_color_day_night));
        // The single-button background falls back to transparent.
        int singleBtnBgColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_single_btn_bg_color,
                activity.getResources().getColor(android.R.color.transparent));
        int negativeBtnTextColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_negative_btn_text_color,
                activity.getResources().getColor(R.color.vivo_upgrade_os20_negative_btn_text_color_night));
        int positiveBtnTextColor = array.getColor(R.styleable.upgrade_color_vivo_upgrade_positive_btn_text_color,
                activity.getResources().getColor(R.color.vivo_upgrade_os11_positive_btn_text_color_night));
        Drawable positiveBtnBg = array.getDrawable(R.styleable.upgrade_color_vivo_upgrade_positive_btn_bg);
        Drawable negativeBtnBg = array.getDrawable(R.styleable.upgrade_color_vivo_upgrade_negative_btn_bg);
        // Both drawables were already read, so they stay usable after the recycle.
        array.recycle();
        if (this.rootView != null) {
            this.rootView.setBackgroundDrawable(dialogBg);
        }
        if (this.titleView != null) {
            this.titleView.setTextColor(titleColor);
        }
        if (this.versionView != null) {
            // The version, size and patch size views share one subtitle colour, and the
            // description title and body share one description colour.
            this.versionView.setTextColor(subtitleColor);
        }
        if (this.sizeView != null) {
            this.sizeView.setTextColor(subtitleColor);
        }
        if (this.patchSizeView != null) {
            this.patchSizeView.setTextColor(subtitleColor);
        }
        if (this.descTitleView != null) {
            this.descTitleView.setTextColor(descColor);
        }
        if (this.descView != null) {
            this.descView.setTextColor(descColor);
        }
        if (this.checkBox != null) {
            this.checkBox.setTextColor(checkBoxColor);
        }
        if (this.installMessageView != null) {
            this.installMessageView.setTextColor(installMessageColor);
        }
        if (this.errorMessageView != null) {
            this.errorMessageView.setTextColor(errorMessageColor);
        }
        // button colors depend on the dialog style
        switch (style) {
            // Style 1 leaves the positive button alone. The single and negative buttons get the
            // single-button background and the theme colour as text.
            case 1:
                this.singleButton.setBackgroundColor(singleBtnBgColor);
                this.negativeButton.setBackgroundColor(singleBtnBgColor);
                this.singleButton.setTextColor(this.getThemeColor());
                this.negativeButton.setTextColor(this.getThemeColor());
                break;
            // Style 2 styles all three buttons: the positive button gets its own drawable and text
            // colour, and the single and negative buttons share the negative scheme.
            case 2:
                if (positiveBtnBg != null) {
                    this.positiveButton.setBackgroundDrawable(positiveBtnBg);
                }

                this.positiveButton.setTextColor(positiveBtnTextColor);
                this.singleButton.setBackgroundColor(singleBtnBgColor);
                this.negativeButton.setBackgroundColor(singleBtnBgColor);
                this.singleButton.setTextColor(negativeBtnTextColor);
                this.negativeButton.setTextColor(negativeBtnTextColor);
                if (negativeBtnBg != null) {
                    // Set after the background colour, so a theme-defined drawable replaces that
                    // colour; when it is null, the colour stays.
                    this.singleButton.setBackgroundDrawable(negativeBtnBg);
                    this.negativeButton.setBackgroundDrawable(negativeBtnBg);
                }
                break;
            // Any other style value leaves the buttons as they were, although the text views above
            // have already been recoloured.
            default:

        }
    }
}
