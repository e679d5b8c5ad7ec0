package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 24: the settings switch card, built by CardViewFactory, names the setting and its switch changes it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchCardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View build(SettingsSwitchCardData data) {
        CardView card = CardViewFactory.createCardView(app, SettingsSwitchCardData.CARD_TYPE, 0);
        assertNotNull(card);
        card.bindData(data);
        return (View) card;
    }

    @Test
    public void wifiSwitchCardShowsItsNameAndTheSwitchTurnsWifiOnAndOff() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        View card = build(new SettingsSwitchCardData("WLAN is off", 0, false));

        assertEquals(app.getResources().getStringArray(R.array.settings_switch_names)[0],
                ((TextView) card.findViewById(R.id.card_settings_switch_content)).getText().toString());
        View switchButton = card.findViewById(R.id.card_settings_switch_btn);
        switchButton.performClick();
        assertTrue(wifi.isWifiEnabled());
        switchButton.performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void keyedSwitchWritesItsSystemSettingAndTitledTypesShowTheDataTitle() {
        View card = build(new SettingsSwitchCardData("Smart wakeup is off", 41, false));
        card.findViewById(R.id.card_settings_switch_btn).performClick();
        assertEquals("1", Settings.System.getString(app.getContentResolver(), "bbk_smart_wakeup"));

        // Types past the name list (e.g. 106) show the title the card data carries.
        View titled = build(new SettingsSwitchCardData("App switch", 106, true, "App switch is on"));
        assertEquals("App switch",
                ((TextView) titled.findViewById(R.id.card_settings_switch_content)).getText().toString());
    }
}
