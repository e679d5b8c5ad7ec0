/*
 * Settings row with a title, subtitle, summary, red-dot badge, arrow and divider, built from one
 * of three layouts chosen by ROM version. Each text and visibility setter stores its value in a
 * field and also applies it to the view when one is bound. onBindView looks the views up again and
 * replays the stored values, so calls made before or between binds are kept. On ROM 13 and later,
 * updateHeight sizes the row from the subtitle's visibility and the system font size. setFocused
 * picks the background from the enabled and focused states.
 */
package com.vivo.agent.view.custom;

import android.content.Context;
import android.preference.Preference;
import android.preference.VivoPreferenceBackground;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.FontSizeUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;

public class TextWithRedDotPreference extends Preference implements VivoPreferenceBackground {
    private Context context;
    private TextView titleView;
    private TextView subtitleView;
    private TextView summaryView;
    private ImageView redDotView;
    /**
     * Cached texts. Null or empty values are skipped on bind, which leaves the layout's own text
     * in place.
     */
    private String title;
    private String subtitle;
    private String summary;

    /**
     * Cached visibilities that are replayed on bind. The red dot and summary start hidden, and the
     * subtitle starts shown.
     */
    private int redDotVisibility = View.GONE;
    private int subtitleVisibility = View.VISIBLE;
    private int summaryVisibility = View.GONE;
    private ImageView arrowView;
    private View dividerView;
    private ConstraintLayout rootLayout;
    /**
     * Last value passed to setFocused, reapplied on each bind.
     */
    private boolean focused = false;
    private boolean dirty = false;

    public TextWithRedDotPreference(Context context) {
        super(context);
        this.context = context;
    }

    public TextWithRedDotPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TextWithRedDotPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public TextWithRedDotPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The first passing ROM check wins: 13 and later, then 11 and later, then the base layout.
        int layoutId;
        if (RomVersionUtil.isRomAtLeast13()) {
            layoutId = R.layout.preference_text_with_red_dot_rom13;
        } else if (RomVersionUtil.isRomAtLeast11()) {
            layoutId = R.layout.preference_text_with_red_dot_rom11;
        } else {
            layoutId = R.layout.preference_text_with_red_dot;
        }
        setLayoutResource(layoutId);
        super.onCreateView(parent);
        // The returned row is a separate inflation of the chosen layout using the preference's own
        // context, not the view built by super.onCreateView.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        rootLayout = view.findViewById(R.id.text_with_red_dot_root);
        titleView = view.findViewById(R.id.title_text);
        redDotView = view.findViewById(R.id.red_dot);
        arrowView = view.findViewById(R.id.arrow);
        SpecialStateBaseUtil.forbidNightMode(arrowView);
        dividerView = view.findViewById(R.id.preference_divider);
        subtitleView = view.findViewById(R.id.subtitle_text);
        summaryView = view.findViewById(R.id.summary_text);
        // Reapplying the background on each bind picks up any change in enabled state since the
        // last bind.
        setFocused(focused);

        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (redDotView != null) {
            redDotView.setVisibility(redDotVisibility);
        }

        if (subtitleView != null) {
            subtitleView.setVisibility(subtitleVisibility);
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
            }
            // Height depends on the subtitle's visibility, so it is recomputed right after that
            // visibility is set.
            updateHeight();
        }

        if (summaryView != null) {
            summaryView.setVisibility(summaryVisibility);
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
            }
        }
        // Dims the whole row to 0.7 alpha when disabled. This branch uses rootLayout directly, so
        // the layout must contain it.
        if (getShouldDisableView()) {
            setEnabledRecursive(rootLayout, isEnabled());
            rootLayout.setEnabled(isEnabled());
        }
    }

    private void setEnabledRecursive(View v, boolean enabled) {
        if (!enabled) {
            v.setAlpha(0.7f);
        } else {
            v.setAlpha(1.0f);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                setEnabledRecursive(g.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Example: with the subtitle GONE the row uses settings_single_pref_height, otherwise
     * settings_preference_height. That value always becomes the minimum height. Under a large font
     * level the fixed height becomes WRAP_CONTENT, so bigger text can grow the row past the
     * minimum. Does nothing before ROM 13 or before the first bind.
     */
    public void updateHeight() {
        if (!RomVersionUtil.isRomAtLeast13() || rootLayout == null) {
            return;
        }
        boolean isLargeFont = FontSizeUtils.isLargeFontLevel(context);
        int normalHeight = (int) AgentApplication.getContext().getResources()
                .getDimension(R.dimen.settings_preference_height);
        int height = normalHeight;
        if (subtitleView.getVisibility() == View.GONE) {
            height = (int) AgentApplication.getContext().getResources()
                    .getDimension(R.dimen.settings_single_pref_height);
        }
        rootLayout.setMinHeight(height);

        int finalHeight = isLargeFont ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        layoutParams.height = finalHeight;
        rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Unlike the bind step, these setters pass empty or null text straight to the view.
     */
    public void setSummaryText(String summary) {
        this.summary = summary;
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (subtitleView != null) {
            subtitleView.setText(subtitle);
        }
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** The description line under the title: the subtitle. */
    public void setDescription(String description) {
        setSubtitle(description);
    }

    /** The value shown at the row's end: the summary. */
    public void setValueText(String value) {
        setSummaryText(value);
    }

    /**
     * Takes a View visibility constant, stored for replay on bind.
     */
    public void setRedDotVisibility(int visibility) {
        redDotVisibility = visibility;
        if (redDotView != null ) {
            redDotView.setVisibility(visibility);
        }
    }

    public int getRedDotVisibility() {
        return redDotVisibility;
    }

    /**
     * On ROM 13 and later this also resizes the row through updateHeight.
     */
    public void setSubtitleVisibility(int visibility) {
        subtitleVisibility = visibility;
        if (subtitleView != null) {
            subtitleView.setVisibility(visibility);
            updateHeight();
        }
    }

    public void setSummaryVisibility(int visibility) {
        summaryVisibility = visibility;
        if (summaryView != null ) {
            summaryView.setVisibility(visibility);
        }
    }

    @Override
    public int getBackgroundRes() {
        return 1;
    }

    /**
     * A disabled row always gets a plain white background, whatever its focus. An enabled, focused
     * row gets the settings_focus color, and any other row gets the selector drawable. Before the
     * first bind, this only stores the flag.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
        if (rootLayout != null) {
            if (!isEnabled()) {
                rootLayout.setBackgroundColor(AgentApplication.getContext().getColor(R.color.color_white));
            }else if (focused) {
                rootLayout.setBackgroundColor(AgentApplication.getContext().getColor(R.color.settings_focus));
            } else {
                rootLayout.setBackgroundResource(R.drawable.selector_settings_preference_bg);
            }
        }
    }
}
