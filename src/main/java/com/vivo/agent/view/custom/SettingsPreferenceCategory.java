/*
 * Preference category whose bound row gets vertical padding based on whether the category has a
 * title. After that, an optional DialogActionListener receives the key and the row, and a disabled
 * category is dimmed by lowering alpha across its whole view tree. The last bound row is kept so
 * setTopPadding can change it later.
 */
package com.vivo.agent.view.custom;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.view.DialogActionListener;

public class SettingsPreferenceCategory extends PreferenceCategory {
    /**
     * Last row passed to onBindView. Null until the first bind.
     */
    private View boundView;
    private DialogActionListener listener;

    public SettingsPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        this.boundView = view;
        TextView titleView = view.findViewById(android.R.id.title);
        // Untitled categories get 6dp above and below. Titled ones get 16dp above and 3dp below,
        // converted to pixels.
        int bottomPadding = 6;
        int topPadding = 6;
        if (!TextUtils.isEmpty(getTitle())) {
            topPadding = 16;
            bottomPadding = 3;
        }

        view.setPadding(view.getPaddingLeft(),
                DensityUtils.dpToPx(view.getContext(), topPadding),
                view.getPaddingRight(),
                DensityUtils.dpToPx(view.getContext(), bottomPadding));
        // Runs after the padding is set, so the listener's changes take precedence.
        if (listener != null) {
            listener.onAction(getKey(), boundView);
        }
        if (getShouldDisableView()) {
            setEnabledRecursive(boundView, isEnabled());
            boundView.setEnabled(isEnabled());
        }
    }

    /**
     * Disabled views are drawn at 0.7 alpha and enabled ones at 1.0. Children are visited from
     * last to first, and only appearance changes, not the enabled flag.
     */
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

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only the row already bound. The next onBindView resets the top padding to 6dp or
     * 16dp.
     */
    public void setTopPadding(int top) {
        if (boundView != null) {
            boundView.setPadding(boundView.getPaddingLeft(),
                    DensityUtils.dpToPx(boundView.getContext(), top),
                    boundView.getPaddingRight(),
                    boundView.getPaddingBottom());
        }
    }
}
