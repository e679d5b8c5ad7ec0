// Stand-in for the vendor framework title bar com.vivo.common.BbkTitleView (not served); called members only.
package com.vivo.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;

public class BbkTitleView extends LinearLayout {
    public static final int TITLE_BTN_BACK = 1;
    public static final int TITLE_BTN_CREATE = 2;
    public static final int TITLE_BTN_NEW = 3;

    private final Button leftButton;
    private final TextView centerView;
    private final Button rightButton;
    private final Drawable leftButtonBackground;
    private boolean dividerShown;

    public BbkTitleView(Context context) {
        this(context, null);
    }

    public BbkTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        centerView = new TextView(context);
        leftButtonBackground = leftButton.getBackground();
        rightButton = new Button(context);
        rightButton.setVisibility(GONE);
        addView(leftButton);
        addView(centerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        // The vendor bar holds the right button in a LinearLayout of its own, whose margin the app
        // sets (EngineSettingsMainActivity.adjustRightButtonMargin); the bar keeps its full width.
        LinearLayout rightButtonParent = new LinearLayout(context);
        rightButtonParent.setGravity(Gravity.CENTER_VERTICAL);
        rightButtonParent.addView(rightButton);
        addView(rightButtonParent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getCenterView() {
        return centerView;
    }

    public void setCenterText(CharSequence text) {
        centerView.setText(text);
    }

    /** The app asks for TITLE_BTN_BACK only: the back button's picture, with no word. */
    public void setLeftButtonIcon(int icon) {
        leftButton.setText(null);
        leftButton.setBackgroundResource(R.drawable.bbktitle_btn_back);
    }

    /** The word alone, on the button's own background. */
    public void setLeftButtonText(CharSequence text) {
        leftButton.setBackground(leftButtonBackground);
        leftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setLeftButtonClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        centerView.setOnClickListener(listener);
    }

    /** A title tap scrolls the given view back to its top. */
    public void setOnTitleClickListener(final View scrollView) {
        centerView.setOnClickListener(v -> {
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(GONE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public void showDivider(boolean show) {
        dividerShown = show;
    }
}
