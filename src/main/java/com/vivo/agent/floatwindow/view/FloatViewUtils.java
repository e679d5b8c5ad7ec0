/*
 * Turns an integer window type into a StyleConfig of visibility, colour, size and behaviour
 * settings, and gives predicates that read such an integer as a type in its low 12 bits and flags
 * in its top four bits (0xF000). buildStyle matches the whole type against 1, 16, 32 and 64 and
 * gives any other value a default style. It consults typeFlag only for type 32 and imAppSize only
 * for type 16. Each predicate goes through getLowBits or getHighBits, and the named helpers after
 * the existing comment are aliases of the numbered ones.
 */
package com.vivo.agent.floatwindow.view;

import android.content.Context;
import android.view.View;

import com.vivo.agent.R;

public class FloatViewUtils {
    /**
     * Plain holder filled once by buildStyle. The visibility fields hold View.VISIBLE or
     * View.GONE, and the colours and backgrounds are already resolved colour ints or resource ids.
     * Any field a branch leaves unset keeps its Java default, such as 0 or false.
     */
    public static class StyleConfig {
        int type;
        int contentBackground;
        int headerVisibility;
        int footerVisibility;
        int contentVisibility;
        int textColor;
        public boolean closable;
        public boolean tipVisible;
        int tipsVisibility;
        int goUnlockVisibility;
        int tipTextResId;
        int width;
        int height;
        boolean needsKeyboard;
        int closeVisibility;
        int backgroundRes;
        public boolean canShowCard;

        /**
         * Gives the same answer as hasFlagBits, so types 16, 32, 48 and 64 count as simple and 0,
         * 1 and 2 do not.
         */
        public boolean isSimpleMode() {
            return hasFlagBits();
        }

        /**
         * Tests bits 4 to 7 of the stored type, not the 0xF000 flag bits: 16 & 0xf0 = 16 gives
         * true, 1 & 0xf0 = 0 gives false, and 0x1010 gives true because of its 0x10 part.
         */
        public boolean hasFlagBits() {
            return (type & 0xf0) != 0;
        }
    }

    /**
     * The type is compared whole, so a value carrying high flag bits, such as 16 | 4096, matches
     * none of the specific branches and gets the default style; a caller wanting a specific style
     * must pass the low bits. canShowCard is derived last from whichever contentVisibility the
     * branch chose.
     */
    public static StyleConfig buildStyle(Context context, int type, int typeFlag, int[] imAppSize) {
        StyleConfig style = new StyleConfig();
        style.type = type;

        if (type == 1) {
            // This branch stores -1 instead of a resource id for the content background and for
            // the tip text.
            style.contentBackground = -1;
            style.textColor = context.getColor(R.color.color_white);
            style.tipTextResId = -1;
            style.tipVisible = true;
            style.contentVisibility = View.VISIBLE;
            style.backgroundRes = R.color.float_window_keyboard_bg;
            style.headerVisibility = View.GONE;
            style.footerVisibility = View.GONE;
            style.closable = true;
            style.tipsVisibility = View.GONE;
            style.goUnlockVisibility = View.GONE;
            style.needsKeyboard = false;
            style.closeVisibility = View.VISIBLE;
        } else if (type == 16) {
            style.contentBackground = -1;
            style.textColor = context.getColor(R.color.color_white);
            style.tipTextResId = R.string.ext_default_tip;
            style.tipVisible = true;
            style.contentVisibility = View.VISIBLE;
            style.backgroundRes = R.drawable.float_window_bg;
            style.headerVisibility = View.GONE;
            style.footerVisibility = View.VISIBLE;
            style.closable = false;
            style.tipsVisibility = View.VISIBLE;
            style.needsKeyboard = true;
            style.closeVisibility = View.VISIBLE;
            // Width and height come from imAppSize only when it holds exactly two entries. The
            // unlock link shows only if both are nonzero: {1080, 2340} gives VISIBLE, while {1080,
            // 0}, a null array or a three-element array gives GONE. For the last two, width and
            // height stay at 0.
            if (imAppSize != null && imAppSize.length == 2) {
                style.width = imAppSize[0];
                style.height = imAppSize[1];
                if (style.width != 0 && style.height != 0) {
                    style.goUnlockVisibility = View.VISIBLE;
                } else {
                    style.goUnlockVisibility = View.GONE;
                }
            } else {
                style.goUnlockVisibility = View.GONE;
            }

        } else if (type == 32) {
            style.tipTextResId = R.string.ext_search_tip;
            style.tipVisible = false;
            style.contentVisibility = View.GONE;
            style.backgroundRes = R.drawable.float_window_bg;
            style.headerVisibility = View.GONE;
            style.footerVisibility = View.GONE;
            style.closable = false;
            style.tipsVisibility = View.VISIBLE;
            style.goUnlockVisibility = View.GONE;
            style.needsKeyboard = true;
            style.closeVisibility = View.VISIBLE;

            // typeFlag 4096 forces the light content background with black text, and 8192 the dark
            // one with white text. Any other value falls back to the night_mode boolean resource
            // of the given context.
            if (typeFlag == 4096) {
                style.contentBackground = R.drawable.float_win_content_light_bg;
                style.textColor = context.getColor(R.color.color_black);
            } else if (typeFlag == 8192) {
                style.contentBackground = R.drawable.float_win_content_dark_bg;
                style.textColor = context.getColor(R.color.color_white);
            } else {
                boolean isNightMode = context.getResources().getBoolean(R.bool.night_mode);
                if (isNightMode) {
                    style.contentBackground = R.drawable.float_win_content_dark_bg;
                    style.textColor = context.getColor(R.color.color_white);
                } else {
                    style.contentBackground = R.drawable.float_win_content_light_bg;
                    style.textColor = context.getColor(R.color.color_black);
                }
            }
        } else if (type == 64) {
            style.contentBackground = -1;
            style.textColor = context.getColor(R.color.color_white);
            style.tipVisible = true;
            style.contentVisibility = View.VISIBLE;
            style.backgroundRes = R.drawable.float_window_bg;
            style.headerVisibility = View.GONE;
            style.footerVisibility = View.GONE;
            style.closable =  false;
            style.needsKeyboard = true;
            style.closeVisibility = View.GONE;
            style.tipsVisibility = View.VISIBLE;
            style.goUnlockVisibility = View.GONE;
        } else {
            style.contentBackground = -1;
            style.textColor = context.getColor(R.color.color_white);
            style.tipTextResId = -1;
            style.tipVisible = true;
            style.contentVisibility = View.VISIBLE;
            style.backgroundRes = R.drawable.float_window_bg;
            style.headerVisibility = View.VISIBLE;
            style.footerVisibility = View.VISIBLE;
            style.closable = true;
            style.tipsVisibility = View.VISIBLE;
            style.goUnlockVisibility = View.VISIBLE;
            style.needsKeyboard = true;
            style.closeVisibility = View.VISIBLE;
        }
        // Cards show only where the content area does.
        style.canShowCard = style.contentVisibility == View.VISIBLE;
        return style;
    }

