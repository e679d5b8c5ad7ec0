/*
 * Single shared entry point that turns a view into a presenter through PresenterFactory, returning
 * null for a null view.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;

public class PresenterManager {
    private static volatile PresenterManager instance = new PresenterManager();

    public static PresenterManager getInstance() {
        if (instance == null) {
            instance = new PresenterManager();
        }
        return instance;
    }

    public BaseAgentComponent createPresenter(BaseView view) {
        if (view == null) {
            return null;
        }
        // A view matching no known type also yields null here.
        return PresenterFactory.create(view);
    }

    public void releasePresenter(BaseView view) {

    }
}
