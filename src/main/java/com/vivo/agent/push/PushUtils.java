package com.vivo.agent.push;

import android.content.Context;

import com.vivo.agent.base.prefs.MultiProcessSpSettings;
import com.vivo.push.f_2;

/**
 * Push client setup for the amservice process.
 */
public class PushUtils {

    /** Initialises the push client; push messages are shown only once privacy is confirmed. */
    public static void startPushService(Context context) {
        f_2.a(context).b(context);
    }

    public static boolean getUserPrivacyConfirmed() {
        return MultiProcessSpSettings.isUserPrivacyConfirmed();
    }
}
