/*
 * Reads and writes the screen-reading settings as static helpers over several stores: the local
 * "screen_tts_file" preferences, the "am_screen_tts_file" preferences, the multi-process store of
 * MultiProcessSpSettings, and rows inserted through the ContentResolver at
 * DatabaseProvider.SCREEN_TTS_FILE_URI. Most getters cast the stored Object straight to the
 * expected type and supply a default for the case where nothing has been stored yet. The
 * setSynced* methods write the multi-process store first and then the local file, so both the
 * synced getter and the plain getter return the same value. The sync* methods that take a Context
 * go through syncToAmScreenFile instead. checkTtsSwitch is the one method that also consults the
 * running reading service and can change a stored value.
 */
package com.vivo.agent.executor.screen;

import android.content.ContentValues;
import android.content.Context;

import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.content.model.screen.bean.ScreenReadLoadBean;
import com.vivo.agent.util.LogUtils2;

/**
 * 朗读 SP 工具类
 */
public class ScreenTtsSpUtil {
    public static boolean ttsFlagCache;
    public static boolean ttsSwitchCache;
    public static ScreenReadLoadBean readLoadBean;
    public static boolean ttsSyncFlag;

    /**
     * 获取朗读开关；needAddSpeaker 为 true 且开关打开时，还需检查朗读服务是否在运行，未运行则关闭开关
     *
     * @return 朗读开关状态
     */
    public static boolean checkTtsSwitch(boolean needAddSpeaker) {
        // The cast result defaults to false when no switch has been stored; when needAddSpeaker is
        // false this stored value is returned as is, without checking the service.
        Boolean switchCache = (Boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_switch", false);
        if (!needAddSpeaker) {
            return switchCache;
        }

        if (!switchCache) {
            return false;
        }

        // The result is true only when the stored switch is on and the service is running; a stale
        // "on" with no running service is written back as off, so later reads see off too.
        boolean isRunning = ScreenTtsUtil.INSTANCE.isScreenServiceRunning();
        if (!isRunning) {
            ScreenTtsSpUtil.setTtsSwitch(false);
        }

        return isRunning;
    }

    /**
     * 朗读开关
     */
    public static void setTtsSwitch(boolean val) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_switch", val);
    }

    /**
     * 朗读内容条数
     */
    public static int getTtsLimit() {
        // Five items are returned when no limit has been saved.
        return (int) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_limit", 5);
    }

