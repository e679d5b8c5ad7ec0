package com.vivo.agent.commonbusiness.floatfullscreen.controller.contract;

/**
 * The view side of the common controller (bottom bar) of the float and full-screen windows.
 */
public interface CommonControllerView {
}
