package com.vivo.agent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.agent.R;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ContactsChooseCardData;
import com.vivo.agent.model.carddata.MapChooseCardData;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list cards that page through their items (contacts, map places). A car-life card
 * lays its items out on pageViews, one dot per page in indicators; pageChangeCallback moves the
 * selected dot and keeps the page in listCardData.
 */
public class BaseFlipListCardView extends ScrollCardView {
    protected BaseCardData listCardData;
    /** The contact choice a car card pages through; its page count picks the dots. */
    protected ContactsChooseCardData currentCardData;
    /** The window the list sits in (0 float, 1 full screen, 2 flip outer screen). */
    protected int displayType;
    protected List<View> pageViews = new ArrayList<>();
    protected List<ImageView> indicators = new ArrayList<>();

    protected ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            if (listCardData instanceof MapChooseCardData) {
                ((MapChooseCardData) listCardData).setCurrentPage(position);
            }
            for (int j = 0; j < indicators.size(); j++) {
                indicators.get(j).setImageResource(j == position ? dotSelected() : dotUnselected());
            }
        }
    };

    public BaseFlipListCardView(Context context) {
        super(context);
    }

    public BaseFlipListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFlipListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContainerType(int containerType) {
        super.setContainerType(containerType);
        displayType = containerType;
    }

    /** The user picked a row: like addHeader, the rows take no more taps. */
    protected void onItemChosen() {
        addHeader();
    }

    /** Whether the card shows a list the user pages through. */
    public boolean isListCard() {
        return true;
    }

    /** Fills the indicator group with one dot per page, the first selected. */
    @Override
    public boolean handleGroupClick(ViewGroup group) {
        if (group instanceof LinearLayout) {
            initIndicator((LinearLayout) group);
            group.setVisibility(VISIBLE);
            return true;
        }
        return false;
    }

    protected void initIndicator(LinearLayout indicator) {
        indicators.clear();
        indicator.removeAllViews();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == 0 ? dotSelected() : dotUnselected());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = 10;
            params.bottomMargin = 10;
            indicators.add(dot);
            indicator.addView(dot, params);
        }
    }

    /** After a pick the rows stay shown but take no more taps. */
    protected void addHeader() {
        disableRows(this, false);
    }

    private static void disableRows(View view, boolean inList) {
        if (inList) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = inList || view instanceof RecyclerView;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableRows(group.getChildAt(i), list);
            }
        }
    }

    private static int dotSelected() {
        return DisplayManager.getInstance().isNightMode() ? R.drawable.car_life_circle_select : R.drawable.car_net_circle_select;
    }

    private static int dotUnselected() {
        return DisplayManager.getInstance().isNightMode() ? R.drawable.car_life_circle_not_select : R.drawable.car_net_circle_not_selector;
    }
}
