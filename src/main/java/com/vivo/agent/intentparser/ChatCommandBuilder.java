package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * The "chat" domain. "chat.chat_mode" is small talk on the chat page, "chat.v_play" a game on the
 * V play page (its slot skill_category names the game, the nlg "asr" the user's words), and
 * "chat.cat_care" the cat game page at the slot enter_link. A scene whose page is not in front
 * opens it (the notify types 15, 28 and 27) and is kept as the page's last scene; on its page the
 * scene is an answer: each reply of its display {"content":[{"nlgText","type","audio","image"}]}
 * (else its nlg text) is a chat card carrying the game's name, and the nlg text is spoken. A cat
 * care scene is the cat game's current scene; it needs the display, which the cat game page reads.
 */
public class ChatCommandBuilder extends CommandBuilder {
    private static final String TAG = "ChatCommandBuilder";
    private static final Map<String, Integer> PAGES = new HashMap<>();

    static {
        PAGES.put("chat.chat_mode", 15);
        PAGES.put("chat.v_play", 28);
        PAGES.put("chat.cat_care", 27);
    }

    public ChatCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        Integer page = PAGES.get(command);
        if (page == null) {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        ChatViewStatusManager chat = ChatViewStatusManager.getInstance();
        if (page == 27) {
            chat.setCurrentSceneItem(item);
        }
        boolean inFront = page == 28 ? chat.getVPlayResumeFlag() : page == 27 ? chat.isCatGame() : chat.isShowFlag();
        if (!inFront) {
            chat.setLastSceneItem(item);
            if (page == 15) {
                // The chat page stays open after an answer only in chat mode, as its startChatMode sets it.
                chat.setChatModel(true, TextUtils.isEmpty(chat.getModelName()) ? "chitchat_mode" : chat.getModelName());
            }
            EventDispatcher.getInstance().notifyAgent(page);
        } else {
            showAnswers(item);
        }
        EventDispatcher.getInstance().onRespone("success");
    }

    private void showAnswers(LocalSceneItem item) {
        LocalSceneItem.Display display = null;
        if (!TextUtils.isEmpty(item.getDisplay())) {
            try {
                display = new Gson().fromJson(item.getDisplay(), LocalSceneItem.Display.class);
            } catch (JsonParseException e) {
                LogUtils2.w(TAG, "display " + item.getDisplay(), e);
            }
        }
        EventDispatcher.getInstance().requestNlg(item.getNlg().get("text"), true);
        String gameName = item.getSlot().get("skill_category");
        String chatRole = ChatViewStatusManager.getInstance().getModelName();
        if (display == null || display.getContent() == null) {
            String text = item.getNlg().get("text");
            if (!TextUtils.isEmpty(text)) {
                requestChatCard(new ChatCardData(null, null, null, text, chatRole), gameName);
            }
            return;
        }
        for (LocalSceneItem.Display.Content content : display.getContent()) {
            requestChatCard(new ChatCardData(content.getAudio(), content.getImage(), null, content.getNlgText(),
                    chatRole), gameName);
        }
    }

    private static void requestChatCard(ChatCardData card, String gameName) {
        card.setChatGameName(gameName);
        EventDispatcher.getInstance().requestCardView(card);
    }
}
