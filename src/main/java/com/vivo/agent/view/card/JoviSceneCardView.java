/*
 * Displays a train or flight trip card from scene live data and opens a fixed app package when
 * tapped. setCardStyle inflates the float or full-screen stub and points every view field at that
 * style's layout, so it must run before bindCardData. bindCardData parses the live data string
 * with SceneDataParser into a key-to-text map and passes it to setTrainData for scene type 0 or
 * setFlightData for type 1. The views are reused across binds, so a key that is missing later
 * leaves the earlier text showing; each setter resets only the visibilities it depends on.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.view.custom.FontScaleableTextView;
import com.vivo.agent.executor.scene.SceneDataParser;
import com.vivo.agent.executor.scene.SceneUtils;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.JoviSceneCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.HashMap;
import java.util.Map;

public class JoviSceneCardView extends BaseDynamicCardView implements CardBindable {
    private final String logTag = "JoviSceneCardView";
    private JoviSceneCardData cardData;
    private View fullView;
    private ViewStub fullStub;
    private ViewStub floatStub;
    private View floatView;
    private RelativeLayout contentLayout;
    private TextView nameText;
    private TextView tripText;
    private TextView trafficNumText;
    private ImageView trafficTypeImage;

    private FontScaleableTextView startTimeText;
    private TextView startTimeFlagText;

    private FontScaleableTextView endTimeText;
    private TextView endTimeFlagText;

    private TextView startStationText;
    private TextView endStationText;

    /**
     * In both setters these Desc views receive data values such as passenger, gate or seat, while
     * the same-named views without Desc receive the matching labels.
     */
    private TextView riderOrCheckInDescText;
    private TextView ticketGateDescText;
    private TextView seatNumberDescText;

    private TextView riderOrCheckInText;
    private TextView ticketGateText;
    private TextView seatNumberText;
    private TextView sourceText;

    public JoviSceneCardView(Context context) {
        super(context);
        this.context = context;
    }

    public JoviSceneCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JoviSceneCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setCardStyle(int cardStyle) {
        super.setCardStyle(cardStyle);
        floatStub = findViewById(R.id.float_card_scene_view_stub);
        fullStub = findViewById(R.id.full_card_scene_view_stub);
        LogUtils2.d(logTag, "cardContainerType = " + cardStyle);
        // Each style's stub is inflated only once; the fields are repointed at the chosen style's
        // views on every call.
        if (cardStyle == 1) {
            if (fullView == null) {
                fullView = fullStub.inflate();
            }
            contentLayout = fullView.findViewById(R.id.scene_item_content);
            nameText = fullView.findViewById(R.id.scene_item_name);
            tripText = fullView.findViewById(R.id.scene_trip_tv);

            trafficNumText = fullView.findViewById(R.id.scene_item_traffic_num);
            trafficTypeImage = fullView.findViewById(R.id.traffic_type);
            startTimeText = fullView.findViewById(R.id.scene_item_start_time);
            startTimeFlagText = fullView.findViewById(R.id.scene_item_start_time_flag);
            endTimeText = fullView.findViewById(R.id.scene_item_end_time);
            endTimeFlagText = fullView.findViewById(R.id.scene_item_end_time_flag);
            startStationText = fullView.findViewById(R.id.scene_item_start_station);
            endStationText = fullView.findViewById(R.id.scene_item_end_station);
            riderOrCheckInDescText = fullView.findViewById(R.id.scene_item_rider_or_check_in_desc);
            ticketGateDescText = fullView.findViewById(R.id.scene_item_ticket_gate_desc);
            seatNumberDescText = fullView.findViewById(R.id.scene_item_seat_number_desc);
            riderOrCheckInText = fullView.findViewById(R.id.scene_item_rider_or_check_in);
            ticketGateText = fullView.findViewById(R.id.scene_item_ticket_gate);
            seatNumberText = fullView.findViewById(R.id.scene_item_seat_number);
            sourceText = fullView.findViewById(R.id.scene_item_source);
        } else {
            if (floatView == null) {
                floatView = floatStub.inflate();
            }
            contentLayout = floatView.findViewById(R.id.scene_item_content);
            nameText = floatView.findViewById(R.id.scene_item_name);
            tripText = floatView.findViewById(R.id.scene_trip_tv);

            trafficNumText = floatView.findViewById(R.id.scene_item_traffic_num);
            trafficTypeImage = floatView.findViewById(R.id.traffic_type);
            startTimeText = floatView.findViewById(R.id.scene_item_start_time);
            startTimeFlagText = floatView.findViewById(R.id.scene_item_start_time_flag);
            endTimeText = floatView.findViewById(R.id.scene_item_end_time);
            endTimeFlagText = floatView.findViewById(R.id.scene_item_end_time_flag);
            startStationText = floatView.findViewById(R.id.scene_item_start_station);
            endStationText = floatView.findViewById(R.id.scene_item_end_station);
            riderOrCheckInDescText = floatView.findViewById(R.id.scene_item_rider_or_check_in_desc);
            ticketGateDescText = floatView.findViewById(R.id.scene_item_ticket_gate_desc);
            seatNumberDescText = floatView.findViewById(R.id.scene_item_seat_number_desc);
            riderOrCheckInText = floatView.findViewById(R.id.scene_item_rider_or_check_in);
            ticketGateText = floatView.findViewById(R.id.scene_item_ticket_gate);
            seatNumberText = floatView.findViewById(R.id.scene_item_seat_number);
            sourceText = floatView.findViewById(R.id.scene_item_source);
        }
        // The listener is set again on every call, on whichever layout contentLayout now points
        // to. A tap sets recognize type 1, dispatches an app-open payload for a fixed package and
        // schedules the click report.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartVoiceManager.getInstance().isSpeaking();
                SmartVoiceManager.getInstance().onRecognizeType(1);
                PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppOpen("com.vivo.assistant", ""));
                reportSceneClick();
            }
        });
    }

    @Override
    public int getCardType() {
        return 801;
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        LogUtils2.d(logTag, "loadCardData");
        // instanceof also rejects null, so a null or different card keeps the previous data and
        // views, although the base class still receives it.
        if (cardData instanceof JoviSceneCardData) {
            this.cardData = (JoviSceneCardData) cardData;
            LogUtils2.d(logTag, "mJoviSceneCardData getSceneType = " + this.cardData.getSceneType() + " ; LiveData = " + (this.cardData.getLiveData() == null ? null : this.cardData.getLiveData().getDataAsString()));
            SceneDataParser parser = new SceneDataParser();
            // Each link of the live-data chain is checked, because a missing payload should leave
            // the card as it is rather than fail.
            if (this.cardData != null && this.cardData.getLiveData() != null && this.cardData.getLiveData().getDataAsString() != null) {
                HashMap<String, String> store = parser.parse(this.cardData.getLiveData().getDataAsString());
                if (store != null) {
                    // A null parse result, or a scene type other than 0 or 1, leaves the views
                    // untouched.
                    if (this.cardData.getSceneType() == 0) {
                        setTrainData(store);
                    } else if (1 == this.cardData.getSceneType()) {
                        setFlightData(store);
                    }
                }
            }
        }
    }

    /**
     * Fills the views from flight keys. The ticket-gate pair is made visible again here because
     * setTrainData hides it.
     */
    private void setFlightData(HashMap<String, String> store) {
        String titleFlightName = store.get("title_flight_name");
        String offset = store.get("offset_tv");
        String startTime = store.get("start_time");
        String endTime = store.get("end_time");
        String startCity = store.get("start_city");
        String endCity = store.get("end_city");
        String inOrBoardingDesc = store.get("check_in_label");
        String checkIn = store.get("check_in");
        String security = store.get("boarding_gate_label");
        String securityCheckTime = store.get("boarding_gate");
        String seatNumber = store.get("boarding_no_label");
        String seatNumberDes = store.get("boarding_no");
        String source = store.get("information_source_from");
        Drawable drawable = AgentApplication.getContext().getDrawable(R.drawable.scene_item_traffic_aircraft);

        String name = "";
        String trip = "";

        trafficTypeImage.setImageDrawable(drawable);
        // Both time flag views are hidden for trains and for flights alike.
        startTimeFlagText.setVisibility(View.INVISIBLE);
        endTimeFlagText.setVisibility(View.INVISIBLE);
        ticketGateText.setVisibility(View.VISIBLE);
        ticketGateDescText.setVisibility(View.VISIBLE);
        // A failure while splitting the title is only logged; it skips the name and trip, and the
        // fields below are still filled.
        try {
            if (!TextUtils.isEmpty(titleFlightName) && titleFlightName != null) {
                String name_tri[] = titleFlightName.split(" ");
                String nameTri = titleFlightName;
                // Only the first space-separated token of the title is used for the name and trip.
                if (name_tri != null && name_tri.length > 0) {
                    nameTri = name_tri[0];
                }
                // Everything before the trailing alphanumeric flight number is the airline name
                String[] components = nameTri.split("[A-Za-z0-9]+$");
                if (components != null && components.length > 0) {
                    name = components[0];
                }
                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                }
                // The trip is whatever follows the name prefix in the first token.
                trip = nameTri.substring(name.length());
                if (!TextUtils.isEmpty(trip)) {
                    tripText.setText(trip);
                }
            }
        } catch (Exception e) {
            LogUtils2.d(logTag, "setFlightData  error");
        }

        // The last character of offset is dropped, so "+1d" is shown as "+1". The emptiness check
        // keeps substring from receiving -1, and without an offset the number view is hidden.
        if (!TextUtils.isEmpty(offset) && offset != null) {
            trafficNumText.setVisibility(View.VISIBLE);
            trafficNumText.setText(offset.substring(0, offset.length() - 1));
        } else {
            trafficNumText.setVisibility(View.INVISIBLE);
        }
        // Empty or missing values leave the view's current text, whether it comes from the layout
        // or from an earlier bind.
        if (!TextUtils.isEmpty(startTime)) {
            startTimeText.setText(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            endTimeText.setText(endTime);
        }

        if (!TextUtils.isEmpty(startCity)) {
            startStationText.setText(startCity);
        }

        if (!TextUtils.isEmpty(endCity)) {
            endStationText.setText(endCity);
        }

        if (!TextUtils.isEmpty(inOrBoardingDesc)) {
            riderOrCheckInText.setText(inOrBoardingDesc);
        }

        // Only the check-in value is trimmed before display.
        if (!TextUtils.isEmpty(checkIn) && checkIn != null) {
            riderOrCheckInDescText.setText(checkIn.trim());
        }

        if (!TextUtils.isEmpty(security)) {
            ticketGateText.setText(security);
        }
        if (!TextUtils.isEmpty(securityCheckTime)) {
            ticketGateDescText.setText(securityCheckTime);
        }
        if (!TextUtils.isEmpty(seatNumber)) {
            seatNumberText.setText(seatNumber);
        }
        if (!TextUtils.isEmpty(seatNumberDes)) {
            seatNumberDescText.setText(seatNumberDes);
        }
        if (!TextUtils.isEmpty(source)) {
            sourceText.setText(source);
        }
    }

    /**
     * Train cards use a fixed localized name and hide the traffic number and both ticket-gate
     * views. setFlightData makes the ticket-gate views visible again if this view later binds a
     * flight.
     */
    private void setTrainData(HashMap<String, String> store) {
        // Train data uses its own key names; none of them overlap the flight keys.
        String trip = store.get("trip_tv");
        String startTime = store.get("starttime_tv");
        String endTime = store.get("endtime_tv");
        String startCity = store.get("startcity_tv");
        String endCity = store.get("endcity_tv");
        String userName = store.get("passenger_label");
        String userNameDes = store.get("passenger_tv");
        String seat = store.get("seat_label");
        String seatDes = store.get("seat_tv");
        String sourceDes = store.get("datasource");
        // Train cards always show the fixed localized trip name instead of a parsed name.
        nameText.setText(AgentApplication.getContext().getString(R.string.scene_trip_name));
        Drawable drawable = AgentApplication.getContext().getDrawable(R.drawable.scene_item_traffic_train);
        trafficTypeImage.setImageDrawable(drawable);
        trafficNumText.setVisibility(View.INVISIBLE);
        startTimeFlagText.setVisibility(View.INVISIBLE);
        endTimeFlagText.setVisibility(View.INVISIBLE);
        ticketGateText.setVisibility(View.INVISIBLE);
        ticketGateDescText.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(trip)) {
            tripText.setText(trip);
        }
        if (!TextUtils.isEmpty(startTime)) {
            startTimeText.setText(startTime);
        }
        if (!TextUtils.isEmpty(endTime)) {
            endTimeText.setText(endTime);
        }
        if (!TextUtils.isEmpty(startCity)) {
            startStationText.setText(startCity);
        }
        if (!TextUtils.isEmpty(endCity)) {
            endStationText.setText(endCity);
        }
        if (!TextUtils.isEmpty(userName)) {
            riderOrCheckInText.setText(userName);
        }

        // The passenger value is trimmed, mirroring the check-in value for flights.
        if (!TextUtils.isEmpty(userNameDes) && userNameDes != null) {
            riderOrCheckInDescText.setText(userNameDes.trim());
        }
        if (!TextUtils.isEmpty(seat)) {
            seatNumberText.setText(seat);
        }
        if (!TextUtils.isEmpty(seatDes)) {
            seatNumberDescText.setText(seatDes);
        }
        if (!TextUtils.isEmpty(sourceDes)) {
            sourceText.setText(sourceDes);
        }
    }

    private void reportSceneClick() {
        // A new map is built for each click, so values never carry over between reports; it is
        // scheduled with fixed scene fields and the version code from SceneUtils.
        Map<String, String> map = new HashMap<>();
        map.put("serv_ty", "scene_service");
        map.put("sc_ty", "ticket_helper");
        map.put("cd_ty", "ticket_helper");
        map.put("version_name", SceneUtils.getAssistantVersionCode());
        DataReportUtil.getInstance().scheduleReport("081|001|01|032", map);
    }

}
