package com.vivo.agent.commonbusiness.floatfullscreen.view.controller;

/**
 * The common controller view under its other package name.
 */
public interface CommonControllerView
        extends com.vivo.agent.commonbusiness.floatfullscreen.controller.contract.CommonControllerView {
}
