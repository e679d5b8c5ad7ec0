// Stand-in for the vendor identifier SDK (com.vivo.identifier, not served); the device offers no
// OAID/VAID/AAID here.
package com.vivo.identifier;

import android.content.Context;

public class IdentifierManager {
    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }
}
