package com.vivo.agent.business.chatmode.activity;

import android.app.Activity;

/**
 * The chat pages' handler under the name the play page uses; it is the ActivityHandler.
 */
public class ChatInteractionHandler extends ActivityHandler {

    public ChatInteractionHandler(Activity activity) {
        super(activity);
    }
}
