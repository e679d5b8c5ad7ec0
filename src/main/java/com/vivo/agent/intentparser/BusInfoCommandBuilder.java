package com.vivo.agent.intentparser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BusInfoCardData;

import java.util.Map;

/**
 * The "bus_info" domain (bus lines, stations and next buses). The result comes in the scene's slot
 * "data" as the bus card's JSON (data_type field "dataType": bus_info, bus_line_list or
 * station_select_list); it is shown as the bus card, whose display text is the nlg text (the card
 * speaks it).
 */
public class BusInfoCommandBuilder extends CommandBuilder {
    /** What the last bus command left on screen: 0 the bus card, 1 the map-app download card. */
    public static int showWhichUI = 0;

    private final Gson gson = new Gson();

    public BusInfoCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        BusInfoCardData cardData = null;
        try {
            cardData = slot == null ? null : gson.fromJson(slot.get("data"), BusInfoCardData.class);
        } catch (JsonParseException e) {
            cardData = null;
        }
        if (cardData == null) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        cardData.setAction(command);
        cardData.setDisplayText(item.getNlg() == null ? null : item.getNlg().get("text"));
        showWhichUI = 0;
        EventDispatcher.getInstance().requestCardView(cardData);
        EventDispatcher.getInstance().onRespone("success");
    }
}
