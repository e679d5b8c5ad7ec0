package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.service.ExecutorServiceHolder;

/**
 * The "map" domain: a map command is a voice query for the map app; its slots (token and query)
 * go to the map app over its voice channel (ExecutorServiceHolder), which answers the user itself.
 */
public class MapCommandBuilder extends CommandBuilder {

    public MapCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        ExecutorServiceHolder.getInstance().sendBaiduVoiceQuery(false, item.getSlot());
        EventDispatcher.getInstance().onRespone("success");
    }
}
