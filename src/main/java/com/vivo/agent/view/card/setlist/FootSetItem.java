package com.vivo.agent.view.card.setlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vivo.agent.R;

/**
 * The footer row of a set list that loads more pages: 1 loading, 2 more to load, 3 nothing more,
 * 4 loading failed.
 */
public class FootSetItem extends BaseSetView {
    private TextView stateView;

    public FootSetItem(Context context) {
        this(context, null);
    }

    public FootSetItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FootSetItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        stateView = (TextView) findViewById(R.id.foot_state_text);
    }

    public void setState(int state) {
        switch (state) {
            case 1:
                stateView.setText(R.string.set_list_loading);
                break;
            case 3:
                stateView.setText(R.string.set_list_no_more);
                break;
            case 4:
                stateView.setText(R.string.set_list_load_failed);
                break;
            default:
                stateView.setText("");
                break;
        }
    }
}
