/*
 * Text view that, once its width is known, trims long text from the start so the tail stays
 * visible, and wipes its text when hidden or detached. reset and cancelTyping clear the typing
 * counters and text, and cancelTyping also disposes the public disposable if it is still active.
 */
package com.vivo.agent.floatwindow.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.agent.util.LogUtils2;

import io.reactivex.disposables.Disposable;

public class InputTextView extends AppCompatTextView {
    private final String TAG = "InputTextView";

    private String textContent;

    public Disposable disposable;
    public Context context;
    private long animationDelay = 80;
    private int currentIndex = 0;
    private int textLength = 0;

    private boolean withAnimation = true;

    private boolean needStop = false;
    private Integer viewWidth;

    public InputTextView(Context context) {
        this(context, null, 0);
    }

    public InputTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * reset runs before any size change, so its empty text bypasses trimming.
     */
    public InputTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        reset();
    }


    public void reset() {
        currentIndex = 0;
        textLength = 0;
        withAnimation = true;
        setText("");
    }

    public void setWithanmation(boolean withanmation) {
        this.withAnimation = withanmation;
    }

    public void setNeedStop(boolean needStop) {
        this.needStop = needStop;
    }

    /**
     * Non-null input is only stored with its length and is not displayed; null disposes any active
     * disposable and clears the shown text but keeps the old stored content.
     */
    public void setTextContent(String textContent) {
        LogUtils2.d(TAG, "setTextContent: " + textContent);
        if(textContent != null){
            this.textContent = textContent;
            textLength = textContent.length();
        } else {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            setText(null);
        }
    }

    public void cancelTyping(){
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        reset();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any state other than VISIBLE cancels typing and empties both the shown text and the
        // stored content; VISIBLE passes straight through.
        if (visibility != VISIBLE) {
            cancelTyping();
            setText("");
            textContent = "";
        }
        LogUtils2.d(TAG, "inputtextview setVisibility: "+visibility+", text: "+getText());
        super.setVisibility(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTyping();
        textContent = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stays null until the first size change; until then setText skips trimming.
        viewWidth = w;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // TextUtils.ellipsize with START returns text led by an ellipsis when it does not fit the
        // width. Only that case is rewritten, taking the tail from the original text and dropping
        // the ellipsis itself.
        if (!TextUtils.isEmpty(text) && viewWidth != null) {
            CharSequence ellipsize = TextUtils.ellipsize(text, getPaint(), viewWidth, TextUtils.TruncateAt.START);
            if (ellipsize != null) {
                String s = ellipsize.toString();
                if (s.startsWith("\u2026")) {
                    int length = text.length();
                    // Net effect is to keep s.length() - 1 trailing characters. For example,
                    // length 20 with s = ellipsis + 9 chars gives 20 - 9 = 11, keeping the
                    // last 9 characters without the ellipsis.
                    int startIndex = length - (s.length() - 1);
                    if (startIndex >= 0) {
                        text = text.subSequence(startIndex, length);
                    }
                }
            }
        }
        super.setText(text, type);
    }

}
