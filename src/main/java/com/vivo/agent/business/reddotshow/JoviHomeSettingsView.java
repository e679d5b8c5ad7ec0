/*
 * A RelativeLayout that inflates its red-dot settings layout into itself and offers one call to
 * show or hide the red dot.
 */
package com.vivo.agent.business.reddotshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vivo.agent.R;

public class JoviHomeSettingsView extends RelativeLayout {

    private ImageView redDotView;

    private Context context;
    private View contentView;

    public JoviHomeSettingsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public JoviHomeSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public JoviHomeSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }


    private void initView() {
        // With attachToRoot true, inflate returns this view itself, so contentView refers to this
        // layout rather than to the inflated child.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.red_dot_jovi_home_settings, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only when this view is built from XML. setRedDotVisibility depends
        // on it having run, because that is where redDotView is assigned.
        redDotView = contentView.findViewById(R.id.red_dot);
    }

    public void setRedDotVisibility(boolean visible){
        // GONE rather than INVISIBLE also frees the space the dot takes in the layout.
        redDotView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
