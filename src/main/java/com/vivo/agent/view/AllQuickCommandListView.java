package com.vivo.agent.view;

import com.vivo.agent.base.view.BaseView;

/**
 * A screen type that PresenterFactory gives its own presenter.
 */
public interface AllQuickCommandListView extends BaseView {
}
