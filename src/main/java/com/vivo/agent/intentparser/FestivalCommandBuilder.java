package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.business.festivalanime.AnimeItemFactory;
import com.vivo.agent.business.festivalanime.FestivalAnimeType;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.AnimeCardData;
import com.vivo.agent.model.carddata.FestivalCardData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "festival" domain (a festival day). The scene's slots give the day card: "date"
 * (yyyy-MM-dd), "day" (its number) and "festival" (its name), with the nlg text below them and
 * spoken; slot "anime" is the festival's animations, a JSON array of {"type" (1 Lottie, 2 H5
 * page), "id", "night_url", "float_url", "full_url"}, which the float window fetches and plays.
 */
public class FestivalCommandBuilder extends CommandBuilder {

    public FestivalCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        List<AnimeModel> animes = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(slot.containsKey("anime") ? slot.get("anime") : "[]");
            for (int i = 0; i < list.length(); i++) {
                JSONObject anime = list.getJSONObject(i);
                FestivalAnimeType type = FestivalAnimeType.Companion.fromId(anime.optInt("type"));
                if (type != null) {
                    animes.add(AnimeItemFactory.INSTANCE.create(type, anime.optLong("id"),
                            anime.optString("night_url", null), anime.optString("float_url", null),
                            anime.optString("full_url", null), 0, "", false));
                }
            }
        } catch (JSONException e) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        String nlg = item.getNlg().get("text");
        EventDispatcher.getInstance().requestNlg(nlg, true);
        FestivalCardData card = new FestivalCardData(slot.get("date"), slot.get("day"), slot.get("festival"), nlg,
                new AnimeCardData(animes, false));
        card.setTitleFormat("number_first");
        EventDispatcher.getInstance().requestCardView(card);
        EventDispatcher.getInstance().onRespone("success");
    }
}
