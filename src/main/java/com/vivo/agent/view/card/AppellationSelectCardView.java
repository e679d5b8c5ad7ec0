/*
 * Shows a list of appellation items and turns a tap on one into a list-choice request.
 * setCardStyle must run before bindCardData. It inflates either the full-screen stub (style 1) or
 * the float stub (any other style) once and keeps the inner ListView in listView. bindCardData
 * then fills that list with an AppellationSelectAdapter using the matching row layout. A click
 * builds request text from the 1-based row number, submits a "client.select_list"
 * PayloadCreateEvent carrying the card's slot, and then calls onItemSelected.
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
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.model.carddata.AppellationSelectCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.AppellationSelectAdapter;
import com.vivo.agent.view.custom.BaseSelectListCardView;
import com.vivo.agent.view.custom.CustomChildWhiteListView;

import java.util.List;
import java.util.Map;

public class AppellationSelectCardView extends BaseSelectListCardView implements CardBindable {
    public final String tag = "AppellationSelectCardView";
    private Context context;
    private View fullView;
    private View floatView;
    private ListView listView;
    private ViewStub floatViewStub;
    private ViewStub fullViewStub;

    public AppellationSelectCardView(Context context) {
        super(context);
        this.context = context;
    }

    public AppellationSelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        // The stubs are looked up on every call, but the null checks on fullView and floatView
        // below keep each layout from being inflated a second time.
        floatViewStub = findViewById(R.id.float_select_view_stub);
        fullViewStub = findViewById(R.id.full_select_view_stub);
        switch (cardStyle) {
            case 1:
                // Only the first style-1 call inflates, so repeated calls keep the same listView.
                if (fullView == null) {
                    fullView = fullViewStub.inflate();
                    listView = (ListView) fullView.findViewById(R.id.full_list_choose);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    // On tablets the list has no dividers, takes the shared content background and
                    // gets card_padding_vertical above and below its items; on other devices a
                    // CustomChildWhiteListView has white mode turned off.
                    if (DeviceUtils.isTablet()) {
                        listView.setDividerHeight(0);
                        applyBackground(true, listView);
                        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.card_padding_vertical);
                        listView.setPadding(listView.getPaddingLeft(), dimensionPixelSize, listView.getPaddingRight(), dimensionPixelSize);
                    } else if (listView instanceof CustomChildWhiteListView) {
                        ((CustomChildWhiteListView) listView).setWhiteMode(false);
                    }
                }
                break;
            default:
                // Every style other than 1 falls back to the float layout.
                if (floatView == null) {
                    floatView = floatViewStub.inflate();
                    listView = (ListView) floatView.findViewById(R.id.float_list_choose);
                }
                break;
        }
    }

    @Override
    public void bindCardData(BaseCardData data) {
        super.bindCardData(data);
        LogUtils2.info(tag, "AppellationSelectCardView:loadCardData");
        if (data instanceof AppellationSelectCardData) {
            final AppellationSelectCardData cardData = (AppellationSelectCardData) data;
            List<AppellationSelectCardData.AppellationItem> listData = cardData.getListData();
            // The row layout must match the list that setCardStyle inflated: full-screen rows for
            // style 1, float rows otherwise.
            int layout = (cardStyle == 1) ? R.layout.full_screen_list_item : R.layout.float_window_list_item;
            AppellationSelectAdapter mIntentChooseAdapter = new AppellationSelectAdapter(context, layout, listData);
            // This needs setCardStyle to have run already, because listView is only set there.
            listView.setAdapter(mIntentChooseAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The ListView position is 0-based and the request is 1-based, so a tap on the
                    // first row puts "1" into the moran_list_choose_request text.
                    String asrText = AgentApplication.getContext().getString(R.string.moran_list_choose_request, (position + 1) + "");
                    Map slots = PayloadBuilder.buildAsrTextSlot(asrText, "");
                    // The last argument repeats the same 1-based index as a string; for example,
                    // the third row sends "3".
                    SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list", cardData.getSlot(), slots, (position + 1) + ""));
                    onItemSelected();
                }
            });
        }
    }
}
