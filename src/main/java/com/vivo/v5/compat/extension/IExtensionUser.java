/*
 * Declares the two entry points that return the WebView and WebVideoView extension interfaces,
 * both marked @Scheduled(20801).
 */
package com.vivo.v5.compat.extension;

import com.vivo.v5.common.annotation.Scheduled;

public interface IExtensionUser {

    /**
     * 获取vivo shell内核webview扩展接口
     */
    @Scheduled(20801)
    IExtensionWebViewUser getWebViewEx();

    /**
     * 获取vivo shell内核扩展WebVideoView对象
     */
    @Scheduled(20801)
    IExtensionWebVideoViewUser getWebVideoViewEx();
}
