/*
 * Wraps the QuickCommandEditView cast from the given BaseView, adding no methods beyond its
 * constructor; another view type fails the cast.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.QuickCommandEditView;

public class QuickCommandEditPresenter extends BaseAgentComponent {
    private String tag = "QuickCommandEditPresenter";
    private QuickCommandEditView view;

    public QuickCommandEditPresenter(BaseView baseView) {
        view = (QuickCommandEditView) baseView;
    }
}
