/*
 * Configures the upgrade dialog for domestic phones and picks styles by OS level: OS 11 styles
 * when ConfigUtils.isOs11() holds, otherwise OS 20 styles. bindListeners, applyNightModeBackground
 * and the font-weight block do extra work only when isOs20 holds. On OS 20, bindListeners puts an
 * overlay theme on the activity if the theme colour is still one of two library defaults.
 * onItemCountChanged reads button colours from the activity theme, styles the buttons for one or
 * two updates, sets font weights, then asks the base class to adjust the height. Every override
 * calls super first.
 */
package com.vivo.upgradelibrary.moduleui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.UpgradeModleBuilder;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.common.modulebridge.ModuleManager;
import com.vivo.upgradelibrary.common.utils.ConfigUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;

// 境内手机UI
public final class PhoneDialog
    extends BaseDialog {

  @Override
  protected final int getLayoutResId() {
    return R.style.vivo_upgrade_auto_reverse_theme;
  }

  @Override
  protected final int getThemeResId() {
    // isOs11 is tested first, so it wins if both flags are true, and the final branch gives OS 20
    // styles to every other OS. The two getters below follow the same order.
    if (ConfigUtils.isOs11()) {
      return R.style.vivo_upgrade_os_11;
    } else if (ConfigUtils.isOs20()) {
      return R.style.vivo_upgrade_os_20;
    } else {
      return R.style.vivo_upgrade_os_20;
    }
  }

  @Override
  protected final int getMinWidth() {
    if (ConfigUtils.isOs11()) {
      return R.style.vivo_upgrade_os11_day;
    } else if (ConfigUtils.isOs20()) {
      return R.style.vivo_upgrade_os20_day;
    } else {
      return R.style.vivo_upgrade_os20_day;
    }
  }

  @Override
  protected final int getMaxWidth() {
    if (ConfigUtils.isOs11()) {
      return R.style.vivo_upgrade_os11_night;
    } else if (ConfigUtils.isOs20()) {
      return R.style.vivo_upgrade_os20_night;
    } else {
      return R.style.vivo_upgrade_os20_night;
    }
  }

  @Override
  public final void bindListeners() {
    super.bindListeners();

    // On other OS levels the activity keeps whatever theme the base call left in place.
    if (!ConfigUtils.isOs20()) {
      return;
    }

    Activity activity = VivoUpgradeActivityDialog.getActivity();
    if (activity == null) {
      return;
    }
    // The attributes resolve against the activity's current theme; the array is recycled once the
    // single colour has been read.
    TypedArray array = activity.getTheme().obtainStyledAttributes(R.styleable.upgrade_color);

    int colorGosDefault =
        activity.getResources().getColor(R.color.vivo_upgrade_579CF8);
    int colorGosDefaultOpacity =
        activity.getResources().getColor(R.color.vivo_upgrade_E6_579CF8);

    // If the theme does not define the theme colour, the fallback equals colorGosDefault, so the
    // overlay branch below runs.
    int color = array.getColor(
        R.styleable.upgrade_color_vivo_upgrade_theme_color,
        activity.getResources().getColor(R.color.vivo_upgrade_579CF8)
    );

    array.recycle();

    // The overlay is applied only while the colour is one of the two defaults (plain, or the E6
    // opacity variant), so a host theme that sets its own colour keeps it.
    if (color == colorGosDefault || color == colorGosDefaultOpacity) {
      activity.setTheme(R.style.vivo_upgrade_os20_theme_overLay);
      switch (UpgradeModleBuilder.getNightMode()) {
        case DAY_MODE:
          activity.setTheme(R.style.vivo_upgrade_os20_theme_overLay_day);
          break;
        case NIGHT_MODE:
          activity.setTheme(R.style.vivo_upgrade_os20_theme_overLay_night);
          break;
        // This case applies the day overlay and falls through to default, which adds nothing.
        case NOT_SUPPORT_NIGHT_MODE:
          activity.setTheme(R.style.vivo_upgrade_os20_theme_overLay_day);
        default:
          break;
      }
    }

  }

  @Override
  protected final void applyNightModeBackground(View mCheckBox) {
    super.applyNightModeBackground(mCheckBox);

    // Other OS levels get only the base night-mode handling.
    if (!ConfigUtils.isOs20()) {
      return;
    }

    setNightMode(checkBox);
  }

  @Override
  protected final void onItemCountChanged(int mNumOfUpdates) {
    super.onItemCountChanged(mNumOfUpdates);
    VivoUpgradeActivityDialog vivoUpgradeActivityDialog = VivoUpgradeActivityDialog.getActivity();

    // A null activity skips only the button styling and the final height step; the font weights
    // below still apply.
    if (vivoUpgradeActivityDialog == null) {
      UpgradeLogger.info("PhoneDialog", "vivoUpgradeActivityDialog is null");
    } else {

      TypedArray array = vivoUpgradeActivityDialog.getTheme().
          obtainStyledAttributes(R.styleable.upgrade_color);

      // Each read falls back when the theme lacks the attribute: a transparent background, and the
      // named night text colours for the two buttons.
      int singleBtnBgId = array.getColor(
          R.styleable.upgrade_color_vivo_upgrade_single_btn_bg_color,
          vivoUpgradeActivityDialog.getResources().getColor(android.R.color.transparent));

      int negativeBtnTextColorId = array.getColor(
          R.styleable.upgrade_color_vivo_upgrade_negative_btn_text_color,
          vivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os20_negative_btn_text_color_night));

      int positiveBtnTextColorId = array.getColor(
          R.styleable.upgrade_color_vivo_upgrade_positive_btn_text_color,
          vivoUpgradeActivityDialog.getResources().getColor(R.color.vivo_upgrade_os11_positive_btn_text_color_night));

      Drawable negativeButtonDrawable =
          array.getDrawable(R.styleable.upgrade_color_vivo_upgrade_negative_btn_bg);
      // Recycling happens after the last read; the colour ints and the drawable already fetched
      // stay usable.
      array.recycle();

      // Only counts 1 and 2 restyle the buttons; any other value leaves them unchanged. With 1,
      // the single and negative buttons use the theme colour for text; with 2, the positive button
      // gets its own text colour and the other two use the negative text colour.
      switch (mNumOfUpdates) {
        case 1:
          singleButton.setBackgroundColor(singleBtnBgId);
          negativeButton.setBackgroundColor(singleBtnBgId);
          singleButton.setTextColor(getThemeColor());
          negativeButton.setTextColor(getThemeColor());
          break;

        case 2:
          positiveButton.setTextColor(positiveBtnTextColorId);
          singleButton.setBackgroundColor(singleBtnBgId);
          negativeButton.setBackgroundColor(singleBtnBgId);
          singleButton.setTextColor(negativeBtnTextColorId);
          negativeButton.setTextColor(negativeBtnTextColorId);

          // When present, the themed drawable replaces the flat background colour set just above
          // on both buttons.
          if (negativeButtonDrawable != null) {
            singleButton.setBackgroundDrawable(negativeButtonDrawable);
            negativeButton.setBackgroundDrawable(negativeButtonDrawable);
          }
          break;

        default:
          break;
      }
    }

    // 设置字重
    if (ConfigUtils.isOs20()) {
      // The title and positive button use 750 and detail texts use 650; these values are passed to
      // the inherited setFontWeight.
      setFontWeight(titleView, 750);
      setFontWeight(versionView, 650);
      setFontWeight(sizeView, 650);
      setFontWeight(patchSizeView, 650);
      setFontWeight(errorMessageView, 650);
      setFontWeight(progressTextView, 650);

      // 横竖屏切换自适应
      Context context = ModuleManager.getInstance().getContext();
      if (context != null && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
        setFontWeight(descTitleView, 600);
        setFontWeight(descView, 550);
        setFontWeight(installMessageView, 600);
        setFontWeight(errorMessageView, 600);
      }

      setFontWeight(positiveButton, 750);
    }

    // Height adjustment runs last so it follows every style change above.
    if (vivoUpgradeActivityDialog != null) {
      adjustDialogHeight(vivoUpgradeActivityDialog.getResources().getDimensionPixelSize(
          R.dimen.vivo_upgrade_phone_min_dialog_width));
    }
  }
}
