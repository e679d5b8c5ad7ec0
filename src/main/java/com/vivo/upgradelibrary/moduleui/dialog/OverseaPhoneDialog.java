/*
 * Configures the upgrade dialog for overseas phones on top of BaseDialog. The four resource
 * getters give style IDs to the base class. bindListeners sets the SDK tag to "vos" and may put
 * day or night overlay themes on the hosting activity. onItemCountChanged sizes the dialog window
 * as a fraction of the screen width, colours the progress bar with the theme colour, then asks the
 * base to adjust the height. Both overridden hooks call the superclass first, and steps that need
 * the activity are skipped when the static accessor returns null.
 */
package com.vivo.upgradelibrary.moduleui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.utils.FormatUtils;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.moduleui.common.utils.ActivityUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

// 海外手机UI
public final class OverseaPhoneDialog
    extends BaseDialog {

  @Override
  protected final int getLayoutResId() {
    return R.style.vivo_upgrade_auto_reverse_theme;
  }

  @Override
  protected final int getThemeResId() {
    return R.style.vivo_upgrade_vos20;
  }

  @Override
  protected final int getMinWidth() {
    return R.style.vivo_upgrade_vos20_day;
  }

  @Override
  protected final int getMaxWidth() {
    return R.style.vivo_upgrade_vos20_night;
  }

  @Override
  public final void bindListeners() {
    UpgradeLogger.info("OverSeaPhoneDialog", "supportOS  vos");
    // The tag is assigned before super.bindListeners, so it is already set while that call runs.
    sSdkTag = "vos";
    super.bindListeners();

    Activity activity = VivoUpgradeActivityDialog.getActivity();
    if (activity == null) {
      return;
    }

    // The overlay is applied only when Material You support is on and at least one of three checks
    // fails: the OS is not vos, the activity theme is unsupported, or FormatUtils reports no
    // support. The base overlay goes on first, then a mode-specific overlay is layered on top of
    // it.
    if (UpgradeModleBuilder.isSupportMaterialYou() && (!ConfigUtils.isVos() || !ActivityUtils.isThemeSupported(activity) || !FormatUtils.isSupported())) {
      activity.setTheme(R.style.vivo_upgrade_oversea_theme_overLay);
      switch (UpgradeModleBuilder.getNightMode()) {
        case DAY_MODE:
          activity.setTheme(R.style.vivo_upgrade_oversea_theme_overLay_day);
          break;
        case NIGHT_MODE:
          activity.setTheme(R.style.vivo_upgrade_oversea_theme_overLay_night);
          break;
        // A device without night-mode support gets the day overlay, then falls through to default,
        // which adds nothing.
        case NOT_SUPPORT_NIGHT_MODE:
          activity.setTheme(R.style.vivo_upgrade_oversea_theme_overLay_day);
        default:
          break;
      }
    }
  }

  @Override
  protected final void onItemCountChanged(int mNumOfUpdates) {
    super.onItemCountChanged(mNumOfUpdates);
    VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();

    // Window sizing and progress colouring need the hosted dialog and its window; without them
    // only the height adjustment at the end runs.
    if (dialog != null && dialog.getDialog() != null) {
      Window window = dialog.getDialog().getWindow();
      Context context = ModuleManager.getInstance().getContext();
      if (window != null && context != null && context.getResources() != null) {
        UpgradeLogger.debug("OverSeaPhoneDialog", "showVosView width");
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        boolean mIsPortrait = false;

        // Portrait counts only when orientation is exactly ORIENTATION_PORTRAIT; landscape and
        // undefined orientations both take the narrower fraction.
        if ((context != null && context.getResources() != null) && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
          mIsPortrait = true;
        }
        // In portrait a 1080 px wide screen gives round(0.81 × 1080 = 874.8) = 875 px; in
        // landscape a 2400 px wide screen gives 1200 px; height always wraps content.
        int width;
        if (mIsPortrait) {
          width = Math.round((float) (0.81 * screenWidth));
        } else {
          width = Math.round((float) (0.5 * screenWidth));
        }

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
      }

      // LayerDrawable.findIndexByLayerId and setDrawable(int, Drawable) exist only from API 23, so
      // older devices keep the stock progress drawable.
      if (progressBar != null && context != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        LayerDrawable layerDrawable =
            (LayerDrawable) context.getDrawable(R.drawable.vivo_upgrade_progress_horizontal_os20);
        final int color = getThemeColor();

        // 背景色设置
        int backgroundIndex = layerDrawable.findIndexByLayerId(android.R.id.background);
        // The track is a solid theme-colour layer at alpha 0x4D (77 of 255, about 30%), so it
        // shows as a pale tint of the bar colour.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(color);
        backgroundDrawable.setAlpha(0x4D);// 透明度
        layerDrawable.setDrawable(backgroundIndex, backgroundDrawable);

        progressBar.setProgressDrawable(layerDrawable);

        // 进度条
        int progressIndex = layerDrawable.findIndexByLayerId(android.R.id.progress);
        // The progress layer clips a solid theme-colour layer horizontally from the left, so its
        // visible width follows the progress level set on the drawable.
        layerDrawable.setDrawable(progressIndex, new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL));

        progressBar.setProgressDrawable(layerDrawable);
      }
    }

    // Height adjustment runs even when the window step was skipped, and it is passed the phone
    // minimum-dialog-width dimension converted to pixels.
    if (vivoUpgradeActivityDialog != null) {
      adjustDialogHeight(vivoUpgradeActivityDialog.getResources()
          .getDimensionPixelSize(R.dimen.vivo_upgrade_phone_min_dialog_width));
    }
  }
}
