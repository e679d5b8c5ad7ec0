package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;

/**
 * Abstract card presenter base that adds nothing to BaseAgentComponent; CardPresenter extends it.
 */
public abstract class BaseCardPresenter extends BaseAgentComponent {

}
