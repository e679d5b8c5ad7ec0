/*
 * Loads the user's account for an AccountView from two sources: the local account from DataManager
 * and, when the network is available, remote account info from IconApi. Both results go to
 * showAccount, so the view may be updated twice.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.view.AccountView;

import java.util.List;

public class AccountPresenter extends BaseAgentComponent {
    private AccountView view;
    /**
     * Static, so the throttle is shared by every AccountPresenter instance.
     */
    private static long lastRequestTime;

    public AccountPresenter(BaseView view) {
        this.view = (AccountView) view;
    }

    public void loadData() {
        long currentTime = System.currentTimeMillis();

        //当两次加载用户信息的时间小于200ms时,放弃第二次加载
        if (Math.abs(lastRequestTime - currentTime) <= 200) {
            return;
        }

        // Updated only when a load goes ahead; for calls at 1000 and 1200 ms the second is dropped
        // because the gap is 200, and a third at 1201 runs because it is measured from 1000.
        lastRequestTime = currentTime;

        DataManager.getInstance().getAccount(new DataManager.LoadCallback() {
            @Override
            public <T> void onDataLoaded(T data) {
                if (data != null) {
                    // Only the first account is shown; an empty list, null data or a failure all
                    // show null.
                    List<AccountBean> list = (List<AccountBean>) data;
                    if (!CollectionUtils.isEmpty(list)) {
                        view.showAccount(list.get(0));
                    } else {
                        view.showAccount(null);
                    }
                } else {
                    view.showAccount(null);
                }
            }

            @Override
            public void onDataLoadFail() {
                view.showAccount(null);
            }
        });

        // The remote result replaces the view's account only when it is an AccountBean; a failure
        // leaves whatever the local load showed.
        if (NetworkUtils.isNetworkAvailable(AgentApplication.getContext())) {
            IconApi.getAccountInfo(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    if (data != null && data instanceof AccountBean) {
                        view.showAccount((AccountBean) data);
                    }
                }

                @Override
                public void onDataLoadFail() {
                }
            });
        }
    }
}
