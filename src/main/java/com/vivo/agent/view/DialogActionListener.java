package com.vivo.agent.view;

import android.view.View;

/**
 * A dialog listener of the settings screens that the setting preferences also tell when they
 * bind their views.
 */
public interface DialogActionListener extends com.vivo.agent.base.dialog.DialogActionListener {

    /** The preference of this key has bound its view: onPreferenceViewClick is told. */
    default void onAction(String key, View view) {
        onPreferenceViewClick(key, view);
    }

    /** The view of the preference of this key, for the screen to set up. */
    default void onPreferenceViewClick(String key, View view) {
    }
}
