package com.vivo.agent.view;

import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.base.model.bean.AccountBean;

/**
 * A screen that shows the user's profile (null: none).
 */
public interface UserInfoView extends BaseView {
    void showAccountInfo(AccountBean accountInfo);
}
