package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.view.card.setlist.SetCardDataFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "set_list" domain (movie, cartoon, variety, health food, travel, spot, city and menu walls).
 * The scene's display is the native card's JSON that SetCardDataFactory reads: "cardId" (the wall,
 * e.g. EPISODE_WALL, CITY_WALL), "data" (a JSON string of name, icon, iconText, iconLink, link and
 * "list") and, for the health food walls, "keyword" and "background". The card is shown and the
 * nlg text spoken.
 */
public class SetListCommandBuilder extends CommandBuilder {

    public SetListCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        BaseCardData cardData;
        try {
            cardData = SetCardDataFactory.INSTANCE.createCard(new JSONObject(String.valueOf(item.getDisplay())));
        } catch (JSONException e) {
            cardData = null;
        }
        showCard(item, cardData);
    }
}
