/*
 * Wraps the SelectCommandListView cast from the given BaseView, adding no methods beyond its
 * constructor; another view type fails the cast.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.SelectCommandListView;

public class SelectCommandListPresenter extends BaseAgentComponent {
    private String tag = "SelectCommandPresenter";
    private SelectCommandListView view;

    public SelectCommandListPresenter(BaseView baseView) {
        view = (SelectCommandListView) baseView;
    }
}
