package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.service.ExecutorServiceHolder;

import java.util.List;
import java.util.Map;

/**
 * The "map" domain: a map command is a voice query for the map app the slot "app" names (Baidu Map
 * when none); its slots (token and query) go to that app over its voice channel
 * (ExecutorServiceHolder), which answers the user itself. A command whose slot "list" holds
 * places (location, distance, locationTag) asks the user to choose one: the choice card shows them
 * and sends the chosen one back.
 */
public class MapCommandBuilder extends CommandBuilder {
    static final String BAIDU_MAP = "com.baidu.BaiduMap";

    public MapCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        String app = slot == null || TextUtils.isEmpty(slot.get("app")) ? BAIDU_MAP : slot.get("app");
        List<MapChooseCardData.MapChooseItemData> places = null;
        if (slot != null && !TextUtils.isEmpty(slot.get("list"))) {
            try {
                places = new Gson().fromJson(slot.get("list"),
                        new TypeToken<List<MapChooseCardData.MapChooseItemData>>() { }.getType());
            } catch (JsonParseException e) {
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                return;
            }
        }
        if (places != null && !places.isEmpty()) {
            MapChooseCardData card = new MapChooseCardData(app, places, slot, item.getScreenLock());
            card.setSessionId(item.getSessionId());
            EventDispatcher.getInstance().requestCardView(card);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        ExecutorServiceHolder.getInstance().sendVoiceQuery(app, false, slot);
    }
}
