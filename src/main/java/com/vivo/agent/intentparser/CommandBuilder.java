package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;

/**
 * Turns one recognised scene (a vertical payload item, action "domain.intent") into the work of a
 * domain: IntentParserManager picks the builder by the action's domain and calls
 * {@link #buildCommand}; the builder acts and answers through EventDispatcher.
 */
public abstract class CommandBuilder {
    protected Context mContext;

    public CommandBuilder(Context context) {
        mContext = context;
    }

    /** Handles the scene; sentence is the scene's action ("domain.intent"). */
    public void buildCommand(LocalSceneItem item, String sentence) {
        generateCommand(item, sentence);
    }

    protected abstract void generateCommand(LocalSceneItem item, String command);
}
