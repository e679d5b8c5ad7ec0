package com.vivo.agent.network;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.web.json.bean.AppellationJsonBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Map;

/**
 * Requests of the settings pages to the assistant server.
 */
public class AgentNetworkApi {
    private static final String TAG = "AgentNetworkApi";

    /**
     * The appellation (what the assistant calls the user) stored for the logged-in account
     * (user/setting/get). The callback gets the text on the main thread; a failed request or an error
     * code is a load failure.
     */
    public static void getAppellation(DataManager.LoadCallback callback) {
        Map<String, String> params = CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
        ApiClient.getInstance().getApiService().getUserSetting(params)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> onAppellation(bean, callback), throwable -> {
                    LogUtils2.error(TAG, "getAppellation", throwable);
                    if (callback != null) {
                        callback.onDataLoadFail();
                    }
                });
    }

    private static void onAppellation(AppellationJsonBean bean, DataManager.LoadCallback callback) {
        if (callback == null) {
            return;
        }
        if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
            callback.onDataLoaded(bean.getData().getAppellation());
        } else {
            callback.onDataLoadFail();
        }
    }
}
