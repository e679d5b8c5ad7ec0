package com.vivo.agent.commonbusiness.floatfullscreen.controller.impl;

import com.vivo.agent.commonbusiness.floatfullscreen.controller.contract.CommonControllerPresenter;
import com.vivo.agent.commonbusiness.floatfullscreen.controller.contract.CommonControllerView;

/**
 * Presents a common controller view (which may be absent).
 */
public class CommonControllerViewAdapter implements CommonControllerPresenter {
    private final CommonControllerView view;

    public CommonControllerViewAdapter(CommonControllerView view) {
        this.view = view;
    }

    public CommonControllerView getView() {
        return view;
    }
}
