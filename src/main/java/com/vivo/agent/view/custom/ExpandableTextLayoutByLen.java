package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ExtensibleTextLayout for card answers: plain text with the card's spacing, or text folded to a
 * number of lines with the unfold button.
 */
public class ExpandableTextLayoutByLen extends ExtensibleTextLayout {
    public ExpandableTextLayoutByLen(Context context) {
        super(context);
    }

    public ExpandableTextLayoutByLen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextLayoutByLen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the whole text, unfolded. */
    public void setTextAndSpacing(CharSequence text) {
        getMainText().setText(text);
        unfold();
    }

    /** Shows text folded to maxLines lines, with the unfold button when there is more. */
    public void setExpandableText(CharSequence text, int maxLines) {
        setFoldText(text, maxLines);
    }

    public void setContentTextMinLines(int minLines) {
        getMainText().setMinLines(minLines);
    }

    public void setLineSpacingMultiplier(float multiplier) {
        getMainText().setLineSpacing(0f, multiplier);
    }

    public void setTextSize(float size) {
        getMainText().setTextSize(size);
    }

    public void setTextColor(int color) {
        getMainText().setTextColor(color);
    }
}
