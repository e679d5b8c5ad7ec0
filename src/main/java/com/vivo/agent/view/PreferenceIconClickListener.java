package com.vivo.agent.view;

import android.view.View;

/**
 * A settings screen told when a preference of it has bound its icon view: the preferences report
 * their views through DialogActionListener.onAction, which reaches onPreferenceIconClick here.
 */
public interface PreferenceIconClickListener extends DialogActionListener {

    /** The preference of this key has bound its view (iconView). */
    void onPreferenceIconClick(String key, View iconView);

    @Override
    default void onAction(String key, View view) {
        onPreferenceIconClick(key, view);
    }
}
