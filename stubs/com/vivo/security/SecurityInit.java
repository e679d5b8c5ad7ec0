// Stand-in for the vendor security SDK com.vivo.security (not served); initialize does nothing.
package com.vivo.security;

import android.content.Context;

public final class SecurityInit {
    private SecurityInit() {
    }

    public static void initialize(Context context) {
    }
}
