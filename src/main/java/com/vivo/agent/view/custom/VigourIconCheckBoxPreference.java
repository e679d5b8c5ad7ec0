/*
 * Checkbox preference row with an icon and an extra summary line. On bind it looks up its views,
 * replays the cached summary, forces the icon visible and lets an optional DialogActionListener
 * act on the row. On ROM 11 and later it then resets the title block's margins and the title's
 * text size. A disabled row dims only its icon.
 */
package com.vivo.agent.view.custom;

import android.content.Context;
import android.preference.VivoCheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.view.DialogActionListener;

public class VigourIconCheckBoxPreference extends VivoCheckBoxPreference {
    private ImageView iconView;
    private TextView summaryView;
    private TextView titleView;
    /**
     * Cached so a summary set before or between binds is applied on the next bind.
     */
    private String summaryText;
    private LinearLayout titleContainer;
    private DialogActionListener listener;
    private Context context;

    public VigourIconCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public VigourIconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VigourIconCheckBoxPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        titleContainer = view.findViewById(R.id.dashboard_title);
        titleView = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(R.id.summary_ex);
        iconView = view.findViewById(android.R.id.icon);
        setSummaryText(summaryText);
        // The layout must contain an android.R.id.icon view, since it is used here without a null
        // check.
        iconView.setVisibility(View.VISIBLE);
        // Runs before the ROM 11 adjustments, so the title margins and text size below replace any
        // the listener set.
        if (listener != null) {
            listener.onAction(getKey(), view);
        }
        if (RomVersionUtil.isRomAtLeast11()) {
            //标题边距
            if (titleContainer != null) {
                // Replaces the container's layout params with MATCH_PARENT ones that have 20dp
                // left and right margins and 16dp top and bottom margins. Using the RelativeLayout
                // type assumes the container sits in a RelativeLayout.
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                int titleLeftPadding = DensityUtils.dpToPx(context, 20);
                int titleTopPadding = DensityUtils.dpToPx(context, 16);
                titleLayoutParams.setMargins(titleLeftPadding, titleTopPadding, titleLeftPadding, titleTopPadding);
                titleContainer.setLayoutParams(titleLayoutParams);
            }
            //标题字号
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
        // Only the icon is dimmed, to 0.7 alpha. The title and summary keep their normal look.
        if(getShouldDisableView()){
            if (!isEnabled()) {
                iconView.setAlpha(0.7f);
            } else {
                iconView.setAlpha(1.0f);
            }
        }
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
        if (this.summaryView != null) {
            this.summaryView.setText(summaryText);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
