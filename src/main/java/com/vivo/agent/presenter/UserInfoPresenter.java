/*
 * Supplies account info to a UserInfoView, preferring values cached in AccountUtils over fresh
 * loads. A cached accountInfoExt ends the call at once. Otherwise calls within 200 ms are skipped,
 * and either a cached accountInfo is shown or the local account is loaded from DataManager and
 * cached. When the network is available and AppSettings allows it, IconApi's remote record is also
 * shown and cached as accountInfoExt.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.network.IconApi;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.view.UserInfoView;

import java.util.List;

public class UserInfoPresenter extends BaseAgentComponent {
    private UserInfoView view;
    private static long lastRequestTime;

    public UserInfoPresenter(BaseView view) {
        this.view = (UserInfoView) view;
    }

    public void loadData() {
        // While accountInfoExt is set, calls return here before the throttle or any request, so
        // nothing is fetched again.
        if (AccountUtils.accountInfoExt != null) {
            view.showAccountInfo(AccountUtils.accountInfoExt);
            return;
        }

        long currentTime = System.currentTimeMillis();

        //当两次加载用户信息的时间小于200ms时,放弃第二次加载
        if (Math.abs(lastRequestTime - currentTime) <= 200) {
            return;
        }

        // Static and shared by all instances; a load at 5000 ms makes calls up to 5200 ms return
        // early.
        lastRequestTime = currentTime;

        if (AccountUtils.accountInfo != null) {
            view.showAccountInfo(AccountUtils.accountInfo);
        } else {
            DataManager.getInstance().getAccount(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    if (data != null) {
                        List<AccountBean> list = (List<AccountBean>) data;
                        if (!CollectionUtils.isEmpty(list)) {
                            AccountBean accountBean = list.get(0);
                            // Caching the first account lets later calls show it without asking
                            // DataManager again.
                            AccountUtils.accountInfo = accountBean;
                            view.showAccountInfo(accountBean);
                        } else {
                            view.showAccountInfo(null);
                        }
                    } else {
                        view.showAccountInfo(null);
                    }
                }

                @Override
                public void onDataLoadFail() {
                    view.showAccountInfo(null);
                }

            });
        }

        // Runs even when a local account was already shown, so the view can update twice: first
        // with accountInfo, then with the remote record.
        if (NetworkUtils.isNetworkAvailable(AgentApplication.getContext()) && AppSettings.getInstance().updateInstructionDialog()) {
            IconApi.getAccountInfo(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    // A failure or a non-AccountBean result leaves both the view and
                    // accountInfoExt unchanged.
                    if (data != null && data instanceof AccountBean) {
                        AccountBean accountBean = (AccountBean) data;
                        view.showAccountInfo(accountBean);
                        AccountUtils.accountInfoExt = accountBean;
                    }
                }

                @Override
                public void onDataLoadFail() {
                }

            });
        }
    }
}