    /**
     * True when none of bits 0 to 11 are set, whatever the flags: 0 and 0x2000 give true, 0x1001
     * gives false.
     */
    public static boolean isBaseType(int type) {
        return getLowBits(type) == 0;
    }

    public static boolean isTypeOne(int type) {
        return getLowBits(type) == 1;
    }

    public static boolean isTypeTwo(int type) {
        return getLowBits(type) == 2;
    }

    public static boolean isTypeThirtyTwo(int type) {
        return getLowBits(type) == 32;
    }

    public static boolean isTypeSixtyFour(int type) {
        return getLowBits(type) == 64;
    }

    /**
     * True for low bits of exactly 16 or 2, so 0x1010 qualifies but 18 does not.
     */
    public static boolean isTypeSixteenOrTwo(int type) {
        return getLowBits(type) == 16 || getLowBits(type) == 2;
    }

    public static boolean isTypeFortyEight(int type) {
        return getLowBits(type) == 48;
    }

    /**
     * Looks only at bits 4 to 7 of the type, so 1, 2 and 0x3000 pass while 16, 32 and 48 fail;
     * bits 0 to 3 and 8 to 11 are ignored.
     */
    public static boolean isFlagClear(int type) {
        return (getLowBits(type) & 0xF0) == 0;
    }

    /**
     * Accepts 48 even though its bits 4 to 7 are set: 0 and 1 give true, 48 gives true, and 16, 32
     * and 64 give false.
     */
    public static boolean isFlagOrType(int typeWithFlags) {
        return isFlagClear(typeWithFlags) || isTypeFortyEight(typeWithFlags);
    }

    /**
     * Keeps bits 0 to 11, e.g. 0x1020 becomes 0x020 = 32, so any flag in 0xF000 drops out before a
     * type comparison.
     */
    public static int getLowBits(int value) {
        return (value & 0x0FFF);
    }

    /**
     * Keeps only bits 12 to 15, discarding higher bits, so 0x11020 yields 0x1000 = 4096, one of
     * the values buildStyle tests typeFlag against.
     */
    public static int getHighBits(int value) {
        return (value & 0xF000);
    }

    // The window type (style) in the low bits names what the window is used for: 0 voice (the
    // default style, which can be dragged to the full-screen page), 1 keyboard, 16 text (ext),
    // 32 search (content hidden), 64 full screen; the high bits are flags.

    public static int getStyleType(int style) {
        return getLowBits(style);
    }

    /**
     * Returns the flag part of a combined value, e.g. 0x2020 gives 0x2000 = 8192.
     */
    public static int getAssType(int style) {
        return getHighBits(style);
    }

    public static int getUsageMode(int mode) {
        return getLowBits(mode);
    }

    /**
     * This and the next two methods are aliases of isBaseType, so each is true exactly when the
     * low 12 bits are zero.
     */
    public static boolean isDefaultStyle(int style) {
        return isBaseType(style);
    }

    public static boolean canStartFull(int style) {
        return isBaseType(style);
    }

    public static boolean isVoiceMode(int mode) {
        return isBaseType(mode);
    }

    /**
     * Both keyboard checks reduce to low bits equal to 1, the value buildStyle treats as the
     * keyboard style.
     */
    public static boolean isKeyboardStyle(int style) {
        return isTypeOne(style);
    }

    public static boolean isKeyboardMode(int mode) {
        return isTypeOne(mode);
    }

    /**
     * Both methods reduce to low bits equal to 32, the value buildStyle uses for the style with
     * its content hidden.
     */
    public static boolean isThirtyTwoInch(int style) {
        return isTypeThirtyTwo(style);
    }

    public static boolean isHiddenMode(int mode) {
        return isTypeThirtyTwo(mode);
    }

    /**
     * True when the low bits are exactly 64, so 64 | 4096 still counts.
     */
    public static boolean isFullScreenMode(int mode) {
        return isTypeSixtyFour(mode);
    }
}
