package com.vivo.agent.commonbusiness.floatfullscreen.controller.contract;

/**
 * The presenter side of the common controller of the float and full-screen windows.
 */
public interface CommonControllerPresenter {
}
