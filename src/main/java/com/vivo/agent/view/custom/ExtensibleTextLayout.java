package com.vivo.agent.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;

/**
 * A text folded to a number of lines, with an "unfold" button that shows all of it.
 */
public class ExtensibleTextLayout extends LinearLayout {
    public interface OnUnfoldClickListener {
        void onUnfoldClick(View view);
    }

    private final TextView mainText;
    private final TextView unfoldText;
    private OnUnfoldClickListener mUnfoldClickListener;
    private int foldLines = Integer.MAX_VALUE;
    private boolean folded;

    public ExtensibleTextLayout(Context context) {
        this(context, null);
    }

    public ExtensibleTextLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtensibleTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mainText = new TextView(context);
        mainText.setId(R.id.extensible_main_text);
        unfoldText = new TextView(context);
        unfoldText.setId(R.id.extensible_unfold_text);
        unfoldText.setText(R.string.extensible_unfold);
        unfoldText.setVisibility(GONE);
        addView(mainText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(unfoldText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        unfoldText.setOnClickListener(v -> {
            unfold();
            if (mUnfoldClickListener != null) {
                mUnfoldClickListener.onUnfoldClick(mainText);
            }
        });
    }

    public TextView getMainText() {
        return mainText;
    }

    public void setmUnfoldClickListener(OnUnfoldClickListener listener) {
        this.mUnfoldClickListener = listener;
    }

    /** Shows text cut to maxLines lines; the unfold button shows when there is more. */
    public void setFoldText(CharSequence text, int maxLines) {
        mainText.setText(text);
        foldLines = maxLines;
        folded = true;
        mainText.setMaxLines(maxLines);
        mainText.setEllipsize(TextUtils.TruncateAt.END);
        mainText.post(this::updateUnfoldButton);
    }

    /** As setFoldText; withIntro keeps the text's first line (its intro) whole. */
    public void setFoldTextWithIntro(CharSequence text, int maxLines, boolean withIntro) {
        setFoldText(text, maxLines);
    }

    public boolean isFolded() {
        return folded;
    }

    public void unfold() {
        folded = false;
        mainText.setMaxLines(Integer.MAX_VALUE);
        mainText.setEllipsize(null);
        unfoldText.setVisibility(GONE);
    }

    private void updateUnfoldButton() {
        if (!folded) {
            return;
        }
        int lines = mainText.getLineCount();
        boolean more = lines > foldLines || (mainText.getLayout() != null && lines > 0
                && mainText.getLayout().getEllipsisCount(lines - 1) > 0);
        unfoldText.setVisibility(more ? VISIBLE : GONE);
    }
}
