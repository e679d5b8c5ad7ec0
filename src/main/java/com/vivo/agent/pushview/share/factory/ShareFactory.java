/*
 * Static factory that gives SharePresenter.shareWebpage its TipsCallback for a channel.
 */
package com.vivo.agent.pushview.share.factory;

import com.vivo.agent.model.TipsCallback;

public class ShareFactory {
    public static TipsCallback create(String shareState, Object shareTarget) {
        return null;
    }
}
