/*
 * Shows a countdown-timer card with a start/pause button and a progress bar. The remaining seconds
 * live in the static AlarmNlu.remainTime, so every card of this kind shares one count.
 * bindCardData sets the display from the card data and asks the system clock service for the real
 * remaining time. The service reply arrives in eventListener.onEvent, which resyncs the count and
 * then starts, pauses or resets countdownRunnable on the static timerHandler. Button taps send a
 * start or stop command and, 500 ms later, query the state again so the reply refreshes the view.
 * AlarmNlu.attachCount counts attached cards, so only the last one to detach stops the tick and
 * unbinds the service.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.view.custom.FontScaleableTextView;
import com.vivo.agent.executor.systemapp.SystemAppBridge;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.model.carddata.AlarmTimerSettingCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.nluinterface.AlarmNlu;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.AlarmTimerSettingStartAndStopView;
import com.vivo.aivoice.sdk.SystemAppResponseEvent;

import java.util.Map;

public class AlarmTimerSettingCardView extends BaseCardView implements CardBindable {
    /**
     * Both handlers are static, so all cards of this class share them. Clearing them in
     * setCardStyle also drops the pending ticks and queries of other cards.
     */
    private static final Handler timerHandler = new Handler();
    private static final Handler clickHandler = new Handler();
    private final String tag = "AlarmTimerSettingCardView";
    /**
     * Full timer length in seconds, taken from the card data. It is the denominator for the
     * progress percentage.
     */
    private int totalTime = 0;
    private boolean isTimerRunning = true;
    private View outTimerView;
    /**
     * 开始、暂停按钮
     */
    private ImageView startStopImageView;
    /**
     * 倒计时
     */
    private FontScaleableTextView timeTextView;
    /**
     * 倒计时进度条
     */
    private AlarmTimerSettingStartAndStopView processView;
    private CardSourceView sourceView;
    private AlarmTimerSettingCardData cardData;
    private TextView appNameView;
    private ImageView appIconView;
    /**
     * 防止手慢了多次点击
     */
    private long lastClickTime = 0;
    /**
     * Each tick redraws the shared remaining time and the progress bar. Then, if both views exist,
     * the timer is still running and time remains, it takes off one second and posts itself again
     * after 1000 ms. Example: with totalTime 60 and remainTime 45, progress is 0.75 * 100 = 75.
     * When remainTime is 1, the tick shows it, drops it to 0 and reposts; the next tick shows 0
     * and stops.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTimerRunning) {
                if (timeTextView != null) {
                    String remainTimeStr = AlarmUtils.formatRemainTime(AlarmNlu.remainTime);
                    setTime(remainTimeStr);
                }
                LogUtils2.debug(tag, " AlarmNlu.remainTime: " + AlarmNlu.remainTime);
                if (processView != null) {
                    float currentProgress = (float) AlarmNlu.remainTime / totalTime;
                    processView.setProgress(Float.valueOf(currentProgress * 100).intValue(), 0);
                }
                if (timeTextView != null && processView != null) {
                    if (AlarmNlu.remainTime > 0 && isTimerRunning) {
                        AlarmNlu.remainTime--;
                        timerHandler.postDelayed(this, 1000);
                    }
                }
            }
        }
    };
    private final SystemAppBridge.ConnectionCallback eventListener = new SystemAppBridge.ConnectionCallback() {
        @Override
        public void onServiceConnected() {

        }

        @Override
        public void onEvent(String eventJson) {
            LogUtils2.info(tag, "onEvent : " + eventJson);
            // Only replies whose "res" field is "success" change anything. Other replies are
            // ignored and leave any running tick alone.
            SystemAppResponseEvent responseEvent = new Gson().fromJson(eventJson, SystemAppResponseEvent.class);
            if (responseEvent.getRes().equals("success")) {
                // The pending tick is cancelled before resyncing, so two tick chains never run at
                // once. For an unrecognised status, including null, the tick stays cancelled and
                // isTimerRunning is left unchanged.
                timerHandler.removeCallbacks(countdownRunnable);
                Map<String, String> stringMap = responseEvent.getPayload();
                String remainTimeStr = stringMap.get("timer_remain_time");
                String timerStatus = stringMap.get("timer_status");
                if (TextUtils.isEmpty(timerStatus)) {
                    timerStatus = stringMap.get("control");
                }
                LogUtils2.debug(tag, "remainTimeStr: " + remainTimeStr + " , timerStatus: " + timerStatus);
                long waitTime = 0;
                // The service reports milliseconds. These are split into whole seconds and a
                // leftover delay, so the first tick falls on a second boundary. Example: "45300"
                // gives 45.3 s, secondTime 45 and waitTime 300, so 45 is shown after 300 ms. An
                // unparsable value leaves remainTime at 0. If the key is missing,
                // AlarmNlu.remainTime keeps its previous value and waitTime stays 0.
                if (!TextUtils.isEmpty(remainTimeStr)) {
                    int remainTime = 0;
                    if (!TextUtils.isEmpty(remainTimeStr)) {
                        try {
                            remainTime = Integer.parseInt(remainTimeStr);
                        } catch (Exception e) {
                            LogUtils2.error(tag, "e", e);
                        }
                        float remainSeconds = remainTime / 1000f;
                        //向下取整
                        int secondTime = Float.valueOf(remainSeconds).intValue();
                        //得到刚好的倒计时
                        if (remainSeconds > secondTime) {
                            waitTime = remainTime - secondTime * 1000L;
                        }
                        LogUtils2.debug(tag, "remainTime ：" + remainTime + ",secondTime:" + secondTime + ",waitTime:" + waitTime);
                        remainTime = secondTime;
                    } else {
                        remainTime = 0;
                    }
                    AlarmNlu.remainTime = remainTime;
                }

                // Once no time is left, the card unbinds from the command service after this
                // reply.
                if (AlarmNlu.remainTime <= 0) {
                    LogUtils2.debug(tag, "remainTime <= 0 unbindCommandManagerService");
                    SystemAppBridge.getInstance().unbindCommandService(AgentApplication.getContext());
                }

                // The status comes from "timer_status", or from "control" when that is empty.
                // "start" and "query" resume ticking, "stop" pauses, and "reset" zeroes the count.
                if (TextUtils.equals(timerStatus, "start") || TextUtils.equals(timerStatus, "query")) {
                    isTimerRunning = true;
                    // The icon update is posted before the delayed tick, so with a waitTime of 0
                    // both run on timerHandler in that order.
                    timerHandler.post(this::showRunningState);
                    timerHandler.postDelayed(countdownRunnable, waitTime);
                } else if (TextUtils.equals(timerStatus, "stop")) {
                    isTimerRunning = false;
                    AlarmNlu.remainTime += 1;
                    timerHandler.post(this::showPausedState);
                } else if (TextUtils.equals(timerStatus, "reset")) {
                    isTimerRunning = false;
                    AlarmNlu.remainTime = 0;
                    timerHandler.post(this::showResetState);
                }
            }
        }

        // Passing false shows the stop (pause) icon, the icon that means the timer is running.
        private void showRunningState() {
            if (startStopImageView != null) {
                setStartAndStopImageResource(false);
            }
        }

        // Redraws the time and the progress from the stored count, without ticking.
        private void showPausedState() {
            if (startStopImageView != null) {
                setStartAndStopImageResource(true);
            }
            if (timeTextView != null) {
                String remainTimeStr = com.vivo.agent.util.AlarmUtils.formatRemainTime(AlarmNlu.remainTime);
                setTime(remainTimeStr);
            }
            if (processView != null) {
                float currentProgress = (float) AlarmNlu.remainTime / totalTime;
                processView.setProgress(Float.valueOf(currentProgress * 100).intValue(), 0);
            }
        }

        // After a reset the count is 0, so the time is redrawn from 0 and the progress bar is
        // emptied.
        private void showResetState() {
            if (startStopImageView != null) {
                setStartAndStopImageResource(true);
            }
            if (timeTextView != null) {
                String remainTimeStr = com.vivo.agent.util.AlarmUtils.formatRemainTime(AlarmNlu.remainTime);
                setTime(remainTimeStr);
            }
            if (processView != null) {
                processView.setProgress(0, 0);
            }
        }
    };
    private View fullTimerView, normalTimerView;

    public AlarmTimerSettingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours the text from the first character that is neither '0' nor ':' up to the end, so
     * leading zeros keep the default colour. Example: in "00:05:30" the first such character is at
     * index 4, so "5:30" is coloured. An all-zero string gets no span, and an empty string changes
     * nothing.
     */
    private void setTime(String remainTimeStr) {
        if (!TextUtils.isEmpty(remainTimeStr)) {
            //更改中间数字的颜色
            char[] timerStr = remainTimeStr.toCharArray();
            int position = -1;
            for (int i = 0; i < timerStr.length; i++) {
                if (timerStr[i] != '0' && timerStr[i] != ':') {
                    position = i;
                    break;
                }
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(remainTimeStr);
            if (position != -1) {
                ForegroundColorSpan textColor = new ForegroundColorSpan(mContext.getColor(R.color.card_big_title_color));
                builder.setSpan(textColor, position, remainTimeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            timeTextView.setText(builder);
        }
    }

    @Override
    public void setCardStyle(int cardContainerType) {
        super.setCardStyle(cardContainerType);
        ViewStub fullViewStub = findViewById(R.id.id_card_full_timer_setting_clock);
        ViewStub floatViewStub = findViewById(R.id.id_card_float_timer_setting_clock);
        ViewStub outViewStub = findViewById(R.id.id_card_out_timer_setting_clock);
        LogUtils2.debug(tag, "cardContainerType: " + cardContainerType);
        // Any pending countdown or delayed state query is dropped before the views are rebound.
        timerHandler.removeCallbacksAndMessages(null);
        clickHandler.removeCallbacksAndMessages(null);
        OnClickListener onTimerCardClick = v -> onTimerCardClick(v);
        boolean isOutside = cardStyle == 2;
        // Types 1, 0 and 2 each have their own stub, inflated once. The child lookups are repeated
        // on every call, so the fields always point at the layout for the current type.
        if (cardContainerType == 1) {
            if (fullTimerView == null) {
                fullTimerView = fullViewStub.inflate();
                fullTimerView.setOnClickListener(onTimerCardClick);
            }
            processView = fullTimerView.findViewById(R.id.id_card_timer_setting_clock_process);
            timeTextView = fullTimerView.findViewById(R.id.tv_card_timer_setting_clock_time);
            startStopImageView = fullTimerView.findViewById(R.id.iv_card_timer_setting_clock_start_stop);
            sourceView = fullTimerView.findViewById(R.id.card_alarm_clock_resource);
            appIconView = fullTimerView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
            appNameView = fullTimerView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
            applyBackground(true, R.id.ll_card_timer_setting_clock);
        } else if (cardContainerType == 0) {
            if (normalTimerView == null) {
                normalTimerView = floatViewStub.inflate();
                normalTimerView.setOnClickListener(onTimerCardClick);
            }

            processView = normalTimerView.findViewById(R.id.id_card_timer_setting_clock_process);
            timeTextView = normalTimerView.findViewById(R.id.tv_card_timer_setting_clock_time);
            startStopImageView = normalTimerView.findViewById(R.id.iv_card_timer_setting_clock_start_stop);
            sourceView = normalTimerView.findViewById(R.id.card_alarm_clock_resource);
            sourceView.applyFloatColors();
            appIconView = normalTimerView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
            appNameView = normalTimerView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
        } else if (cardContainerType == 2) {
            if (outTimerView == null) {
                outTimerView = outViewStub.inflate();
                outTimerView.setOnClickListener(onTimerCardClick);
            }
            processView = outTimerView.findViewById(R.id.id_card_timer_setting_clock_process);
            timeTextView = outTimerView.findViewById(R.id.tv_card_timer_setting_clock_time);
            startStopImageView = outTimerView.findViewById(R.id.iv_card_timer_setting_clock_start_stop);
            sourceView = outTimerView.findViewById(R.id.card_alarm_clock_resource);
            appIconView = outTimerView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
            appNameView = outTimerView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
            SpecialStateBaseUtil.forbidNightMode(outTimerView);
            VarFontUtils.setFontWeightDefault(timeTextView, 70);
        }

        if (!SpecialStateBaseUtil.isNightModeUsed() && !isOutside) {
            appIconView.setImageDrawable(mContext.getDrawable(R.drawable.sys_alarm_clock));
        } else {
            appIconView.setImageDrawable(mContext.getDrawable(R.drawable.sys_alarm_clock_night));
        }
        if (isOutside) {
            appNameView.setTextColor(ContextCompat.getColor(getContext(), R.color.flip_outside_source_text_color));
        }
        appNameView.setText(mContext.getString(R.string.alarm_timer));
        // The listener keeps the isOutside value from this call. It is refreshed only when
        // setCardStyle runs again.
        startStopImageView.setOnClickListener(v -> onStartStopClick(isOutside, v));
    }

    private void onTimerCardClick(View view) {
        AlarmUtils.openTimerTab(mContext);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
    }

    /**
     * A tap is accepted only if more than 1000 ms have passed since the last accepted tap and time
     * remains. Example: taps at 0, 800 and 1200 ms, so the second is ignored. The new-support path
     * sends "stop" or "start", flips the flag at once and leaves the icon to the later reply. The
     * legacy path flips the flag and icon only when startTimer reports success. Needs cardData, so
     * bindCardData must have run.
     */
    private void onStartStopClick(boolean isOutside, View view) {
        boolean newSupport = cardData.isNewSupport();
        LogUtils2.debug(tag, "isNewSupport: " + newSupport + " , isStart: " + isTimerRunning + " , remainTime: " + AlarmNlu.remainTime + "isCon: " + SystemAppBridge.isBound);
        long clickTime = System.currentTimeMillis();
        //1秒内防抖
        if (!(lastClickTime != 0 && clickTime - lastClickTime <= 1000) && AlarmNlu.remainTime > 0) {
            lastClickTime = clickTime;
            if (newSupport) {
                String control = isTimerRunning ? "stop" : "start";
                AlarmUtils.sendSetTimerCommand(cardData.getSystemIntentCommand(), control, 0, 1, null);
                isTimerRunning = !isTimerRunning;
            } else {
                if (isTimerRunning) {
                    if (AlarmUtils.startTimer(mContext, "stop", AlarmNlu.remainTime, 1)) {
                        isTimerRunning = false;
                        startStopImageView.setImageResource(isOutside ? R.drawable.flip_outside_card_timer_setting_clock_start :
                                R.drawable.card_timer_setting_clock_start);
                    }
                } else {
                    if (AlarmUtils.startTimer(mContext, "start", AlarmNlu.remainTime, 1)) {
                        isTimerRunning = true;
                        startStopImageView.setImageResource(isOutside ? R.drawable.flip_outside_card_timer_setting_clock_stop :
                                R.drawable.card_timer_setting_clock_stop);
                    }
                }
            }
            // Half a second after the command, the timer state is queried again, and eventListener
            // resyncs the count and icon from the reply.
            clickHandler.postDelayed(this::addHeader, 500);
        }
    }

    /**
     * Asks the clock service for the timer's remaining time. The reply is handled by
     * eventListener.onEvent.
     */
    private void addHeader() {
        AlarmUtils.sendTimerStateCommand(cardData.getSystemIntentCommand(),
                "timer_remain_time", eventListener);
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        LogUtils2.debug(tag, "loadCardData");
        if (baseCardData != null) {
            cardData = (AlarmTimerSettingCardData) baseCardData;
            String control = cardData.getControl();
            LogUtils2.debug(tag, "control: " + control);
            processView.setProgress(100, 0);
            totalTime = cardData.getTime();
            long timerTag = cardData.getTimeTag();
            LogUtils2.debug(tag, "remainTime: " + AlarmNlu.remainTime);
            String timeString;
            //判断两张定时卡片是同一张
            if (timerTag == AlarmNlu.lastTimeTag) {
                //当前已有闹钟时，值为上一次的返回值
                timeString = AlarmUtils.formatRemainTime(AlarmNlu.remainTime);

            } else {
                AlarmNlu.lastTimeTag = timerTag;
                //定时时间重置
                if (!TextUtils.equals("stop", control)) {
                    AlarmNlu.remainTime = 0;
                }
                timeString = AlarmUtils.formatRemainTime(totalTime);
            }
            setTime(timeString);
            // "query" and "start" show the running state. Any other control, including null, shows
            // the paused state.
            if (TextUtils.equals(control, "query")) {
                //暂停
                isTimerRunning = true;
                setStartAndStopImageResource(false);
            } else if (TextUtils.equals(control, "start")) {
                isTimerRunning = true;
                setStartAndStopImageResource(false);
            } else {
                //启动
                isTimerRunning = false;
                setStartAndStopImageResource(true);
            }
            // The time shown here is provisional; the service reply corrects it and starts or
            // stops the tick.
            AlarmUtils.sendTimerStateCommand(cardData.getSystemIntentCommand(),
                    "timer_remain_time", eventListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils2.debug(tag, "onDetachedFromWindow: " + AlarmNlu.attachCount);
        // 最后一张定时卡片移除时停止倒计时并解绑服务
        if (AlarmNlu.attachCount <= 1) {
            timerHandler.removeCallbacks(countdownRunnable);
            SystemAppBridge.getInstance().unbindCommandService(AgentApplication.getContext());
        }
        if (AlarmNlu.attachCount > 0) {
            AlarmNlu.attachCount -= 1;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils2.debug(tag, "onAttachedToWindow: " + AlarmNlu.attachCount + " mCardContainerType: " + cardStyle);
        // Pairs with the decrement in onDetachedFromWindow, so the count tracks how many timer
        // cards are on screen.
        AlarmNlu.attachCount += 1;
    }

    /**
     * isStop true shows the start icon, meaning the timer is paused. In the outside style it also
     * dims the time to 30% opacity, and restores full opacity when running.
     */
    public void setStartAndStopImageResource(boolean isStop) {
        boolean isOutside = cardStyle == 2;
        if (isOutside) {
            if (isStop) {
                startStopImageView.setImageResource(R.drawable.flip_outside_card_timer_setting_clock_start);
                timeTextView.setAlpha(0.3f);
            } else {
                startStopImageView.setImageResource(R.drawable.flip_outside_card_timer_setting_clock_stop);
                timeTextView.setAlpha(1);
            }

        } else {
            if (isStop) {
                startStopImageView.setImageResource(R.drawable.card_timer_setting_clock_start);
            } else {
                startStopImageView.setImageResource(R.drawable.card_timer_setting_clock_stop);
            }
        }
    }

    @Override
    public boolean hasPendingContent() {
        return true;
    }
}
