/*
 * Holds the HomeView cast from the given BaseView and declares no methods of its own beyond the
 * constructor.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.HomeView;

public class HomePresenter extends BaseAgentComponent {
    private HomeView view;
    private static long lastRequestTime;

    public HomePresenter(BaseView view) {
        this.view = (HomeView) view;
    }

}
