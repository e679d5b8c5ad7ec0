/*
 * Shows a scrollable list of candidate cities for a weather query and turns a tap into a selection
 * command. initViews must run before bindCardData, because it looks up the ListView that
 * bindCardData fills. bindCardData picks the row layout from the card style and attaches the
 * adapter. It then installs a click handler that reports the tap and dispatches the ordinal of the
 * chosen row.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.WeatherCitySelectCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.adapter.WeatherCitySelectAdapter;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherCitySelectFullCardView extends ScrollCardView implements CardBindable {
    private ListView listView;
    private Context context;
    /**
     * Reused across clicks. Each click overwrites the same six keys before the report is
     * scheduled, so no values from an earlier tap remain.
     */
    private Map<String,String> reportParams = new HashMap<>();

    public WeatherCitySelectFullCardView(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, R.layout.card_full_list_choose,this);
    }

    public WeatherCitySelectFullCardView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        View.inflate(context, R.layout.card_full_list_choose,this);
    }

    public WeatherCitySelectFullCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        View.inflate(context, R.layout.card_full_list_choose,this);
    }

    @Override
    public void initViews(int cardStyle) {
        super.initViews(cardStyle);
        setVerticalScrollBarEnabled(false);
        listView = findViewById(R.id.full_list_choose);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // float window card style
        if (mCardStyle == 0) {
            setBackgroundResource(R.drawable.card_float_background);
            ViewGroup.MarginLayoutParams lp =  (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            if (lp != null) {
                lp.rightMargin = 0;
                lp.leftMargin = 0;
                listView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        WeatherCitySelectCardData weatherCitySelectCardData = (WeatherCitySelectCardData)baseCardData;
        if (weatherCitySelectCardData != null) {
            // Style 1 uses the full-screen row layout. Any other style value falls back to the
            // float window row layout.
            int layoutRes = (mCardStyle == 1) ? R.layout.full_screen_list_item : R.layout.float_window_list_item;
            List<WeatherCitySelectCardData.ItemCardData> itemCardData = weatherCitySelectCardData.getItemCardData();
            WeatherCitySelectAdapter adapter = new WeatherCitySelectAdapter(context, layoutRes, itemCardData);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    reportParams.put("button_type","choose_list");
                    reportParams.put("execute_link","do_for_more");
                    reportParams.put("intent","weather");
                    // itemCardData is the same list handed to the adapter, so position indexes the
                    // city shown in the tapped row.
                    reportParams.put("content",itemCardData.get(position).getCity());
                    reportParams.put("message_id", AgentSessionInfo.getMessageId());
                    reportParams.put("session_id", AgentSessionInfo.getSessionId());
                    DataReportUtil.getInstance().scheduleReport("035|001|01|032",reportParams);
                    // The command is 1-based: tapping the first row (position 0) sends 第1个, and
                    // the third row sends 第3个.
                    EventDispatcher.getInstance().sendCommand("第" + (position+1) + "个");
                }
            });
        }
    }
}
