package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.msgreply.MessageReplyManager;

/**
 * The "social" domain. social.ask_input_content is the user's spoken reply to a message read
 * aloud (after MessageReplyManager asked for one): slot "content" is the reply's text, shown on
 * the reply's confirm card (Send / Re-enter).
 */
public class SocialCommandBuilder extends CommandBuilder {

    public SocialCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        if (!"social.ask_input_content".equals(command)) {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        MessageReplyManager.getInstance().requestMsgReplyConfirm(item.getSlot().get("content"));
    }
}
