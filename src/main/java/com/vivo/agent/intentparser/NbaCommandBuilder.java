package com.vivo.agent.intentparser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.model.bean.NbaMatchInfo;
import com.vivo.agent.model.bean.NbaPlayerInfo;
import com.vivo.agent.model.bean.NbaTeamInfo;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NbaMatchInfoCardData;
import com.vivo.agent.model.carddata.NbaPlayerInfoCardData;
import com.vivo.agent.model.carddata.NbaTeamInfoCardData;

import java.util.Map;

/**
 * The "nba" domain (basketball). nba.match, nba.player and nba.team take the scene's display as
 * the match, player or team JSON (NbaMatchInfo, NbaPlayerInfo, NbaTeamInfo) and the slots
 * "deeplink" and "h5_link" for the card's "more" button. The card is shown and the nlg text spoken.
 */
public class NbaCommandBuilder extends CommandBuilder {
    private final Gson gson = new Gson();

    public NbaCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        String deepLink = slot.get("deeplink");
        String h5Link = slot.get("h5_link");
        BaseCardData cardData = null;
        try {
            if (command.endsWith(".match")) {
                NbaMatchInfo info = gson.fromJson(item.getDisplay(), NbaMatchInfo.class);
                cardData = info == null ? null : new NbaMatchInfoCardData(info, deepLink, h5Link);
            } else if (command.endsWith(".player")) {
                NbaPlayerInfo info = gson.fromJson(item.getDisplay(), NbaPlayerInfo.class);
                cardData = info == null ? null : new NbaPlayerInfoCardData(info, deepLink, h5Link);
            } else if (command.endsWith(".team")) {
                NbaTeamInfo info = gson.fromJson(item.getDisplay(), NbaTeamInfo.class);
                cardData = info == null ? null : new NbaTeamInfoCardData(info, deepLink, h5Link);
            }
        } catch (JsonParseException e) {
            cardData = null;
        }
        showCard(item, cardData);
    }
}
