/*
 * Tracks a key-triggered voice mode as one shared instance: whether the user enabled it, which
 * entry paths currently hold it active, and whether its float window is shown. inKeyboardMode is a
 * bit set that setKeyboardState ORs into or clears, using bit 1 for the float-view path and bit 2
 * for the full-screen path. SpeechManager reads isInKeyboardMode and isFloatWindowShown to block
 * its scenes. showKeyboardModeFloatWindow is the entry point. It disables recognition and stops
 * recording and speech, then either enters the mode or prompts an unlock and arms a 30-second
 * main-thread message that cancelKeyboardDelay consumes.
 */
package com.vivo.agent.speech;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.SettingsUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.KeyBoardEnterEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.external.ExternalFloatWindowManager;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.SystemSettingsHelper;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SpeechRecognizerHolder {

    private final String tag = "KeyboardModeManager";
    private final int defaultMode = 0;

    private static volatile SpeechRecognizerHolder sInstance;
    /**
     * The stored setting, combined in the constructor with the key assignment.
     * isKeyboardModeAvailable adds the runtime checks.
     */
    private boolean keyboardModeEnabled = false;
    /**
     * Bit set of active entry paths. Zero means not in keyboard mode.
     */
    private int inKeyboardMode = 0;
    /**
     * Set from outside through setFloatWindowShown, and it blocks SpeechManager's duplex scene.
     */
    private boolean floatWindowShown = false;

    public static SpeechRecognizerHolder getInstance() {
        if (sInstance == null) {
            synchronized (SpeechRecognizerHolder.class) {
                if (sInstance == null) {
                    sInstance = new SpeechRecognizerHolder();
                }
            }
        }
        return sInstance;
    }

    private SpeechRecognizerHolder() {
        // When getAiKeySupported is non-zero, the stored setting counts only if a short or long
        // press is assigned to voice. Otherwise getPowerWakeupSwitch must return 1.
        // setKeyboardModeEnabled later overwrites the result without these checks.
        if (SettingsUtils.getAiKeySupported() != 0){
            keyboardModeEnabled = ((Boolean) AgentPreferences.getDefaultValue("jovi_keyboard_mode", false))
                    && (TextUtils.equals(AppSettings.getInstance().getKeyFunction(true), "voice")
                    || TextUtils.equals(AppSettings.getInstance().getLongPressKeyFunction(true), "voice") );
        }else{
            keyboardModeEnabled = ((Boolean) AgentPreferences.getDefaultValue("jovi_keyboard_mode", false))
            && AppSettings.getInstance().getPowerWakeupSwitch() == 1;
        }
    }

    /**
     * 是否打开按键语音交互
     */
    public void setKeyboardModeEnabled(boolean enabled) {
        // Reports the toggle first, then stores it in memory and preferences. Unlike the
        // constructor, it ignores the key assignment.
        Map<String, String> customData = new HashMap<>();
        customData.put("type", "keyboard_stype");
        if (enabled){
            customData.put("switch", "1");//1-开，2-关
        }else{
            customData.put("switch", "2");
        }
        DataReportUtil.getInstance().scheduleReport("014|011|01|032", customData);
        keyboardModeEnabled = enabled;
        AgentPreferences.commitDefaultValue("jovi_keyboard_mode", keyboardModeEnabled);
    }

    /**
     * 是否是按键语音交互
     */
    public boolean isKeyboardModeAvailable(){
        // A flip state of 1 makes the mode unavailable, and isInKeyboardMode repeats that check.
        return keyboardModeEnabled
                && DeviceUtils.getFlipState() != 1
                && !AppSettings.getInstance().isBaseInstructionDialogShown();
    }

    /**
     * 设置是否是键盘模式
     */
    public void setKeyboardState(int state, boolean enter){
        // state is a bit mask: enter ORs it in and leave clears it, so two paths can overlap. For
        // example, enter 1 then enter 2 gives 3, leave 1 gives 2 (still in the mode), and leave 2
        // gives 0. Whenever the result is 0, the last payload is cleared and recognition is
        // re-enabled, undoing setAsrEnabled(false) from showKeyboardModeFloatWindow. A pending
        // unlock timeout is dropped on every call.
        LogUtils2.debug(tag, "setKeyboardMode state = " + state + ", enter = " + enter);
        if (enter){
            inKeyboardMode |= state;
        }else{
            inKeyboardMode &= ~state;
        }
        //如果设置keyboard的退出
        if (inKeyboardMode == 0){
            EventDispatcher.getInstance().clearLastPayload();
            SmartVoiceManager.getInstance().setAsrEnabled(true);
        }
        LogUtils2.debug(tag, "setKeyboardMode inKeyboardMode = " + inKeyboardMode);
        mHandler.removeMessages(0);
    }

    public boolean isInKeyboardMode(){
        // A flip state of 1 hides the mode even with bits set. The bits are kept, so the mode
        // returns once that state ends.
        return inKeyboardMode != 0 && DeviceUtils.getFlipState() != 1;
    }

    public boolean isFloatWindowShown() {
        return floatWindowShown;
    }

    public void setFloatWindowShown(boolean floatWindowShown) {
        this.floatWindowShown = floatWindowShown;
    }

    public void showKeyboardModeFloatWindow(HashMap data){
        LogUtils2.debug(tag,"showKeyboardModeFloatWindow");
        Map<String,String> dataReport = new HashMap<>();
        dataReport.put("source", "17_keyboard_style");
        dataReport.put("pro_id", AppIdManager.getInstance().getProId());
        dataReport.put("app_id", DataReportUtil.DEFAULT_APP_ID);
        DataReportUtil.getInstance().scheduleReport("000|001|49|032",dataReport);

        SystemSettingsHelper.refresh();

        // The external window is hidden only when AgentSessionInfo.getWakeTime is negative.
        if (AgentSessionInfo.getWakeTime() < 0 && ExternalFloatWindowManager.getInstance().isWindowShowing()) {
            ExternalFloatWindowManager.getInstance().hideFloatWindow();
        }
        // Stays disabled until setKeyboardState brings the bit set back to 0.
        SmartVoiceManager.getInstance().setAsrEnabled(false);
        if (SmartVoiceManager.getInstance().isRecording()) {
            SmartVoiceManager.getInstance().stopRecognize();
        }
        if (SmartVoiceManager.getInstance().isAgentRunning()) {
            SmartVoiceManager.getInstance().stopSpeaking();
        }
        // In car mode, or while view 4 or 5 is showing, the disappear flag is reset instead of
        // every pending disappear being cancelled.
        if (MinFloatDisappearEngine.getInstance().isInCarMode()
                || FloatViewManager.getInstance().isViewShowing(4, null)
                || FloatViewManager.getInstance().isViewShowing(5, null)){
            MinFloatDisappearEngine.getInstance().resetDisappearFlag();
        }else{
            MinFloatDisappearEngine.getInstance().cancelAllDisappear();
        }

        //锁屏且有安全锁时，先提示解锁
        if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext()) && ExecutorStatus.getInstance().isLockPatternSecure(AgentApplication.getContext())) {
            if (FullScreenStateHolder.getInstance().getKeepAlive()){
                TaskExecutor.getInstance().scheduleOnMain(()-> showLockScreenTips());
            }else{
                AppLaunchUtil2.handleScreenWakeup(1,false);
                EventDispatcher.getInstance().requestNlg(AgentApplication.getContext().getString(R.string.setting_unlock_continue), true);
            }
            // Removing first keeps a single pending timeout and restarts the 30-second window on
            // each call.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
        }else if (FullScreenStateHolder.getInstance().getKeepAlive()){
            setKeyboardState(2, true);
            TaskExecutor.getInstance().scheduleOnMain(()->onFullScreenContinue());
        } else {
            setKeyboardState(1, true);
            TaskExecutor.getInstance().scheduleOnMain(()->showKeyboardFloatView(data));
        }
    }

    /**
     * Bound to the main looper. Message 0 serves as a timer whose presence cancelKeyboardDelay
     * checks with hasMessages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtils2.debug(tag, "handleMessage: " + msg.what);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };

    private static void showLockScreenTips(){
        ToastUtils.showToastByLockScreen(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.lock_screen_forbidden_tips), 2000);
    }

    private void onFullScreenContinue(){
        postFullScreenEvent();
    }

    private static void showKeyboardFloatView(HashMap data){
        // When the mini float view is attached and view 6 is not yet showing, a delay flag is
        // added. A map is created if the caller passed null, and otherwise the caller's map is
        // changed in place.
        if (FloatWindowManager.getInstance().isMinFloatViewAttached() && !FloatViewManager.getInstance().isViewShowing(6, null)) {
            if (data == null) {
                data = new HashMap();
            }
            data.put("delay", "true");
        }

        FloatViewManager.getInstance().showView(6, data);
        FloatWindowManager.getInstance().showFloatWindow(-1, 1, true);

        KeyBoardEnterEvent keyBoardEnterEvent = new KeyBoardEnterEvent();
        SmartVoiceManager.getInstance().submitEvent(keyBoardEnterEvent);
    }

    private void postFullScreenEvent(){
        EventBus.getDefault().post(new FullScreenInteractionEvent(3, null));
    }

    /**
     * Acts only while the unlock timeout is still pending. It then mirrors the two non-lock
     * branches of showKeyboardModeFloatWindow, except that the float view is shown without data or
     * a delay flag.
     */
    public void cancelKeyboardDelay() {
        if (mHandler != null && mHandler.hasMessages(0)) {
            mHandler.removeMessages(0);
            if (FullScreenStateHolder.getInstance().getKeepAlive()){
                setKeyboardState(2, true);
                TaskExecutor.getInstance().scheduleOnMain(()->onFullScreenDismiss());
            }else{
                setKeyboardState(1, true);
                TaskExecutor.getInstance().scheduleOnMain(()->showFloatWindowNow());
            }
        }
    }

    private void onFullScreenDismiss(){
        postFullScreenEvent();
    }

    private static void showFloatWindowNow(){
        FloatViewManager.getInstance().showView(6, (HashMap) null);
        FloatWindowManager.getInstance().showFloatWindow(-1, 1, true);
    }

}
