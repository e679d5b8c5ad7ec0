/*
 * Builds one bus card in one of three forms, chosen by the card data's type string. The forms are
 * a single station's forward and reverse line diagrams, a list of lines passing a nearby station,
 * and a numbered list of candidate stations. loadCardData picks a layout by the static
 * containerType (1 selects the full layouts, any other value the float ones), inflates it once
 * through a ViewStub, and calls the matching bind method, then bindCardSource for the footer. The
 * isLineShown and isReverseStationShown flags drive the switch buttons. Taps either deep-link into
 * an external map app, show a download prompt card, or send a query back through EventDispatcher.
 * setContainerType must run before loadCardData because it looks up the stubs.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.report.ReportParams;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.intentparser.BusInfoCommandBuilder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.bean.bus.BusLineItem;
import com.vivo.agent.model.bean.bus.BusPossibleStations;
import com.vivo.agent.model.bean.bus.BusStations;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.BusInfoCardData;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.ScrollCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field is per instance except containerType and hasPossibleStations, which are static and
 * therefore shared by every instance of this card. A second card of this type can change the
 * layout mode seen by the first.
 */
public class BusInfoCardView extends ScrollCardView implements CardBindable {
    private static final String TAG = "BusInfoCardView";
    /**
     * Tracks which line list the last toggle made visible in the line-list layout. It starts true,
     * so the first switch click calls toggleLineList(false) and reveals the reverse list.
     */
    private boolean isLineShown = true;
    /**
     * True while the forward middle card is the visible one, so the next switch click reveals the
     * reverse card. bindBusStationInfo resets it to true each time it binds.
     */
    private boolean isReverseStationShown = true;
    private Context context = null;
    private View cardLayout;
    private BusInfoCardData cardData;
    /**
     * Screen density factor filled in by bindBusStationInfo. It stays 0 for the line-list and
     * station-list layouts, which never read it.
     */
    private float density = 0.0f;
    /**
     * Pixel width available to the station diagram. adjustMiddleLayoutWidth overwrites it with 356
     * or 292 multiplied by density before bindStationLineItems divides it among station items and
     * spacers.
     */
    private float cardWidthDp = 308.0f;
    /**
     * Pixel width of one station item in the diagram, read from a dimension resource in
     * bindBusStationInfo. Every spacer width and tip offset in bindStationLineItems is derived
     * from it.
     */
    private float itemWidth = 0.0f;
    /**
     * One filter array applied to every station name TextView in the diagram, so names longer than
     * five characters are cut and marked. It is rebuilt on each loadCardData call.
     */
    private InputFilter[] nameFilters = null;
    /**
     * Read once per loadCardData. Most dark-colour branches also require containerType 1, so the
     * float layouts keep their day colours.
     */
    boolean nightMode = false;
    private TextView displayTextView;
    private CardSourceView cardSourceView;
    /**
     * Public and static, so code outside this class can read it. It is set to true when a
     * candidate station list is shown or one of its items is tapped, and nothing in this class
     * sets it back to false.
     */
    public static boolean hasPossibleStations = false;
    private ViewStub fullLayoutStub;
    private ViewStub floatLayoutStub;
    /**
     * Static copy of the last container type set on any instance. A value of 1 selects the full
     * layouts; every other value selects the float layouts. onDetachedFromWindow also uses it to
     * decide whether to report display duration.
     */
    private static int containerType;
    /**
     * Elapsed-realtime stamp from the last attach, used to compute how long the card stayed on
     * screen.
     */
    private long cardAttachTime = 0L;
    

    @Override
    public void setContainerType(int ct) {
        // The parent class is told first. The ViewStub lookups here are what loadCardData later
        // inflates into, so loadCardData run before this call would meet null stubs.
        super.setContainerType(ct);
        containerType = ct;
        fullLayoutStub = findViewById(R.id.businfo_full_layout);
        floatLayoutStub = findViewById(R.id.businfo_float_layout);
    }

    /**
     * All three constructors keep the given Context. Resource lookups, inflation and activity
     * starts in this class go through it.
     */
    public BusInfoCardView(Context context) {
        super(context);
        this.context = context;
    }

