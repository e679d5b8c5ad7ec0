/*
 * Volume row holding an icon, a title and a seek bar. onCreateView picks the layout by ROM
 * version, and initViews caches the views, sets the icon drawable for night or day mode and styles
 * the seek bar. initViews also attaches the change listener and icon alpha that were stored before
 * the view existed. setVolume moves the thumb, then updateEnabled greys the icon and title at zero
 * and widens the seek bar's left margin so the muted state is indented. onBindView hands the row
 * to an optional DialogActionListener and dims the tree when the preference is disabled.
 */
package com.vivo.agent.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.util.AccessibilityUtil;
import com.vivo.agent.view.DialogActionListener;

public class VolumeSeekBarPreference extends Preference {
    private ImageView iconView;
    private View titleView;
    private SeekBar seekBar;
    private DialogActionListener listener;
    /**
     * Alpha last passed to setIconAlpha, reapplied when views are created. It starts at 0.
     */
    private float alpha;
    /**
     * Stored so a listener set before onCreateView is attached in initViews.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener;

    public VolumeSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    public VolumeSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBarPreference(Context context) {
        this(context, null);
    }

    /**
     * Stores the listener and also attaches it to a seek bar that already exists.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarListener = listener;
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(listener);
        }
    }

    public void setVolume(int progress) {
        if (seekBar != null) {
            // Uses the same margin rule that updateSeekBarMargin applies again at the end of this
            // call, through updateEnabled.
            if (RomVersionUtil.isRomAtLeast11()) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seekBar.getLayoutParams();
                if (progress == 0) {
                    params.leftMargin = AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.jovi_volume_card_seekbar_margin_start)
                        + AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.setting_volume_seekbar_margin_start);
                } else {
                    params.leftMargin = AgentApplication.getContext().getResources().getDimensionPixelSize(R.dimen.setting_volume_seekbar_margin_start);
                }
                seekBar.setLayoutParams(params);
            }
            seekBar.setProgress(progress);
            seekBar.invalidate();
        }
        // Runs even before views exist, since each of its steps checks for null.
        updateEnabled(progress);
    }

    /**
     * Progress 0 disables the icon and title, which lets the icon's selector drawable and the
     * title show a disabled state. The seek bar margin is then recomputed.
     */
    public void updateEnabled(int progress) {
        if (iconView != null) {
            iconView.setEnabled(progress != 0);
        }
        if (titleView != null) {
            titleView.setEnabled(progress != 0);
        }
        updateSeekBarMargin(progress);
    }

    /**
     * Example: at progress 0 the left margin is setting_volume_seekbar_margin_start plus
     * jovi_volume_card_seekbar_margin_start. At any other progress it is
     * setting_volume_seekbar_margin_start alone. The cast requires the seek bar's parent to give
     * it margin layout params.
     */
    private void updateSeekBarMargin(int progress) {
        if (seekBar != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) seekBar.getLayoutParams();
            Resources resources = seekBar.getContext().getResources();
            if (progress != 0) {
                params.leftMargin = resources.getDimensionPixelSize(R.dimen.setting_volume_seekbar_margin_start);
            } else {
                params.leftMargin = resources.getDimensionPixelSize(R.dimen.setting_volume_seekbar_margin_start) +
                        resources.getDimensionPixelSize(R.dimen.jovi_volume_card_seekbar_margin_start);
            }

            seekBar.setLayoutParams(params);
        }
    }

    /**
     * Acts only when the max changes. Progress is zeroed first and the icon, title and margin are
     * not updated, so a following setVolume is needed to show the real level.
     */
    public void  setMaxVolume(int maxVolume) {
        if (seekBar != null && seekBar.getMax() != maxVolume) {
            seekBar.setProgress(0);
            seekBar.setMax(maxVolume);
        }
    }

    /**
     * Only stores the listener. Unlike setOnSeekBarChangeListener, it reaches the seek bar only
     * when initViews next runs.
     */
    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        if (RomVersionUtil.isRomAtLeast11()) {
            setLayoutResource(R.layout.settings_main_sound_seekbar_rom11);
        } else {
            setLayoutResource(R.layout.settings_main_sound_seekbar);
        }
        // initViews runs for each created view, so the cached fields point at the newest row.
        View view = super.onCreateView(parent);
        initViews(view);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (listener != null) {
            listener.onAction(getKey(), view);
        }

        // Setting alpha on the whole tree here, to 1.0 or 0.7, overrides the value setIconAlpha
        // applied during initViews.
        if (getShouldDisableView()) {
            setEnabledRecursive(view, isEnabled());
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

    private void initViews(View view) {
        // The icon and seek bar must exist in the layout, as they are used below without null
        // checks.
        titleView = view.findViewById(com.vivo.base.agent.R.id.titleTv);
        iconView = view.findViewById(R.id.volume_seekbar_icon);
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            iconView.setImageResource(R.drawable.selector_jovi_volume_dark);
        } else {
            iconView.setImageResource(R.drawable.selector_jovi_volume);
        }
        seekBar = view.findViewById(R.id.volume_seekbar);
        ReflectionUnit.setSeekBarVigourStyle(seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        setIconAlpha(alpha);
        setTalkbackHint();
    }

    public void setTalkbackHint() {
        AccessibilityUtil.setDescriptions(seekBar, AgentApplication.getContext().getString(R.string.talkback_drag_control), " ");
    }

    /**
     * Stores the value for the next view creation and applies it to the icon and seek bar when
     * they exist.
     */
    public void setIconAlpha(float value) {
        alpha = value;
        if (iconView != null) {
            iconView.setAlpha(value);
        }
        if (seekBar != null) {
            seekBar.setAlpha(value);
        }
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
