// Stand-in for the vendor card engine's view resolver (not served); the engine is absent, so no
// card resolves.
package com.vivo.nuwaengine.resolve;

import android.content.Context;
import android.view.ViewGroup;

public class AppletViewResolver {
    private static final AppletViewResolver INSTANCE = new AppletViewResolver();

    public static AppletViewResolver getInstance() {
        return INSTANCE;
    }

    public void setResolveOptions(ResolverOptions options) {
    }

    public ResolvedCard getResolvedCard(long id, String layoutPath, Context context, ViewGroup parent) {
        return null;
    }

    public ResolvedCard getResolvedCard(long id) {
        return null;
    }

    public void releaseResolvedCard(long id) {
    }

    public void releaseAllCards() {
    }

    public void releaseOtherCardsExcept(long id) {
    }
}
