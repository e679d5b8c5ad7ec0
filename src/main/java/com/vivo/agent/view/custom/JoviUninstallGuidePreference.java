package com.vivo.agent.view.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Headset settings row that guides the user to uninstalling; its title, summary and intent come
 * from the preference XML.
 */
public class JoviUninstallGuidePreference extends Preference {
    public JoviUninstallGuidePreference(Context context) {
        super(context);
    }

    public JoviUninstallGuidePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoviUninstallGuidePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
