package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.DuerImageListCardData;
import com.vivo.agent.model.carddata.DuerImageStructure;
import com.vivo.agent.model.carddata.DuerLink;
import com.vivo.agent.model.carddata.DuerListCardData;
import com.vivo.agent.model.carddata.DuerStandardCardData;
import com.vivo.agent.model.carddata.DuerTextCardData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "duer" domain (answers from the Duer service). The scene's display is the card's JSON, its
 * "type" naming the card: "standard" (title, content, image, link), "text" (title, content, link),
 * "list" (list of title, content, image, url; link) or "image_list" (list of src); a link is
 * {"url", "anchor_text"}. The card is shown and the nlg text spoken.
 */
public class DuerCommandBuilder extends CommandBuilder {

    public DuerCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        BaseCardData cardData;
        try {
            cardData = toCardData(new JSONObject(String.valueOf(item.getDisplay())));
        } catch (JSONException e) {
            cardData = null;
        }
        showCard(item, cardData);
    }

    private static BaseCardData toCardData(JSONObject card) throws JSONException {
        JSONObject linkJson = card.optJSONObject("link");
        DuerLink link = linkJson == null ? null
                : new DuerLink(linkJson.optString("url"), linkJson.optString("anchor_text"));
        switch (card.optString("type")) {
            case "standard":
                return new DuerStandardCardData(card.optString("title"), card.optString("content"),
                        card.optString("image", null), link);
            case "text":
                return new DuerTextCardData(card.optString("title"), card.optString("content"), link);
            case "list": {
                JSONArray list = card.getJSONArray("list");
                List<DuerListCardData.DuerListCardItemData> items = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.getJSONObject(i);
                    items.add(new DuerListCardData.DuerListCardItemData(entry.optString("title"),
                            entry.optString("content"), entry.optString("image", null), entry.optString("url")));
                }
                return new DuerListCardData(items, link);
            }
            case "image_list": {
                JSONArray list = card.getJSONArray("list");
                List<DuerImageStructure> images = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    images.add(new DuerImageStructure(list.getJSONObject(i).optString("src")));
                }
                return new DuerImageListCardData(images);
            }
            default:
                return null;
        }
    }
}
