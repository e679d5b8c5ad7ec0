/*
 * Shows a list of strings for the user to pick from, in a full-screen or a floating layout.
 * initView inflates the stub that matches the style, and loadCardData fills the list inside it, so
 * loadCardData must run after initView. Tapping an item closes the list and submits a select-list
 * event carrying the item's 1-based number and the card's slot map.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.UniversalListCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.view.adapter.UniversalListCardAdapter;
import com.vivo.agent.view.custom.BaseSelectListCardView;

import java.util.List;
import java.util.Map;

public class UniversalListCardView extends BaseSelectListCardView implements CardBindable {
    private Context context;

    private View fullView;
    private ViewStub fullStub;
    private View floatView;
    private ViewStub floatStub;
    private ListView listView;
    /**
     * Slot map from the latest card; the item listener reads this field at tap time, so it sends
     * the map from the most recent load.
     */
    private Map slotMap;
    private boolean minFlag;
    private UniversalListCardData cardData;
    private UniversalListCardAdapter adapter;

    public UniversalListCardView(Context context) {
        super(context);
        this.context = context;
    }

    public UniversalListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public UniversalListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void initView(int style) {
        super.initView(style);
        fullStub = findViewById(R.id.full_universal_list);
        floatStub = findViewById(R.id.float_universal_list);
        if (style == 1) {
            // The null check prevents a second inflate of the same stub, which a ViewStub refuses
            // once it has been replaced by its layout.
            if (fullView == null) {
                fullView = fullStub.inflate();
                listView = fullView.findViewById(R.id.full_list_choose);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
                listView = floatView.findViewById(R.id.float_list_choose);
            }
        }
    }

    @Override
    public void loadCardData(BaseCardData data) {
        super.loadCardData(data);
        // Assumes the data is a UniversalListCardData; each call replaces both the adapter and the
        // item click listener.
        UniversalListCardData universalListCardData= ((UniversalListCardData) data);
        slotMap = universalListCardData.getSlot();
        minFlag = universalListCardData.getMinFlag();
        cardData = universalListCardData;
        List<String> list = universalListCardData.getDataList();
        int layoutId;
        // Style 1 selects the full-screen item layout and any other value selects the floating
        // one, the same split initView uses to choose the list.
        if (cardStyle == 1) {
            layoutId = R.layout.full_screen_list_item;
        } else {
            layoutId = R.layout.float_window_list_item;
        }
        adapter = new UniversalListCardAdapter(context, layoutId, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions start at 0, so tapping the first row puts "1" into both the request
                // text and the event.
                Map params = PayloadBuilder.buildAsrTextSlot(AgentApplication.getContext().getString(R.string.moran_list_choose_request, "" + (position + 1)), "");
                dismissSelectList();
                SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list", slotMap, params, "" + (position + 1), "1"));
            }
        });
    }
}