    public BusInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BusInfoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Length filter that keeps names whose whole source fits the limit and otherwise appends a
     * newline and three dots to the truncated part. With a limit of 5 and an empty field, a
     * seven-character name keeps its first five characters followed by "\n...".
     */
    private class EllipsisLengthFilter extends InputFilter.LengthFilter{
        /**
         * Copy of the limit passed to the parent filter, needed because filter compares the full
         * source length against it.
         */
        private int maxLength = 0;
        public EllipsisLengthFilter(int max) {
            super(max);
            maxLength = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence sourceceStr = null;
            // The whole source length is compared, not the start..end slice. This matches how
            // setText hands the full string to the filter with an empty destination.
            if (source != null && source.length() <= maxLength) {
                return source;
            } else {
                // The parent LengthFilter returns the part that fits into the remaining room
                // (limit minus the kept destination length), and the marker is appended after it.
                // The result is longer than the limit by the four marker characters.
                sourceceStr = super.filter(source, start, end, dest, dstart, dend) + "\n...";
            }

            return sourceceStr;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // elapsedRealtime is used rather than wall-clock time so the stay duration is not skewed
        // by clock changes.
        cardAttachTime = SystemClock.elapsedRealtime();
        LogUtils2.debug(TAG, "onAttachedToWindow cardAttachTime: " + cardAttachTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        long cardDetachedTime = SystemClock.elapsedRealtime();
        // Duration in milliseconds between attach and detach. For example, attach at 10000 and
        // detach at 13500 gives 3500, which is reported as the string "3500".
        long stayTime = cardDetachedTime - cardAttachTime;
        LogUtils2.debug(TAG, "onDetachedFromWindow cardDetachedTime: " + cardDetachedTime + "  cardAttachTime: " + cardAttachTime + " stayTime: " + stayTime + " cardContainerType: " + containerType);
        // Only the full container reports display duration, tagged with type "bus" under a fixed
        // event id.
        if (containerType == 1) {
            Map<String, String> map = new HashMap<>();
            map.put("duration", String.valueOf(stayTime));
            map.put("type", "bus");
            DataReportUtil.getInstance().scheduleReport("000|006|30|032", map);
        }
    }

    @Override
    public void loadCardData(BaseCardData cardData) {
        // The parent class handles the generic card data first. The rest runs only for bus card
        // data.
        super.loadCardData(cardData);
        LogUtils2.debug(TAG, "bus performance loadCardData in time: " + SystemClock.elapsedRealtime());

        // Any other data type skips every bus-specific step, including bindCardSource.
        if (cardData != null && cardData instanceof BusInfoCardData) {
            this.cardData = (BusInfoCardData) cardData;

            String dataType = this.cardData.getDataType();
            LogUtils2.debug(TAG, "loadCardData dataType: " + dataType);
            // A fresh filter array is created on every load, with the five-character limit used
            // for all station names.
            nameFilters = new InputFilter[] { new EllipsisLengthFilter(5) };
            nightMode = SpecialStateBaseUtil.isNightModeUsed();
            LogUtils2.debug(TAG, "isNightMode: " + nightMode);

            // Value 1 builds the full-screen variants; any other value falls through to the float
            // variants further down.
            if (containerType == 1) {
                // The layout is inflated only once, because a ViewStub can inflate a single time.
                // A later call with cardLayout already set only swaps the cardData reference and
                // re-runs bindCardSource, without rebinding the body.
                if (cardLayout == null) {
                    // "bus_info" is the single-station diagram with forward and reverse
                    // directions.
                    if ("bus_info".equals(dataType)) {
                        fullLayoutStub.setLayoutResource(R.layout.card_full_businfo_bus_station);
                        cardLayout = fullLayoutStub.inflate();
                        displayTextView = cardLayout.findViewById(R.id.bus_info_display_tv);
                        if (displayTextView != null) {
                            displayTextView.setText(String.valueOf(this.cardData.getDisplayText()));
                            // In this branch the display text is always spoken; the other full
                            // branches speak it only when jumpType is non-zero.
                            EventDispatcher.getInstance().requestNlg(this.cardData.getDisplayText(), true);
                        }
                        final LinearLayout bus_station_switch_ll = cardLayout.findViewById(R.id.bus_station_switch_ll);
                        bus_station_switch_ll.setOnClickListener(view -> onBusStationSwitchClick(view));
                        //夜间模式处理
                        if (nightMode) {
                            LogUtils2.info(TAG, "bus_station_info in night mode");
                            ((ImageView) cardLayout.findViewById(R.id.bus_station_icon_iv)).setImageResource(R.drawable.bus_dark_bus_icon);
                            ((ImageView) cardLayout.findViewById(R.id.bus_station_bus_arrow)).setImageResource(R.drawable.bus_dark_single_arrow);
                            ((ImageView) bus_station_switch_ll.findViewById(R.id.bus_station_switch_iv)).setImageResource(R.drawable.bus_dark_switch);
                            ((TextView) bus_station_switch_ll.findViewById(R.id.bus_station_switch_tv)).setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
                        }
                        // Must run after cardLayout is assigned, because every lookup inside reads
                        // from it.
                        bindBusStationInfo();
                    } else if ("bus_line_list".equals(dataType)) {
                        // "bus_line_list" lists the lines that pass the nearest station, in two
                        // lists, one per direction.
                        fullLayoutStub.setLayoutResource(R.layout.card_full_businfo_bus_line);
                        cardLayout = fullLayoutStub.inflate();
                        displayTextView = cardLayout.findViewById(R.id.bus_info_display_tv);
                        displayTextView.setText(String.valueOf(this.cardData.getDisplayText()));
                        // A zero jumpType shows the text without requesting it to be spoken.
                        if (this.cardData.getJumpType() != 0) {
                            EventDispatcher.getInstance().requestNlg(this.cardData.getDisplayText(), true);
                        }
                        //公交路线切换
                        final LinearLayout bus_busline_switch_ll = cardLayout.findViewById(R.id.bus_busline_switch_ll);
                        if (nightMode) {
                            LogUtils2.info(TAG, "in bus_line_list night mode");
                            ((ImageView) bus_busline_switch_ll.findViewById(R.id.bus_switch_iv)).setImageResource(R.drawable.bus_dark_switch);
                            ((ImageView) cardLayout.findViewById(R.id.bus_station_flag_iv)).setImageResource(R.drawable.bus_dark_station_icon);
                        }
                        // The switch is hidden when either direction's list is present but empty;
                        // a null list does not count. For example, 3 forward lines and a reverse
                        // list of size 0 hide the switch, while 3 forward lines and a null reverse
                        // list keep it.
                        boolean noLines = this.cardData.getLineBeans() != null && this.cardData.getLineBeans().size() == 0;
                        if (this.cardData.getLineReverseBeans() != null
                                && this.cardData.getLineReverseBeans().size() == 0) {
                            noLines = true;
                        }
                        if (noLines) {
                            bus_busline_switch_ll.setVisibility(GONE);
                        }
                        // Each tap flips between the forward and reverse list through
                        // onBusLineClick.
                        bus_busline_switch_ll.setOnClickListener(view -> onBusLineClick(view));

                        bindBusLineDetail();
                    } else if ("station_select_list".equals(dataType)){
                        // "station_select_list" shows numbered candidate stations for the user to
                        // pick from.
                        fullLayoutStub.setLayoutResource(R.layout.card_full_bus_possible_stations_select_list);
                        cardLayout = fullLayoutStub.inflate();
                        displayTextView = cardLayout.findViewById(R.id.bus_info_display_tv);
                        if (displayTextView != null) {
                            displayTextView.setText(String.valueOf(this.cardData.getDisplayText()));
                            if (this.cardData.getJumpType() != 0 ) {
                                EventDispatcher.getInstance().requestNlg(this.cardData.getDisplayText(), true);
                            }
                        }
                        // The two NLU slots are put after the list is built, so the next spoken or
                        // tapped choice carries them. The "executable" slot is added only when the
                        // card data's executable flag is "1".
                        showPossibleStationList();
                        AgentServiceManager.getInstance().getAgentService().putNluRequestSlot("is_true_gps", "1");
                        if ("1".equals(this.cardData.getExecutable())) {
                            AgentServiceManager.getInstance().getAgentService().putNluRequestSlot("executable", "1");
                        }
                    }
                }
            } else { //ACT_SCREEN_FLOAT
                // The float branch handles only the line list and the candidate station list; a
                // "bus_info" type in a float container inflates nothing here.
                if (cardLayout == null) {
                    if ("bus_line_list".equals(dataType)) {
                        floatLayoutStub.setLayoutResource(R.layout.card_float_businfo_bus_line);
                        cardLayout = floatLayoutStub.inflate();

                        displayTextView = cardLayout.findViewById(R.id.bus_info_display_tv);
                        displayTextView.setText(String.valueOf(this.cardData.getDisplayText()));
                        // In the float line list the display text is always spoken, regardless of
                        // jumpType.
                        EventDispatcher.getInstance().requestNlg(this.cardData.getDisplayText(), true);
                        final LinearLayout bus_busline_switch_ll = cardLayout.findViewById(R.id.bus_busline_switch_ll);
                        boolean noLines = this.cardData.getLineBeans() != null && this.cardData.getLineBeans().size() == 0;
                        if (this.cardData.getLineReverseBeans() != null
                                && this.cardData.getLineReverseBeans().size() == 0) {
                            noLines = true;
                        }
                        if (noLines) {
                            bus_busline_switch_ll.setVisibility(GONE);
                        }
                        // The float container uses its own click handler, but the toggle logic in
                        // it matches onBusLineClick.
                        bus_busline_switch_ll.setOnClickListener(view -> onFloatBusLineClick(view));

                        bindBusLineDetail();
                    } else if ("station_select_list".equals(dataType)){
                        fullLayoutStub.setLayoutResource(R.layout.card_float_bus_possible_stations_select_list);
                        cardLayout = fullLayoutStub.inflate();
                        displayTextView = cardLayout.findViewById(R.id.bus_info_display_tv);
                        displayTextView.setText(String.valueOf(this.cardData.getDisplayText()));
                        EventDispatcher.getInstance().requestNlg(this.cardData.getDisplayText(), true);
                        // In the float container showPossibleStationList caps the list at five
                        // items.
                        showPossibleStationList();
                        AgentServiceManager.getInstance().getAgentService().putNluRequestSlot("is_true_gps", "1");
                        if ("1".equals(this.cardData.getExecutable())) {
                            AgentServiceManager.getInstance().getAgentService().putNluRequestSlot("executable", "1");
                        }
                    }
                }
            }
            // Runs on every bus load, even when the body was not rebuilt, so the footer texts and
            // listeners are set again each time. It returns early if no layout was inflated.
            bindCardSource();
        }
        LogUtils2.debug(TAG, "bus performance loadCardData end time: " + SystemClock.elapsedRealtime());
    }

    /**
     * Reports the click before switching, so the report is sent even if the switch itself fails.
     */
    private void onBusStationSwitchClick(View view) {
        LogUtils2.info(TAG, "in bus station switch click");
        reportBusSwitchClick();
        switchBusStationDirection();
    }

    /**
     * Reports the tap, then shows whichever list is hidden and records the new state. The flag and
     * the visible list stay in step only while nothing else calls toggleLineList.
     */
    private void onBusLineClick(View view) {
        LogUtils2.debug(TAG, "cur bus line is : " + isLineShown);
        reportBusSwitchClick();
        if (isLineShown) {
            toggleLineList(false);
            isLineShown = false;
        } else {
            toggleLineList(true);
            isLineShown = true;
        }
    }

    /**
     * Same toggle as onBusLineClick, wired to the float layout's switch.
     */
    private void onFloatBusLineClick(View view) {
        LogUtils2.debug(TAG, "float cur bus line is : " + isLineShown);
        reportBusSwitchClick();
        if (isLineShown) {
            toggleLineList(false);
            isLineShown = false;
        } else {
            toggleLineList(true);
            isLineShown = true;
        }
    }

    /**
     * Turns a whole-minute count into a number string using integer division. Under 60 gives "1".
     * Otherwise the result is (arrival / 60) + 0.5, rounded: 150 gives 2 + 0.5 = 2.5, which rounds
     * to 3, and 120 gives 3 too. Negative input also lands in the first branch and gives "1".
     */
    private String formatArrivalMinutes(int arrival) {
        String showDisOrTime = "";
        if (arrival < 60) {
            showDisOrTime = "1";
        } else {
            // arrival / 60 is integer division, so the fraction is dropped before 0.5 is added.
            // Rounding then always lifts the result to the next whole number.
            showDisOrTime = Math.round(arrival / 60 + 0.5f) + "";
        }

        return showDisOrTime;
    }


    /**
     * 格式化展示到站时间
     * @param arrival
     * @return
     */
    private String formatArrivalText(int arrival) {
        // Empty string is returned for negative arrival, since no branch matches it. Callers that
        // compare the result to the arriving text treat it as an ordinary value.
        String showArrival = "";
        //小于1分钟
        if (arrival >= 0 && arrival < 60) {
            // 0 to 59 shows the arriving text instead of a number of minutes.
            showArrival = context.getResources().getString(R.string.bus_station_arriving);
        } else if (arrival >= 60 && arrival < 120) {
            // 60 to 119 is fixed at "1" plus the time unit, rather than going through the rounding
            // formula, which would give 2 for this range.
            showArrival = "1" + context.getResources().getString(R.string.bus_station_time_unit);
        } else if (arrival >= 120) {
            // 120 and up uses the same formula as formatArrivalMinutes: 130 gives 2 + 0.5, which
            // rounds to 3 minutes.
            showArrival = Math.round(arrival/60 + 0.5f) + context.getResources().getString(R.string.bus_station_time_unit);
        }

        return showArrival;
    }

    /**
     * Distances over 1000 are shown in kilometres with one decimal, exactly 1000 as "1" km, and
     * anything lower (including negatives) as metres.
     */
    private String formatDistance(int distance) {
        String showDistance = "";
        if (distance > 1000) {
            // Rounds to the nearest 100 before dividing. For example, 1234 becomes 12.34, rounds
            // to 12 and gives 1.2; 1950 rounds to 20 and gives "2.0", because a float always
            // prints its decimal part.
            float dis = (float) ((Math.round(distance/100.0))/10.0);
            showDistance = dis + context.getResources().getString(R.string.bus_station_km);
        } else if (distance == 1000) {
            showDistance = "1" + context.getResources().getString(R.string.bus_station_km);
        } else if (distance < 1000) {
            showDistance = distance + context.getResources().getString(R.string.bus_station_meter);
        }

        return showDistance;

    }

    /**
     * Shows a confirm/cancel card in place of this one. The spoken tip is requested first, then
     * the select card with its start flag set, then the "userinteraction" response is signalled.
     * The url argument is placed in the report parameters only.
     */
    protected void showSelectCard(String action, String url, String tip, String confirm, String cancel) {
        Map<String, String> data = ReportParams.CardParams.buildCard(action, url,
                "", 0, confirm, cancel);
        //播报语

        EventDispatcher.getInstance().requestNlg(tip, true);

        SelectCardData selectCardData = new SelectCardData(tip, cancel, confirm);

        selectCardData.setStartCardFlag(true);
        EventDispatcher.getInstance().requestCardView(selectCardData, data);
        EventDispatcher.getInstance().onRespone("userinteraction");
        // Static flag on BusInfoCommandBuilder set to 1 after the select card is requested; other
        // code reads it.
        BusInfoCommandBuilder.showWhichUI = 1;
    }

    /**
     * Handles a tap on a line. It reports the click, then either offers to download the map app
     * when its package is missing, or opens that line's detail page by deep link.
     */
    private void openGaodeBusLine(Context context, String lineId) {
        // The card click is announced before the install check, so it happens whether or not the
        // app is found.
        AgentServiceManager.getInstance().handleCardClick();
        //数据上报：点击某条公交线路信息，数据埋点093-001
        Map<String, String> map = new HashMap<>();
        map.put("btn", "bus_line_click_item");
        map.put("type", "6");
        map.put("source", "com.vivo.base.agent");
        DataReportUtil.getInstance().scheduleReport("093|001|01|032", map);

        // When the package is not installed, a download prompt card is shown and the method
        // returns without building an intent.
        if (!AppSelectUtil.isAppInstalled(this.context, "com.autonavi.minimap")) {
            this.showSelectCard(cardData.getAction(), "", this.context.getString(R.string.app_to_store, this.context.getString(R.string.screen_map_gaode)),
                            this.context.getString(R.string.download), this.context.getString(R.string.cancel));
            return;
        }

        try {
            // The line id is inserted into the URI as-is, with no encoding.
            String lineIdUri = "amapuri://ajx_realbus/RealBusDetailPage?lineId=" + lineId + "&from=vivo_yuyin";
            LogUtils2.debug(TAG, "the lineId: " + lineId);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The new-task flag is added only when ActivityFlagUtil says the current context needs
            // it.
            if (ActivityFlagUtil.needNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setData(Uri.parse(lineIdUri));
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils2.error(TAG, "use dp jump to gaode happened exception." + e.getMessage());
        }
    }

    /**
     * Fills the line-list layout's header with the first line's station name and distance, then
     * builds both direction lists. The header reads only the first element of getLines; the lists
     * come from getLineBeans and getLineReverseBeans.
     */
    private void bindBusLineDetail() {
        TextView bus_station_name_tv = cardLayout.findViewById(R.id.bus_station_name_tv);
        TextView bus_station_dis_tv = cardLayout.findViewById(R.id.bus_station_dis_tv);
        TextView bus_line_switch_tv = cardLayout.findViewById(R.id.bus_line_switch_tv);
        // Dark colours are applied only for the full container; the float layout keeps its own
        // colours.
        if (nightMode && containerType == 1) {
            bus_station_name_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_ffffffff));
            bus_station_dis_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
            bus_line_switch_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
        }
        LinearLayout bus_busline_list_ll = cardLayout.findViewById(R.id.bus_busline_list_ll);
        LinearLayout bus_busline_revese_list_ll = cardLayout.findViewById(R.id.bus_busline_revese_list_ll);

        // An empty or null line list leaves the header texts as the layout defines them.
        if (cardData.getLines() != null && cardData.getLines().size() > 0) {
            BusLineItem busLineItem = cardData.getLines().get(0);
            if (busLineItem != null && busLineItem.getLine() != null) {
                BusLineItem.LineBean.StationBean stationBean = busLineItem.getLine().getStation();
                if (stationBean != null) {
                    String name = stationBean.getName();
                    if (bus_station_name_tv != null && !TextUtils.isEmpty(name)) {
                        bus_station_name_tv.setText(name);
                        bus_station_name_tv.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    // formatDistance always returns a non-empty string for an int, so the
                    // emptiness check below passes whenever the text view exists.
                    String dis = formatDistance(stationBean.getDis());
                    LogUtils2.debug(TAG, "query station name: " + name + "  dis: " + dis);
                    if (bus_station_dis_tv != null && !TextUtils.isEmpty(dis)) {
                        bus_station_dis_tv.setText(dis);
                    }
                }
            }

        }

        // Both lists are filled up front. Only their visibility changes later in toggleLineList.
        addBusLineItems(cardData.getLineBeans(), bus_busline_list_ll, "line");
        addBusLineItems(cardData.getLineReverseBeans(), bus_busline_revese_list_ll, "lineReverse");

    }

    /**
     * Inflates one row per line into the given parent. Each row shows the line name, its
     * destination, and a status area that is either arrival time and stop info, or a single
     * message. A null or empty list adds nothing.
     */
    private void addBusLineItems(List<BusLineItem.LineBean> itemList, LinearLayout parent, String lineType) {
        int loopSize;
        LogUtils2.debug(TAG, "in initOneBusLine loopSize: " + (itemList == null ? 0 : itemList.size()) + " lineType: " + lineType);
        if (itemList == null || itemList.size() == 0) {
            return;
        }

        loopSize = itemList.size();

        // The row layout depends on the container: the full layout for type 1, the float layout
        // otherwise.
        int listItemId = R.layout.bus_line_full_list_item;
        if (containerType == 1) {
            listItemId = R.layout.bus_line_full_list_item;
        } else {
            listItemId = R.layout.bus_line_float_list_item;
        }
        // One typeface instance is shared by the destination texts and the secondary status texts
        // of every row.
        Typeface stationName = Typeface.create("sans-serif-black", Typeface.NORMAL);
        for (int i = 0; i < loopSize; i++) {
            BusLineItem.LineBean lineBean = itemList.get(i);
            if (lineBean != null) {
                View itemView = LayoutInflater.from(context).inflate(listItemId, null);
                // A row without an id is tagged with the current elapsed time as a string, so each
                // row still carries a tag.
                if (lineBean.getId() != null) {
                    itemView.setTag(lineBean.getId());
                } else {
                    itemView.setTag(String.valueOf(SystemClock.elapsedRealtime()));
                }

                TextView stationNameTV = itemView.findViewById(R.id.bus_busline_item_station_name);
                TextView terminalTV = itemView.findViewById(R.id.bus_busline_item_terminal_name);
                TextView disTimeTV = itemView.findViewById(R.id.bus_busline_item_dis_time);
                TextView stationInfoTV = itemView.findViewById(R.id.bus_busline_item_station_info);
                TextView offlineTV = itemView.findViewById(R.id.bus_busline_item_offline_tv);
                ImageView splitLine = itemView.findViewById(R.id.bus_busline_item_split_line);
                if (lineBean != null) {
                    // A line missing either its name or its destination is skipped with no row
                    // added. The row that was inflated for it is discarded.
                    if (TextUtils.isEmpty(lineBean.getKey_name()) || TextUtils.isEmpty(lineBean.getTerminal_name())) {
                        LogUtils2.debug(TAG, "add one line and the key_name or terminal_name is null, so break.");
                        continue;
                    }
                    stationNameTV.setText(String.valueOf(lineBean.getKey_name()));
                    stationNameTV.setTypeface(Typeface.DEFAULT_BOLD);
                    if (nightMode && containerType == 1) {
                        stationNameTV.setTextColor(context.getResources().getColor(R.color.bus_dark_ffffffff));
                    }

                    terminalTV.setText(String.format(context.getResources().getString(R.string.bus_station_leave_for), lineBean.getTerminal_name()));
                    terminalTV.setTypeface(stationName);
                    if (nightMode && containerType == 1) {
                        terminalTV.setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
                    }

                    // Rows with a status other than the three handled here keep the row layout's
                    // default texts and visibility.
                    String status = lineBean.getStatus();
                    // "off_line" and "off_time" look the same: time and stop info are hidden, and
                    // the message text replaces them, with the name and destination greyed.
                    if ("off_line".equals(status)) {
                        disTimeTV.setVisibility(GONE);
                        stationInfoTV.setVisibility(GONE);
                        offlineTV.setVisibility(VISIBLE);
                        offlineTV.setText(context.getResources().getString(R.string.bus_station_off_line));
                        offlineTV.setTypeface(Typeface.DEFAULT_BOLD);
                        if (nightMode && containerType == 1) {
                            offlineTV.setTextColor(context.getResources().getColor(R.color.bus_dark_4dfffff));
                        }
                        if (nightMode && containerType == 1) {
                            stationNameTV.setTextColor(context.getResources().getColor(R.color.bus_dark_4dfffff));
                        } else {
                            stationNameTV.setTextColor(context.getResources().getColor(R.color.bus_line_off_line_color));
                        }
                        if (nightMode && containerType == 1) {
                            terminalTV.setTextColor(context.getResources().getColor(R.color.bus_dark_4dfffff));
                        } else {
                            terminalTV.setTextColor(context.getResources().getColor(R.color.bus_line_off_line_color));
                        }
                    } else if ("off_time".equals(status)) {
                        // Same treatment as "off_line", differing only in the message string.
                        disTimeTV.setVisibility(GONE);
                        stationInfoTV.setVisibility(GONE);
                        offlineTV.setVisibility(VISIBLE);
                        offlineTV.setText(context.getResources().getString(R.string.bus_station_off_time));
                        offlineTV.setTypeface(Typeface.DEFAULT_BOLD);
                        if (nightMode && containerType == 1) {
                            offlineTV.setTextColor(context.getResources().getColor(R.color.bus_dark_4dfffff));
                        }
                        if (nightMode && containerType == 1) {
                            stationNameTV.setTextColor(context.getResources().getColor(R.color.bus_dark_4dfffff));
                        } else {
                            stationNameTV.setTextColor(context.getResources().getColor(R.color.bus_line_off_line_color));
                        }
                        if (nightMode && containerType == 1) {
                            terminalTV.setTextColor(context.getResources().getColor(R.color.bus_dark_4dfffff));
                        } else {
                            terminalTV.setTextColor(context.getResources().getColor(R.color.bus_line_off_line_color));
                        }
                    } else if ("normal".equals(status)) {
                        // A "normal" line with no bus object shows the no-info message instead.
                        if (lineBean.getBus() != null) {
                            String showArrival;
                            String meterUnit = context.getResources().getString(R.string.bus_station_meter);
                            String timeUnit = context.getResources().getString(R.string.bus_station_time_unit);
                            String pointUnit = context.getResources().getString(R.string.bus_station_point);
                            offlineTV.setVisibility(GONE);
                            // These flags are true while the matching value is missing; each is
                            // cleared when its value is present.
                            boolean hasArrival = true;
                            boolean hasDis = true;
                            boolean hasStationleft = true;
                            StringBuilder sInfo = new StringBuilder();
                            // A present arrival value writes its formatted text immediately. A
                            // missing one falls back to "-" plus the time unit, and that
                            // placeholder may be written later.
                            if (lineBean.getBus().getArrival() != null) {
                                showArrival = formatArrivalText(lineBean.getBus().getArrival());
                                disTimeTV.setText(showArrival);
                                disTimeTV.setTypeface(Typeface.DEFAULT_BOLD);
                                hasArrival = false;
                            } else {
                                showArrival = "-" + timeUnit;
                            }

                            // The stop count is followed by the stop unit. For a negative count
                            // nothing is appended, but hasStationleft is still cleared.
                            if (lineBean.getBus().getStation_left() != null) {
                                int stationLeft = lineBean.getBus().getStation_left();
                                if (stationLeft > 0) {
                                    sInfo.append(lineBean.getBus().getStation_left()).append(pointUnit);
                                } else if (stationLeft == 0) {
                                    sInfo.append("0").append(pointUnit);
                                }
                                hasStationleft = false;
                            } else {
                                sInfo.append("-").append(pointUnit);
                            }

                            // The distance is appended straight after the stop count. For example,
                            // 3 stops and 1500 gives "3" + unit + "1.5" + km.
                            if (lineBean.getBus().getDis() != null) {
                                sInfo.append(formatDistance(lineBean.getBus().getDis()));
                                hasDis = false;
                            } else {
                                sInfo.append("-").append(meterUnit);
                            }

                            LogUtils2.debug(TAG, "stationInfo: " + sInfo.toString() + " showArrival: " + showArrival);
                            // Only when arrival, stop count and distance are all missing does the
                            // row fall back to the no-info message.
                            if (hasArrival && hasDis && hasStationleft) {
                                disTimeTV.setVisibility(GONE);
                                stationInfoTV.setVisibility(GONE);
                                offlineTV.setVisibility(VISIBLE);
                                offlineTV.setText(context.getResources().getString(R.string.bus_line_no_station_info));
                                offlineTV.setTypeface(stationName);
                            } else {
                                // Arrival under a minute: the arriving text is moved into the
                                // message slot in larger, blue, bold type, and the time and stop
                                // fields are hidden.
                                if (context.getResources().getString(R.string.bus_station_arriving).equals(showArrival)) {
                                    disTimeTV.setVisibility(GONE);
                                    stationInfoTV.setVisibility(GONE);
                                    offlineTV.setVisibility(VISIBLE);
                                    offlineTV.setText(showArrival);
                                    offlineTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                    offlineTV.setTextColor(context.getResources().getColor(R.color.bus_blue_color));
                                    offlineTV.setTypeface(Typeface.DEFAULT_BOLD);
                                } else {
                                    // Otherwise both the time and the stop-and-distance text are
                                    // shown, with the stop info right-aligned.
                                    disTimeTV.setText(showArrival);
                                    disTimeTV.setTypeface(stationName);
                                    stationInfoTV.setText(sInfo);
                                    stationInfoTV.setTypeface(stationName);
                                    stationInfoTV.setGravity(Gravity.END);
                                }
                            }
                        } else {
                            LogUtils2.debug(TAG, "the line bus is null");
                            disTimeTV.setVisibility(GONE);
                            stationInfoTV.setVisibility(GONE);
                            offlineTV.setVisibility(VISIBLE);
                            offlineTV.setText(context.getResources().getString(R.string.bus_line_no_station_info));
                            offlineTV.setTypeface(stationName);
                        }


                    }
                }

                // In the float layout the divider under the last row is hidden.
                if (i == (loopSize - 1) && containerType != 1) {
                    LogUtils2.debug(TAG, "in float the last item");
                    splitLine.setVisibility(GONE);
                }

                // The lambda captures this row's lineBean, so each row opens its own line.
                itemView.setOnClickListener(view -> onBusLineItemClick(lineBean, view));
                parent.addView(itemView);
            }
        }
    }

    private void onBusLineItemClick(BusLineItem.LineBean lineBean, View view) {
        openGaodeBusLine(context, lineBean.getId());
    }

    /**
     * Shows exactly one of the two line lists and hides the other. The caller keeps isLineShown in
     * step with it.
     */
    private void toggleLineList(boolean showLine) {
        LogUtils2.debug(TAG, "in showReverseBusLine showLine：" + showLine);
        LinearLayout bus_busline_revese_list_ll = cardLayout.findViewById(R.id.bus_busline_revese_list_ll);
        LinearLayout bus_busline_list_ll = cardLayout.findViewById(R.id.bus_busline_list_ll);
        if (showLine) {
            bus_busline_revese_list_ll.setVisibility(GONE);
            bus_busline_list_ll.setVisibility(VISIBLE);
        } else {
            bus_busline_revese_list_ll.setVisibility(VISIBLE);
            bus_busline_list_ll.setVisibility(GONE);
        }
    }


    /**
     * Sets cardWidthDp and widens both middle layouts to fit the screen. Large screens and
     * unfolded foldables get 356 for the diagram and 380 for the layouts; other screens get 292
     * and 304. Each value is multiplied by density, so density must already be set. With density 3
     * on a normal phone, cardWidthDp becomes 876 and each layout 912 pixels wide.
     */
    public void adjustMiddleLayoutWidth(CardView middleLineCardView, CardView middleReverseLineCardView) {
        cardWidthDp = ((DeviceUtils.isLargeScreen() || (DeviceUtils.isFoldableDevice() && !DeviceUtils.isFolded())) ? 356.0f : 292.0f) * density;
        LinearLayout ll_card_full_bus_station_middle_layout = middleLineCardView.findViewById(R.id.ll_card_full_bus_station_middle_layout);
        // The reverse card contains a view with the same id as the forward card, so each lookup
        // starts from its own card.
        LinearLayout ll_card_full_bus_station_middle_revese_layout = middleReverseLineCardView.findViewById(R.id.ll_card_full_bus_station_middle_layout);
        if (DeviceUtils.isLargeScreen() || (DeviceUtils.isFoldableDevice() && !DeviceUtils.isFolded())) {
            ll_card_full_bus_station_middle_layout.getLayoutParams().width = (int) (380 * density);
            ll_card_full_bus_station_middle_revese_layout.getLayoutParams().width = (int) (380 * density);
        } else {
            ll_card_full_bus_station_middle_layout.getLayoutParams().width = (int) (304 * density);
            ll_card_full_bus_station_middle_revese_layout.getLayoutParams().width = (int) (304 * density);
        }
    }

    private void bindBusStationInfo() {

        LinearLayout useBusStationSwitch = cardLayout.findViewById(R.id.bus_station_switch_ll);
        CardView middleLineCardView = cardLayout.findViewById(R.id.bus_station_middle_line_cardview);
        CardView middleReverseLineCardView = cardLayout.findViewById(R.id.bus_station_middle_reverse_line_cardview);

        // density and itemWidth must be set before adjustMiddleLayoutWidth and
        // bindStationLineItems, because both compute pixel sizes from them.
        density = context.getResources().getDisplayMetrics().density;
        LogUtils2.debug(TAG, "screenWidth: " + DensityUtils.getScreenWidth(context) + "  density: " + density);
        itemWidth = context.getResources().getDimension(R.dimen.bus_station_line_item_width);
        adjustMiddleLayoutWidth(middleLineCardView, middleReverseLineCardView);

        // Each bind starts with the forward card treated as the visible one.
        isReverseStationShown = true;
        List<String> lines = new ArrayList<>();
        // getStations must be non-null here; only the lines inside it are null-checked.
        if (cardData.getStations().getLine() != null) {
            lines.add("line");
        }
        // Without a reverse line both the switch button and the bottom summary are hidden, so
        // switchBusStationDirection is never reached with a null reverse line from this layout.
        if (cardData.getStations().getLine_direc() != null) {
            lines.add("lineReverse");
        } else {
            //没有反向站点就不显示切换按钮和下方反向站点线路信息
            useBusStationSwitch.setVisibility(GONE);
            RelativeLayout bottom_line_detail_ll = cardLayout.findViewById(R.id.bottom_line_detail_ll);
            bottom_line_detail_ll.setVisibility(GONE);
        }

        // The header always starts with the forward line, even when only the reverse line is
        // present.
        setBusStationInfoTop(cardData.getStations().getLine());

        // The forward line draws into the forward middle card and the reverse line into the
        // reverse card; a missing line leaves its card unfilled.
        for (String lineType : lines) {
            if ("line".equals(lineType)) {
                LogUtils2.debug(TAG, "will init the line");
                bindStationLineItems(cardData.getStations().getLine(), middleLineCardView);
            } else if ("lineReverse".equals(lineType)) {
                LogUtils2.debug(TAG, "will init the reverse line");
                bindStationLineItems(cardData.getStations().getLine_direc(), middleReverseLineCardView);
            }
        }

        // The bottom summary describes the reverse direction while the forward card is shown, and
        // switchBusStationDirection swaps the two roles.
        BusStations.LineBean lineBean = cardData.getStations().getLine_direc();
        if (lineBean == null) {
            LogUtils2.debug(TAG, "the direct line is null");
            return ;
        }
        //这里展示另一方向的线路头尾站的距离、时间
        setBusStationInfoBottom(lineBean);
    }

    /**
     * 按车辆与用户所在站的位置绘制站点线路示意
     * @param lineBean
     * @param stationLine
     */
    private void bindStationLineItems(BusStations.LineBean lineBean, CardView stationLine) {

        // Draws a simplified diagram of one direction of a line in the given card: the start, the
        // terminal, the user's nearest station, the bus position, and spacer items for skipped
        // stations. All item views are inflated first, and then exactly one case below chooses
        // which of them to add, in left-to-right order, to line_names_lv. The tip bubble goes into
        // the frame line_names_fl at a computed left margin, 64 dp from the top.
        if (lineBean == null) {
            LogUtils2.error(TAG, "the bus stations linebean is null");
            return;
        }
        // Without both the query station and the closest station there are no indices to place, so
        // the card keeps only its layout defaults.
        if (lineBean.getStation() == null || lineBean.getClosest_station() == null) {
            return;
        }
        FrameLayout line_names_fl = stationLine.findViewById(R.id.line_names_fl);
        LinearLayout line_names_lv = stationLine.findViewById(R.id.line_names_lv);
        // Three spacer items are inflated because one view can have only one parent. Cases with
        // two or three gaps use separate instances.
        View line_start_item = LayoutInflater.from(context).inflate(R.layout.bus_station_line_start_item, null);
        View case0_line_space_long_item = LayoutInflater.from(context).inflate(R.layout.bus_station_line_space_long_item, null);
        View case1_line_space_long_item = LayoutInflater.from(context).inflate(R.layout.bus_station_line_space_long_item, null);
        View case2_line_space_long_item = LayoutInflater.from(context).inflate(R.layout.bus_station_line_space_long_item, null);
        View point_item_left1 = LayoutInflater.from(context).inflate(R.layout.bus_station_line_point_item, null);
        View point_item_left2 = LayoutInflater.from(context).inflate(R.layout.bus_station_line_point_item, null);
        View point_item_left3 = LayoutInflater.from(context).inflate(R.layout.bus_station_line_point_item, null);
        View near_station = LayoutInflater.from(context).inflate(R.layout.bus_station_line_near_rect_item, null);
        View point_item_right = LayoutInflater.from(context).inflate(R.layout.bus_station_line_terminal_item, null);
        View station_tips = LayoutInflater.from(context).inflate(R.layout.bus_station_line_near_tips_item, null);
        TextView bus_station_item_name = station_tips.findViewById(R.id.bus_station_near_tips_tv);
        View station_offline_tips = LayoutInflater.from(context).inflate(R.layout.bus_station_line_near_tips_offline_item, null);
        TextView bus_station_offline_tips = station_offline_tips.findViewById(R.id.bus_station_offline_near_tips_tv);
        ImageView start_bus_icon = line_start_item.findViewById(R.id.bus_station_line_start_item_ic_bus_blue);
        ImageView bus_station_line_start_icon = line_start_item.findViewById(R.id.bus_station_line_start_icon);
        View bus_station_line_start_line_view = line_start_item.findViewById(R.id.bus_station_line_start_line_view);
        TextView start_station = line_start_item.findViewById(R.id.bus_station_line_start_item_name_tv);
        ImageView point_left1_icon = point_item_left1.findViewById(R.id.ic_bus_blue);
        TextView point_left1_name = point_item_left1.findViewById(R.id.bus_station_item_name_tv);
        ImageView point_left2_icon = point_item_left2.findViewById(R.id.ic_bus_blue);
        TextView point_left2_name = point_item_left2.findViewById(R.id.bus_station_item_name_tv);
        ImageView point_left3_icon = point_item_left3.findViewById(R.id.ic_bus_blue);
        TextView point_left3_name = point_item_left3.findViewById(R.id.bus_station_item_name_tv);
        ImageView i_near_station = near_station.findViewById(R.id.ic_bus_blue);
        TextView near_station_name = near_station.findViewById(R.id.bus_station_item_name_tv);
        TextView end_station = point_item_right.findViewById(R.id.bus_station_item_name_tv);
        ImageView point_right_bus_icon = point_item_right.findViewById(R.id.ic_bus_blue);
        ImageView bus_station_line_end_icon = point_item_right.findViewById(R.id.bus_station_line_end_icon);
        View bus_station_line_end_line_view = point_item_right.findViewById(R.id.bus_station_line_end_line_view);
        // The header above the diagram shows the queried station's name and its formatted
        // distance.
        TextView bus_station_name = stationLine.findViewById(R.id.station_name);
        TextView bus_station_dis = stationLine.findViewById(R.id.station_dis_tv);
        if (lineBean.getStation() != null) {
            if (bus_station_name != null && lineBean.getStation().getName() != null) {
                bus_station_name.setText(String.valueOf(lineBean.getStation().getName()));
                bus_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                if (nightMode) {
                    bus_station_name.setTextColor(context.getResources().getColor(R.color.bus_dark_ffffffff));
                }
            }
            if (bus_station_dis != null && lineBean.getStation().getDis() != null) {
                String dis = formatDistance(lineBean.getStation().getDis());
                bus_station_dis.setText(dis);
                if (nightMode) {
                    bus_station_dis.setTextColor(context.getResources().getColor(R.color.bus_dark_80ffffff));

                }
            }
        }
        String lineId = lineBean.getId();
        RelativeLayout bus_station_middle_top_rl = stationLine.findViewById(R.id.bus_station_middle_top_rl);
        // Tapping the top row opens this line by id in the map app, through the same path as a
        // line tap.
        bus_station_middle_top_rl.setOnClickListener(view -> onStationMiddleClick(lineId, view));
        LinearLayout bus_station_from_detail_ll = stationLine.findViewById(R.id.from_detail_ll);
        TextView bus_station_timeout_tv = stationLine.findViewById(R.id.timeout_tv);
        TextView bus_station_terminal_name_tv = stationLine.findViewById(R.id.terminal_name_tv);
        TextView from_dis_time_number_tv = stationLine.findViewById(R.id.dis_time_number_tv);
        TextView from_dis_time_unit_tv = stationLine.findViewById(R.id.line_dis_time_unit_tv);
        from_dis_time_unit_tv.setTypeface(Typeface.DEFAULT_BOLD);
        TextView from_detail_info_tv = stationLine.findViewById(R.id.detail_info_tv);
        if (!TextUtils.isEmpty(lineBean.getTerminal_name())) {
            bus_station_terminal_name_tv.setText(String.format(context.getResources().getString(R.string.bus_station_leave_for), lineBean.getTerminal_name()));
            if (nightMode) {
                bus_station_terminal_name_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_e6ffffff));
            }
        }

