package com.vivo.agent.incallvoicectl;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * The settings entry of the in-call voice control; shown only where the phone has it.
 */
public class InCallVoiceCtlPreference extends Preference {

    public InCallVoiceCtlPreference(Context context) {
        super(context);
    }

    public InCallVoiceCtlPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InCallVoiceCtlPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isAvailable() {
        return VoiceControlUtils.isAnswerExist();
    }
}
