/*
 * Lists apps and opens the one the user taps. setCardStyle inflates the full-screen stub (style 1)
 * or the float stub and keeps its ListView. bindCardData then sets the card title from the NLG
 * string, fills the list with an AppInfoAdapter and installs a click handler. A tap maps the row
 * position past any header rows to a list entry, dispatches an app-open payload for that entry's
 * package name, and clears the result card from the float window.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.AppsCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.AppInfoAdapter;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.List;

public class AppsCardView extends BaseCardView implements CardBindable {
    private ListView listView;
    private AppInfoAdapter adapter;
    private ViewStub floatStub;
    private ViewStub fullStub;
    private View floatView;
    private View fullView;

    private Context context2;
    /**
     * Holds the last bound data, which also receives the title text.
     */
    private BaseCardData cardData;

    public AppsCardView(Context context) {
        super(context);
        this.context2 = context;
    }

    public AppsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context2 = context;
    }

    public AppsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context2 = context;
    }

    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        if (data == null) {
            return;
        }
        cardData = data;
        // The cast expects AppsCardData; any other non-null type throws ClassCastException here.
        AppsCardData appsCardData = (AppsCardData) data;
        LogUtils2.debug("AppsCardView", "AppsCardView: " + appsCardData);
        int layout = R.layout.float_window_list_icon_item;
        if (cardStyle == 1) {
            layout = R.layout.full_screen_list_icon_item;
        }
        // The title is set before the empty-list check, so a card with no apps still gets its
        // title.
        cardData.setTitleText(appsCardData.getNlgString());
        final List list = appsCardData.getList();
        // A null or empty list returns early and leaves any adapter and listener from an earlier
        // bind in place.
        if (list == null || list.isEmpty()) {
            return;
        }
        list.size();
        adapter = new AppInfoAdapter(context2, layout, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows shift positions. With one header, position 2 maps to list index 1.
                // The range check drops taps on headers and footers.
                int correctPos = position - listView.getHeaderViewsCount();
                if (correctPos >= 0 && correctPos < list.size()) {
                    AppsCardData.AppData appData = (AppsCardData.AppData) list.get(correctPos);
                    if (appData != null && !TextUtils.isEmpty(appData.getPackageName())) {
                        try {
                            // The animating flag is raised before the open payload is dispatched.
                            FullScreenStateHolder.getInstance().setAnimating(true);
                            PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppOpen(appData.getPackageName(), null));
                        } catch (Exception e2) {
                            LogUtils2.error("AppsCardView", "", e2);
                        }

                    }
                    // Runs for every in-range tap, even when the entry is null or has no package
                    // name.
                    FloatWindowManager.getInstance().clearResultCard();
                    LogUtils2.debug("AppsCardView", "IntentChooseCard clicked item NO: " + (correctPos + 1));
                }
            }
        });
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        floatStub = findViewById(R.id.float_app_list_view_stub);
        fullStub = findViewById(R.id.full_app_list_view_stub);
        // Style 1 uses the full-screen list with overscroll disabled; every other style uses the
        // float list.
        if (cardStyle == 1) {
            fullView = fullStub.inflate();
            listView = (ListView) fullView.findViewById(R.id.full_list_choose);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            floatView = floatStub.inflate();
            listView = (ListView) floatView.findViewById(R.id.float_list_choose);
        }
    }

}
