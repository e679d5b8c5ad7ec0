package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.news.NewsCardServiceManager;
import com.vivo.agent.model.carddata.NewsCardData;

import java.util.Map;

/**
 * The "news" domain. "news.news_broadcast" brings a group of news in the scene's display (the
 * {"content": [...]} JSON) and the group's place in its category in the slots (category_name,
 * mini_title, type, category_id, current_page, count); NewsCardServiceManager shows it and reads
 * it out. "news.news_control" steers the reading by its slot "operation": pause, resume, next,
 * exit, or nothing (the notification was tapped: the card shows again).
 */
public class NewsCommandBuilder extends CommandBuilder {

    public NewsCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Map<String, String> slot = item.getSlot();
        NewsCardServiceManager manager = NewsCardServiceManager.getInstance();
        if ("news.news_broadcast".equals(command)) {
            manager.parseNewsCardAndShow(item.getDisplay(), slot.get("mini_title"), slot.get("type"),
                    slot.get("category_id"), slot.get("category_name"), toInt(slot.get("current_page")),
                    toInt(slot.get("count")));
            return;
        }
        if (!"news.news_control".equals(command)) {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        NewsCardData cardData = manager.getCardData();
        switch (String.valueOf(slot.get("operation"))) {
            case "pause":
                manager.pausePlay();
                break;
            case "resume":
                manager.resumePlay();
                break;
            case "next":
                manager.handleCommand(2, 0, cardData);
                break;
            case "exit":
                manager.exitNewsCard(true);
                break;
            case "nothing":
                if (cardData != null) {
                    EventDispatcher.getInstance().requestCardView(cardData);
                }
                break;
            default:
                EventDispatcher.getInstance().onResponseForFailure("not_support");
                return;
        }
        EventDispatcher.getInstance().onRespone("success");
    }

    private static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
