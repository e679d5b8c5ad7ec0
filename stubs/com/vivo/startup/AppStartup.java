// Stand-in for the vendor app-startup framework (com.vivo.startup, not served); init does nothing.
package com.vivo.startup;

import android.app.Application;

public class AppStartup {
    public static void init(Application application) {
    }
}
