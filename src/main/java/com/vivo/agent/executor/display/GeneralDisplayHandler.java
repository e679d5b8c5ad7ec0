/*
 * Handles every non-jump item by passing the content straight to the base showDisplay. The scene
 * counts as executable only when its executable string equals "1", and the result is always true,
 * so the dispatcher never resets because of this handler.
 */
package com.vivo.agent.executor.display;

import android.content.Context;

import com.vivo.agent.base.intentparser.DisplayContent;
import com.vivo.agent.base.intentparser.LocalSceneItem;

public class GeneralDisplayHandler extends BaseDisplayHandler implements BaseDisplayHandler.DisplayCallback {

    public GeneralDisplayHandler(Context context) {
        super(context);
    }

    @Override
    public boolean handle(LocalSceneItem sceneItem, DisplayContent data, boolean recognizeEnabled, boolean isLast) {
        showDisplay(data,recognizeEnabled,"1".equals(sceneItem.getExecutable()) ,isLast);
        return true;
    }

}
