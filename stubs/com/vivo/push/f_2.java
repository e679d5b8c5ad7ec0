// Stand-in for the vendor push SDK's client (com.vivo.push, obfuscated name f_2; not served).
// No push service runs here: turning push on or off answers with a failure code, and
// initialising does nothing.
package com.vivo.push;

import android.content.Context;

public class f_2 {
    /** The SDK's "push service unavailable" result. */
    public static final int CODE_UNAVAILABLE = 101;
    private static final f_2 INSTANCE = new f_2();

    public static f_2 a(Context context) {
        return INSTANCE;
    }

    /** Turns push on. */
    public void a(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(CODE_UNAVAILABLE);
        }
    }

    /** Turns push off. */
    public void b(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(CODE_UNAVAILABLE);
        }
    }

    /** Initialises the client. */
    public void b(Context context) {
    }
}
