/*
 * Shows a list of candidate cities and turns a tap into a spoken-style choice. setCardStyle
 * inflates the flip-outside list for style 2 or the float list otherwise, each at most once, and
 * sets listView. bindCardData, which must follow it, attaches an adapter built from the card's
 * items. A tap records an analytics event and sends the 1-based position of the chosen row as a
 * command to EventDispatcher.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.WeatherCitySelectCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.adapter.WeatherCitySelectAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherCitySelectCardView extends BaseCardView implements CardBindable {
    private Context mContext;
    private ListView listView;
    /**
     * Reused by every tap; each tap overwrites the same six keys before reporting.
     */
    private Map<String, String> reportParams = new HashMap<>();
    private View floatListContainer;
    private View flipListContainer;
    private View currentListContainer;
    private ViewStub floatListStub;
    private ViewStub flipListStub;

    public WeatherCitySelectCardView(Context context) {
        super(context);
        mContext = context;
    }

    public WeatherCitySelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        floatListStub = findViewById(R.id.float_weather_list_stub);
        flipListStub = findViewById(R.id.flip_outside_weather_list_stub);
        if (style == 2) {
            // The null check keeps a stub from being inflated twice; listView switches only when a
            // container is first inflated.
            if (flipListContainer == null) {
                flipListContainer = flipListStub.inflate();
                currentListContainer = flipListContainer;
                listView = currentListContainer.findViewById(R.id.flip_outside_list_choose);
                // Over-scroll is turned off for the flip-outside list only.
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        } else {
            if (floatListContainer == null) {
                floatListContainer = floatListStub.inflate();
                currentListContainer = floatListContainer;
                listView = currentListContainer.findViewById(R.id.float_list_choose);
            }
        }
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        WeatherCitySelectCardData weatherCityChooseData = (WeatherCitySelectCardData) cardData;
        if (weatherCityChooseData != null) {
            // The item layout follows the container type here, apart from the style used in
            // setCardStyle.
            int layoutId = (mCardContainerType == 2) ? R.layout.flip_outside_screen_list_item : R.layout.float_window_list_item;
            List<WeatherCitySelectCardData.ItemCardData> itemCards = weatherCityChooseData.getItemCardData();
            WeatherCitySelectAdapter cityAdapter = new WeatherCitySelectAdapter(mContext, layoutId, itemCards);
            listView.setAdapter(cityAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    reportParams.put("button_type", "choose_list");
                    reportParams.put("execute_link", "do_for_more");
                    reportParams.put("intent", "weather");
                    // The tapped position indexes the same list the adapter shows.
                    reportParams.put("content", itemCards.get(position).getCity());
                    reportParams.put("message_id", AgentSessionInfo.getMessageId());
                    reportParams.put("session_id", AgentSessionInfo.getSessionId());
                    DataReportUtil.getInstance().scheduleReport("035|001|01|032", reportParams);
                    // The command carries the 1-based row, so the first row (position 0) sends
                    // ordinal 1.
                    EventDispatcher.getInstance().sendCommand("第" + (position + 1) + "个");
                }
            });
        }
    }

    @Override
    public boolean hasPendingContent() {
        return true;
    }
}
