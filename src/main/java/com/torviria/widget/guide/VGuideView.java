package com.torviria.widget.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torviria.widget.guide.util.BlurOverlay;
import com.torviria.widget.guide.util.GuideLog;

/**
 * A guide laid over the window that holds its target view: a mask (or, with a background
 * bitmap, a blur of it) over everything. A touch on the target calls the dismiss listener; a click
 * anywhere else goes to the view's OnClickListener. Built with VGuideView.Builder; show() shows it,
 * hide() hides it.
 */
public class VGuideView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    private View target;
    private boolean blurEnabled;
    private Bitmap background;
    private OnDismissListener dismissListener;
    private BlurOverlay blurOverlay;
    private final Rect targetRect = new Rect();

    VGuideView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(context.getResources().getColor(R.color.torviria_guide_maskcolor));
    }

    /**
     * Shows the guide over the target's window content.
     */
    public void show() {
        if (target == null || !(target.getRootView() instanceof ViewGroup)) {
            GuideLog.logError("VGuideView show: no target window");
            return;
        }
        ViewGroup root = (ViewGroup) target.getRootView();
        if (getParent() == null) {
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(View.VISIBLE);
        if (blurEnabled && background != null && blurOverlay == null) {
            blurOverlay = new BlurOverlay(this, getContext());
            blurOverlay.setStationaryBitmap(background);
            blurOverlay.startBlur();
        }
    }

    /**
     * Hides the guide and lets the blur go.
     */
    public void hide() {
        setVisibility(View.GONE);
        if (blurOverlay != null) {
            blurOverlay.dismissBlur();
            blurOverlay = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissListener != null && target != null
                && target.getGlobalVisibleRect(targetRect)
                && targetRect.contains((int) event.getRawX(), (int) event.getRawY())) {
            dismissListener.onDismiss();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builder of a VGuideView.
     */
    public static class Builder {
        private final Context context;
        private View target;
        private boolean blurEnabled;
        private Bitmap background;
        private OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The view the guide points at. */
        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        /** Blur the background bitmap instead of a plain mask. */
        public Builder setBlurEnabled(boolean blurEnabled) {
            this.blurEnabled = blurEnabled;
            return this;
        }

        /** The window's picture to blur. */
        public Builder setBackground(Bitmap background) {
            this.background = background;
            return this;
        }

        /** Called when the target is touched. */
        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public VGuideView build() {
            VGuideView view = new VGuideView(context);
            view.target = target;
            view.blurEnabled = blurEnabled;
            view.background = background;
            view.dismissListener = dismissListener;
            return view;
        }
    }
}
