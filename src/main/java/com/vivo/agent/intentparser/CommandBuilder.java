package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaseCardData;

/**
 * Turns one recognised scene (a vertical payload item, action "domain.intent") into the work of a
 * domain: IntentParserManager picks the builder by the action's domain and calls
 * {@link #buildCommand}; the builder acts and answers through EventDispatcher.
 */
public abstract class CommandBuilder {
    protected Context mContext;

    public CommandBuilder(Context context) {
        mContext = context;
    }

    /** Handles the scene; sentence is the scene's action ("domain.intent"). */
    public void buildCommand(LocalSceneItem item, String sentence) {
        generateCommand(item, sentence);
    }

    protected abstract void generateCommand(LocalSceneItem item, String command);

    /** Speaks the scene's nlg text and shows the card; with no card, answers "nlu_data_error". */
    protected static void showCard(LocalSceneItem item, BaseCardData cardData) {
        if (cardData == null) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        EventDispatcher.getInstance().requestNlg(item.getNlg().get("text"), true);
        EventDispatcher.getInstance().requestCardView(cardData);
        EventDispatcher.getInstance().onRespone("success");
    }
}
