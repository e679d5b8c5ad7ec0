/*
 * Wraps the QuickCommandDetailView cast from the given BaseView, adding no methods beyond its
 * constructor; another view type fails the cast.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.QuickCommandDetailView;

public class QuickCommandDetailPresenter extends BaseAgentComponent {
    private String tag = "QuickCommandDetailPresenter";
    private QuickCommandDetailView view;

    public QuickCommandDetailPresenter(BaseView baseView) {
        view = (QuickCommandDetailView) baseView;
    }
}
