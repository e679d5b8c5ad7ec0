/*
 * Keeps the AllQuickCommandView cast from the BaseView passed in by PresenterFactory and declares
 * no methods beyond its constructor.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.AllQuickCommandView;

public class AllQuickCommandPresenter extends BaseAgentComponent {
    private String tag = "AllQuickCommandPresenter";
    private AllQuickCommandView view;

    public AllQuickCommandPresenter(BaseView baseView) {
        view = (AllQuickCommandView) baseView;
    }

}
