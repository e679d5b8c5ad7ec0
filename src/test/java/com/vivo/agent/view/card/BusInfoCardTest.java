package com.vivo.agent.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.model.carddata.BusInfoCardData;
import com.vivo.agent.view.card.newbase.CardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bus card, built by CardViewFactory from the bus lines the server sends. */
@RunWith(RobolectricTestRunner.class)
public class BusInfoCardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void lineListShowsStationLinesNextBusAndSwitchesDirection() {
        String json = "{\"dataType\":\"bus_line_list\",\"displayText\":\"Buses at Park Road\","
                + "\"lines\":[{\"line\":{\"station\":{\"name\":\"Park Road\",\"dis\":1234}}}],"
                + "\"lineBeans\":[{\"id\":\"L1\",\"key_name\":\"Line 1\",\"terminal_name\":\"Harbour\",\"status\":\"normal\","
                + "\"bus\":{\"arrival\":150,\"station_left\":2,\"dis\":800}}],"
                + "\"lineReverseBeans\":[{\"id\":\"L1R\",\"key_name\":\"Line 1\",\"terminal_name\":\"Airport\",\"status\":\"off_line\"}]}";
        BusInfoCardData data = new Gson().fromJson(json, BusInfoCardData.class);
        CardView card = CardViewFactory.createCardView(app, data.getCardType(), 1);
        assertNotNull(card);
        card.bindData(data);
        View view = (View) card;

        assertEquals("Buses at Park Road", text(view, R.id.bus_info_display_tv));
        assertEquals("Park Road", text(view, R.id.bus_station_name_tv));
        assertEquals("1.2" + app.getString(R.string.bus_station_km), text(view, R.id.bus_station_dis_tv));

        LinearLayout lines = view.findViewById(R.id.bus_busline_list_ll);
        LinearLayout reverse = view.findViewById(R.id.bus_busline_revese_list_ll);
        assertEquals(1, lines.getChildCount());
        View row = lines.getChildAt(0);
        assertEquals("Line 1", text(row, R.id.bus_busline_item_station_name));
        assertEquals(app.getString(R.string.bus_station_leave_for, "Harbour"), text(row, R.id.bus_busline_item_terminal_name));
        // 150 s: whole minutes first, then the half added: 3 minutes.
        assertEquals("3" + app.getString(R.string.bus_station_time_unit), text(row, R.id.bus_busline_item_dis_time));
        assertEquals("2" + app.getString(R.string.bus_station_point) + "800" + app.getString(R.string.bus_station_meter),
                text(row, R.id.bus_busline_item_station_info));
        assertEquals(app.getString(R.string.bus_station_off_line),
                text(reverse.getChildAt(0), R.id.bus_busline_item_offline_tv));

        view.findViewById(R.id.bus_busline_switch_ll).performClick();
        assertEquals(View.VISIBLE, reverse.getVisibility());
        assertEquals(View.GONE, lines.getVisibility());
    }

    @Test
    public void stationCardDrawsBothDirectionsAndTheSwitchSwapsTopAndBottom() {
        String line = "{\"id\":\"F\",\"key_name\":\"Line 5\",\"front_name\":\"Zoo\",\"terminal_name\":\"Pier\",\"status\":\"normal\","
                + "\"station\":{\"name\":\"Mall\",\"dis\":300,\"num\":4},\"closest_station\":{\"name\":\"Mall\",\"num\":4},"
                + "\"stations\":[\"Zoo\",\"Gate\",\"Bank\",\"Mall\",\"Park\",\"School\",\"Pier\"],"
                + "\"buses\":[{\"arrival\":200,\"station_left\":2,\"dis\":900}]}";
        String back = "{\"id\":\"B\",\"key_name\":\"Line 5\",\"front_name\":\"Pier\",\"terminal_name\":\"Zoo\",\"status\":\"off_line\","
                + "\"station\":{\"name\":\"Mall\",\"dis\":320,\"num\":4},\"closest_station\":{\"name\":\"Mall\",\"num\":4},"
                + "\"stations\":[\"Pier\",\"School\",\"Park\",\"Mall\",\"Bank\",\"Gate\",\"Zoo\"]}";
        BusInfoCardData data = new Gson().fromJson("{\"dataType\":\"bus_info\",\"displayText\":\"Line 5 at Mall\","
                + "\"stations\":{\"line\":" + line + ",\"line_direc\":" + back + "}}", BusInfoCardData.class);
        CardView card = CardViewFactory.createCardView(app, data.getCardType(), 1);
        card.bindData(data);
        View view = (View) card;

        assertEquals("Line 5 at Mall", text(view, R.id.bus_info_display_tv));
        assertEquals("Zoo", text(view, R.id.bus_station_front_name));
        assertEquals("Pier", text(view, R.id.bus_station_terminal_name));
        View forward = view.findViewById(R.id.bus_station_middle_line_cardview);
        assertEquals("Mall", text(forward, R.id.station_name));
        // 200 s: 200 / 60 = 3, plus the half, rounds to 4 minutes.
        assertEquals("4", text(forward, R.id.dis_time_number_tv));
        assertEquals(app.getString(R.string.bus_station_leave_for, "Zoo"), text(view, R.id.bottom_terminal_name_tv));

        view.findViewById(R.id.bus_station_switch_ll).performClick();
        assertEquals(View.GONE, forward.getVisibility());
        assertEquals("Pier", text(view, R.id.bus_station_front_name));
        assertEquals("Zoo", text(view, R.id.bus_station_terminal_name));
        assertEquals(app.getString(R.string.bus_station_leave_for, "Pier"), text(view, R.id.bottom_terminal_name_tv));
        assertEquals(app.getString(R.string.bus_station_off_line),
                text(view.findViewById(R.id.bus_station_middle_reverse_line_cardview), R.id.timeout_tv));
    }
}
