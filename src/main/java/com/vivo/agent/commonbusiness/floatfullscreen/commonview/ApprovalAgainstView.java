package com.vivo.agent.commonbusiness.floatfullscreen.commonview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.report.ApprovalReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The approve / against buttons under an answer. A tap reports the feedback for the question and
 * answer given to initViewState, once.
 */
public class ApprovalAgainstView extends LinearLayout {
    /** Color modes of initViewState: 0 day, 1 night (float), 2 day, 3 night (full screen). */
    private int mode;
    private int windowStyle;
    private boolean inKeyboardWindow;
    private String problem;
    private String answer;
    private Integer eventAction;
    private boolean reported;
    private PopupWindow popupWindow;
    private final ImageView approveView;
    private final ImageView againstView;

    public ApprovalAgainstView(Context context) {
        this(context, null);
    }

    public ApprovalAgainstView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApprovalAgainstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        approveView = new ImageView(context);
        approveView.setId(R.id.approval_view);
        approveView.setImageResource(R.drawable.ic_approval);
        againstView = new ImageView(context);
        againstView.setId(R.id.against_view);
        againstView.setImageResource(R.drawable.ic_against);
        addView(approveView);
        addView(againstView);
        approveView.setOnClickListener(v -> report("1"));
        againstView.setOnClickListener(v -> report("2"));
    }

    public void initViewState(int mode, String problem, String answer, Integer eventAction) {
        this.problem = problem;
        this.answer = answer;
        this.eventAction = eventAction;
        this.reported = false;
        approveView.setSelected(false);
        againstView.setSelected(false);
        switchColorMode(mode == 1 || mode == 3);
        this.mode = mode;
    }

    public void setWindowStyle(int windowStyle) {
        this.windowStyle = windowStyle;
    }

    public void setInKeyboardWindow(boolean inKeyboardWindow) {
        this.inKeyboardWindow = inKeyboardWindow;
    }

    public void switchColorMode(boolean night) {
        int color = night ? Color.WHITE : Color.BLACK;
        approveView.setColorFilter(color);
        againstView.setColorFilter(color);
    }

    public boolean isPopupWindowShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /** type "1" approves, "2" is against. */
    private void report(String type) {
        if (reported) {
            return;
        }
        reported = true;
        ("1".equals(type) ? approveView : againstView).setSelected(true);
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("query", problem);
        map.put("content", answer);
        ApprovalReporter.reportApprovalData(map);
    }
}
