/*
 * Handles a voice command that changes the system font size. It parses the command JSON, reads the
 * current scale from the "font_scale_big" system setting, and picks a target that is either one
 * step up or down the scale table or the scale for a named size. At a table limit it only
 * announces the limit and opens the font page. Otherwise it speaks the reply, hides the floating
 * window and opens the font page. Depending on the ROM, the new scale is passed to the font page
 * in the intent, written 400 ms later on a task thread, or written at once. getCurrentFontScale
 * must fill the shared configuration field before setFontScale pushes it.
 */
package com.vivo.agent.executor.handler;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 调整字体大小处理类
 */
public class AdjustFontsSettingHandler extends AbsSettingHandler {
    private final String TAG = "FontAdjustHandler";
    /**
     * Snapshot of the system configuration. getCurrentFontScale refreshes it and setFontScale
     * reuses it, including from delayed tasks, so the pushed configuration carries every other
     * value that was current when it was read.
     */
    private final Configuration configuration = new Configuration();
    // 默认字体缩放档位
    private float[] scaleTable = new float[]{
            0.8f, 0.9f, 1.0f, 1.07f, 1.15f, 1.54f, 1.88f
    };
    // isRomAtLeast9 为 true 时使用的字体缩放档位
    private float[] largeScaleTable = new float[]{
            0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f
    };

    /**
     * Indices into the active scale table for the largest and smallest steps. On a tablet running
     * ROM 13.5 or later, maxScaleIndexLimit (index 4, which is 1.25 or 1.15 depending on the
     * table) acts as the ceiling instead.
     */
    private int maxScaleIndex = 6;
    private int minScaleIndex = 0;

    // limit index
    private int maxScaleIndexLimit = 4;

    public AdjustFontsSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommandWithPayload(String data, Map<String, String> payload) {
    }

