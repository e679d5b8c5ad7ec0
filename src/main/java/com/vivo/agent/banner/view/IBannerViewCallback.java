package com.vivo.agent.banner.view;

/**
 * The banner view's callback: a page of the banner was tapped.
 */
public interface IBannerViewCallback {
    void requestClickEvent();
}
