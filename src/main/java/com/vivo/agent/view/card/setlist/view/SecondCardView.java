/*
 * Declares a full-screen event listener that also receives card data, leaving the binding of that
 * data to each implementing view.
 */
package com.vivo.agent.view.card.setlist.view;

import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenEventListener;

public interface SecondCardView extends FullScreenEventListener {

    /**
     * 卡片数据更新回调，具体实现类中进行数据绑定
     * @param cardData
     */
    void onCardDataReceived(BaseCardData cardData);

}
