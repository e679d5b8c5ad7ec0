// Stand-in for the vendor framework's extra settings keys (com.vivo.provider.VivoSettings, not
// served).
package com.vivo.provider;

public class VivoSettings {
    public static final class Global {
        public static final String NFC_ON = "nfc_on";
    }
}
