/*
 * Caps the text size of TextViews, EditTexts and Buttons when the system font scale is above a
 * chosen level. It also maps the current font scale to a level numbered from 1. The level table
 * comes from a system property, which is parsed once and cached, with a seven-entry default when
 * the property is absent or does not parse. The list methods find the system level and, only when
 * it exceeds the requested limit, rescale every view: they divide out the current scale and
 * multiply by the scale of the limit level. A reflective helper passes a font scale level to a
 * BbkTitleView.
 */
package com.vivo.agent.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/*
 * 用于字体大小相关的操作
 */
public class FontSizeUtils {

    /**
     * Cached level-to-scale table, filled on the first getFontSizeLevels call and shared by every
     * method afterwards; index i holds the scale of level i+1.
     */
    private static float[] fontSizeLevels = null;

    /**
     * 根据配置获取真实可以限制的最大字号，在合适的地方调用
     * @param context
     * @param textView 控件
     * @param limitLevel 小于等于0就不处理，反之大于就处理  1-n
     * @return 是否执行了限制
     */
    public static boolean limitTextViewFontSize(Context context, TextView textView, int limitLevel) {
        // A null view returns false without reading the system level; otherwise the view goes
        // through the list version as a one-element list.
        if (null != textView) {
            List<TextView> textViews = new ArrayList<TextView>();
            textViews.add(textView);
            return limitTextViewListFontSize(context, textViews, limitLevel);
        }
        return false;
    }

