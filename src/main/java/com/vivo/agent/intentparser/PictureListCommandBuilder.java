package com.vivo.agent.intentparser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.PictureListCardData;

import java.util.List;
import java.util.Map;

/**
 * The "picture_list" domain (a grid of pictures from a quick-app service). The scene's slot "list"
 * is the JSON list of pictures (name, picture, h5_url); slots "logo_url", "logo_text", "jump_url",
 * "hap_url", "apk_url", "service_id", "service_type", "service_version", "category" and
 * "hybrid_card_type" fill the rest of the card. It is shown and the nlg text spoken.
 */
public class PictureListCommandBuilder extends CommandBuilder {

    public PictureListCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        List<PictureListCardData.IconData> pictures;
        try {
            pictures = new Gson().fromJson(slot.get("list"),
                    new TypeToken<List<PictureListCardData.IconData>>() { }.getType());
        } catch (JsonParseException e) {
            pictures = null;
        }
        if (pictures == null || pictures.isEmpty()) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        PictureListCardData cardData = new PictureListCardData(pictures, slot.get("logo_url"), slot.get("logo_text"),
                slot.get("jump_url"));
        cardData.setHapUrl(slot.get("hap_url"));
        cardData.setApkUrl(slot.get("apk_url"));
        cardData.setService(slot.get("service_id"), slot.get("service_type"), slot.get("service_version"));
        cardData.setCategory(slot.get("category"));
        cardData.setHybridCardType(slot.get("hybrid_card_type"));
        showCard(item, cardData);
    }
}
