/*
 * Receives card data pushed from the agent service through a binder callback and drops each update
 * unless the full-screen page is being kept alive. The listener is registered when an instance is
 * built, so unregisterListener must be called when the owner goes away to detach it from the
 * service.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencard.viewmodel;

import android.os.RemoteException;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.report.CardDataChangeListener;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.LogUtils2;

/**
 * 全屏交互页Card数据 ViewModel
 */
public class FullScreenCardViewModel extends BaseAgentComponent {
    private final String tag = "FullScreenCardViewModel";

    /**
     * One stub instance is held so the same object can be passed to both registerCardListener and
     * unregisterCardListener.
     */
    private CardDataChangeListener cardListener = new CardDataChangeListener.Stub() {
        @Override
        public void onDataChangeListener(BaseCardData data) throws RemoteException {
            LogUtils2.debug(tag, "updateCardView(), FullScreenStatusManager.getInstance().getShowFlag() = "
                    + FullScreenStateHolder.getInstance().getKeepAlive() + ", data = " + data);
            if (!FullScreenStateHolder.getInstance().getKeepAlive()) { // 界面不在显示时丢弃数据
                return;
            }
            updateCard(data);
        }
    };

    public FullScreenCardViewModel() {
        AgentServiceManager.getInstance().registerCardListener(cardListener); // 注册Card数据监听
    }

    /**
     * 取消Card数据监听
     */
    public void unregisterListener() {
        AgentServiceManager.getInstance().unregisterCardListener(cardListener);
    }

    private void updateCard(BaseCardData data){

    }
}
