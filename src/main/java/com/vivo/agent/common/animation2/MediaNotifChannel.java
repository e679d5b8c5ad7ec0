/*
 * Holds a channel name read from app resources when the class loads, so the application context
 * must exist by then.
 */
package com.vivo.agent.common.animation2;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;

public class MediaNotifChannel {
    public static final String channelName = AgentApplication.getContext().getString(R.string.media_notif_channel_name);
}
