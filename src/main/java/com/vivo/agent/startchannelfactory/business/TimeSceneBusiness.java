/*
 * Turns scheduled scene-reminder intents (Bluetooth, Wi-Fi, time, arriving at or leaving home and
 * company, timed boot) into reminders, but only after SmartVoiceManager initializes. handleIntent
 * routes each action to its mission method, first waiting 1 second on the main thread when the
 * executor had to leave PEM sleep mode. Each mission asks DataManager to update the matching ring
 * record; its callback reports usage when Do Not Disturb focus mode is on, and otherwise sends the
 * reminder through SessionInfoHolder or a scene payload when the returned data is non-null.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;

import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.text.TimeSceneDataBaseUtil;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.util.SessionInfoHolder;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class TimeSceneBusiness extends BaseBusiness {
    private static final String TAG = "TimeSceneBusiness";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private volatile static TimeSceneBusiness instance;

    public static TimeSceneBusiness getInstance() {
        if (instance == null) {
            synchronized (TimeSceneBusiness.class) {
                if (instance == null) {
                    instance = new TimeSceneBusiness();
                }
            }
        }
        return instance;
    }

    private TimeSceneBusiness() {
    }

    /**
     * Clears the BaseBusiness callback but leaves instance set, so getInstance keeps returning the
     * same object.
     */
    public static void release() {
        synchronized (TimeSceneBusiness.class) {
            if (instance != null) {
                instance.stop();
            }
        }
    }

    private void stop() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus context) {
        // Session wake and end times are reset to -1 before any other work, even when
        // initialization fails.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        // Nothing is dispatched unless initialize(47) returns true.
        if (SmartVoiceManager.getInstance().initialize(47)) {
            // When PEM sleep had to be exited, dispatch waits 1 second on the main thread;
            // otherwise it runs right away on the calling thread.
            if (ExecutorStatus.isPemInSleepMode()) {
                ExecutorStatus.exitPemSleepMode();
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> dispatchIntent(intent)
                        , 1000, TimeUnit.MILLISECONDS);
            } else {
                dispatchAction(intent);
            }
        }
    }

    /**
     * Thin wrapper used only by the delayed path in handleIntent.
     */
    private void dispatchIntent(Intent intent) {
        dispatchAction(intent);
    }

    private void dispatchAction(Intent intent) {
        // A null action throws a NullPointerException in this String switch; unknown actions are
        // ignored.
        switch (intent.getAction()) {
            case "com.vivo.agent.action.remind_bluetooth_mission":
                createBluetoothMission();
                break;
            case "com.vivo.agent.action.remind_wifi_mission":
                createWifiMission();
                break;
            case "com.vivo.agent.action.remind_time_mission":
                // The remind time is passed on as is, null if the extra is missing, and ends up in
                // the reminder sent by createTimeMission.
                String time = intent.getStringExtra("timescene_remindtime");
                createTimeMission(time);
                break;
            case "com.vivo.agent.action.remind_arrivehome_mission":
                createArriveHomeMission();
                break;
            case "com.vivo.agent.action.remind_leavehome_mission":
                createLeaveHomeMission();
                break;
            case "com.vivo.agent.action.remind_arrivecompany_mission":
                createArriveCompanyMission();
                break;
            case "com.vivo.agent.action.remind_leavecompany_mission":
                createLeaveCompanyMission();
                break;
            case "com.vivo.agent.action.remind_timeboot_mission":
                createTimeBootMission();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other missions, the Bluetooth reminder is sent as a scene payload rather than
     * through SessionInfoHolder.
     */
    private void createBluetoothMission() {
        LogUtils.d(TAG, "crateBluetoothMission");
        DataManager.getInstance().updateRingBluetooth(new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                // The focus-mode check comes first, so with Do Not Disturb on, usage is reported
                // even when validData is null and no reminder is sent.
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        sendTimeSlotPayload("com.vivo.agent.action.remind_bluetooth_connect");
                    }
                }
            }

            // A failed update produces neither a reminder nor a usage report.
            @Override
            public void onDataUpdateFail(int errCode) {
            }
        });
    }

    /**
     * Wraps the slot name in a single-entry map under "time_scene_slot", builds a
     * "task_timer.remind" scene payload from it and dispatches it.
     */
    private void sendTimeSlotPayload(String timeSlot) {
        Map<String, String> sceneValues = new HashMap<>();
        sceneValues.put("time_scene_slot", timeSlot);
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildScene("task_timer.remind", "0", "1",
                null, sceneValues);
        PayloadSender.dispatch(payload);
    }

    private void createTimeMission(String time) {
        LogUtils.d(TAG, "createTimeMission time: " + time);
        // The current time is passed to updateTimeSceneRingStatus.
        long currentTime = ActionFlags.currentTimeMillis();
        DataManager.getInstance().updateTimeSceneRingStatus(currentTime, new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                LogUtils.d(TAG, "onDataUpdated " + "data: " + validData);
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        SessionInfoHolder.sendTimeSceneRemind(
                                "com.vivo.agent.timescene.action", time);
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {
                LogUtils.d(TAG, "onDataUpdateFail " + "code: " + errCode);
            }
        });

    }

    private void createWifiMission() {
        DataManager.getInstance().updateRingWifi(new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        SessionInfoHolder.sendTimeSceneRemind("com.vivo.agent.action.remind_wifi_connect");
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {

            }
        });
    }

    private void createArriveHomeMission() {
        DataManager.getInstance().updateRingArriveHomeScene(new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        SessionInfoHolder.sendTimeSceneRemind("com.vivo.agent.action.remind_home_enter");
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {

            }
        });
    }

    private void createLeaveHomeMission() {
        DataManager.getInstance().updateRingLeaveHomeScene(new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        SessionInfoHolder.sendTimeSceneRemind("com.vivo.agent.action.remind_home_leave");
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {
            }
        });
    }

    private void createArriveCompanyMission() {
        DataManager.getInstance().updateArriveCompanyScene(new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        SessionInfoHolder.sendTimeSceneRemind("com.vivo.agent.action.remind_arrivecompany_mission");
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {
            }
        });
    }

    private void createLeaveCompanyMission() {
        DataManager.getInstance().updateLeaveCompanyScene(new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        SessionInfoHolder.sendTimeSceneRemind("com.vivo.agent.action.remind_leavecompany_mission");
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {
            }
        });
    }

    /**
     * Updates the boot ring with the current time; on data the reminder is sent after 2 seconds,
     * while null data or a failed update recomputes the next remind time instead.
     */
    private void createTimeBootMission() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        DataManager.getInstance().updateRingTimeBoot(time, new DataManager.UpdateCallback() {
            @Override
            public <T> void onDataUpdated(T validData) {
                if (SpecialStateBaseUtil.isDoNotDisturbFocusMode()) {
                    reportTimeSceneUsage();
                } else {
                    if (validData != null) {
                        // A fresh Timer per reminder; cancelling it in finally ends its thread
                        // after the single run, even if sending throws.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    SessionInfoHolder.sendTimeSceneRemind("com.vivo.agent.action.remind_timeboot_mission");
                                } finally {
                                    timer.cancel();
                                }
                            }
                        }, 2000);
                    } else {
                        // Null data outside focus mode reschedules rather than reminding; under
                        // focus mode only usage is reported and no rescheduling happens.
                        TimeSceneDataBaseUtil.calculateNextRemindTime();
                    }
                }
            }

            @Override
            public void onDataUpdateFail(int errCode) {
                TimeSceneDataBaseUtil.calculateNextRemindTime();
            }
        });
    }

    /**
     * Schedules a usage report with "type" set to "execute" and "source", "drooping" and "intent"
     * left empty, under the fixed event id.
     */
    private void reportTimeSceneUsage() {
        Map<String, String> reportContents = new HashMap<>();
        reportContents.put("type", "execute");
        reportContents.put("source", "");
        reportContents.put("drooping", "");
        reportContents.put("intent", "");
        DataReportUtil.getInstance().scheduleReport("032|10006",
                reportContents);
    }
}
