// Stand-in for the vendor media player SDK's configuration (com.vivo.playersdk, not served);
// init only records the context.
package com.vivo.playersdk.common;

import android.content.Context;

public class PlaySDKConfig {
    private static final PlaySDKConfig INSTANCE = new PlaySDKConfig();
    private Context context;

    public static PlaySDKConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }
}
