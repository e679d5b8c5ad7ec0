/*
 * Handles a ticket query command for train or flight trips by fetching data from the companion
 * package through a LiveDataConsumer and answering with spoken text and a card. handle parses the
 * command JSON and stops early when the companion package is too old. It then deals with a confirm
 * reply to the enable prompt, and shows that prompt when the status bar AI switch is off.
 * Otherwise queryTicketData fetches the trip data, a parser turns it into a result, and
 * buildTrainNlg or buildFlightNlg picks a reply for the keyword. queryTicketCard then fetches the
 * card data with a second request code, and the nlgText field carries the reply from the first
 * callback into the card.
 */
package com.vivo.agent.executor.scene;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.JoviSceneCardData;
import com.vivo.agent.model.carddata.SettingsSwitchCardData;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketAssistantHandler extends LocalSceneHandler {

    private final String tag = "TicktAssistantHandler";
    /**
     * Request codes passed to fetchData for the trip data query, one per mode.
     */
    private int trainRequestCode = 100000;
    private int flightRequestCode = 100001;
    /**
     * Request codes for the second, card fetch of the same biz, used by queryTicketCard.
     */
    private int trainCardCode = 101000;
    private int flightCardCode = 101001;
    /**
     * Reply text set in handle from the command and overwritten by the build methods; the card
     * callback reads it later, so it holds state between the two fetch callbacks.
     */
    private String nlgText;
    private int nlgType;
    LiveDataConsumer liveDataConsumer;

    public TicketAssistantHandler(Context context) {
        super(context);
        // Consumer bound to the companion package; both fetches in this class go through it.
        liveDataConsumer = LiveDataConsumer.create(appContext, "com.vivo.assistant");
    }

    @Override
    public void handle(String intentString) {
        LogUtils2.info(tag, "TicktAssistantHandler" + intentString);
        Gson gson = new Gson();
        // Gson maps the raw command JSON to IntentCommand; the payload map carries mode_type,
        // keywords and, on a follow-up turn, confirm.
        IntentCommand intentCommand = gson.fromJson(intentString, IntentCommand.class);
        Map<String, String> payloadMap = intentCommand.getPayload();

        String modeType = "";
        String keywords = "";
        // Without a payload both stay empty strings, but a payload lacking either key sets it to
        // null; the switch below guards modeType for that.
        if (payloadMap != null) {
            modeType = payloadMap.get("mode_type");
            keywords = payloadMap.get("keywords");
        }
        // The version check runs before the confirm branch, so even a confirmation is refused with
        // the unsupported tip when the companion package is missing or its version code is below
        // 50000.
        if (!SceneUtils.isAssistantVersionSupported()) {
            String knowledge = appContext.getString(R.string.scene_nosupport_tips);
            EventDispatcher.getInstance().requestDisplay(knowledge);
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        nlgText = intentCommand.getNlg();
        nlgType = intentCommand.getNlgType();
        final String cmdStr = intentCommand.getIntent();
        // A payload with confirm is the user's answer to the enable card; "1" turns the setting on
        // and shows a settings card, while any other value, including null, shows the cancel text.
        if (payloadMap != null && payloadMap.containsKey("confirm")) {
            String confirmStr = payloadMap.get("confirm");
            if ("1".equals(confirmStr)) { // 用户确认开启
                //执行开启
                ExecutorStatus.setSettingsEnable("status_bar_ai_enable", true);
                nlgText = appContext.getString(R.string.scene_comfirm_open_tips);
                // 27 is passed as the settings card's type, and the same number is used below to
                // get the name shown in the enable prompt.
                SettingsSwitchCardData settingsCardData = new SettingsSwitchCardData(nlgText,
                        27, true);
                EventDispatcher.getInstance().requestCardView(settingsCardData);
                EventDispatcher.getInstance().onRespone("success");
                return;
            } else { // 用户确认不开启
                String cancelconfirm = appContext.getString(R.string.app_install_cancel_other);
                EventDispatcher.getInstance().requestDisplay(cancelconfirm);
                EventDispatcher.getInstance().onRespone("success");
                return;
            }
        }

        // When the status bar AI switch is off, a confirm card is shown and the response is
        // userinteraction rather than success; no ticket query runs on this turn.
        if (!SceneUtils.isStatusBarAiEnabled(appContext)) {
            String yesTips = appContext.getString(R.string.setting_comfirm_right_open);
            String noTips = appContext.getString(R.string.setting_command_cancel);
            nlgText = appContext.getString(R.string.scene_no_open_tips, ExecutorStatus.getCardTypeName(27));
            SceneUtils.showSceneCard(cmdStr, nlgText, yesTips, noTips);
            EventDispatcher.getInstance().onRespone("userinteraction");
            return;
        }

        // A null mode_type maps to the default branch, and any value other than train or flight
        // does nothing here.
        switch (modeType == null ? "" : modeType) {
            case "train":
                queryTicketData(0, keywords);
                break;
            case "flight":
                queryTicketData(1, keywords);
                break;

            default:
                break;
        }
    }


    /**
     * mode 0 selects train and 1 selects flight; the chosen biz and card code are final so the
     * callback can pass them on to queryTicketCard.
     */
    private void queryTicketData(int mode, String keywords) {
        final String biz;
        final int requestCode;
        final int finalCardCode;
        switch (mode) {
            case 0:
                biz = "biz_train";
                requestCode = trainRequestCode;
                finalCardCode = trainCardCode;
                break;
            case 1:
                biz = "biz_flight";
                requestCode = flightRequestCode;
                finalCardCode = flightCardCode;
                break;
            // Other modes give a null biz and zero codes; handle only passes 0 or 1.
            default:
                biz = null;
                requestCode = 0;
                finalCardCode = 0;
                break;
        }
        liveDataConsumer.fetchData(biz, requestCode, new LiveData.GetListener() {
            @Override
            public void onGet(boolean b, LiveData liveData) {
                // A failed fetch, an empty payload and an exception all show the no-card tip, each
                // with its own failure reason: ask_data_error, search_data_error or failure.
                if (liveData.isSuccess()) {
                    LogUtils2.info(tag, "liveData: " + liveData.getDataAsString());
                    // Exceptions thrown while parsing, building the reply text or starting the
                    // card fetch are caught below and reported with the reason failure.
                    try {
                        // The payload check and the mode together pick the parser, so an empty
                        // payload in either mode lands in the final else.
                        if (!TextUtils.isEmpty(liveData.getDataAsString()) && (mode == 0)) {
                            TrainDataParser trainParser = new TrainDataParser();
                            TrainDataParser.TrainResult trainResult = trainParser.parseTrainData(liveData.getDataAsString());
                            // retcode 200 means the data is present, so the reply is spoken and
                            // the card is fetched. 300 opens the companion add-card page, shrinks
                            // the floating window and reports success. Any other code, including
                            // the 0 left by a failed parse, is a search failure.
                            if (trainResult.getRetcode() == 200) {//成功
                                // buildTrainNlg also stores its reply in nlgText, and
                                // queryTicketCard later puts that same text into the card.
                                EventDispatcher.getInstance().requestNlg(buildTrainNlg(trainResult, keywords, mode), true);
                                queryTicketCard(mode, biz, finalCardCode);
                            } else if (trainResult.getRetcode() == 300) {
                                openAddCardPage();
                                EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.scene_open_trainorflight_tips), true);
                                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
                                EventDispatcher.getInstance().onRespone("success");
                            } else {
                                String noData = appContext.getString(R.string.scene_ticket_nocard_tips);
                                EventDispatcher.getInstance().requestDisplay(noData);
                                EventDispatcher.getInstance().onResponseForFailure("search_data_error");
                            }
                        } else if (!TextUtils.isEmpty(liveData.getDataAsString()) && (1 == mode)) {
                            // The flight branch mirrors the train branch, using FlightDataParser
                            // and buildFlightNlg with the same retcode handling.
                            FlightDataParser flightParser = new FlightDataParser();
                            FlightDataParser.SceneTrainItem sceneFlightItem = flightParser.parse(liveData.getDataAsString());
                            if (sceneFlightItem.getRetcode() == 200) {//成功
                                EventDispatcher.getInstance().requestNlg(buildFlightNlg(sceneFlightItem, keywords, mode), true);
                                queryTicketCard(mode, biz, finalCardCode);
                            } else if (sceneFlightItem.getRetcode() == 300) {//切动画唤起应用
                                openAddCardPage();
                                EventDispatcher.getInstance().requestNlg(appContext.getString(R.string.scene_open_trainorflight_tips), true);
                                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0,false);
                                EventDispatcher.getInstance().onRespone("success");
                            } else {
                                String noData = appContext.getString(R.string.scene_ticket_nocard_tips);
                                EventDispatcher.getInstance().requestDisplay(noData);
                                EventDispatcher.getInstance().onResponseForFailure("search_data_error");
                            }
                        } else {
                            String noData = appContext.getString(R.string.scene_ticket_nocard_tips);
                            EventDispatcher.getInstance().requestDisplay(noData);
                            EventDispatcher.getInstance().onResponseForFailure("search_data_error");
                        }
                    } catch (Exception e) {
                        String noData = appContext.getString(R.string.scene_ticket_nocard_tips);
                        EventDispatcher.getInstance().requestDisplay(noData);
                        EventDispatcher.getInstance().onResponseForFailure("failure");
                    }
                } else {
                    String noData = appContext.getString(R.string.scene_ticket_nocard_tips);
                    EventDispatcher.getInstance().requestDisplay(noData);
                    EventDispatcher.getInstance().onResponseForFailure("ask_data_error");
                }

            }
        });
    }


    /**
     * Second fetch for the same biz with the card code. On success it builds a JoviSceneCardData
     * from the returned LiveData plus nlgText, shows it, reports success and schedules the usage
     * report. An empty biz returns at once with no response call.
     */
    private void queryTicketCard(int mode, final String biz, int finalCardCode) {
        if (TextUtils.isEmpty(biz)) {
            return;
        }

        liveDataConsumer.fetchData(biz, finalCardCode, new LiveData.GetListener() {
            @Override
            public void onGet(boolean b, LiveData liveData) {
                // Unlike the first fetch, this callback tests the boolean argument rather than
                // liveData.isSuccess().
                if (b) {
                    // 801 is passed through as the card's type code, and mode is passed unchanged
                    // (0 train, 1 flight).
                    JoviSceneCardData data = new JoviSceneCardData(801, mode, liveData, nlgText);
                    EventDispatcher.getInstance().requestCardView(data);
                    EventDispatcher.getInstance().onRespone("success");
                    reportTicketEvent();
                } else {
                    String noData = appContext.getString(R.string.scene_ticket_nocard_tips);
                    EventDispatcher.getInstance().requestDisplay(noData);
                    EventDispatcher.getInstance().onResponseForFailure("ask_data_error");
                    LogUtils2.debug(tag, "error liveData: " + liveData);
                }
            }
        });
    }

    /**
     * Returns the reply for a flight query. Only the first flight and its first airport entry are
     * read, and a ticket status of 4 returns the refund tip before the keyword is checked. The
     * keywords detail, time, checkin and gate each fall back to the no-info tip when the value is
     * empty or "--". Any exception, such as an empty flight list, also gives the no-info tip. With
     * empty or unknown keywords, nlgText keeps the NLG set in handle.
     */
    private String buildFlightNlg(FlightDataParser.SceneTrainItem sceneFlightItem, String keywords, int mode) {

        if (sceneFlightItem != null) {
            LogUtils2.info(tag, "getReplayNlg: " + sceneFlightItem.toString());
        }

        if (!TextUtils.isEmpty(keywords) && (1 == mode) && sceneFlightItem != null) {//航班
            try {
                if (sceneFlightItem.getData() != null && sceneFlightItem.getRetcode() == 200) {
                    List<FlightDataParser.AirportData> airportDatas = sceneFlightItem.getData().getFlights().get(0).getAirports();
                    sceneFlightItem.getData().getFlights().get(0).getFlightStatus();
                    switch (sceneFlightItem.getData().getFlights().get(0).getTicketStatus()) {
                        case 4:
                            nlgText = appContext.getString(R.string.scene_refund_tips);
                            return nlgText;
                    }

                    switch (keywords) {
                        // 航班详情
                        case "detail":
                            String company = sceneFlightItem.getData().getFlights().get(0).getCompany();
                            String flightNo = sceneFlightItem.getData().getFlights().get(0).getFlightNo();
                            // Company and number are joined, so a company "XY" and a number "123"
                            // give "XY123".
                            String flightSn = company + flightNo;
                            if (TextUtils.isEmpty(flightSn) || "--".equals(flightSn))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_flight_detail_tips, flightSn);
                            break;
                        case "time":
                            String tripDate = sceneFlightItem.getData().getFlights().get(0).getFlightDate();
                            if (TextUtils.isEmpty(tripDate) || "--".equals(tripDate))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_flight_time_tips, buildLeaveTimeText(tripDate, sceneFlightItem.getData().getFlights().get(0).getFlightStartTime()));
                            break;
                        case "checkin":
                            // Check-in desk and gate both come from the first airport entry.
                            String calldesk = airportDatas.get(0).getCheckDesk();
                            if (TextUtils.isEmpty(calldesk) || "--".equals(calldesk))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_flight_check_tips, calldesk);
                            break;
                        case "gate":
                            String gate = airportDatas.get(0).getGate();
                            if (TextUtils.isEmpty(gate) || "--".equals(gate))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_flight_gate_tips, gate);
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                return nlgText;
            }
            return nlgText;
        }
        return nlgText;
    }

    /**
     * Train counterpart of buildFlightNlg. It reads only the first train, returns the refund tip
     * for status 4, and answers detail with the trip number, time with the formatted date and
     * countdown, and seat with the seat number. Exceptions and empty or "--" values give the
     * no-info tip.
     */
    private String buildTrainNlg(TrainDataParser.TrainResult trainResult, String keywords, int mode) {
        if (trainResult != null) {
            LogUtils2.info(tag, "getReplayNlg: " + trainResult.toString());
        }

        if (!TextUtils.isEmpty(keywords) && (mode == 0) && trainResult != null) {
            try {
                if (trainResult.getData() != null && trainResult.getRetcode() == 200) {
                    switch (trainResult.getData().getTrains().get(0).getTicketStatus()) {
                        case 4:
                            nlgText = appContext.getString(R.string.scene_refund_tips);
                            return nlgText;
                    }
                    switch (keywords) {
                        case "detail":
                            String tripNo = trainResult.getData().getTrains().get(0).getTripNo();
                            if (TextUtils.isEmpty(tripNo) || "--".equals(tripNo))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_ticket_num_tips, tripNo);
                            break;
                        case "time":
                            String tripDate = trainResult.getData().getTrains().get(0).getTripDate();
                            if (TextUtils.isEmpty(tripDate) || "--".equals(tripDate))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_ticket_time_tips, buildLeaveTimeText(tripDate, trainResult.getData().getTrains().get(0).getTripStartTime()));
                            break;
                        case "seat":
                            String seat = trainResult.getData().getTrains().get(0).getSeatNumber();
                            if (TextUtils.isEmpty(seat) || "--".equals(seat))
                                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                            else
                                nlgText = appContext.getString(R.string.scene_ticket_seat_tips, seat);
                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                nlgText = appContext.getString(R.string.scene_search_noinfo_tips);
                return nlgText;
            }
            return nlgText;
        }
        return nlgText;
    }

    /**
     * Launches the companion package's add-card screen in a fresh task after notifying the agent
     * with 0.
     */
    private void openAddCardPage() {
        Intent addIntent = new Intent();
        addIntent.setComponent(new ComponentName("com.vivo.assistant", "com.vivo.assistant.ui.AddCardActivity"));
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, so the
        // screen starts in a cleared task.
        addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        EventDispatcher.getInstance().notifyAgent(0);
        ActivityLauncher.startActivitySafely(appContext, addIntent);
    }

    /**
     * 拼接出发时间和离开时间
     */
    private String buildLeaveTimeText(String date, String time) {
        // Joins a readable date, an hour:minute time and a countdown line; each part stays empty
        // when its input is malformed, and an error in one try block keeps the parts already
        // built.
        String leave = "";
        String dateText = "";
        String timeText = "";
        String[] timetex;
        String[] datetex = date.split(" ");
        try {
            if (!TextUtils.isEmpty(datetex[0])) {
                // date is expected as a date and a time separated by a space. The first two
                // hyphens of the date part become the year and month suffixes, and the day suffix
                // is appended.
                dateText = datetex[0].replaceFirst("-", appContext.getString(R.string.scene_date_year));
                dateText = dateText.replaceFirst("-", appContext.getString(R.string.scene_date_mouth));
                dateText = dateText + appContext.getString(R.string.scene_date_day);
            }
            if (!TextUtils.isEmpty(datetex[1])) {
                // Seconds are dropped: only the first two colon-separated fields are kept.
                timetex = datetex[1].split(":");
                timeText = " " + timetex[0] + ":" + timetex[1];
            }
        } catch (Exception e) {
            LogUtils2.error(tag, "", e);
        }
        try {
            if (!TextUtils.isEmpty(time)) {
                // time is parsed as epoch milliseconds, and the countdown is measured from the
                // current clock.
                Long startTime = Long.parseLong(time);
                long nowTime = System.currentTimeMillis();
                float diff = startTime - nowTime;
                float hours = diff / (1000 * 60 * 60f);
                // Over 24 hours the countdown shows days and hours, so 30 hours becomes 1 day 6
                // hours. Otherwise whole minutes are split into hours and minutes, so 90 minutes
                // becomes 1 hour 30 minutes. The int casts truncate any fraction.
                if (hours > 24) {
                    int duration = (int) hours;
                    int day = duration / 24;
                    int hour = duration % 24;

                    String leaveTime = day + appContext.getString(R.string.scene_date_oneday) + hour + appContext.getString(R.string.scene_date_hour);
                    leave = "\n" + appContext.getString(R.string.scene_leave_time, leaveTime);
                } else {
                    int duration = (int) (diff / (1000 * 60f));
                    int hour = duration / 60;
                    int min = duration % 60;

                    String leaveTime = hour + appContext.getString(R.string.scene_date_hour) + min + appContext.getString(R.string.scene_date_minite);
                    leave = "\n" + appContext.getString(R.string.scene_leave_time, leaveTime);
                }
            }
        } catch (Exception e) {
            LogUtils2.error(tag, "", e);
        }
        return dateText + timeText + leave;
    }

    /**
     * Schedules the usage event with fixed service and scene types plus the companion version
     * code, which is empty when the package is missing or too old.
     */
    private void reportTicketEvent() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("serv_ty", "scene_service");//主类型
        params.put("sc_ty", "ticket_helper");//二级类型
        params.put("cd_ty", "ticket_helper");
        //版本号
        String assistantVersionCode = SceneUtils.getAssistantVersionCode();
        params.put("version_name", assistantVersionCode);//版本名称
        DataReportUtil.getInstance().scheduleReport("081|001|02|032", params);

    }

}