        // The first bus is the one summarised. Its arrival becomes a minute number and its stops
        // and distance one line of text, for example "2" and "3" + unit + "1.5" + km for arrival
        // 70 seconds, 3 stops and 1500 m.
        if (lineBean.getBuses() != null && lineBean.getBuses().size()>0) {
            from_dis_time_number_tv.setText(formatArrivalMinutes(lineBean.getBuses().get(0).getArrival()));
            from_dis_time_number_tv.setTypeface(Typeface.DEFAULT_BOLD);
            from_detail_info_tv.setText(lineBean.getBuses().get(0).getStation_left() + context.getResources().getString(R.string.bus_station_point).trim() + formatDistance(lineBean.getBuses().get(0).getDis()));
            if (nightMode) {
                from_detail_info_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_e6ffffff));
            }
        }

        // A missing closest station name is shown as an empty label rather than null.
        String closestStation = lineBean.getClosest_station().getName();
        if (closestStation == null) {
            closestStation = "";
        }
        // Station numbers are 1-based; subtracting one gives the index into stationList. Closest
        // station number 5 gives index 4.
        int curUserIndex = lineBean.getClosest_station().getNum() -1;
        LogUtils2.debug(TAG, " curUserIndex: " + curUserIndex + "  closestStation: " + closestStation);
        List<String> stationList = lineBean.getStations();
        if (stationList == null || stationList.size() == 0) {
            LogUtils2.debug(TAG, "the stations list is null");
            return;
        }
        // Status may be downgraded below, so the local copy is used from here on, not the bean's
        // value.
        String lineStatus = lineBean.getStatus();
        String frontStation = stationList.get(0);
        String terminalStation = stationList.get(stationList.size() -1);
        if (terminalStation == null) {
            terminalStation = "";
        }
        // The stop count of the first bus, or -1 when there are no buses. The -1 drives the no-bus
        // paths further down.
        int theStationLeft = (lineBean != null && lineBean.getBuses() != null &&lineBean.getBuses().size() > 0) ? lineBean.getBuses().get(0).getStation_left() : -1;
        LogUtils2.debug(TAG, "theStationLeft: " + theStationLeft);
        int theStationNum = lineBean.getStation().getNum();
        //从0开始记数
        int theStationIndex = theStationNum -1;
        // The queried station's index, which the bus position is measured from. It can differ from
        // the closest station index used for the user's marker.
        LogUtils2.debug(TAG, "theStationNum: " + theStationNum + "  theStationIndex: " + theStationIndex);

        // Stays -1 when there is no bus. Otherwise it is the queried station's index minus the
        // stops left: index 7 with 3 stops left gives 4, and 0 stops left puts the bus on the
        // station itself.
        int curBusIndex = -1;
        String curBusStation = null;
        if (theStationLeft > 0) {
            curBusIndex = (theStationIndex - theStationLeft);
        } else if (theStationLeft == 0) {
            curBusIndex = theStationIndex;
        } else if (theStationLeft < 0) {
            // No bus on a line reported as "normal" is shown as "off_time", so the greyed no-car
            // styling is applied.
            if ("normal".equals(lineStatus)) {
                lineStatus = "off_time";
            }
        }

        // curBusStation is filled only for a valid index. Only the two cases that label the bus's
        // own station read it.
        if (curBusIndex >= 0) {
            curBusStation = stationList.get(curBusIndex);
        }

        LogUtils2.debug(TAG, "frontStation: " + frontStation + "  terminalStation: " + terminalStation + " lineStatus:  " + lineStatus + " curBusIndex: " + curBusIndex +
                " curBusStation: " + curBusStation + " curUserIndex: " + curUserIndex + " theStationIndex: " + theStationIndex
                + " theStationLeft: " + theStationLeft + "  closestStation: " + closestStation +" size: " + stationList.size());



        //假设所有车站，最后一站是终点站
        int colorId = context.getResources().getColor(R.color.bus_station_timeout_color);
        // Text colours used below: colorId for greyed names, colorOfflineId for the user's station
        // when no bus runs, and colorSolidId for the highlighted user or terminal station.
        int colorWhiteForNight = context.getResources().getColor(R.color.bus_dark_4dfffff);
        int colorOfflineId = context.getResources().getColor(R.color.bus_station_offline_color);
        int colorSolidId = context.getResources().getColor(R.color.bus_station_solid_color);
        // Set for "off_line" and "off_time". Every case below checks it to hide bus icons and grey
        // the names.
        boolean theLineNoCar = false;
        // With no car the arrival block is replaced by the status message, and all three spacers
        // switch to the disabled ellipsis image before any case adds them.
        if ("off_line".equals(lineStatus) || "off_time".equals(lineStatus)) {
            LogUtils2.debug(TAG, "in no car case");
            if (nightMode) {
                bus_station_terminal_name_tv.setTextColor(colorWhiteForNight);
            } else {
                bus_station_terminal_name_tv.setTextColor(colorId);
            }

            bus_station_timeout_tv.setVisibility(VISIBLE);
            bus_station_from_detail_ll.setVisibility(GONE);
            if ("off_line".equals(lineStatus)) {
                bus_station_timeout_tv.setText(context.getResources().getString(R.string.bus_station_off_line));
                bus_station_timeout_tv.setTypeface(Typeface.DEFAULT_BOLD);

            } else if ("off_time".equals(lineStatus)) {
                bus_station_timeout_tv.setText(context.getResources().getString(R.string.bus_station_off_time));
                bus_station_timeout_tv.setTypeface(Typeface.DEFAULT_BOLD);
            }

            if (nightMode) {
                bus_station_timeout_tv.setTextColor(colorWhiteForNight);
            }
            //处理车站之间的省略号
            ImageView case1_bus_station_line_space_long_img = case0_line_space_long_item.findViewById(R.id.bus_station_line_space_long_img);
            ImageView case2_bus_station_line_space_long_img = case1_line_space_long_item.findViewById(R.id.bus_station_line_space_long_img);
            ImageView case3_bus_station_line_space_long_img = case2_line_space_long_item.findViewById(R.id.bus_station_line_space_long_img);
            if (nightMode) {
                case1_bus_station_line_space_long_img.setImageResource(R.drawable.bus_dark_ellipsis_disable);
                case2_bus_station_line_space_long_img.setImageResource(R.drawable.bus_dark_ellipsis_disable);
                case3_bus_station_line_space_long_img.setImageResource(R.drawable.bus_dark_ellipsis_disable);
            } else {
                case1_bus_station_line_space_long_img.setImageResource(R.drawable.ic_bus_station_line_offtime_ellips);
                case2_bus_station_line_space_long_img.setImageResource(R.drawable.ic_bus_station_line_offtime_ellips);
                case3_bus_station_line_space_long_img.setImageResource(R.drawable.ic_bus_station_line_offtime_ellips);
            }

            theLineNoCar = true;
        }
        // User between the ends of the line. With a bus at or before the user, one of six cases is
        // chosen by bus position; with no bus or a bus already past, the greyed stop layout is
        // used. Inner cases are tested in order and no case matches other negative indices, so
        // such a layout gets no station items.
        if (curUserIndex != 0 && curUserIndex != stationList.size() -1) {
            //用户在中间站
            if (curBusIndex <= curUserIndex && curBusIndex != -1) {
                // Bus at the start, user in the middle: start, spacer, the user's previous, own
                // and next stations, spacer, terminal. Five items share the width with two
                // spacers. This is tested first, so bus 0 with user 2 lands here, not in the
                // two-behind case.
                if (curBusIndex == 0) {
                    LogUtils2.debug(TAG, "in case1");
                    // With cardWidthDp 876 and an itemWidth of 120, the spacer is (876 - 600) / 2
                    // = 138 pixels.
                    int spaceWidth = (int) ((cardWidthDp - 5 * itemWidth)/2);
                    LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth + "  itemWidth: " + itemWidth + "  theLineNoCar: " + theLineNoCar);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (!theLineNoCar) {
                        start_bus_icon.setVisibility(VISIBLE);
                    }
                    // Each name view gets the five-character filter before its text is set,
                    // because filters apply only to text set after them.
                    start_station.setFilters(nameFilters);
                    start_station.setText(frontStation);
                    if (theLineNoCar) {
                        start_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(line_start_item);
                    line_names_lv.addView(case0_line_space_long_item, params);

                    // Neighbour names are read at curUserIndex - 1 and + 1; the middle branch
                    // excludes both ends, so these are real stations when the list covers the
                    // user's index.
                    String station1Name = stationList.get(curUserIndex - 1);
                    point_left1_name.setFilters(nameFilters);
                    point_left1_name.setText(station1Name);
                    if (theLineNoCar) {
                        point_left1_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left1);

                    near_station_name.setFilters(nameFilters);
                    near_station_name.setText(closestStation);
                    if (theLineNoCar) {
                        near_station_name.setTextColor(colorOfflineId);
                    } else {
                        near_station_name.setTextColor(colorSolidId);
                        near_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    line_names_lv.addView(near_station);

                    //位置估算
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The tip is placed past one spacer and three items, pulled back 6 dp. With
                    // the numbers above and density 3: 138 + 360 - 18 = 480 pixels, top 192.
                    int leftMargin = (int) (spaceWidth + 3 * itemWidth + (-6) * density);
                    LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                    params2.leftMargin = leftMargin;
                    params2.topMargin = (int) (64 * density);
                    if (theLineNoCar) {
                        station_offline_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_offline_tips);
                    } else {
                        station_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_tips);
                    }

                    // The station after the user closes the visible neighbourhood before the
                    // second spacer.
                    String station2Name = stationList.get(curUserIndex + 1);
                    point_left2_name.setFilters(nameFilters);
                    point_left2_name.setText(station2Name);
                    if (theLineNoCar) {
                        point_left2_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left2);
                    line_names_lv.addView(case1_line_space_long_item, params);

                    end_station.setFilters(nameFilters);
                    end_station.setText(terminalStation);
                    if (theLineNoCar) {
                        end_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_right);
                } else if (curBusIndex == 1) {
                    LogUtils2.debug(TAG, "in case2");
                    // Bus on the second station: start, station 1 with the bus icon, spacer,
                    // previous, user, next, spacer, terminal. Six items and two spacers: (876 -
                    // 720) / 2 = 78 pixels.
                    int spaceWidth = (int) ((cardWidthDp - 6 * itemWidth)/2);
                    LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    start_station.setFilters(nameFilters);
                    start_station.setText(frontStation);
                    if (theLineNoCar) {
                        start_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(line_start_item);

                    if (!theLineNoCar) {
                        point_left1_icon.setVisibility(VISIBLE);
                    }
                    // Index 1 is the bus's station, since curBusIndex is 1 in this case.
                    String station1Name = stationList.get(1);
                    point_left1_name.setFilters(nameFilters);
                    point_left1_name.setText(station1Name);
                    if (theLineNoCar) {
                        point_left1_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left1);
                    line_names_lv.addView(case0_line_space_long_item, params);

                    String station2Name = stationList.get(curUserIndex - 1);
                    point_left2_name.setFilters(nameFilters);
                    point_left2_name.setText(station2Name);
                    if (theLineNoCar) {
                        point_left2_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left2);

                    near_station_name.setFilters(nameFilters);
                    near_station_name.setText(closestStation);
                    if (theLineNoCar) {
                        near_station_name.setTextColor(colorOfflineId);
                    } else {
                        near_station_name.setTextColor(colorSolidId);
                        near_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    //位置估算
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // One spacer and four items sit before the user's station: 78 + 480 - 18 = 540
                    // pixels.
                    int leftMargin = (int) (spaceWidth + 4 * itemWidth + (-6) * density);
                    LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                    params2.leftMargin = leftMargin;
                    params2.topMargin = (int) (64 * density);
                    if (theLineNoCar) {
                        station_offline_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_offline_tips);
                    } else {
                        station_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_tips);
                    }
                    line_names_lv.addView(near_station);

                    String station3Name = stationList.get(curUserIndex + 1);
                    point_left3_name.setFilters(nameFilters);
                    point_left3_name.setText(station3Name);
                    if (theLineNoCar) {
                        point_left3_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left3);
                    line_names_lv.addView(case1_line_space_long_item, params);

                    end_station.setFilters(nameFilters);
                    end_station.setText(terminalStation);
                    if (theLineNoCar) {
                        end_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_right);
                } else if (curBusIndex > 1 && curUserIndex - curBusIndex > 2) {
                    LogUtils2.debug(TAG, "in case3");
                    // Bus more than two stations before the user and past the second station:
                    // start, spacer, bus station, spacer, previous, user, next, spacer, terminal.
                    // Six items and three spacers: (876 - 720) / 3 = 52 pixels.
                    int spaceWidth = (int) ((cardWidthDp - 6 * itemWidth)/3);
                    LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    start_station.setFilters(nameFilters);
                    start_station.setText(frontStation);
                    if (theLineNoCar) {
                        start_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(line_start_item);
                    line_names_lv.addView(case0_line_space_long_item, params);

                    //当前车站点
                    if (!theLineNoCar) {
                        point_left1_icon.setVisibility(VISIBLE);
                    }
                    point_left1_name.setFilters(nameFilters);
                    // curBusStation is the name looked up from curBusIndex above; this case and
                    // the terminal case with a distant bus read it.
                    point_left1_name.setText(curBusStation);
                    if (theLineNoCar) {
                        point_left1_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left1);
                    line_names_lv.addView(case1_line_space_long_item, params);

                    String station2Name = stationList.get(curUserIndex - 1);
                    point_left2_name.setFilters(nameFilters);
                    point_left2_name.setText(station2Name);
                    if (theLineNoCar) {
                        point_left2_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left2);

                    near_station_name.setFilters(nameFilters);
                    near_station_name.setText(closestStation);
                    if (theLineNoCar) {
                        near_station_name.setTextColor(colorOfflineId);
                    } else {
                        near_station_name.setTextColor(colorSolidId);
                        near_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    //位置估算
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Two spacers and four items precede the user's station: 104 + 480 - 18 = 566
                    // pixels.
                    int leftMargin = (int) (spaceWidth * 2 + 4 * itemWidth + (-6) * density);
                    LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                    params2.leftMargin = leftMargin;
                    params2.topMargin = (int) (64 * density);
                    if (theLineNoCar) {
                        station_offline_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_offline_tips);
                    } else {
                        station_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_tips);
                    }
                    line_names_lv.addView(near_station);

                    String station3Name = stationList.get(curUserIndex + 1);
                    point_left3_name.setFilters(nameFilters);
                    point_left3_name.setText(station3Name);
                    if (theLineNoCar) {
                        point_left3_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left3);
                    line_names_lv.addView(case2_line_space_long_item, params);

                    end_station.setFilters(nameFilters);
                    end_station.setText(terminalStation);
                    if (theLineNoCar) {
                        end_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_right);
                } else if (curBusIndex == curUserIndex - 2) {
                    LogUtils2.debug(TAG, "in case4");
                    // Bus exactly two stations before the user: the bus station and the previous
                    // station are drawn side by side with no spacer between them. Six items and
                    // two spacers, as in the second-station case.
                    int spaceWidth = (int) ((cardWidthDp - 6 * itemWidth)/2);
                    LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    start_station.setFilters(nameFilters);
                    start_station.setText(frontStation);
                    if (theLineNoCar) {
                        start_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(line_start_item);
                    line_names_lv.addView(case0_line_space_long_item, params);

                    if (!theLineNoCar) {
                        point_left1_icon.setVisibility(VISIBLE);
                    }
                    String station1Name = stationList.get(curUserIndex - 2);
                    point_left1_name.setFilters(nameFilters);
                    point_left1_name.setText(station1Name);
                    if (theLineNoCar) {
                        point_left1_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left1);

                    String station2Name = stationList.get(curUserIndex - 1);
                    point_left2_name.setFilters(nameFilters);
                    point_left2_name.setText(station2Name);
                    if (theLineNoCar) {
                        point_left2_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left2);

                    near_station_name.setFilters(nameFilters);
                    near_station_name.setText(closestStation);
                    if (theLineNoCar) {
                        near_station_name.setTextColor(colorOfflineId);
                    } else {
                        near_station_name.setTextColor(colorSolidId);
                        near_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    //位置估算
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // One spacer and four items before the tip: 78 + 480 - 18 = 540 with the
                    // sample numbers.
                    int leftMargin = (int) (spaceWidth * 1 + 4 * itemWidth + (-6) * density);
                    LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                    params2.leftMargin = leftMargin;
                    params2.topMargin = (int) (64 * density);
                    if (theLineNoCar) {
                        station_offline_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_offline_tips);
                    } else {
                        station_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_tips);
                    }
                    line_names_lv.addView(near_station);

                    String station3Name = stationList.get(curUserIndex + 1);
                    point_left3_name.setFilters(nameFilters);
                    point_left3_name.setText(station3Name);
                    if (theLineNoCar) {
                        point_left3_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left3);
                    line_names_lv.addView(case2_line_space_long_item, params);

                    end_station.setFilters(nameFilters);
                    end_station.setText(terminalStation);
                    if (theLineNoCar) {
                        end_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_right);
                } else if (curBusIndex == curUserIndex - 1) {
                    LogUtils2.debug(TAG, "in case5");
                    // Bus on the station just before the user: start, spacer, bus station, user,
                    // next, spacer, terminal. Five items and two spacers, tip at 480 with the
                    // sample numbers.
                    int spaceWidth = (int) ((cardWidthDp - 5 * itemWidth)/2);
                    LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    start_station.setFilters(nameFilters);
                    start_station.setText(frontStation);
                    if (theLineNoCar) {
                        start_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(line_start_item);
                    line_names_lv.addView(case0_line_space_long_item, params);

                    if (!theLineNoCar) {
                        point_left1_icon.setVisibility(VISIBLE);
                    }
                    // In this case curBusIndex equals curUserIndex - 1, so this is also the user's
                    // previous station.
                    String station1Name = stationList.get(curBusIndex);
                    point_left1_name.setFilters(nameFilters);
                    point_left1_name.setText(station1Name);
                    if (theLineNoCar) {
                        point_left1_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left1);

                    near_station_name.setFilters(nameFilters);
                    near_station_name.setText(closestStation);
                    if (theLineNoCar) {
                        near_station_name.setTextColor(colorOfflineId);
                    } else {
                        near_station_name.setTextColor(colorSolidId);
                        near_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    //位置估算
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int leftMargin = (int) (spaceWidth * 1 + 3 * itemWidth + (-6) * density);
                    LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                    params2.leftMargin = leftMargin;
                    params2.topMargin = (int) (64 * density);
                    if (theLineNoCar) {
                        station_offline_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_offline_tips);
                    } else {
                        station_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_tips);
                    }
                    line_names_lv.addView(near_station);

                    String station2Name = stationList.get(curUserIndex + 1);
                    point_left2_name.setFilters(nameFilters);
                    point_left2_name.setText(station2Name);
                    if (theLineNoCar) {
                        point_left2_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left2);
                    line_names_lv.addView(case1_line_space_long_item, params);

                    end_station.setFilters(nameFilters);
                    end_station.setText(terminalStation);
                    if (theLineNoCar) {
                        end_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_right);
                } else if (curBusIndex == curUserIndex) {
                    LogUtils2.debug(TAG, "in case6");
                    // Bus at the user's station: the bus icon sits on the user's marker, not on a
                    // separate item. Layout and tip position match the previous case.
                    int spaceWidth = (int) ((cardWidthDp - 5 * itemWidth)/2);
                    LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                    start_station.setFilters(nameFilters);
                    start_station.setText(frontStation);
                    if (theLineNoCar) {
                        start_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(line_start_item);
                    line_names_lv.addView(case0_line_space_long_item, params);

                    String station1Name = stationList.get(curUserIndex - 1);
                    point_left1_name.setFilters(nameFilters);
                    point_left1_name.setText(station1Name);
                    if (theLineNoCar) {
                        point_left1_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left1);

                    if (!theLineNoCar) {
                        // The near-station icon is shown only while a bus runs.
                        i_near_station.setVisibility(VISIBLE);
                    }
                    near_station_name.setFilters(nameFilters);
                    near_station_name.setText(closestStation);
                    if (theLineNoCar) {
                        near_station_name.setTextColor(colorOfflineId);
                    } else {
                        near_station_name.setTextColor(colorSolidId);
                        near_station_name.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                    //位置估算
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int leftMargin = (int) (spaceWidth * 1 + 3 * itemWidth + (-6) * density);
                    LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                    params2.leftMargin = leftMargin;
                    params2.topMargin = (int) (64 * density);
                    if (theLineNoCar) {
                        station_offline_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_offline_tips);
                    } else {
                        station_tips.setLayoutParams(params2);
                        line_names_fl.addView(station_tips);
                    }
                    line_names_lv.addView(near_station);

                    String station2Name = stationList.get(curUserIndex + 1);
                    point_left2_name.setFilters(nameFilters);
                    point_left2_name.setText(station2Name);
                    if (theLineNoCar) {
                        point_left2_name.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_left2);
                    line_names_lv.addView(case1_line_space_long_item, params);

                    end_station.setFilters(nameFilters);
                    end_station.setText(terminalStation);
                    if (theLineNoCar) {
                        end_station.setTextColor(colorId);
                    }
                    line_names_lv.addView(point_item_right);
                }
            } else {
                //车辆已过站或无车
                LogUtils2.debug(TAG, "in stop case");
                // Bus already past the user, or no bus: same five-item layout, but every name is
                // greyed and the offline tip is used whatever the line status.
                int spaceWidth = (int) ((cardWidthDp - 5 * itemWidth)/2);
                LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth + "  itemWidth: " + itemWidth);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

                start_station.setFilters(nameFilters);
                start_station.setText(frontStation);
                // Colours here do not depend on theLineNoCar, because a passed or absent bus means
                // nothing is coming to the user.
                start_station.setTextColor(colorId);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) (90 * density));
                // The start label gets a fixed 90 dp height and a 3 dp left inset, unlike the
                // other middle cases.
                baseParam.leftMargin = (int) (3 * density);
                start_station.setLayoutParams(baseParam);
                line_names_lv.addView(line_start_item);
                line_names_lv.addView(case0_line_space_long_item, params);

                String station1Name = stationList.get(curUserIndex - 1);
                point_left1_name.setFilters(nameFilters);
                point_left1_name.setText(station1Name);
                point_left1_name.setTextColor(colorId);
                line_names_lv.addView(point_item_left1);

                near_station_name.setFilters(nameFilters);
                near_station_name.setText(closestStation);
                near_station_name.setTextColor(colorOfflineId);
                line_names_lv.addView(near_station);

                //位置估算
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int leftMargin = (int) (spaceWidth + 3 * itemWidth + (-6) * density);
                LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
                params2.leftMargin = leftMargin;
                params2.topMargin = (int) (64 * density);
                // Always the offline tip in this branch.
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);

                String station2Name = stationList.get(curUserIndex + 1);
                point_left2_name.setFilters(nameFilters);
                point_left2_name.setText(station2Name);
                point_left2_name.setTextColor(colorId);
                line_names_lv.addView(point_item_left2);
                line_names_lv.addView(case1_line_space_long_item, params);

                end_station.setFilters(nameFilters);
                end_station.setText(terminalStation);
                end_station.setTextColor(colorId);
                line_names_lv.addView(point_item_right);
            }
        } else if (curUserIndex == 0 && curBusIndex == 0) {
            // User and bus both at the start: start, station 1, spacer, terminal. Three items and
            // one spacer: 876 - 360 = 516 pixels.
            LogUtils2.debug(TAG, "in case7");
            int spaceWidth = (int) ((cardWidthDp - 3 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (!theLineNoCar) {
                start_bus_icon.setVisibility(VISIBLE);
            }
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar) {
                start_station.setTextColor(colorOfflineId);
            } else {
                start_station.setTextColor(colorSolidId);
                start_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        (int) (90 * density));
                baseParam.leftMargin = (int) (8 * density);
                start_station.setLayoutParams(baseParam);
            }

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The tip sits near the start item: itemWidth - 6 dp - 20 raw pixels, so 120 - 18 - 20
            // = 82 pixels at density 3. The 20 is not scaled by density.
            int leftMargin = (int) (1 * itemWidth + (-6) * density - 20);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                //调整终点和起点中间的竖线，显得连续
                bus_station_line_start_icon.setImageResource(R.drawable.bus_station_line_start);
                // With a running bus, the start icon and a 4 dp line pulled 6 raw pixels left join
                // the start marker to the rest of the line.
                LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (4 * density));
                lineParam.leftMargin = -6;
                bus_station_line_start_line_view.setLayoutParams(lineParam);
            }

            //1.起点蓝色车图标
            line_names_lv.addView(line_start_item);

            //2.点+蓝色文字
            String station1Name = stationList.get(1);
            // Station 1 is read from the list without a size check, so this case expects at least
            // two stations.
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station1Name);
            if (theLineNoCar)
                point_left1_name.setTextColor(colorId);
            line_names_lv.addView(point_item_left1);

            //3.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //4.终点
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar)
                end_station.setTextColor(colorId);
            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && curBusIndex == 0) {
            // User at the terminal, bus at the start: start with the bus icon, spacer,
            // second-last, terminal. In every user-at-terminal case the tip lands at cardWidthDp -
            // itemWidth. Here 516 + 240 - 18 + 18 = 756 = 876 - 120.
            LogUtils2.debug(TAG, "in case8");
            int spaceWidth = (int) ((cardWidthDp - 3 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点蓝色车图标
            if (!theLineNoCar) {
                start_bus_icon.setVisibility(VISIBLE);
            }
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar) {
                start_station.setTextColor(colorId);
            }
            line_names_lv.addView(line_start_item);

            //2.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //3.倒数第二站
            String station2Name = stationList.get(stationList.size() - 2);
            // The second-last station sits directly before the terminal; this case has no other
            // intermediate names.
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station2Name);
            if (theLineNoCar)
                point_left1_name.setTextColor(colorId);

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (spaceWidth + 2 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                // With a running bus, the terminal end gets the terminal line image so the user's
                // end station stands out.
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }
            line_names_lv.addView(point_item_left1);

            //4.终点站
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorOfflineId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // A running bus highlights the terminal label in bold solid colour, with a 14 dp
                // left inset and full height.
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }
            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && curBusIndex == 1) {
            // User at the terminal, bus on station 1: start, station 1 with the bus icon, spacer,
            // second-last, terminal. Four items and one spacer: 876 - 480 = 396 pixels.
            LogUtils2.debug(TAG, "in case9");
            // The tip margin below is 396 + 360 - 18 + 18 = 756 pixels, the same end position as
            // the other terminal cases.
            int spaceWidth = (int) ((cardWidthDp - 4 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar)
                start_station.setTextColor(colorId);
            line_names_lv.addView(line_start_item);

            //2.当前车站点
            if (!theLineNoCar)
                point_left1_icon.setVisibility(VISIBLE);
            String station1Name = stationList.get(1);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station1Name);
            if (theLineNoCar)
                point_left1_name.setTextColor(colorId);
            line_names_lv.addView(point_item_left1);

            //3.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //4.倒数第二站
            String station2Name = stationList.get(stationList.size() - 2);
            point_left2_name.setFilters(nameFilters);
            point_left2_name.setText(station2Name);
            if (theLineNoCar)
                point_left2_name.setTextColor(colorId);

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (spaceWidth + 3 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }
            line_names_lv.addView(point_item_left2);

            //5.终点
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorOfflineId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }
            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && curBusIndex != 0 && curBusIndex != 1 && curBusIndex != -1
                && curBusIndex < stationList.size() - 3) {
            // User at the terminal, bus from index 2 up to four before the end: start, spacer, bus
            // station, spacer, second-last, terminal. With 10 stations this covers bus indices 2
            // to 6. Two spacers of (876 - 480) / 2 = 198 pixels.
            LogUtils2.debug(TAG, "in case10");
            int spaceWidth = (int) ((cardWidthDp - 4 * itemWidth)/2);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar)
                start_station.setTextColor(colorId);
            line_names_lv.addView(line_start_item);

            //2.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //3.当前车站点
            if (!theLineNoCar)
                point_left1_icon.setVisibility(VISIBLE);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(curBusStation);
            if (theLineNoCar) {
                point_left1_name.setTextColor(colorId);
            }
            line_names_lv.addView(point_item_left1);

            //4.省略号
            line_names_lv.addView(case1_line_space_long_item, params);

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Two spacers plus three items: 396 + 360 = 756 pixels, still one item width in from
            // the right edge.
            int leftMargin = (int) (spaceWidth * 2 + 3 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }

            //倒数第二站
            point_left2_name.setFilters(nameFilters);
            point_left2_name.setText(stationList.get(curUserIndex - 1));
            if (theLineNoCar)
                point_left2_name.setTextColor(colorId);
            line_names_lv.addView(point_item_left2);

            //5.终点
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }

            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && curBusIndex == stationList.size() -1 - 1 - 1) {
            // User at the terminal, bus three from the end: start, spacer, bus station,
            // second-last, terminal, with no spacer between the bus and the end. With 10 stations
            // this is bus index 7.
            LogUtils2.debug(TAG, "in case11");
            int spaceWidth = (int) ((cardWidthDp - 4 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar)
                start_station.setTextColor(colorId);
            line_names_lv.addView(line_start_item);

            //2.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //3.当前车站点
            if (!theLineNoCar)
                point_left1_icon.setVisibility(VISIBLE);
            // size - 3 is the bus's own station here, since curBusIndex equals that value.
            String station22Name = stationList.get(stationList.size() - 3);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station22Name);
            if (theLineNoCar) {
                point_left1_name.setTextColor(colorId);
            }
            line_names_lv.addView(point_item_left1);

            //4.倒数第二站点
            String station2222Name = stationList.get(stationList.size() - 2);
            point_left2_name.setFilters(nameFilters);
            point_left2_name.setText(station2222Name);
            if (theLineNoCar)
                point_left2_name.setTextColor(colorId);

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (spaceWidth * 1 + 3 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }
            line_names_lv.addView(point_item_left2);

            //5.终点
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorOfflineId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }

            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && curBusIndex == curUserIndex - 1) {
            // User at the terminal, bus on the second-last station: start, spacer, bus station,
            // terminal. Three items and one spacer, tip again at 756 with the sample numbers.
            LogUtils2.debug(TAG, "in case12");
            int spaceWidth = (int) ((cardWidthDp - 3 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar)
                start_station.setTextColor(colorId);
            line_names_lv.addView(line_start_item);

            //2.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //3.当前车站点
            if (!theLineNoCar)
                point_left1_icon.setVisibility(VISIBLE);
            // The second-last station is the bus position, so it carries the bus icon.
            String station22Name = stationList.get(stationList.size() - 2);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station22Name);
            if (theLineNoCar) {
                point_left1_name.setTextColor(colorId);
            }

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (spaceWidth * 1 + 2 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }
            line_names_lv.addView(point_item_left1);

            //4.终点
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }

            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && curBusIndex == stationList.size() -1) {
            // Bus and user both at the terminal: the bus icon is shown on the terminal item itself
            // while the line runs.
            LogUtils2.debug(TAG, "the car and user in terminal station");
            int spaceWidth = (int) ((cardWidthDp - 3 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar)
                start_station.setTextColor(colorId);
            line_names_lv.addView(line_start_item);

            //2.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //3.倒数第二站
            String station22Name = stationList.get(stationList.size() - 2);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station22Name);
            if (theLineNoCar)
                point_left1_name.setTextColor(colorId);
            line_names_lv.addView(point_item_left1);

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (spaceWidth * 1 + 2 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }

            //4.终点
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                // The only case that shows the bus icon on the terminal item.
                point_right_bus_icon.setVisibility(VISIBLE);
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }

            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == stationList.size() -1 && (curBusIndex > curUserIndex || curBusIndex == -1)) {
            // User at the terminal with no bus, or a bus index beyond the end: same layout as the
            // bus-at-terminal case, but with no bus icon.
            LogUtils2.debug(TAG, "in no car case and user in terminal station");
            int spaceWidth = (int) ((cardWidthDp - 3 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            //1.起点
            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            if (theLineNoCar)
                start_station.setTextColor(colorId);
            line_names_lv.addView(line_start_item);

            //2.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //3.倒数第二站+灰色文字
            String station22Name = stationList.get(stationList.size() -1 - 1);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station22Name);
            if (theLineNoCar)
                point_left1_name.setTextColor(colorId);

            //位置估算
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            int leftMargin = (int) (spaceWidth * 1 + 2 * itemWidth + (-6) * density + 6 * density);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);

            if (theLineNoCar) {
                station_offline_tips.setLayoutParams(params2);
                line_names_fl.addView(station_offline_tips);
            } else {
                station_tips.setLayoutParams(params2);
                line_names_fl.addView(station_tips);
                bus_station_line_end_icon.setImageResource(R.drawable.bus_station_line_terminal);
            }

            line_names_lv.addView(point_item_left1);
            //4.终点+灰色文字
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            if (theLineNoCar) {
                end_station.setTextColor(colorId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                end_station.setTextColor(colorSolidId);
                end_station.setTypeface(Typeface.DEFAULT_BOLD);
                LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                baseParam.leftMargin = (int) (14 * density);
                end_station.setLayoutParams(baseParam);
            }

            line_names_lv.addView(point_item_right);
        } else if (curUserIndex == 0 || curBusIndex == -1) {
            // Remaining cases: user at the start with any bus other than index 0, or no bus with
            // the user at the terminal already handled. The start station is always bold in
            // colorOfflineId and every other name is greyed.
            LogUtils2.debug(TAG, "in no car case and user in front station");
            int spaceWidth = (int) ((cardWidthDp - 3 * itemWidth)/1);
            LogUtils2.debug(TAG, "spaceWidth: " + spaceWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(spaceWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            start_station.setFilters(nameFilters);
            start_station.setText(frontStation);
            // Colours here ignore theLineNoCar, so even a running line draws this layout greyed.
            start_station.setTextColor(colorOfflineId);
            start_station.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams baseParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (90 * density));
            baseParam.leftMargin = (int) (8 * density);
            start_station.setLayoutParams(baseParam);
            bus_station_line_start_icon.setImageResource(R.drawable.bus_station_line_start);
            LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (4 * density));
            // The start line is pulled back 4 dp, scaled by density, where the running-bus start
            // case uses an unscaled 6 pixels.
            lineParam.leftMargin = (int) (-4 * density);
            bus_station_line_start_line_view.setLayoutParams(lineParam);
            //position
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Same start-side tip position as the both-at-start case, always with the offline tip.
            int leftMargin = (int) (1 * itemWidth + (-6) * density - 20);
            LogUtils2.debug(TAG, "leftMargin: " + leftMargin);
            params2.leftMargin = leftMargin;
            params2.topMargin = (int) (64 * density);
            station_offline_tips.setLayoutParams(params2);
            line_names_fl.addView(station_offline_tips);

            //1.起点
            line_names_lv.addView(line_start_item);

            //2.点+灰色文字
            String station1Name = stationList.get(1);
            point_left1_name.setFilters(nameFilters);
            point_left1_name.setText(station1Name);
            point_left1_name.setTextColor(colorId);
            line_names_lv.addView(point_item_left1);

            //3.省略号
            line_names_lv.addView(case0_line_space_long_item, params);

            //4.终点+灰色
            end_station.setFilters(nameFilters);
            end_station.setText(terminalStation);
            end_station.setTextColor(colorId);
            line_names_lv.addView(point_item_right);
        }

    }

    /**
     * Opens the line by id through the same path as a list row tap, including the install check
     * and the click report.
     */
    private void onStationMiddleClick(String lineId, View view) {
        openGaodeBusLine(context, lineId);
    }

    /**
     * 填充上方车站信息
     * @param lineBean
     */
    private void setBusStationInfoTop(BusStations.LineBean lineBean) {

        // Fills the top header with the line's name, origin and destination; empty values leave
        // the layout's text. lineBean must be non-null because its getters are called directly.
        // switchBusStationDirection calls this with whichever direction is now shown.
        ImageView showReverseStationFlagIV = cardLayout.findViewById(R.id.bus_station_full_flag_iv);
        TextView lineNameTV = cardLayout.findViewById(R.id.bus_station_line_name_tv);
        TextView frontNameTV = cardLayout.findViewById(R.id.bus_station_front_name);
        TextView terminalNameTV = cardLayout.findViewById(R.id.bus_station_terminal_name);
        // The bold typeface is set even when the name stays the layout default.
        if (!TextUtils.isEmpty(lineBean.getKey_name())) {
            lineNameTV.setText(lineBean.getKey_name());
        }
        lineNameTV.setTypeface(Typeface.DEFAULT_BOLD);

        if (!TextUtils.isEmpty(lineBean.getFront_name())) {
            frontNameTV.setText(lineBean.getFront_name());
        }
        if (!TextUtils.isEmpty(lineBean.getTerminal_name())) {
            terminalNameTV.setText(lineBean.getTerminal_name());
        }
        //夜间模式处理
        if (nightMode) {
            frontNameTV.setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
            terminalNameTV.setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
            showReverseStationFlagIV.setImageResource(R.drawable.bus_dark_station_icon);
        }
    }

    /**
     * 填充下方车站信息
     * @param lineBean
     */
    private void setBusStationInfoBottom(BusStations.LineBean lineBean) {
        // Fills the bottom summary for the other direction and makes a tap on it open that line.
        if (lineBean == null) {
            LogUtils2.debug(TAG, "the switch direct line is null");
            return ;
        }
        //填充数据
        RelativeLayout bottomLineDetailLayout = cardLayout.findViewById(R.id.bottom_line_detail_ll);
        // The listener is replaced on every refresh, so after a switch the tap opens the direction
        // currently described.
        bottomLineDetailLayout.setOnClickListener(view -> onBusStationLineClick(lineBean, view));
        LinearLayout bottom_min_dis_ll = cardLayout.findViewById(R.id.bottom_min_dis_ll);
        TextView bottom_min_dis_null_tv = cardLayout.findViewById(R.id.bottom_min_dis_null_tv);
        TextView bottom_terminal_dis_detail_tv = cardLayout.findViewById(R.id.bottom_terminal_dis_detail_tv);
        TextView bottom_terminal_name_tv = cardLayout.findViewById(R.id.bottom_terminal_name_tv);
        TextView bottom_terminal_dis_time_tv = cardLayout.findViewById(R.id.bottom_terminal_dis_time_tv);
        TextView bottom_terminal_dis_time_unit = cardLayout.findViewById(R.id.bottom_terminal_dis_time_unit);
        bottom_terminal_dis_time_unit.setTypeface(Typeface.DEFAULT_BOLD);
        bottom_terminal_name_tv.setText(String.format(context.getResources().getString(R.string.bus_station_leave_for), lineBean.getTerminal_name()));
        if (nightMode) {
            bottom_terminal_name_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_e6ffffff));
        }

        // Visibility is driven by the first bus only. A negative stop count or distance hides the
        // summary; any other value shows it.
        if (lineBean.getBuses() != null && lineBean.getBuses().size()>0) {
            bottom_terminal_dis_time_tv.setText(formatArrivalMinutes(lineBean.getBuses().get(0).getArrival()));
            int stationLeft = lineBean.getBuses().get(0).getStation_left();
            int dis = lineBean.getBuses().get(0).getDis();
            if (stationLeft < 0 || dis < 0) {
                bottomLineDetailLayout.setVisibility(GONE);
            } else {
                bottomLineDetailLayout.setVisibility(VISIBLE);
                // Both values zero gives the arrived text.
                if (stationLeft == 0 && dis == 0) {
                    bottom_terminal_dis_detail_tv.setText(context.getResources().getString(R.string.bus_station_has_arrived));
                    bottom_terminal_dis_detail_tv.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (stationLeft > 0 && dis > 0) {
                    // Both positive gives stops plus distance. A mix such as 0 stops and 300 m
                    // matches neither branch and leaves the previous text in place.
                    bottom_terminal_dis_detail_tv.setText(lineBean.getBuses().get(0).getStation_left() + context.getResources().getString(R.string.bus_station_point).trim() + formatDistance(lineBean.getBuses().get(0).getDis()));
                    bottom_terminal_dis_detail_tv.setTypeface(Typeface.DEFAULT_BOLD);
                }

                if (nightMode) {
                    bottom_terminal_dis_detail_tv.setTextColor(context.getResources().getColor(R.color.bus_dark_b3ffffff));
                }

            }

        } else {
            // With no bus data both fields show the no-info message; the detail line joins it with
            // the stop and metre units.
            String textInfo = context.getResources().getString(R.string.bus_line_no_station_info);
            bottom_terminal_dis_time_tv.setText(textInfo);
            bottom_terminal_dis_detail_tv.setText(textInfo + context.getResources().getString(R.string.bus_station_point).trim() + textInfo + context.getResources().getString(R.string.bus_station_meter));
        }

    }

    /**
     * Opens the line described by the bottom summary, captured when its listener was set.
     */
    private void onBusStationLineClick(BusStations.LineBean lineBean, View view) {
        openGaodeBusLine(context, lineBean.getId());
    }

    /**
     * Refreshes the header from the shown direction and the bottom summary from the other
     * direction; both calls use the same cardLayout views.
     */
    private void refreshBusStationInfo(BusStations.LineBean curLineFlag, BusStations.LineBean switchLineFlag) {
        setBusStationInfoTop(curLineFlag);
        setBusStationInfoBottom(switchLineFlag);
    }

    /**
     * Swaps which middle card is visible and refreshes the header and bottom summary to match. It
     * is reachable only when bindBusStationInfo left the switch visible, that is, when a reverse
     * line exists.
     */
    private void switchBusStationDirection() {
        LogUtils2.debug(TAG, "in showReverseBusStation mCurBusStation: " + isReverseStationShown);

        CardView bus_station_middle_line_cardview = cardLayout.findViewById(R.id.bus_station_middle_line_cardview);
        CardView bus_station_middle_reverse_line_cardview = cardLayout.findViewById(R.id.bus_station_middle_reverse_line_cardview);
        if (isReverseStationShown) {
            bus_station_middle_line_cardview.setVisibility(GONE);
            bus_station_middle_reverse_line_cardview.setVisibility(VISIBLE);
            // Showing the reverse card puts the reverse line in the header and the forward line in
            // the bottom summary.
            refreshBusStationInfo(cardData.getStations().getLine_direc(), cardData.getStations().getLine());
            isReverseStationShown = false;
        } else {
            bus_station_middle_line_cardview.setVisibility(VISIBLE);
            bus_station_middle_reverse_line_cardview.setVisibility(GONE);
            refreshBusStationInfo(cardData.getStations().getLine(), cardData.getStations().getLine_direc());
            isReverseStationShown = true;
        }
    }

    /**
     * Builds one numbered row per candidate station. A tap sends a "choose the n-th" query back as
     * a command, rather than opening anything directly.
     */
    private void showPossibleStationList() {
        BusPossibleStations busPossibleStations = cardData.getPossibleStations();
        // A null holder, null list or empty list adds no rows and leaves hasPossibleStations as it
        // was.
        if (busPossibleStations == null || busPossibleStations.getStations() == null
                || busPossibleStations.getStations().size() <= 0) {
            return;
        }

        hasPossibleStations = true;
        int listItemId = R.layout.card_full_bus_possible_station_select_list_item;
        int loopSize = busPossibleStations.getStations().size();
        // Full containers list every station. Float containers cap the list at five, so a list of
        // 8 shows rows 1 to 5.
        if (containerType == 1) {
            LogUtils2.debug(TAG, "use full bus select list item");

            loopSize = busPossibleStations.getStations().size();
            listItemId = R.layout.card_full_bus_possible_station_select_list_item;

        } else {
            LogUtils2.debug(TAG, "use float bus select list item");

            if (busPossibleStations.getStations().size() > 5) {
                loopSize = 5;
                listItemId = R.layout.card_float_bus_possible_station_select_list_item;
            } else {
                loopSize = busPossibleStations.getStations().size();
                listItemId = R.layout.card_float_bus_possible_station_select_list_item;
            }
        }

        LinearLayout bus_stations_select_list_ll = cardLayout.findViewById(R.id.bus_stations_select_list_ll);
        // Format string with one placeholder for the 1-based position of a row.
        String query = context.getResources().getString(R.string.moran_list_choose_request);
        for (int i =0; i < loopSize; i++) {
            BusPossibleStations.StationsBean stationsBean = busPossibleStations.getStations().get(i);
            View itemView = LayoutInflater.from(context).inflate(listItemId, null);
            TextView item_id = itemView.findViewById(R.id.item_id);
            TextView station_name = itemView.findViewById(R.id.station_name);
            TextView station_dis = itemView.findViewById(R.id.station_dis);
            TextView station_district = itemView.findViewById(R.id.station_district);
            // In the float layout the divider under the last shown row is hidden.
            if (i == loopSize - 1 && containerType != 1) {
                ImageView item_divider = itemView.findViewById(R.id.item_divider);
                item_divider.setVisibility(GONE);
            }
            // Rows are numbered from 1, matching the position placed into the query.
            item_id.setText(String.valueOf(i + 1));
            station_name.setText(String.valueOf(stationsBean.getName()));
            station_name.setTypeface(Typeface.DEFAULT_BOLD);
            station_dis.setText(formatDistance(stationsBean.getDis()));
            station_district.setText(String.valueOf(stationsBean.getDistrict()));
            bus_stations_select_list_ll.addView(itemView);

            // 设置查询文本：选中第n个
            String realQuery = String.format(query, String.valueOf(i + 1));
            LogUtils2.debug(TAG, "choose query: " + realQuery);
            // Each row keeps its own formatted query: the third row's query is the format string
            // with "3" inserted.
            itemView.setOnClickListener(view -> onPossibleStationClick(realQuery , view));

        }
    }

    /**
     * Handles a candidate station tap. The card click is announced, the flag and NLU slots are set
     * again, and the row's query is sent as a command before the click is reported.
     */
    private void onPossibleStationClick(String query, View view) {
        LogUtils2.debug(TAG, "click the multi station item query: " + query);
        AgentServiceManager.getInstance().handleCardClick();
        hasPossibleStations = true;
        // The same slots loadCardData put are repeated here, because the earlier ones may already
        // have been used by another request.
        AgentServiceManager.getInstance().getAgentService().putNluRequestSlot("is_true_gps", "1");
        if ("1".equals(cardData.getExecutable())) {
            AgentServiceManager.getInstance().getAgentService().putNluRequestSlot("executable", "1");
        }
        // The query is sent as if the user had asked for that numbered item; the false argument is
        // passed as given.
        EventDispatcher.getInstance().sendCommand(query, false);
        Map<String, String> map = new HashMap<>();
        map.put("btn", "bus_possible_station_item_click");
        map.put("type", "6");
        map.put("source", "com.vivo.base.agent");
        DataReportUtil.getInstance().scheduleReport("093|001|01|032", map);
    }

    /**
     * Shared report for the station-direction and line-list switch buttons, under the same event
     * id as the other card clicks.
     */
    private void reportBusSwitchClick() {
        Map<String, String> map = new HashMap<>();
        map.put("btn", "bus_switch_btn_click");
        map.put("type", "6");
        map.put("source", "com.vivo.base.agent");
        DataReportUtil.getInstance().scheduleReport("093|001|01|032", map);
    }

    /**
     * 更多
     * @param context
     */
    private void onMoreButtonClick(Context context) {
        // Handles the footer's "more" action. The click is announced and reported, then either a
        // download prompt is shown or the map app's real-time bus home page is opened.
        // SmartVoiceManager is notified with type 1 in every outcome.
        AgentServiceManager.getInstance().handleCardClick();
        //数据上报：点击更多按钮
        Map<String, String> map = new HashMap<>();
        map.put("btn", "bus_morebtn_click");
        map.put("type", "6");
        map.put("source", "com.vivo.base.agent");
        DataReportUtil.getInstance().scheduleReport("093|001|01|032", map);

        // The install check uses the view's own context, while the launch uses the context passed
        // in, which both callers take from AgentApplication.
        if (!AppSelectUtil.isAppInstalled(this.context, "com.autonavi.minimap")) {
            this.showSelectCard(cardData.getAction(), "", this.context.getString(R.string.app_to_store, this.context.getString(R.string.screen_map_gaode)),
                    this.context.getString(R.string.download), this.context.getString(R.string.cancel));
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                if (ActivityFlagUtil.needNewTaskFlag()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Fixed deep link with no line id, unlike openGaodeBusLine.
                intent.setData(Uri.parse("amapuri://realtimeBus/home?from=vivo_yuyin"));
                if (context != null) {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "use deeplink start gaode happened exception" + e.getMessage());
            }
        }

        // Runs after either branch, including after a failed launch.
        SmartVoiceManager.getInstance().onRecognizeType(1);
    }

    /**
     * Sets up the footer: map app icon and name, a "more" link, float styling outside the full
     * container, and dark text colours only in the full container. Both the footer and its "more"
     * text lead to onMoreButtonClick.
     */
    private void bindCardSource(){
        // Returns early when no layout was inflated, for example when a float container received
        // the "bus_info" type.
        if (cardLayout == null) {
            LogUtils2.debug(TAG, "card layout is null");
            return;
        }
        cardSourceView = cardLayout.findViewById(R.id.businfo_card_source_view);
        ImageView icon = cardSourceView.getImageViewIcon();
        TextView textName = cardSourceView.getTextViewName();
        TextView checkMoreText = cardSourceView.getTextShowMore();
        cardSourceView.setCheckMoreVisibility(true);
        checkMoreText.setText(context.getResources().getString(R.string.bus_bottom_search_more));
        checkMoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Float styling is applied before the sizes and texts below, so those are not overwritten
        // by it.
        if (containerType != 1) {
            cardSourceView.setFloatStyle();
        }
        textName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        icon.setImageDrawable(context.getDrawable(R.drawable.bus_gaode_icon));
        textName.setText(context.getString(R.string.screen_map_gaode));
        cardSourceView.updateSourceLayout();

        if (nightMode && containerType == 1) {
            textName.setTextColor(context.getResources().getColor(R.color.bus_dark_80ffffff));
            checkMoreText.setTextColor(context.getResources().getColor(R.color.bus_dark_80ffffff));
        }
        // A tap anywhere on the footer and a tap on its "more" text both lead to onMoreButtonClick
        // with the application context.
        cardSourceView.setOnClickListener(view -> onCardSourceClick(view));

        // Registered again on every loadCardData, replacing the previous listener.
        cardSourceView.setCheckMoreClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onMoreButtonClick(AgentApplication.getContext());
            }
        });
    }

    /**
     * Same action as the "more" link.
     */
    private void onCardSourceClick(View view) {
        onMoreButtonClick(AgentApplication.getContext());
    }
}
