/*
 * Holds the banner entries for one banner type and answers count and per-position lookups from
 * them. getLocalBannerData must run before the lookups. When the feature config reports paused, it
 * fills the list with a single built-in wake-up guide entry whose intent opens voiceprint
 * training; otherwise it takes the list stored for the current type. Refreshes are handed to a
 * background task, and a switch response is reduced to its data string.
 */
package com.vivo.agent.banner.viewmodel;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.IntentBean;
import com.vivo.agent.base.util.DeviceUtils2;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.custom.FeatureConfig;

import java.util.ArrayList;
import java.util.List;

public class BannerViewViewModel {
    private static final String TAG = "BannerViewViewModel";
    private List<IntentBean> mBeanList;
    private int mBannerType;
    private static final int BANNER_SWITCH_NULL = 0;  //该字段为空
    private static final int BANNER_SWITCH_ON = 1;   //banner开
    private static final int BANNER_SWITCH_OFF = 2;  //banner关

    public void setBannerType(int bannerType) {
        mBannerType = bannerType;
    }

    public int getBannerType() {
        return mBannerType;
    }

    /**
     * Call after setBannerType, since the non-paused branch reads the list stored under
     * mBannerType.
     */
    public void getLocalBannerData() {
        LogUtils2.info(TAG, "getLocalBannerData mBannerType = " + mBannerType);
        if (FeatureConfig.getInstance().getPaused()) {
            LogUtils2.debug(TAG, "local banner data show wakeup banner!");
            IntentBean bannerBean = new IntentBean();
            bannerBean.setRequestCode(1);
            bannerBean.setAction("-1");
            bannerBean.setDataUri(AgentApplication.getContext().getResources().
                    getString(R.string.wakeup_guide_banner_title));
            bannerBean.setResultCode(4);
            bannerBean.setPackageName("https://static.example/images/wakeup_banner.png");
            Intent intent = new Intent();
            intent.setAction("vivo.intent.action.wakeup.VOICEPRINT_TRAINING");
            intent.setFlags(0x10000000);
            intent.putExtra("path", "03");
            intent.putExtra("key_wakeupword_type", DeviceUtils2.getWakeupWordType());
            bannerBean.setIntent(intent);
            // The paused branch keeps the existing list object and replaces its contents, so the
            // result always holds exactly one entry.
            if (mBeanList == null) {
                mBeanList = new ArrayList<>();
            }
            mBeanList.clear();
            mBeanList.add(bannerBean);
        } else {
            mBeanList = DataManager.getInstance().getBannerData(mBannerType);
        }
    }

    public void startRefreshBannerData(List<IntentBean> beanList) {
        // The lambda reads mBannerType when the task runs, not when it is posted, so a
        // setBannerType call in between changes which type is updated.
        TaskExecutor.getInstance().postNormal(()->DataManager.getInstance().updateBannerData(beanList, mBannerType));
    }

    public int getBeanCount() {
        LogUtils2.debug(TAG, "getBeanCount: " + (mBeanList != null ? mBeanList.size() : 0));
        return mBeanList != null ? mBeanList.size() : 0;
    }

    /**
     * Returns null for a position at or past the end, for example position 2 when there are two
     * entries.
     */
    public IntentBean getDataBean(int position) {
        if (mBeanList.size() <= position) {
            return null;
        }

        return mBeanList.get(position);
    }

    /**
     * Missing input and a missing data member both count as the switch being on, and return ON.
     */
    public String parseBannerSwitchOnlineData(JsonObject jsonObject) {
        if (jsonObject == null) {
            LogUtils2.info(TAG, "parseBannerSwitchOnlineData jsonObject is null");
            return "ON";
        }
        LogUtils2.info(TAG, "parseBannerSwitchOnlineData jsonObject = " + jsonObject.toString());
        JsonElement mJsonElement = jsonObject.get("data");
        if (mJsonElement == null) {
            LogUtils2.info(TAG, "parseBannerSwitchOnlineData data is null");
            return "ON";
        }
        return mJsonElement.getAsString();
    }
}
