package com.vivo.agent.model.carddata;

import android.widget.RemoteViews;

/**
 * A card drawn by an actor plugin: its RemoteViews, built from the plugin's resources.
 */
public class RemoteCardData extends BaseCardData {
    public static final int CARD_TYPE = 14;

    private String pluginName;
    private RemoteViews remoteViews;

    public RemoteCardData(String pluginName, RemoteViews remoteViews) {
        super(CARD_TYPE);
        this.pluginName = pluginName;
        this.remoteViews = remoteViews;
    }

    public String getPluginName() {
        return pluginName;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }
}
