package com.vivo.agent.view;

import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.base.model.bean.AccountBean;

/**
 * A screen that shows the signed-in account (null: none).
 */
public interface AccountView extends BaseView {
    void showAccount(AccountBean account);
}
