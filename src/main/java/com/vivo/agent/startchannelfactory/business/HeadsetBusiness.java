/*
 * Handles headset wake requests: a wired hook long press, which is honoured only when the headset
 * toggle is on, and the Bluetooth voice command action; any other action is ignored. After the
 * forbid-listening check it marks the wake as a Bluetooth wake, leaves PEM sleep mode if needed,
 * and lets processHeadsetAction choose a path from channel state, recording state and TWS
 * capabilities. dispatchWakeup wakes the screen and shows the float window, and on flip devices it
 * waits for the next device-state change first. dispatchCommand and sendVoiceCommand start the TWS
 * voice command, deferring it until the handler is ready. Mode changes go through the callback
 * inherited from BaseBusiness.
 */
package com.vivo.agent.startchannelfactory.business;

import android.content.Intent;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.bluetooth.ScoCallback;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.content.model.ITwsCheckedCommand;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.startchannelfactory.business.base.BaseBusiness;
import com.vivo.agent.startchannelfactory.model.ChannelStatus;
import com.vivo.agent.bluetooth.BluetoothTwsManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 耳机通道
 */
public class HeadsetBusiness extends BaseBusiness {
    private static final String TAG = "HeadsetBusiness";

    /**
     * Volatile so the double-checked getInstance never sees a partly built instance.
     */
    private static volatile HeadsetBusiness instance;

    /**
     * Lazy singleton; the check inside the lock stops two first callers from each creating one.
     */
    public static HeadsetBusiness getInstance() {
        if (instance == null) {
            synchronized (HeadsetBusiness.class) {
                if (instance == null) {
                    instance = new HeadsetBusiness();
                }
            }
        }
        return instance;
    }

    private HeadsetBusiness() {}

    /**
     * Clears the callback but keeps instance, so later getInstance calls return this object.
     */
    public static void destroy() {
        synchronized (HeadsetBusiness.class) {
            if (instance != null) {
                instance.releaseResources();
            }
        }
    }

    private void releaseResources() {
        clearCallback();
    }

