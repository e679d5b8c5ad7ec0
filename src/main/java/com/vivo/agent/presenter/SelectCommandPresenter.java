/*
 * Holds the SelectCommandView cast from the BaseView given by PresenterFactory and adds no methods
 * beyond its constructor.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.SelectCommandView;

public class SelectCommandPresenter extends BaseAgentComponent {
    private String tag = "SelectCommandPresenter";
    private SelectCommandView view;

    public SelectCommandPresenter(BaseView baseView) {
        view = (SelectCommandView) baseView;
    }

}
