// Stand-in for the vendor push SDK (com.vivo.push, obfuscated name i.b; not served): what to do
// with an arrived notification, the intent to open and whether the SDK shows it itself.
package com.vivo.push.i;

import android.content.Intent;

public class b {
    private final Intent intent;
    private final boolean showBySdk;

    public b(Intent intent, boolean showBySdk) {
        this.intent = intent;
        this.showBySdk = showBySdk;
    }

    public Intent a() {
        return intent;
    }

    public boolean b() {
        return showBySdk;
    }
}
