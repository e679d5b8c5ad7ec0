/*
 * Holds the TeachingCommandView cast from the given BaseView, along with an enabled flag that
 * starts as false.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.TeachingCommandView;

public class TeachingCommandPresenter extends BaseAgentComponent {
    private String tag = "TeachingCommandPresenter";
    private TeachingCommandView view;

    private boolean enabled = false;

    public TeachingCommandPresenter(BaseView baseView) {
        view = (TeachingCommandView) baseView;
    }

}
