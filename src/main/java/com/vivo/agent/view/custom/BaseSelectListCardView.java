package com.vivo.agent.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.vivo.agent.view.card.BaseCardView;

/**
 * Base of the cards that show a numbered list to pick from; a pick is sent as a
 * "client.select_list" event by the card itself.
 */
public class BaseSelectListCardView extends BaseCardView {
    public BaseSelectListCardView(Context context) {
        super(context);
    }

    public BaseSelectListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSelectListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** After a pick the card keeps only its header: the list takes no more taps. */
    protected void addHeader() {
        dismissSelectList();
    }

    /** Called once a row was picked and sent. */
    protected void onItemSelected() {
        dismissSelectList();
    }

    /** A pick closes the list: its rows take no more taps. */
    protected void dismissSelectList() {
        disableLists(this);
    }

    private static void disableLists(View view) {
        if (view instanceof AdapterView) {
            view.setEnabled(false);
            ((AdapterView<?>) view).setOnItemClickListener(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableLists(group.getChildAt(i));
            }
        }
    }
}