    /**
     * 根据配置获取真实可以限制的最大字号，在合适的地方调用
     * @param context
     * @param textViews 控件
     * @param limitLevel 小于等于0就不处理，反之大于就处理  1-n
     * @return 是否执行了限制
     */
    public static boolean limitTextViewListFontSize(Context context, List<TextView> textViews, int limitLevel) {
        try {
            int sysLevel = getSysFontLevel(context);
            float[] fontSizeLevels = getFontSizeLevels();
            // Views change only when the system level is above the limit, so text is never
            // enlarged. A limitLevel of 0 or less, or a system level at or below it, returns false
            // and leaves the views untouched. The sysLevel > 0 test covers an empty table, for
            // which getSysFontLevel returns 0.
            if ( limitLevel > 0 && sysLevel > limitLevel && sysLevel > 0 && sysLevel <= fontSizeLevels.length
                    && null != textViews) {
                for (TextView textView : textViews) {
                    // Dividing by fontScale recovers the size at scale 1.0, then the limit level's
                    // scale is applied. With the default table, fontScale 1.25 gives level 5; with
                    // limitLevel 3, a 40px text becomes 40 / 1.25 * 1.0 = 32px. The calculation
                    // starts from the current size, so a second call on the same view scales
                    // again, from 32 to 25.6px.
                    float limitedSize = textView.getTextSize() / context.getResources().getConfiguration().fontScale
                            * fontSizeLevels[limitLevel - 1];
                    LogUtils.debug("FontSizeUtils", "need limt font size, current sys level=" + sysLevel + ", limit level="
                            + limitLevel +  ", current size=" + textView.getTextSize() + ", limit size=" + limitedSize);
                    // Pixel units keep the computed size from being multiplied by fontScale a
                    // second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitedSize);
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as a null context or a null list element, is logged and yields
            // false; views resized before the failure keep their new size.
            LogUtils.error("FontSizeUtils", "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return false;
    }


    /**
     * 根据配置获取真实可以限制的最大字号，在合适的地方调用
     * @param context
     * @param editText 控件
     * @param limitLevel 小于等于0就不处理，反之大于就处理 1-n
     * @return 是否执行了限制
     */
    public static boolean limitEditTextFontSize(Context context, EditText editText, int limitLevel) {
        if (null != editText) {
            List<EditText> editTexts = new ArrayList<EditText>();
            editTexts.add(editText);
            return limitEditTextListFontSize(context, editTexts, limitLevel);
        }
        return false;
    }

    /**
     * 根据配置获取真实可以限制的最大字号，在合适的地方调用
     * @param context
     * @param editTexts 控件
     * @param limitLevel 小于等于0就不处理，反之大于就处理 1-n
     * @return 是否执行了限制
     */
    public static boolean limitEditTextListFontSize(Context context, List<EditText> editTexts, int limitLevel) {
        try {
            int sysLevel = getSysFontLevel(context);
            float[] fontSizeLevels = getFontSizeLevels();
            // Same level check and size formula as the TextView list version, applied to each
            // EditText.
            if ( limitLevel > 0 && sysLevel > limitLevel && sysLevel > 0 && sysLevel <= fontSizeLevels.length
                    && null != editTexts) {
                for (EditText editText: editTexts) {
                    float limitedSize = editText.getTextSize() / context.getResources().getConfiguration().fontScale
                            * fontSizeLevels[limitLevel - 1];
                    LogUtils.debug("FontSizeUtils", "need limt font size, current sys level=" + sysLevel + ", limit level="
                            + limitLevel +  ", current size=" + editText.getTextSize() + ", limit size=" + limitedSize);
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitedSize);
                }
                return true;
            }
        } catch (Exception e) {
            LogUtils.error("FontSizeUtils", "resetFontsizeIfneededEditText error=" + e.getMessage());
        }
        return false;
    }

    /**
     * 根据配置获取真实可以限制的最大字号，在合适的地方调用
     * @param context
     * @param button 按钮
     * @param limitLevel 小于等于0就不处理，反之大于就处理  1-n
     * @return 是否执行了限制
     */
    public static boolean limitButtonFontSize(Context context, Button button, int limitLevel) {
        if (null != button) {
            List<Button> buttons = new ArrayList<Button>();
            buttons.add(button);
            return limitButtonListFontSize(context, buttons, limitLevel);
        }
        return false;
    }

    /**
     * 根据配置获取真实可以限制的最大字号，在合适的地方调用
     * @param context
     * @param buttons 按钮
     * @param limitLevel 小于等于0就不处理，反之大于就处理  1-n
     * @return 是否执行了限制
     */
    public static boolean limitButtonListFontSize(Context context, List<Button> buttons, int limitLevel) {
        try {
            int sysLevel = getSysFontLevel(context);
            float[] fontSizeLevels = getFontSizeLevels();
            // Same check and formula as the other list versions; returns true once every button
            // has been resized.
            if ( limitLevel > 0 && sysLevel > limitLevel && sysLevel > 0 && sysLevel <= fontSizeLevels.length
                    && null != buttons) {
                for (Button button: buttons) {
                    float limitedSize = button.getTextSize() / context.getResources().getConfiguration().fontScale
                            * fontSizeLevels[limitLevel - 1];
                    LogUtils.debug("FontSizeUtils", "need limt font size, current sys level=" + sysLevel + ", limit level="
                            + limitLevel +  ", current size=" + button.getTextSize() + ", limit size=" + limitedSize);
                    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitedSize);
                }
                return true;
            }
        } catch (Exception e) {
            LogUtils.error("FontSizeUtils", "resetFontsizeIfneededButton error=" + e.getMessage());
        }
        return false;
    }

    // 获取系统字号等级,从1开始
    public static int getSysFontLevel(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        float[] sysFontLevels = getFontSizeLevels();
        for (int i = 0; i < sysFontLevels.length; i++) {
            // Returns the first level whose table scale is at least fontScale, allowing 0.001 of
            // slack for float rounding. With the default table, fontScale 0.85 is not below 0.801
            // but is below 0.901, so the result is level 2; any scale up to 0.8 gives level 1.
            if (fontScale < sysFontLevels[i]+0.001F) {
                return i+1;
            }

        }
        // A scale above every table entry maps to the top level.
        return sysFontLevels.length;
    }

    // 获取系统设置的各级字体大小缩放值
    public static float[] getFontSizeLevels() {
        // After the first call the cached table is always returned, so a later change to the
        // property is not seen.
        if (null != fontSizeLevels) {
            return fontSizeLevels ;
        }
        try {
            String propertyValue = SystemPropertyUtil.getProperty("persist.vivo.font_size_level");
            LogUtils.debug("FontSizeUtils", "getSysLevel: " + propertyValue);
            if (null != propertyValue) {
                // The property holds scales separated by semicolons, one per level; the
                // first-match search in getSysFontLevel expects them in ascending order. A null
                // property skips this and uses the default table below.
                String[] splits = propertyValue.split(";");
                fontSizeLevels = new float[splits.length];
                for (int i = 0; i < splits.length; i++) {
                    // A value that does not parse throws and is logged, and the default table
                    // below then replaces the partly filled array.
                    fontSizeLevels[i] = Float.parseFloat(splits[i]);
                }
                return fontSizeLevels;
            }
        } catch (Exception e) {
            LogUtils.error("FontSizeUtils", "getSysLevel error=" + e.getMessage());
        }
        fontSizeLevels = new float [] {0.8f, 0.9f, 1f, 1.12f, 1.25f, 1.54f, 1.88f};
        return  fontSizeLevels;
    }

    /**
     * 判断当前是否是大字体模式
     * @param context
     * @return true 代表大字体,反之不是
     */
    public static boolean isLargeFontLevel(Context context) {
        // Level 4 and above counts as large; with the default table, that means any fontScale
        // above 1.001.
        return getSysFontLevel(context) > 3;
    }

    public static void setTitleViewFontScaleLevel(BbkTitleView bbkTitleView,boolean isFontScaleMax, int fontScaleLevel){
        if (bbkTitleView != null) {
            try {
                // Looks up the declared setFontScaleLevel(boolean, int) by reflection and makes it
                // accessible. If the method is missing or the call fails, the exception is ignored
                // and nothing else happens.
                Method method = BbkTitleView.class.getDeclaredMethod("setFontScaleLevel", new Class[]{boolean.class, int.class});
                method.setAccessible(true);
                method.invoke(bbkTitleView, isFontScaleMax, fontScaleLevel);
            } catch (Exception e){

            }

        }
    }
}
