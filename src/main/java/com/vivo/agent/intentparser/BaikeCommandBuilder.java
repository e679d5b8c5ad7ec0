package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.HybridCardData;

import java.util.Map;

/**
 * The "baike" domain (encyclopedia answers). The scene's slots give the answer page: "title",
 * "brief" and "poster" for its top view, and the quick-app card below it, "card_rpk" with its
 * "data". It is shown as the Baike card and the nlg text spoken.
 */
public class BaikeCommandBuilder extends CommandBuilder {

    public BaikeCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        if (TextUtils.isEmpty(slot.get("title"))) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        HybridCardData hybridCardData = new HybridCardData(slot.get("card_rpk"), slot.get("data"));
        hybridCardData.setNlgText(item.getNlg().get("text"));
        BaikeQaCardData cardData = new BaikeQaCardData(hybridCardData);
        cardData.setTitle(slot.get("title"));
        cardData.setBrief(slot.get("brief"));
        cardData.setPoster(slot.get("poster"));
        showCard(item, cardData);
    }
}
