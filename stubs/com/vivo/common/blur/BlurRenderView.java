// Stand-in for the vendor framework view com.vivo.common.blur.BlurRenderView (not served): a plain
// View that draws nothing; it reports ready on onResume and each blur radius change to its listener.
package com.vivo.common.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

public class BlurRenderView extends View {

    public interface OnRenderListener {
        void onRenderReady();

        void onFirstFrameFinished();

        void onBlurRadiusChanged(int radius);
    }

    private OnRenderListener renderListener;
    private Bitmap source;

    public BlurRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderListener(OnRenderListener listener) {
        renderListener = listener;
    }

    public void create() {
    }

    public void setRenderScript(RenderScript renderScript, ScriptIntrinsicBlur blurScript) {
    }

    public void setRenderSource(Bitmap bitmap, int width, int height, float scale) {
        source = bitmap;
    }

    public void setBright(float bright, float offset) {
    }

    public void setBlurRadius(int radius) {
        if (renderListener != null) {
            renderListener.onBlurRadiusChanged(radius);
        }
    }

    public void onResume() {
        if (renderListener != null && source != null) {
            renderListener.onRenderReady();
            renderListener.onFirstFrameFinished();
        }
    }

    public void release() {
        source = null;
    }
}
