/*
 * Asks DataManager for all app info and hands the resulting list to an AllAppView, passing null
 * when the data is null or the load fails.
 */
package com.vivo.agent.presenter;

import android.content.Context;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.AllAppView;

import java.util.List;

public class AllAppPresenter extends BaseAgentComponent {
    private String tag = "AllAppPresenter";
    private AllAppView view;

    public AllAppPresenter(BaseView baseView) {
        view = (AllAppView) baseView;
    }

    public void loadApps(Context context) {
        DataManager.getInstance().loadAllAppInfo(context,new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                if (data != null) {
                    // An empty list is logged as an error but still passed to the view; only null
                    // data becomes showApps(null).
                    List list = (List) data;
                    if (CollectionUtils.isEmpty(list)) {
                        LogUtils2.error(tag, "data is empty");
                    }
                    view.showApps(list);
                } else {
                    view.showApps(null);
                }
            }

            @Override
            public void onDataLoadFail() {
                view.showApps(null);
            }
        });
    }

}
