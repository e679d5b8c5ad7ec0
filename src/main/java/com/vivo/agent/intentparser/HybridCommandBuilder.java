package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.FloatHybridCardData;
import com.vivo.agent.model.carddata.HybridCardData;

import java.util.Map;

/**
 * The "hybrid" domain (quick-app cards). The scene's slots name the card package "card_rpk" and
 * the data it renders, "data"; "float_data" is the card's small-window form (FloatHybridCardData's
 * JSON: cardType, title, subTitle, result, content, footer, pic, icon, source, tips, deeplink),
 * which the float window draws itself. The card is shown and the nlg text spoken.
 */
public class HybridCommandBuilder extends CommandBuilder {

    public HybridCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        FloatHybridCardData floatData;
        try {
            floatData = new Gson().fromJson(slot.get("float_data"), FloatHybridCardData.class);
        } catch (JsonParseException e) {
            floatData = null;
        }
        if (TextUtils.isEmpty(slot.get("card_rpk")) && floatData == null) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        HybridCardData cardData = new HybridCardData(slot.get("card_rpk"), slot.get("data"));
        cardData.setFloatHybridCardData(floatData);
        cardData.setNlgText(item.getNlg().get("text"));
        showCard(item, cardData);
    }
}
