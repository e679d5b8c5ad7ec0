package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.bean.weather.WeatherInfo;
import com.vivo.agent.model.carddata.WeatherCardData;
import com.vivo.agent.model.carddata.WeatherCitySelectCardData;
import com.vivo.agent.util.WeatherUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "weather" domain. A scene whose slot "city_list" names several places (a JSON array of
 * names) shows the city choice card, titled by the nlg text; a row tap asks for its number.
 * Otherwise the scene's display is the forecast (WeatherInfo's JSON); it is shown as the weather
 * card, which opens the slot "deeplink", over the background of the slots "background_url" and
 * "horizontal_background_url" (or the built-in one of its weather and day or night), and the nlg
 * text is spoken.
 */
public class WeatherCommandBuilder extends CommandBuilder {

    public WeatherCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        String nlg = item.getNlg().get("text");
        if (!TextUtils.isEmpty(slot.get("city_list"))) {
            List<WeatherCitySelectCardData.ItemCardData> cities = new ArrayList<>();
            try {
                JSONArray names = new JSONArray(slot.get("city_list"));
                for (int i = 0; i < names.length(); i++) {
                    cities.add(new WeatherCitySelectCardData.ItemCardData(i + 1, names.getString(i)));
                }
            } catch (JSONException e) {
                EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
                return;
            }
            EventDispatcher.getInstance().requestNlg(nlg, true);
            EventDispatcher.getInstance().requestCardView(new WeatherCitySelectCardData(nlg, cities));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        WeatherInfo info;
        try {
            info = new Gson().fromJson(item.getDisplay(), WeatherInfo.class);
        } catch (JsonParseException e) {
            info = null;
        }
        if (info == null || TextUtils.isEmpty(info.getLocation())) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        // Night (1) outside sunrise to sunset, as the cards pick their icons.
        int weatherType = WeatherUtil.isInTimeRange(
                WeatherUtil.convertDateFormat(info.getTime(), "yyyy-MM-dd HH:mm", "HH:mm"),
                info.getSunRise(), info.getSunSet());
        WeatherUtil.loadWeatherBackground(new WeatherCardData(info, slot.get("deeplink")), weatherType, nlg,
                slot.get("background_url"), slot.get("horizontal_background_url"));
    }
}
