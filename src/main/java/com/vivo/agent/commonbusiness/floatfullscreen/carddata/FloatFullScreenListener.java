/*
 * Full-screen event listener that can also be told to drop its cards.
 */
package com.vivo.agent.commonbusiness.floatfullscreen.carddata;

import com.vivo.agent.fullscreeninteraction.callback.FullScreenEventListener;

public interface FloatFullScreenListener extends FullScreenEventListener {
    /**
     * 清除卡片
     */
    void clearCards();
}
