/*
 * Wraps the SelectCommandDetailView cast from the given BaseView, adding no methods beyond its
 * constructor; another view type fails the cast.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.SelectCommandDetailView;

public class SelectCommandDetailPresenter extends BaseAgentComponent {
    private String tag = "SelectCommandPresenter";
    private SelectCommandDetailView view;

    public SelectCommandDetailPresenter(BaseView baseView) {
        view = (SelectCommandDetailView) baseView;
    }
}
