/*
 * Holds the AllQuickCommandListView cast from the given BaseView and adds no methods beyond its
 * constructor; another view type fails the cast.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.AllQuickCommandListView;

public class AllQuickCommandListPresenter extends BaseAgentComponent {
    private String tag = "AllQuickCommandPresenter";
    private AllQuickCommandListView view;

    public AllQuickCommandListPresenter(BaseView baseView) {
        view = (AllQuickCommandListView) baseView;
    }
}
