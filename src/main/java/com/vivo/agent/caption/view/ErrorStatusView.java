package com.vivo.agent.caption.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.agent.R;

/**
 * The error row at the end of the caption list: what went wrong and a retry button. The modes are
 * the caption statuses with 0xF0 in their high nibble: 241 recognition failed, 242 no network,
 * 243 server error, 244 a call or voice chat is playing.
 */
public class ErrorStatusView extends LinearLayout {
    private TextView errorText;
    private TextView retryButton;

    public ErrorStatusView(Context context) {
        this(context, null);
    }

    public ErrorStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorText = findViewById(R.id.caption_err_txt);
        retryButton = findViewById(R.id.caption_err_btn);
    }

    public void showError(int mode, OnClickListener listener) {
        int text;
        switch (mode) {
            case 242:
                text = R.string.caption_err_network;
                break;
            case 243:
                text = R.string.caption_err_server;
                break;
            case 244:
                text = R.string.caption_err_voip;
                break;
            default:
                text = R.string.caption_err_recognize;
        }
        errorText.setText(text);
        // A call ends by itself; the other errors can be retried.
        retryButton.setVisibility(mode == 244 ? GONE : VISIBLE);
        retryButton.setOnClickListener(listener);
    }

    /** x and y are in this view's coordinates. */
    public boolean isPointInButtonLayout(float x, float y) {
        if (retryButton.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        retryButton.getHitRect(rect);
        return rect.contains((int) x, (int) y);
    }
}
