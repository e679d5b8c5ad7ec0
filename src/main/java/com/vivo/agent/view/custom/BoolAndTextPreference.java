package com.vivo.agent.view.custom;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Preference row with a switch and, below the title, an optional tip text that can be clicked
 * (for example "install the app"). Toggling the switch reports the new Boolean to the
 * OnPreferenceChangeListener; the switch keeps the new state only if the listener accepts it.
 * Values set before binding are kept and applied at bind time.
 */
public class BoolAndTextPreference extends Preference {
    private Switch switchView;
    private TextView tipView;
    private View dividerView;
    private boolean switchChecked;
    private boolean showDivider;
    private CharSequence tipText;
    private View.OnClickListener tipClickListener;

    public BoolAndTextPreference(Context context) {
        super(context);
    }

    public BoolAndTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoolAndTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(context);
        title.setId(android.R.id.title);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Switch checkable = new Switch(context);
        checkable.setId(android.R.id.checkbox);
        row.addView(checkable);
        root.addView(row);
        TextView tip = new TextView(context);
        tip.setId(android.R.id.summary);
        root.addView(tip);
        View divider = new View(context);
        divider.setId(android.R.id.widget_frame);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return root;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchView = view.findViewById(android.R.id.checkbox);
        tipView = view.findViewById(android.R.id.summary);
        dividerView = view.findViewById(android.R.id.widget_frame);
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(switchChecked);
        switchView.setOnCheckedChangeListener(this::onSwitchChanged);
        applyTip();
        dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    private void onSwitchChanged(CompoundButton button, boolean checked) {
        if (callChangeListener(checked)) {
            switchChecked = checked;
        } else {
            button.setOnCheckedChangeListener(null);
            button.setChecked(switchChecked);
            button.setOnCheckedChangeListener(this::onSwitchChanged);
        }
    }

    public void setSwitchChecked(boolean checked) {
        this.switchChecked = checked;
        if (switchView != null) {
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(this::onSwitchChanged);
        }
    }

    public void setShowDivider(boolean show) {
        this.showDivider = show;
        if (dividerView != null) {
            dividerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setTipText(CharSequence text) {
        this.tipText = text;
        applyTip();
    }

    public void setTipClickListener(View.OnClickListener listener) {
        this.tipClickListener = listener;
        applyTip();
    }

    private void applyTip() {
        if (tipView == null) {
            return;
        }
        tipView.setText(tipText);
        tipView.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
        tipView.setOnClickListener(tipClickListener);
    }
}
