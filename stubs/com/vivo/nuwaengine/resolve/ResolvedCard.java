// Stand-in for a card of the vendor card engine (not served).
package com.vivo.nuwaengine.resolve;

import android.view.View;

import com.vivo.nuwaengine.update.AppletUpdateHelper;

public class ResolvedCard {
    public View getResolvedView() {
        return null;
    }

    public AppletUpdateHelper getAppletUpdateHelper() {
        return new AppletUpdateHelper();
    }
}
