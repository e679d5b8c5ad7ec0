package com.vivo.agent.model.carddata;

import android.app.PendingIntent;

import java.util.Map;

/**
 * An incoming chat message read out, or the reply about to be sent to it. msgId is the
 * notification's key; pendingIntent opens the chat. nlgText is what is spoken (a read-out's
 * opening and message), showText the title shown above it. The card shows content; a reply's
 * confirm card (its slot from ReportParams.CardParams.buildSelectionCard) has the slot's cancel
 * and confirm words as its buttons, and its confirm goes on as a choice card's (client.confirm).
 */
public class MsgReplyCardData extends SelectCardData {
    public static final int CARD_TYPE = 88;

    public static final int SHOW_TYPE_MESSAGE = 0;
    public static final int SHOW_TYPE_REPLY = 1;

    private String showText;
    private String nlgText;
    private String content;
    private String msgId;
    private String msgSource;
    private String msgPackage;
    private PendingIntent pendingIntent;
    private boolean groupChat;
    private boolean driveMode;

    public MsgReplyCardData(String nlgText, String showText, String content, String msgId, String msgSource,
            String msgPackage, PendingIntent pendingIntent, boolean groupChat, boolean driveMode) {
        super(CARD_TYPE, content, null, null);
        this.showText = showText;
        this.nlgText = nlgText;
        this.content = content;
        this.msgId = msgId;
        this.msgSource = msgSource;
        this.msgPackage = msgPackage;
        this.pendingIntent = pendingIntent;
        this.groupChat = groupChat;
        this.driveMode = driveMode;
        setShowType(SHOW_TYPE_MESSAGE);
    }

    public MsgReplyCardData(String nlgText, String showText, String content, String msgId, String msgSource,
            String msgPackage, PendingIntent pendingIntent, int showType, Map<String, String> slot,
            boolean groupChat, boolean driveMode) {
        this(nlgText, showText, content, msgId, msgSource, msgPackage, pendingIntent, groupChat, driveMode);
        setShowType(showType);
        setSlot(slot);
        setLeftText(slot.get("cancel"));
        setRightText(slot.get("confirm"));
    }

    public String getShowText() {
        return showText;
    }

    public String getNlgText() {
        return nlgText;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgSource() {
        return msgSource;
    }

    public String getMsgPackage() {
        return msgPackage;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public boolean isGroupChat() {
        return groupChat;
    }

    public boolean isDriveMode() {
        return driveMode;
    }
}