    /**
     * 朗读内容条数
     */
    public static void setTtsLimit(int limit) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_limit", limit);
    }

    /**
     * 存储当前页面扫描得到文本总数
     */
    public static void setReadNum(int num) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_read_num", num);
    }

    /**
     * 获取当前页面扫描得到文本总数
     */
    public static int getReadNum() {
        // -1 means no scan count has been stored yet, which a real count of 0 can be told apart
        // from.
        return (int) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_read_num", -1);
    }

    /**
     * 朗读开关存储至 Am 文件
     */
    public static void syncTtsSwitch(boolean val) {
        // Only the multi-process store is written, not screen_tts_file; compare setSyncedTtsLimit,
        // which writes both.
        MultiProcessSpSettings.setValueMultiProcess("key_screen_tts_switch", val);
    }

    /**
     *  获取同步到 Am 文件中的朗读内容条数
     */
    public static int getSyncedTtsLimit() {
        // The value comes only from the multi-process store and is unboxed to int, so it reflects
        // what setSyncedTtsLimit wrote, not setTtsLimit.
        return (Integer) MultiProcessSpSettings.getValueMultiProcess("key_screen_tts_limit");
    }

    /**
     * 存储朗读内容条数到 Am 文件
     */
    public static void setSyncedTtsLimit(int limit) {
        // The multi-process store is written before the local file, so getSyncedTtsLimit and
        // getTtsLimit agree once this returns.
        MultiProcessSpSettings.setValueMultiProcess("key_screen_tts_limit", limit);
        setTtsLimit(limit);
    }

    /**
     * 存储朗读速度至 Am 文件
     */
    public static void setSyncedTtsSpeed(int speed) {
        // The same two-store order as setSyncedTtsLimit, ending in the local value read by
        // getTtsSpeed.
        MultiProcessSpSettings.setValueMultiProcess("key_screen_tts_speed", speed);
        setTtsSpeed(speed);
    }

    /**
     * 存储朗读发言人至 Am 文件
     */
    public static void setSyncedTtsSpeaker(String speaker) {
        // The same two-store order, ending in the local value read by getTtsSpeaker.
        MultiProcessSpSettings.setValueMultiProcess("key_screen_tts_speaker", speaker);
        setTtsSpeaker(speaker);
    }

    /**
     * 存储朗读历史“是否自动删除”设置
     *
     * @param val 是否自动删除
     */
    public static void setAutoDelete(boolean val) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_auto_delete", val);
    }

    /**
     * 获取朗读历史“是否自动删除”设置
     */
    public static boolean isAutoDelete() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_auto_delete", false);
    }

    /**
     * 存储删除朗读历史同时，是否删除笔记
     *
     * @param val 是否同时删除
     */
    public static void setDeleteAlsoNovel(boolean val) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_is_delete_also_novel", val);
    }

    /**
     * 获取删除朗读历史同时，是否删除笔记的设置
     */
    public static boolean isDeleteAlsoNovel() {
        // The default is true, so until the user changes it, this reports that the linked item is
        // removed together with the history.
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_is_delete_also_novel", true);
    }

    /**
     * 是否首次添加屏幕朗读任务
     */
    public static boolean isFirstAdd() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_first_add", true);
    }

    /**
     * 朗读速度
     */
    public static int getTtsSpeed() {
        // Speed 1 is returned when nothing has been stored.
        return (int) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_speed", 1);
    }

    /**
     * 朗读速度
     */
    public static void setTtsSpeed(int speed) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_speed", speed);
    }

    /**
     * 获取默认的发言人
     */
    public static String getDefaultSpeaker() {
        // The fixed speaker id is only a fallback; any speaker stored through setTtsSpeaker or
        // setSyncedTtsSpeaker is returned instead.
        return getTtsSpeaker("x2_yige_news");
    }

    /**
     * 获取存储的朗读发言人
     *
     * @param defaultSpeaker 如果本地未存储发言人，则使用该内容作为默认值返回
     * @return 保存的发言人
     */
    public static String getTtsSpeaker(String defaultSpeaker) {
        return (String) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_speaker", defaultSpeaker);
    }

    /**
     * 朗读发言人
     */
    public static void setTtsSpeaker(String speaker) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_speaker", speaker);
    }

    /**
     * 存储发言人，同步到 am_screen_tts_file
     *
     * @param speaker 要存储的发言人
     */
    public static void syncTtsSpeaker(Context context, String speaker) {
        // This goes through the ContentResolver insert in syncToAmScreenFile rather than
        // MultiProcessSpSettings, so it does not touch the local screen_tts_file value.
        syncToAmScreenFile(context, "key_screen_tts_speaker", speaker);
    }

    /**
     * 存储要朗读的文本条数，同步到 am_screen_tts_file
     *
     * @param limit 要存储的文本条数
     */
    public static void syncTtsLimit(Context context, int limit) {
        syncToAmScreenFile(context, "key_screen_tts_limit", limit);
    }

    /**
     * 存储朗读速度，同步到 am_screen_tts_file
     */
    public static void syncTtsSpeed(Context context, int speed) {
        syncToAmScreenFile(context, "key_screen_tts_speed", speed);
    }

    /**
     * 存储朗读自动翻页，同步到 am_screen_tts_file
     */
    public static void syncAutoJump(Context context, boolean autoJump) {
        syncToAmScreenFile(context, "key_screen_tts_auto_jump", autoJump);
    }

    /**
     * 屏幕朗读数据，通过 DatabaseProvider 同步至 am_screen_tts_file
     *
     */
    public static void syncToAmScreenFile(Context context, String key, Object value) {
        // Each call inserts one row holding a "key" and a "val" column, on the calling thread.
        LogUtils2.debug("ScreenTtsSPUtil", "syncToAmScreenFile key:" + key + ";val:" + value);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        // Only String, Integer and Boolean values are stored, with their own types; any other
        // type, or null, produces a row with a key and no "val".
        if (value instanceof String) {
            cv.put("val", (String) value);
        } else if (value instanceof Integer) {
            cv.put("val", (Integer) value);
        } else if (value instanceof Boolean) {
            cv.put("val", (Boolean) value);
        }
        context.getContentResolver().insert(DatabaseProvider.SCREEN_TTS_FILE_URI, cv);
    }

    /**
     * 存储朗读列表提示是否批量添加。存储至 am 文件和 agent 文件
     *
     * @param bFirst true 表示为首次按钮
     */
    public static void setBatchTips(boolean bFirst) {
        // The same flag is written to both preference files, so isBatchTips sees a consistent pair
        // after this call.
        AgentPreferences.putValue("screen_tts_file", "key_batch_tips", bFirst);
        AgentPreferences.putValue("am_screen_tts_file", "key_batch_tips", bFirst);
    }

    /**
     * 获取朗读列表提示是否批量添加；需根据 agent 和 am 文件进行判断
     *
     * @return true 首次按钮
     */
    public static boolean isBatchTips() {
        Boolean isBatch = (Boolean) AgentPreferences.getValue("screen_tts_file", "key_batch_tips", true);
        // This is false only when both files hold false; for example, local false with am still at
        // its default of true returns true.
        return isBatch || (Boolean) AgentPreferences.getValue("am_screen_tts_file", "key_batch_tips", true);
    }

    /**
     * 是否使用过屏幕朗读功能，1表示使用过
     *
     * @return true 表示使用过
     */
    public static boolean isUsedBefore() {
        // The flag is an int, and only exactly 1 counts as used; syncUseBefore writes the same key
        // to the am file.
        return ((int) AgentPreferences.getValue("screen_tts_file", "use_before", 0)) == 1;
    }

    /**
     * 获取朗读自动翻页状态
     */
    public static boolean isAutoJump() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_auto_jump", false);
    }

    /**
     * 设置朗读自动翻页
     */
    public static void setAutoJump(boolean autoJump) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_auto_jump", autoJump);
    }

    /**
     * 获取朗读自动翻页状态 从am存储到agent
     */
    public static boolean isAutoJumpSynced() {
        // Off until the am side has synced a value, as isAutoJump defaults.
        Object value = MultiProcessSpSettings.getValueMultiProcess("key_screen_tts_auto_jump");
        // A null or non-Boolean value reads as false instead of failing on the cast.
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * 存储朗读自动翻页，从am存储到agent
     */
    public static void setAutoJumpSynced(boolean autoJump) {
        // The multi-process store is written first, then the local value read by isAutoJump.
        MultiProcessSpSettings.setValueMultiProcess("key_screen_tts_auto_jump", autoJump);
        setAutoJump(autoJump);
    }

    /**
     * 获取屏幕朗读历史保存日期设置，存储值为 0 时返回默认值
     *
     * @param defaultVal 默认值
     * @return 保存日期设置
     */
    public static int getListSaveTime(int defaultVal) {
        // A stored 0 is treated like "not set": for example, stored 0 with defaultVal 7 returns 7,
        // so 0 can never be returned unless defaultVal is 0.
        int type = (int) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_list_save_time", defaultVal);
        if (type == 0) {
            type = defaultVal;
        }

        return type;
    }

    /**
     * 设置屏幕朗读历史保存日期
     *
     * @param type 保存日期设置
     */
    public static void setListSaveTime(int type) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_list_save_time", type);
    }

    /**
     * 标志是否需要向“笔记”引导，存储至 am 文件
     *
     * @param isNeedGuide true 表示为需要 guide
     */
    public static void setNovelGuide(boolean isNeedGuide) {
        // Only the am_screen_tts_file store holds this flag; isNovelGuide reads the same file and
        // defaults to false.
        AgentPreferences.putValue("am_screen_tts_file", "key_screen_tts_novel_guide", isNeedGuide);
    }

    /**
     * 获取笔记引导
     *
     * @return true 表示 需要引导
     */
    public static boolean isNovelGuide() {
        return (boolean) AgentPreferences.getValue("am_screen_tts_file", "key_screen_tts_novel_guide", false);
    }

    /**
     * 获取屏幕朗读历史“添加到列表”是否首次使用。默认为首次使用
     */
    public static boolean isListAddFirstUse() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_list_add_first_use", true);
    }

    /**
     * 设置屏幕朗读历史“添加到列表”是否首次使用
     *
     * @param isFirstUse true 表示为首次使用
     */
    public static void setListAddFirstUse(boolean isFirstUse) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_list_add_first_use", isFirstUse);
    }

    /**
     * 获取屏幕朗读历史“添加到列表”提示是否首次弹出。默认为首次显示
     */
    public static boolean isListAddFirstShow() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_screen_tts_list_add_first_show", true);
    }

    /**
     * 设置屏幕朗读历史中是否首次展示添加到列表提示
     *
     * @param isFirstShow true 表示为首次展示
     */
    public static void setListAddFirstShow(boolean isFirstShow) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_list_add_first_show", isFirstShow);
    }

    /**
     * 存储是否使用过屏幕朗读标志，同步到 am_screen_tts_file
     */
    public static void syncUseBefore(Context context, int useBefore) {
        // Pass 1 to mark the feature as used, since isUsedBefore only treats exactly 1 as true.
        syncToAmScreenFile(context, "use_before", useBefore);
    }

    /**
     * 存储屏幕朗读开关，同步到 am_screen_tts_file
     */
    public static void syncTtsSwitchToAm(Context context, boolean switchFlag) {
        // Only the am side is written here; the local switch read by checkTtsSwitch is set through
        // setTtsSwitch.
        syncToAmScreenFile(context, "key_screen_tts_switch", switchFlag);
    }

    /** Whether the batch-add failure reminders are muted. */
    public static boolean isBatchTipMuted() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_batch_tip_muted", false);
    }

    /** Whether the batch guide dialog is still to be shown (only once). */
    public static boolean needShowBatchGuide() {
        return (boolean) AgentPreferences.getValue("screen_tts_file", "key_need_show_batch_guide", true);
    }

    /**
     * This writes the flag read by needShowBatchGuide; after false is stored, that method returns
     * false from then on.
     */
    public static void setNeedShowBatchGuide(boolean val) {
        AgentPreferences.putValue("screen_tts_file", "key_need_show_batch_guide", val);
    }

    /** Whether the reading float window is shown. */
    public static void setFloatShown(boolean val) {
        AgentPreferences.putValue("screen_tts_file", "key_screen_tts_float_shown", val);
    }
}
