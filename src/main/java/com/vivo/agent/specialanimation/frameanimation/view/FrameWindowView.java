/*
 * Layout that inflates the frame animation layout into itself and serves as the frame player's end
 * listener. When an animation ends, it updates the float view state, notifies the float window
 * manager and, only when a minimal float view is attached in a display mode that passes isTypeTwo,
 * requests a start from AgentServiceManager.
 */
package com.vivo.agent.specialanimation.frameanimation.view;

import android.view.View;
import android.widget.LinearLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.FloatViewUtils;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

public class FrameWindowView extends LinearLayout implements FrameSurfaceView.OnAnimationEndListener {

    private View contentView;
    public FrameWindowView() {
        super(AgentApplication.getContext());
        ensureInflated();
    }

    private void ensureInflated() {
        if (contentView == null) {
            // The inflated layout is attached to this view, and the null check keeps it from being
            // inflated twice.
            contentView = AppSettings.getInstance().getLayoutInflater().inflate(R.layout.frame_animation_layout, this);
        }
    }

    @Override
    public void onAnimationEnd() {
        // This method also overrides View's own animation-end hook, so the super call runs View's
        // handling first.
        super.onAnimationEnd();
        LogUtils2.i("FrameWindowView", "onAnimationEnd");
        FloatViewManager.getInstance().updateState(3, null);
        FloatWindowManager.getInstance().onFrameAnimationEnd();
        if (FloatWindowManager.getInstance().isMinFloatViewAttached() && FloatViewUtils.isTypeTwo(FloatWindowManager.getInstance().getDisplayMode())) {
            AgentServiceManager.getInstance().requestStart("04_float");
        }
    }
}