    @Override
    public void handleCommand(String data) {
        LogUtils2.info(TAG, "FontAdjustHandler: " + data);
        Gson gson = new Gson();
        IntentCommand command = gson.fromJson(data, IntentCommand.class);
        Map<String, String> payload = command.getPayload();
        // "degree" carries "up" or "down" for a relative step, and "value" carries a named size
        // such as "normal". Which of the two is empty selects one of the three paths below.
        String degreeObject = payload.get("degree");
        String fontName = payload.get("value");
        String nlg = command.getNlg();
        String sessionId = payload.get("sessionId");
        String intentMsg = command.getIntent();

        // Read before any branch, which also fills the configuration field that setFontScale later
        // pushes.
        float currentScale = getCurrentFontScale();
        LogUtils2.debug(TAG, "currentScale: " + currentScale);

        // Relative path: no named size is given, so the target is one table step away from the
        // current scale.
        if (TextUtils.isEmpty(fontName)) {
            if (TextUtils.equals(degreeObject, "up")) {
                // Already at the top step (1.88), or on a tablet with ROM 13.5+ already at index 4
                // or above: announce the limit, still open the font page, and change nothing.
                if (currentScale >= getScaleTable()[maxScaleIndex]
                        || (DeviceUtils.isTablet() && RomVersionUtil.isRomAtLeast13_5()
                        && currentScale >= getScaleTable()[maxScaleIndexLimit])) {
                    String nlgData = appContext.getString(R.string.setting_fontchange_already_max_nlg);
                    EventDispatcher.getInstance().requestNlg(nlgData, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    startFontSettings(sessionId, intentMsg);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                // On ROM 12+, if the theme app declares support, the target is passed to the font
                // page in the intent and is not written here. Otherwise the page opens first and
                // the scale is written 400 ms later on a task thread. Older ROMs write it
                // immediately.
                if (RomVersionUtil.isRomAtLeast12()) {
                    if (isThemeAdjustSupported()) {
                        startFontSettingsWithScale(sessionId, intentMsg, nextLargerScale(currentScale));
                    } else {
                        startFontSettings(sessionId, intentMsg);
                        // currentScale is captured now, so the delayed step is computed from the
                        // value read before the page opened.
                        TaskExecutor.getInstance().postNormalDelayed(() -> applyNextLargerScale(currentScale), 400, TimeUnit.MILLISECONDS);
                    }
                } else {
                    startFontSettings(sessionId, intentMsg);
                    setFontScale(nextLargerScale(currentScale));
                }
            } else if (TextUtils.equals(degreeObject, "down")) {
                // Already at the smallest step (0.8 in both tables): announce the limit and change
                // nothing.
                if (currentScale <= getScaleTable()[minScaleIndex]) {
                    String nlgData = appContext.getString(R.string.setting_fontchange_already_min_nlg);
                    EventDispatcher.getInstance().requestNlg(nlgData, true);
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    startFontSettings(sessionId, intentMsg);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                if (RomVersionUtil.isRomAtLeast12()) {
                    if (isThemeAdjustSupported()) {
                        startFontSettingsWithScale(sessionId, intentMsg, nextSmallerScale(currentScale));
                    } else {
                        startFontSettings(sessionId, intentMsg);
                        TaskExecutor.getInstance().postNormalDelayed(() -> applyNextSmallerScale(currentScale), 400, TimeUnit.MILLISECONDS);
                    }
                } else {
                    startFontSettings(sessionId, intentMsg);
                    setFontScale(nextSmallerScale(currentScale));
                }
            } else {
                // Any other degree value only opens the font page with the command's reply and
                // leaves the scale unchanged.
                EventDispatcher.getInstance().requestNlg(nlg, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                startFontSettings(sessionId, intentMsg);
            }
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        //增大、减小处理优先，根据字号进行设置调整
        if (TextUtils.isEmpty(degreeObject)) {
            //设置字体处理
            float scale = scaleFromName(fontName);
            // Named-size path. The max check fires for "extra_larger" at the top step. It also
            // fires on a tablet with ROM 13.5+ when the current scale is at index 4 or above and
            // the requested size maps to index 4; scaleFromName caps at 4, so "larger" and every
            // name above it qualify.
            if ((currentScale >= getScaleTable()[maxScaleIndex] && fontName.equals("extra_larger"))
                    || (DeviceUtils.isTablet() && RomVersionUtil.isRomAtLeast13_5()
                    && currentScale >= getScaleTable()[maxScaleIndexLimit]
                    && scaleLevel(scale) >= maxScaleIndexLimit)) {
                String nlgData = appContext.getString(R.string.setting_fontchange_already_max_nlg);
                EventDispatcher.getInstance().requestNlg(nlgData, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                startFontSettings(sessionId, intentMsg);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            // Only an explicit "small" request at 0.8 counts as already minimal; any other name is
            // applied even when it is not smaller than the current size.
            if ((currentScale <= getScaleTable()[minScaleIndex]) && fontName.equals("small")) {
                String nlgData = appContext.getString(R.string.setting_fontchange_already_min_nlg);
                EventDispatcher.getInstance().requestNlg(nlgData, true);
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                startFontSettings(sessionId, intentMsg);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
            EventDispatcher.getInstance().requestNlg(nlg, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            if (RomVersionUtil.isRomAtLeast12()) {
                if (isThemeAdjustSupported()) {
                    startFontSettingsWithScale(sessionId, intentMsg, scale);
                } else {
                    startFontSettings(sessionId, intentMsg);
                    TaskExecutor.getInstance().postNormalDelayed(() -> applyScale(scale), 400, TimeUnit.MILLISECONDS);
                }
            } else {
                startFontSettings(sessionId, intentMsg);
                setFontScale(scale);
            }
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        //判断是否设置了最大或最小
        if (TextUtils.equals(degreeObject, "up")
                && (currentScale >= getScaleTable()[maxScaleIndex]
                || (DeviceUtils.isTablet() && RomVersionUtil.isRomAtLeast13_5()
                && currentScale >= getScaleTable()[maxScaleIndexLimit]))) {
            String nlgData = appContext.getString(R.string.setting_fontchange_already_max_nlg);
            EventDispatcher.getInstance().requestNlg(nlgData, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            startFontSettings(sessionId, intentMsg);
            EventDispatcher.getInstance().onRespone("success");
            return;
        } else if (degreeObject.equals("down") && currentScale < getScaleTable()[1]) {
            String nlgData = appContext.getString(R.string.setting_fontchange_already_min_nlg);
            EventDispatcher.getInstance().requestNlg(nlgData, true);
            MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
            startFontSettings(sessionId, intentMsg);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }

        //休眠一秒
        try {
            // Blocks the calling thread for one second before acting; an interrupt is only logged,
            // and execution continues.
            Thread.sleep(1000);
        } catch (Exception e) {
            LogUtils2.error(TAG, "e", e);
        }

        EventDispatcher.getInstance().requestNlg(nlg, true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        // With both degree and value present, the applied scale is the one for the named size; the
        // degree only drives the limit checks above.
        if (RomVersionUtil.isRomAtLeast12()) {
            if (isThemeAdjustSupported()) {
                startFontSettingsWithScale(sessionId, intentMsg, scaleFromName(fontName));
            } else {
                startFontSettings(sessionId, intentMsg);
                TaskExecutor.getInstance().postNormalDelayed(() -> applyScaleByName(fontName), 400, TimeUnit.MILLISECONDS);
            }
        } else {
            startFontSettings(sessionId, intentMsg);
            setFontScale(scaleFromName(fontName));
        }
        EventDispatcher.getInstance().onRespone("success");
    }


    /**
     * Run by the 400 ms delayed tasks. The step is computed when the task runs, from the scale
     * captured earlier.
     */
    private void applyNextLargerScale(float currentScale) {
        setFontScale(nextLargerScale(currentScale));
    }

    private void applyNextSmallerScale(float currentScale) {
        setFontScale(nextSmallerScale(currentScale));
    }

    private void applyScale(float scale) {
        setFontScale(scale);
    }

    private void applyScaleByName(String fontName) {
        setFontScale(scaleFromName(fontName));
    }

    /**
     * Refreshes the configuration field from the system but returns the "font_scale_big" setting,
     * not configuration.fontScale. Settings.System.getFloat without a default throws when the
     * setting is missing or not a number; in that case the setting is reset to 1.0 and 1.0 is
     * returned.
     */
    private float getCurrentFontScale() {
        float fontScale;
        try {
            configuration.updateFrom(ActivityManagerNative.getDefault().getConfiguration());
            fontScale = configuration.fontScale;
            fontScale = Settings.System.getFloat(appContext.getContentResolver(),
                    "font_scale_big");
            LogUtils2.debug(TAG, "getFontScale: " + fontScale);
        } catch (Exception e) {
            Settings.System.putFloat(appContext.getContentResolver(), "font_scale_big", 1.0f);
            configuration.fontScale = 1.0f;
            fontScale = 1.0f;
            LogUtils2.error(TAG, "getFontScale e:" + e);
            LogUtils2.debug(TAG, " get font : " + fontScale);
        }
        return fontScale;
    }

    /**
     * Stores the full target in "font_scale_big" but caps the configuration's fontScale at 1.15;
     * for example, 1.54 is stored as 1.54 while the system configuration gets 1.15. The
     * configuration is then made persistent and a font-size-changed broadcast is sent. Returns
     * true even when a step fails, and callers ignore the result.
     */
    private boolean setFontScale(float fontScale) {
        try {
            Settings.System.putFloat(appContext.getContentResolver(), "font_scale_big", fontScale);
            if (fontScale > 1.15) {
                fontScale = 1.15f;
            }
            configuration.fontScale = fontScale;
        } catch (Exception e) {
            configuration.fontScale = 1.0f;
        }
        try {
            ActivityManagerNative.getDefault().updatePersistentConfiguration(configuration);
            appContext.sendBroadcast(new Intent("com.android.settings.font_size_changed"));

        } catch (Exception e) {
            LogUtils2.error(TAG, "e", e);
        }
        return true;
    }

    /**
     * Maps the seven size names to table indices 0 to 6, and an unrecognised name keeps index 0,
     * the smallest scale. fontName must not be null, because a switch on null throws. On a tablet
     * with ROM 13.5+ the index is capped at 4, so with the large table "extra_larger" gives 1.25
     * instead of 1.88.
     */
    private float scaleFromName(String fontName) {
        float[] scaleTable = getScaleTable();

        int scaleIndex = 0;
        switch (fontName) {
            case "small":
                scaleIndex = 0;
                break;
            case "small_normal":
                scaleIndex = 1;
                break;
            case "normal":
                scaleIndex = 2;
                break;
            case "normal_larger":
                scaleIndex = 3;
                break;
            case "larger":
                scaleIndex = 4;
                break;
            case "larger_extra_larger":
                scaleIndex = 5;
                break;
            case "extra_larger":
                scaleIndex = 6;
                break;
            default:
        }
        if (DeviceUtils.isTablet() && RomVersionUtil.isRomAtLeast13_5()) {
            if (scaleIndex >= maxScaleIndexLimit) {
                scaleIndex = maxScaleIndexLimit;
            }
        }
        return getScaleTable()[scaleIndex];
    }

    /**
     * Returns the first table entry strictly greater than the current scale, so values off the
     * table snap upward. With the large table, 1.0 gives 1.12 and 1.1 also gives 1.12. At or above
     * the top it returns the last entry.
     */
    private float nextLargerScale(float currentScale) {
        for (int i = 0; i < getScaleTable().length; i++) {
            if (getScaleTable()[i] > currentScale) {
                return getScaleTable()[i];
            }
        }
        return getScaleTable()[getScaleTable().length - 1];
    }

    /**
     * Scans from the top for the first entry strictly below the current scale. With the large
     * table, 1.25 gives 1.12 and 1.2 also gives 1.12. At or below the bottom it returns the first
     * entry.
     */
    private float nextSmallerScale(float currentScale) {
        for (int i = getScaleTable().length - 1; i > -1; i--) {

            if (getScaleTable()[i] < currentScale) {
                LogUtils2.info(TAG, "getDownScale: " + getScaleTable()[i]);
                return getScaleTable()[i];
            }
        }
        return getScaleTable()[0];
    }

    /**
     * Opens the font-size page, choosing the action by ROM version and clearing any existing task.
     * A successful launch marks the full-screen holder disabled with a new card. The launch result
     * is reported whether or not the launch succeeded.
     */
    private void startFontSettings(String sessionId, String intentMsg) {
        notifyAgent2();
        Intent intent = new Intent();
        if (RomVersionUtil.isRomAtLeast13_5()) {
            intent.setAction("vivo.intent.action.FontSize");
        } else {
            intent.setAction("com.vivo.action.theme.fontsizebig");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isLaunch = ActivityLauncher.startActivitySafely(appContext, intent);
        if (isLaunch) {
            FullScreenStateHolder.getInstance().setEnabled(false);
            FullScreenStateHolder.getInstance().setHasNewCard(true);
        }
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentMsg, isLaunch);
    }

    /**
     * Same launch as startFontSettings, but it passes the target in the "font_scale" extra and, on
     * ROM 13.5+, the target's table index in "font_scale_level".
     */
    private void startFontSettingsWithScale(String sessionId, String intentMsg, float font) {
        LogUtils2.debug(TAG, "startFontActivity WithFont " + font);
        notifyAgent2();
        Intent intent = new Intent();
        if (RomVersionUtil.isRomAtLeast13_5()) {
            intent.setAction("vivo.intent.action.FontSize");
            int scaleLevel = scaleLevel(font);
            LogUtils2.debug(TAG, "font_scale_level: " + scaleLevel);
            intent.putExtra("font_scale_level", scaleLevel);
        } else {
            intent.setAction("com.vivo.action.theme.fontsizebig");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("font_scale", font);
        boolean isLaunch = ActivityLauncher.startActivitySafely(appContext, intent);
        if (isLaunch) {
            FullScreenStateHolder.getInstance().setEnabled(false);
            FullScreenStateHolder.getInstance().setHasNewCard(true);
        }
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app", sessionId, "2",
                intentMsg, isLaunch);
    }

    /**
     * True only when the theme package is installed and its meta-data contains the
     * "theme.execute.adjust.font.size" key. A missing package is logged and yields false.
     */
    private boolean isThemeAdjustSupported() {
        boolean isSupport = false;
        try {
            PackageManager pm = appContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.bbk.theme",
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("theme.execute.adjust.font.size") != null) {
                LogUtils2.debug(TAG, "theme adjust font");
                isSupport = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error(TAG, "e", e);
        }
        return isSupport;
    }

    /**
     * Returns the index of the table entry exactly equal to scale, or 0 when none matches; for
     * example, 1.25 gives 4 in the large table. Exact float comparison matches because callers
     * pass values taken from the same table.
     */
    private int scaleLevel(float scale) {
        int level = 0;
        for (int i = 0; i < getScaleTable().length; i++) {
            if (scale == getScaleTable()[i]) {
                level = i;
                break;
            }
        }
        return level;
    }

    /**
     * ROM 9+ uses the large table, which differs only at indices 3 and 4 (1.12 and 1.25 instead of
     * 1.07 and 1.15).
     */
    private float[] getScaleTable() {
        if (RomVersionUtil.isRomAtLeast9()) {
            return largeScaleTable;
        } else {
            return scaleTable;
        }
    }
}