    @Override
    public void handleIntent(Intent intent, ChannelStatus channelStatus) {
        // Push is turned off for every intent, including ones that the default branch then ignores
        // or that are refused below.
        AppSettings.getInstance().setPushEnabled(false);

        // Read for every intent but consulted only on the long-press branch.
        boolean isHeadsetHookWakeUp = ExecutorStatus.getInstance().isHeadsetToggle(AgentApplication.getContext());
        String action = intent.getAction();
        switch (action) {
            // A long press with the toggle off is dropped after clearing the wake timing; with the
            // toggle on it reaches the shared checks below.
            case "vivo.intent.action.HEADSETHOOK_KEY_LONG_PRESS":
                LogUtils2.info(TAG, "headsetToggle : " + isHeadsetHookWakeUp);
                if (!isHeadsetHookWakeUp) {
                    AgentSessionInfo.setWakeTime(-1L);
                    AgentSessionInfo.setEndTime(-1L);
                    return;
                }
                break;
            // The voice command always goes on to the checks below. Any other action returns, and
            // the push change above is the only effect.
            case Intent.ACTION_VOICE_COMMAND:
                break;
            default:
                return;
        }
        // Forbid-listening refusal: a short toast, and the wake timing and the Bluetooth wake flag
        // are left as they were.
        if (AppSettings.getInstance().isVoiceReady()) {
            LogUtils2.error(TAG, "forbid listening");
            Toast.makeText(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.forbid_listening_remind), Toast.LENGTH_SHORT).show();
            return;
        }
        //标记耳机唤醒
        PermissionRequester.setBtWakeup(true);
        // handleIntentAsync reads the action again from the same intent, so the delayed run gets
        // the same inputs as the direct call below.
        if (ExecutorStatus.isPemInSleepMode()) {
            ExecutorStatus.exitPemSleepMode();
            // 退出休眠模式后延迟700ms再继续原流程
            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> handleIntentAsync(intent, channelStatus), 700, TimeUnit.MILLISECONDS);
        } else {
            // Without PEM sleep mode the handling runs at once on the calling thread.
            processHeadsetAction(intent.getAction(), channelStatus);
        }
    }

    /**
     * 延迟后继续处理耳机唤醒
     * @param intent
     */
    private void handleIntentAsync(Intent intent, ChannelStatus channelStatus) {
        processHeadsetAction(intent.getAction(), channelStatus);
    }

    /**
     * Starts the voice command without the wake trigger. sendVoiceCommand ignores
     * non-voice-command actions, so for a long press this does nothing.
     */
    private void dispatchCommand(String command, ScoCallback scoCallback) {
        sendVoiceCommand(false, command, scoCallback);
    }

    /**
     * Only the Bluetooth voice command action starts anything. If the TWS handler is not ready,
     * runWhenReady queues the start, and the runnable captures isTriggerWakeup and scoCallback for
     * later.
     */
    private void sendVoiceCommand(boolean isTriggerWakeup, String action, ScoCallback scoCallback) {
        //蓝牙耳机
        if (TextUtils.equals(action, Intent.ACTION_VOICE_COMMAND)) {
            if (BluetoothTwsManager.initHandler().isReady()) {
                BluetoothTwsManager.initHandler().startVoiceCommand(isTriggerWakeup, scoCallback);
            } else {
                BluetoothTwsManager.initHandler().runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothTwsManager.initHandler().startVoiceCommand(isTriggerWakeup, scoCallback);
                    }
                });
            }
        }
    }

    private void processHeadsetAction(String inputStr, ChannelStatus channelStatus) {
        // A non-waking channel still hands the action to dispatchCommand with a listener-free
        // ScoCallback. A Bluetooth press therefore still has its command started, while no window
        // opens and no mode changes.
        if (!channelStatus.isWakeup()) {
            AudioHelper.showUnsupportedToast(AgentApplication.getContext());
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            dispatchCommand(inputStr, new ScoCallback());
            return;
        }
        //未完成状态下不处理耳机唤醒
        if (!channelStatus.isFinished()) {
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
            return;
        }

        // When recording is already on, the window is shown and the callback gets a state change,
        // whatever the action or the enabled flag.
        if (SmartVoiceManager.getInstance().isRecording()) {
            dispatchWakeup(channelStatus);
            callback.onStateChanged(false, 0, 0);
        } else if (channelStatus.isEnabled()) {
            if (TextUtils.equals(inputStr, "vivo.intent.action.HEADSETHOOK_KEY_LONG_PRESS")) {
                AgentSessionInfo.setPageId("07");
                DataReportUtil.getInstance().saveWakeUpInfo("01_handset_longpress", null, null);
            } else {
                AgentSessionInfo.setPageId("08");
                DataReportUtil.getInstance().saveWakeUpInfo("02_bluetooth", null, null);
            }
            // The voice command path depends on TWS readiness; when the handler is not ready, the
            // same kind of choice is made later inside runWhenReady.
            if (TextUtils.equals(inputStr, Intent.ACTION_VOICE_COMMAND)) {
                if (BluetoothTwsManager.initHandler().isReady()) {
                    // Headsets that support checked commands: the window opens first, and the
                    // headset's command text then arrives asynchronously in loadSuccess or
                    // loadFail.
                    if (BluetoothTwsManager.initHandler().supportsCheckedCommand()) {
                        dispatchWakeup(channelStatus);
                        BluetoothTwsManager.initHandler().requestCheckedCommand(new ITwsCheckedCommand() {
                            @Override
                            public void loadSuccess(String s) {
                                LogUtils2.debug(TAG, "loadsucc " + s);

                                // Empty text or the wake-word string counts as a plain wake, and
                                // listening mode is entered when SCO starts and again when it
                                // stops. Any other text, such as a spoken command, goes straight
                                // to EventDispatcher, and the voice command then starts with
                                // trigger true.
                                if (TextUtils.isEmpty(s) || TextUtils.equals(s, AgentApplication.getContext().getString(R.string.wakeup_jovi))) {
                                    ScoCallback scoCallback = new ScoCallback();
                                    scoCallback.setListener(new ScoCallback.StateListener() {
                                        @Override
                                        public void onStart() {
                                            callback.onModeChanged(true, false, 0);
                                        }

                                        @Override
                                        public void onStop() {
                                            callback.onModeChanged(true, false, 0);
                                        }
                                    });
                                    dispatchCommand(inputStr, scoCallback);
                                } else {
                                    EventDispatcher.getInstance().sendCommand(s);
                                    sendVoiceCommand(true, inputStr, new ScoCallback());
                                }
                                // Every loaded result is reported with its text as order_content,
                                // including an empty one and one equal to the wake word.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("order_content", s);
                                DataReportUtil.getInstance().scheduleReport(
                                        "098|001|149|032", params);
                            }

                            @Override
                            public void loadFail() {
                                LogUtils2.debug(TAG, "loadFail ");

                                ScoCallback scoCallback = new ScoCallback();
                                scoCallback.setListener(new ScoCallback.StateListener() {
                                    @Override
                                    public void onStart() {
                                        callback.onModeChanged(true, false, 0);
                                    }

                                    @Override
                                    public void onStop() {
                                        callback.onModeChanged(true, false, 0);
                                    }
                                });
                                dispatchCommand(inputStr, scoCallback);
                            }
                        });
                    } else if (ExecutorStatus.isOtherBluetoothSwitchOn()
                            || BluetoothTwsManager.initHandler().needScoWakeup() || !PermissionRequester.hasBluetoothConnectPermission()) {
                        // On an active car screen the mode also switches immediately, before the
                        // window is shown.
                        if (DisplayManager.isCarScreenActive()) {
                            callback.onModeChanged(true, false, 0);
                        }
                        dispatchWakeup(channelStatus);
                        ScoCallback scoCallback = new ScoCallback();
                        scoCallback.setListener(new ScoCallback.StateListener() {
                            @Override
                            public void onStart() {
                                callback.onModeChanged(true, false, 0);
                            }

                            @Override
                            public void onStop() {
                                callback.onModeChanged(true, false, 0);
                            }
                        });
                        dispatchCommand(inputStr, scoCallback);
                    } else {
                        // Otherwise only the voice command starts, with trigger true; this branch
                        // shows no window and changes no mode.
                        sendVoiceCommand(true, inputStr, new ScoCallback());
                    }
                } else {
                    // The handler is not ready yet, so the whole choice waits; inputStr and
                    // channelStatus from this call are captured for the runnable.
                    BluetoothTwsManager.initHandler().runWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            // This repeats the checked-command handling of the ready branch, with
                            // the same empty or wake-word test and the same report.
                            if (BluetoothTwsManager.initHandler().supportsCheckedCommand()) {
                                dispatchWakeup(channelStatus);
                                BluetoothTwsManager.initHandler().requestCheckedCommand(new ITwsCheckedCommand() {
                                    @Override
                                    public void loadSuccess(String s) {
                                        LogUtils2.debug(TAG, "loadsucc " + s);

                                        if (TextUtils.isEmpty(s) || TextUtils.equals(s, AgentApplication.getContext().getString(R.string.wakeup_jovi))) {
                                            ScoCallback scoCallback = new ScoCallback();
                                            scoCallback.setListener(new ScoCallback.StateListener() {
                                                @Override
                                                public void onStart() {
                                                    callback.onModeChanged(true, false, 0);
                                                }

                                                @Override
                                                public void onStop() {
                                                    callback.onModeChanged(true, false, 0);
                                                }
                                            });
                                            dispatchCommand(inputStr, scoCallback);
                                        } else {
                                            EventDispatcher.getInstance().sendCommand(s);
                                            sendVoiceCommand(true, inputStr, new ScoCallback());
                                        }
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("order_content", s);
                                        DataReportUtil.getInstance().scheduleReport(
                                                "098|001|149|032", params);
                                    }

                                    @Override
                                    public void loadFail() {
                                        LogUtils2.debug(TAG, "loadFail ");

                                        ScoCallback scoCallback = new ScoCallback();
                                        scoCallback.setListener(new ScoCallback.StateListener() {
                                            @Override
                                            public void onStart() {
                                                callback.onModeChanged(true, false, 0);
                                            }

                                            @Override
                                            public void onStop() {
                                                callback.onModeChanged(true, false, 0);
                                            }
                                        });
                                        dispatchCommand(inputStr, scoCallback);
                                    }
                                });
                            } else if (ExecutorStatus.isOtherBluetoothSwitchOn()
                                    || BluetoothTwsManager.initHandler().needScoWakeup()) {
                                dispatchWakeup(channelStatus);
                                ScoCallback scoCallback = new ScoCallback();
                                scoCallback.setListener(new ScoCallback.StateListener() {
                                    @Override
                                    public void onStart() {
                                        callback.onModeChanged(true, false, 0);
                                    }

                                    @Override
                                    public void onStop() {
                                        callback.onModeChanged(true, false, 0);
                                    }
                                });
                                dispatchCommand(inputStr, scoCallback);
                            } else {
                                // No SCO need: only the voice command starts, with trigger true,
                                // and no window is shown here.
                                sendVoiceCommand(true, inputStr, new ScoCallback());
                            }
                        }
                    });
                }
            } else {
                // Long press on an enabled channel: the window opens and listening mode starts at
                // once, with no Bluetooth command.
                dispatchWakeup(channelStatus);
                callback.onModeChanged(true, false, 0);
            }
        } else if (TextUtils.equals(inputStr, "vivo.intent.action.HEADSETHOOK_KEY_LONG_PRESS")) {

            // Disabled channel: only the window opens, and the wake source is stored as the
            // package tag. There is no page id, report or mode change.
            dispatchWakeup(channelStatus);
            AppSettings.getInstance().setPackageTag("01_handset_longpress");
        } else {
            // The only remaining case is the voice command on a disabled channel.
            dispatchWakeup(channelStatus);
            AppSettings.getInstance().setPackageTag("02_bluetooth");
        }
    }

    private void dispatchWakeup(ChannelStatus channelStatus) {
        // The screen wake is requested every time, even when no window follows.
        AppLaunchUtil2.handleScreenWakeup(1, false);

        // 全屏交互、语音页或浮窗显示时不弹出浮窗
        if (!FullScreenStateHolder.getInstance().getKeepAlive()
                && !ChatViewStatusManager.getInstance().isShowFlag()
                && !FloatViewManager.getInstance().isViewShowing(4 , null)
                && !FloatViewManager.getInstance().isViewShowing(5 , null)) {
            // Opening the window is posted to the main thread through registerFlipCallback.
            TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
                @Override
                public void run() {
                    registerFlipCallback(channelStatus);
                }
            });
        } else {
            // 不弹窗时清除唤醒计时
            AgentSessionInfo.setWakeTime(-1L);
            AgentSessionInfo.setEndTime(-1L);
        }
    }

    private void registerFlipCallback(ChannelStatus channelStatus) {
        // Flip devices open the window only on the next device-state change; other devices open it
        // straight away with the same arguments and no extras.
        if (DeviceUtils.isFlip()) {
            DeviceUtils.registerFlipDeviceStateCallback(new DeviceStateManager.DeviceStateCallback() {
                @Override
                public void onDeviceStateChanged(android.hardware.devicestate.DeviceState deviceState) {
                    onStateChanged(deviceState.getIdentifier());
                }

                public void onStateChanged(int state) {
                    LogUtils2.info(TAG, "registerFlipDeviceStateCallback, onStateChanged: " + state);
                    Bundle wakeupBundle = new Bundle();
                    // The new state is converted with DeviceUtils.getSwitchType and passed as
                    // flip_display_id in the window extras.
                    wakeupBundle.putInt("flip_display_id", DeviceUtils.getSwitchType(state));
                    FloatWindowManager.getInstance().showFloatWindowWithExtras(-1, 2, channelStatus.isWakeup(), wakeupBundle);
                    // Unregistering inside the callback makes it fire once; without it, each later
                    // fold change would open another window.
                    DeviceUtils.unregisterFlipDeviceStateCallback(this);
                }
            });
        } else {
            FloatWindowManager.getInstance().showFloatWindow(-1, 2, channelStatus.isWakeup());
        }
    }
}
