/*
 * Keeps a context and is installed as the content-change listener in the card engine's resolver
 * options; it declares no methods itself.
 */
package com.vivo.vipc.internal.consumer.nuwa;

import android.content.Context;

import com.vivo.nuwaengine.update.OnCardContentChangeListener;

public class CardContentChangeListener implements OnCardContentChangeListener {
    private Context context;

    public CardContentChangeListener(Context context) {
        this.context = context;
    }
}
