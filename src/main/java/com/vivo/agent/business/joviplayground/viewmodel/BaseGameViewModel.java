/*
 * Base view model that holds a game repository to reach the game API and checks server responses.
 * checkResponse rejects bad responses and calls onRequestFailed, which subclasses can override to
 * react.
 */
package com.vivo.agent.business.joviplayground.viewmodel;

import androidx.lifecycle.ViewModel;

import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.web.json.bean.Response;
import com.vivo.agent.business.joviplayground.api.GameApi;
import com.vivo.agent.business.joviplayground.repository.GameRepository;
import com.vivo.agent.util.LogUtils2;

public class BaseGameViewModel extends ViewModel {
    final String tag = "BaseGameViewModel";

    GameRepository gameRepository;
    public GameApi getGameApi() {
        return gameRepository.getGameApi();
    }

    public BaseGameViewModel() {
        gameRepository = new GameRepository();
    }

    public boolean checkResponse(Response value) {
        if (null == value) {
            return false;
        }
        // Codes 0 and 20001 count as success. Any other code is logged, shown as a two-second
        // toast and passed to onRequestFailed. A null response returns false without any of these.
        if (value.getCode() != 0 && value.getCode() != 20001) {
            String failText = "game server error code: " + value.getCode() + " msg: " + value.getMsg();
            LogUtils2.error(tag, failText, new IllegalStateException(failText));
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), failText, 2000);
            onRequestFailed();
            return false;
        }
        return true;
    }

    /**
     * Does nothing here; it is a hook for subclasses.
     */
    public void onRequestFailed() {

    }
}
