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
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.testing.TypedQueries;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings switch card, built by CardViewFactory, names the setting and its switch changes it; a card
 * shown for a command switches nothing by itself.
 */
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

    /**
     * "turn on wifi" typed: Wi-Fi goes on, and the switch card shown for it (on, type 2) starts no hotspot; a tap
     * on the card's switch applies.
     */
    @Test
    public void turnOnWifiTurnsWifiOnAndItsShownCardStartsNoHotspot() throws Exception {
        // One ExecutorStatus per process: an earlier test's one would switch that test's Wi-Fi.
        ReflectionHelpers.setStaticField(ExecutorStatus.class, "instance", null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        TypedQueries queries = new TypedQueries();
        queries.answer("turn on wifi", "setting.on_off_control", "Wi-Fi is on", null,
                "controller", "wifi", "operation", "open");

        queries.type("turn on wifi");
        View card = TypedQueries.shown(SettingsSwitchCardView.class);

        assertTrue(wifi.isWifiEnabled());
        assertTrue(((CompoundButton) card.findViewById(R.id.card_settings_switch_btn)).isChecked());
        assertFalse(ShadowLog.getLogsForTag("TetheringManager").stream()
                .anyMatch(log -> log.msg.contains("startTethering")));

        // the user's tap on its switch still applies (the hotspot, off)
        card.findViewById(R.id.card_settings_switch_btn).performClick();
        assertTrue(ShadowLog.getLogsForTag("TetheringManager").stream()
                .anyMatch(log -> log.msg.contains("stopTethering")));
    }
}
