/*
 * Returns a cached handler for a subView and rebuilds it only when the kind changes. "jump" gets a
 * JumpDisplayHandler; any other value, including null, gets a GeneralDisplayHandler.
 */
package com.vivo.agent.executor.display;

import android.content.Context;

public class DisplayHandlerFactory {

    public static BaseDisplayHandler handler;

    public static BaseDisplayHandler getHandler(Context context, String subView) {
        if ("jump".equals(subView)) {
            if (!(handler instanceof JumpDisplayHandler)) {
                handler = new JumpDisplayHandler(context);
            }
        } else if (!(handler instanceof GeneralDisplayHandler)) {
            handler = new GeneralDisplayHandler(context);
        }
        return handler;
    }

}
