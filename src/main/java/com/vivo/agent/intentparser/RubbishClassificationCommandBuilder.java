package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.RubbishClassificationCardData;

import java.util.Map;

/**
 * The "rubbish_classification" domain (which bin a kind of rubbish goes in). The scene's slots
 * "title", "detail_text", "image_url" and "source" fill the card; it is shown and the nlg text
 * spoken.
 */
public class RubbishClassificationCommandBuilder extends CommandBuilder {

    public RubbishClassificationCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        if (TextUtils.isEmpty(slot.get("title"))) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        showCard(item, new RubbishClassificationCardData(slot.get("title"), slot.get("detail_text"),
                slot.get("image_url"), slot.get("source")));
    }
}
