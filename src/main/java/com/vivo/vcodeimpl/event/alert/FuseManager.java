/*
 * Keeps two daily switches per module, a fuse and a separate file fuse, in two concurrent maps.
 * Each switch is persisted with the day it was set through KeyStorage.FuseDayPrefs. init() must
 * run before any other call, since it creates the maps, registers for day changes, and loads each
 * legal module's state. startFusing and startFileFusing turn a switch on for today, the is*
 * queries read the maps, and onAnotherDay turns both switches off for every listed module.
 */
package com.vivo.vcodeimpl.event.alert;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.AppInfo;
import com.vivo.vcodeimpl.date.AnotherDayListener;
import com.vivo.vcodeimpl.date.DateChangeManager;
import com.vivo.vcodeimpl.prefs.KeyStorage;
import com.vivo.vcodeimpl.util.ParamUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FuseManager implements AnotherDayListener {

    private FuseManager() {
    }

    private static class SingletonHolder {
        private static final FuseManager INSTANCE = new FuseManager();
    }

    public static FuseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keyed by module id; a missing key reads as false through ParamUtil.getOrDefaultValue.
     */
    private Map<String, Boolean> mIsFusingMap;
    private Map<String, Boolean> mIsFileFusingMap;

    public void init() {
        DateChangeManager.getInstance().registerListener(this);
        this.mIsFusingMap = new ConcurrentHashMap<>();
        this.mIsFileFusingMap = new ConcurrentHashMap<>();

        List<String> moduleIds = AppInfo.getModuleIds();
        if (moduleIds == null || moduleIds.isEmpty()) {
            return;
        }
        for (String moduleId : moduleIds) {
            // Illegal ids get no entries, so the maps read them as not fused.
            if (RuleUtil.isLegalModuleId(moduleId)) {
                boolean tmpFused = isFusingInternal(moduleId);
                mIsFusingMap.put(moduleId, tmpFused);
                // A fused module is also recorded as file-fused, matching isFileFusing, which
                // treats any fused module as file-fused.
                if (tmpFused) {
                    mIsFileFusingMap.put(moduleId, true);
                } else {
                    mIsFileFusingMap.put(moduleId, isFileFusingInternal(moduleId));
                }
            }
        }
        LogUtil.d(TAG, "FuseManager init end");
    }

    /**
     * whether the first moduleId is fusing; an illegal moduleId counts as fusing
     */
    public boolean isFusing() {
        String firstModuleId = AppInfo.getFirstModuleId();
        if (RuleUtil.isLegalModuleId(firstModuleId)) {
            return isFusing(firstModuleId);
        } else {
            // An illegal or missing first module id is treated as fused, which blocks rather than
            // allows.
            return true;
        }
    }

    /**
     * 各moduleId之间的熔断机制独立，但是手机本身会记录所有的开启过埋点的用户的熔断状态
     * 即自己以及其他moduleId处于熔断状态，自己就不会上行任何埋点数据。
     * @param moduleId moduleId
     * @return whether this moduleId or the own moduleId is fusing
     */
    public boolean isFusing(String moduleId) {
        String mySelf = AppInfo.getSelfModuleId();
        // With no own module id, or when asking about itself, only that module's flag counts.
        // Otherwise either flag is enough: if the own module "A" is fused, asking about "B"
        // returns true even when "B" is not.
        if (mySelf == null || mySelf.equals(moduleId)) {
            // by myself
            return ParamUtil.getOrDefaultValue(mIsFusingMap, moduleId, false);
        } else {
            // by others
            boolean myselfFusing = ParamUtil.getOrDefaultValue(mIsFusingMap, mySelf, false);
            boolean otherFusing = ParamUtil.getOrDefaultValue(mIsFusingMap, moduleId, false);
            return myselfFusing || otherFusing;
        }
    }

    /**
     * 是否处于本地文件熔断状态。若是全局熔断或者这个moduleId被熔断，均视为处于文件熔断状态
     * @param moduleId moduleId
     * @return whether this moduleId triggered the fuse
     */
    public boolean isFileFusing(String moduleId) {
        return (isFusing(moduleId))
                || ParamUtil.getOrDefaultValue(mIsFileFusingMap, moduleId, false);
    }

    /**
     * whether the stored fuse day is today
     */
    private boolean isFusingInternal(String moduleId) {
        String day = KeyStorage.FuseDayPrefs.getFuseFusedDay(moduleId);
        if (!TextUtils.isEmpty(day)) {
            // Only a stored day equal to today's formatted date counts, so a fuse stored on an
            // earlier day reads as off without any write.
            return day.equals(DateChangeManager.getInstance().formatToday());
        }
        return false;
    }

    /**
     * whether the stored file fuse day is today
     */
    private boolean isFileFusingInternal(String moduleId) {
        String day = KeyStorage.FuseDayPrefs.getFuseFileFusedDay(moduleId);
        if (!TextUtils.isEmpty(day)) {
            return day.equals(DateChangeManager.getInstance().formatToday());
        }
        return false;
    }

    private void setFusingInternal(String moduleId, boolean isFusing) {
        // The map and the stored day are written only when the flag actually changes, and the
        // stored entry records today with the new flag.
        if (ParamUtil.getOrDefaultValue(mIsFusingMap, moduleId, false) != isFusing) {
            LogUtil.i(TAG, "set fuse state: " + isFusing);
            mIsFusingMap.put(moduleId, isFusing);
            KeyStorage.FuseDayPrefs.setFuseFusedDay(moduleId, DateChangeManager.getInstance()
                    .formatToday(), isFusing);
        }
    }

    private void setFileFusingInternal(String moduleId, boolean isFileFusing) {
        if (ParamUtil.getOrDefaultValue(mIsFileFusingMap, moduleId, false) != isFileFusing) {
            LogUtil.i(TAG, "set file fuse state: " + isFileFusing);
            mIsFileFusingMap.put(moduleId, isFileFusing);
            KeyStorage.FuseDayPrefs.setFuseFileFusedDay(moduleId, DateChangeManager.getInstance()
                    .formatToday(), isFileFusing);
        }
    }

    public void startFusing(String moduleId) {
        // The check reads the persisted day, not the map. If today is already stored, nothing is
        // written, even if the map says otherwise.
        if (!isFusingInternal(moduleId)) {
            setFusingInternal(moduleId, true);
            LogUtil.w(TAG, "start fusing " + moduleId);
        } else {
            LogUtil.w(TAG, moduleId + " fusing has triggered");
        }
    }

    public void startFileFusing(String moduleId) {
        if (!isFileFusingInternal(moduleId)) {
            setFileFusingInternal(moduleId, true);
            LogUtil.w(TAG, "start file fusing " + moduleId);
        } else {
            LogUtil.w(TAG, moduleId + " file fusing has triggered");
        }
    }

    @Override
    public void onAnotherDay(String latestDay) {
        LogUtil.i(TAG, "stop fusing on " + latestDay);

        List<String> moduleIds = AppInfo.getModuleIds();
        if (moduleIds == null || moduleIds.isEmpty()) {
            return;
        }
        for (String moduleId : moduleIds) {
            // Every listed module id is reset, legal or not. setFusingInternal skips ids whose
            // flag is already false, so only modules that were on are written.
            setFusingInternal(moduleId, false);
            setFileFusingInternal(moduleId, false);
        }
    }

    private static final String TAG = RuleUtil.genTag(FuseManager.class);

}
