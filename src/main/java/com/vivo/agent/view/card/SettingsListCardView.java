/*
 * Shows a list of choices for the screen-off timeout and applies the one the user taps.
 * setCardStyle picks the full list view (style 1) or the float list view, and bindCardData fills
 * it through SettingsLocktimeAdapter and installs the click handler. A tap writes the system
 * timeout, then asks EventDispatcher for a confirmation card, a spoken reply and a success
 * response, and finally disables the list.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ScreenLockTimeSettingHandler;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.SettingsListCardData;
import com.vivo.agent.model.carddata.SettingsSelectedCardData;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.SettingsLocktimeAdapter;
import com.vivo.agent.view.custom.CustomChildListView;
import com.vivo.agent.view.custom.CustomChildWhiteListView;

public class SettingsListCardView extends BaseDynamicCardView {
    private final String TAG = "SettingsListCardView";
    private SettingsListCardData cardData;
    private CustomChildListView listView;

    public SettingsListCardView(Context context) {
        super(context);
    }

    public SettingsListCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        if (this.cardStyle == 1) {
            // On tablets the full list drops its dividers, gets the card background, and gets
            // equal top and bottom padding of card_padding_vertical. On phones, a white-capable
            // list has its white background turned off instead.
            listView = findViewById(R.id.card_settings_listView_content_full);
            if (DeviceUtils.isTablet()) {
                listView.setDividerHeight(0);
                applyBackground(true, listView);
                int paddingTop = getResources().getDimensionPixelSize(R.dimen.card_padding_vertical);
                listView.setPadding(listView.getPaddingLeft(), paddingTop, listView.getPaddingRight(), paddingTop);
            } else if (listView instanceof CustomChildWhiteListView) {
                ((CustomChildWhiteListView) listView).setWhiteBackground(false);
            }
        } else {
            listView = findViewById(R.id.card_settings_listView_content);
        }
        listView.setVisibility(VISIBLE);
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        if (baseCardData instanceof SettingsListCardData) {
            cardData = (SettingsListCardData) baseCardData;
            final String[] data = cardData.getListData();
            // The adapter receives true only for the full style, matching the list view chosen in
            // setCardStyle. The data array is final so that the click handler can read the tapped
            // label.
            SettingsLocktimeAdapter adapter = new SettingsLocktimeAdapter(context, data, cardStyle == 1 ? true : false);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is turned into a 1-based key before the lookup, so the first
                    // row (position 0) asks getTimeMillis for "1". The result is stored in the
                    // system SCREEN_OFF_TIMEOUT setting.
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                            ScreenLockTimeSettingHandler.getTimeMillis(String.valueOf(position + 1)));
                    // Type 200 makes SettingsSelectedCardView label the confirmation card with the
                    // automatic lock screen string instead of the settings app name; the tapped
                    // label becomes its content text.
                    SettingsSelectedCardData data1 = new SettingsSelectedCardData(getResources().getString(R.string.ok_have_done),
                            data[position], 200);
                    data1.setTitleText(getResources().getString(R.string.ok_have_done));
                    data1.setStartCardFlag(true);
                    EventDispatcher.getInstance().requestCardView(data1);
                    EventDispatcher.getInstance().requestNlg(getResources().getString(R.string.ok_have_done), true);
                    EventDispatcher.getInstance().onRespone("success");

                    // Disabling the list after the first tap stops later taps from writing the
                    // setting and dispatching another confirmation.
                    listView.setEnabled(false);
                }
            });
        } else {
            LogUtils2.w(this.getClass().getSimpleName(), "loadCardData # data is invaild!");
        }
    }
}
