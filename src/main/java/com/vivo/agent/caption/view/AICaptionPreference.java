package com.vivo.agent.caption.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.vivo.agent.R;
import com.vivo.agent.caption.CaptionLauncher;
import com.vivo.agent.caption.CaptionStateSettingHelper;
import com.vivo.agent.view.custom.TextWithRedDotPreference;

/**
 * The settings entry of the AI caption: offered only where the screen agent that shows captions is
 * installed; its summary tells whether captions are on, and follows the setting while the entry
 * is registered (until release).
 */
public class AICaptionPreference extends TextWithRedDotPreference {

    private ContentObserver captionObserver;

    public AICaptionPreference(Context context) {
        super(context);
        setTitleText(context.getString(R.string.setting_preference_aicaption_title));
    }

    public AICaptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTitleText(context.getString(R.string.setting_preference_aicaption_title));
    }

    public AICaptionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTitleText(context.getString(R.string.setting_preference_aicaption_title));
    }

    public boolean isAvailable() {
        return CaptionLauncher.isScreenAgentInstalled(getContext());
    }

    /** Shows the caption state now, and from here on whenever it changes. */
    public void refreshState() {
        boolean enabled = CaptionStateSettingHelper.isCaptionEnabled(getContext());
        setSummaryText(getContext().getString(enabled ? R.string.preference_common_on : R.string.preference_common_off));
        if (captionObserver == null) {
            captionObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    refreshState();
                }
            };
            CaptionStateSettingHelper.registerObserver(getContext(), captionObserver);
        }
    }

    /** Stops following the caption state. */
    public void release() {
        if (captionObserver != null) {
            CaptionStateSettingHelper.unregisterObserver(getContext(), captionObserver);
            captionObserver = null;
        }
    }
}
