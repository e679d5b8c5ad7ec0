/*
 * Scroll container that ignores touch events whose y lies in a band at its top, 94 dp tall in
 * portrait and 34 dp in landscape, so that band never scrolls the content. All other events get
 * the normal NestedScrollView handling.
 */
package com.vivo.agent.floatwindow.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.util.LogUtils2;

public class FloatScrollView extends NestedScrollView {
    private final String tag = "FloatScrollView";
    /**
     * Band heights are converted to pixels once, at construction, from the application context;
     * orientation is read per event, so a rotation switches bands at once.
     */
    int portraitTouchMargin = DensityUtils.dpToPx(AgentApplication.getContext(), 94);
    int landscapeTouchMargin = DensityUtils.dpToPx(AgentApplication.getContext(), 34);


    public FloatScrollView(@NonNull Context context) {
        super(context);

    }

    public FloatScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public FloatScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {

            // y is measured from this view's top. If the portrait band resolves to 282 px, an
            // event at y 200 returns false as unhandled, while y 300 reaches the normal scroll
            // handling.
            int y = (int) ev.getY();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (y < landscapeTouchMargin) {
                    return false;
                }
                return super.onTouchEvent(ev);
            } else {
                if (y < portraitTouchMargin) {
                    return false;
                }
                return super.onTouchEvent(ev);
            }
        }catch (Exception e){
            LogUtils2.error(tag,"onTouchEvent Exception is "+e.getMessage());
        }
        return false;
    }

}
