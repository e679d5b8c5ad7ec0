package com.vivo.vipc.consumer.api;

import android.view.View;

import com.vivo.vipc.internal.consumer.nuwa.CardKey;

/**
 * A card view made from producer data, with the key of the content it shows.
 */
public class NuwaView {
    private final View view;
    private final CardKey key;

    public NuwaView(View view, CardKey key) {
        this.view = view;
        this.key = key;
    }

    public View getView() {
        return view;
    }

    public CardKey getKey() {
        return key;
    }
}
