/*
 * Shows due timed-scene reminders as a list with cancel and confirm buttons, its behaviour set by
 * the card's remind type: answer (no buttons), remind, or confirm. When attached, a one-second
 * tick counts down on the confirm button and clicks it at zero, but only remind cards act on it
 * and it is not started when a phone call task is listed. Confirm and cancel lock both buttons
 * through setSelectedState, set the card's finish flag and submit a voice event. On detach, a
 * remind card that is not already expired has each task record rewritten through DataManager, and
 * the next remind time is recomputed 500 ms later. setupViews must run before loadCardData, which
 * uses the views it finds.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.CommandStepBean;
import com.vivo.agent.base.model.bean.TimeSceneBean;
import com.vivo.agent.base.util.ActionFlags;
import com.vivo.agent.base.util.FontsUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.DataManager.DeleteCallback;
import com.vivo.agent.content.DataManager.UpdateCallback;
import com.vivo.agent.content.text.TimeSceneDataBaseUtil;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.intentparser.TimeSceneCommandBuilder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.TimeSceneCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.AlarmHelper;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.adapter.TimeSceneCardAdapter;
import com.vivo.agent.view.custom.BaseSelectCardView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TimeSceneCardView extends BaseSelectCardView implements CardBindable {

    private final String tag = "TimeSceneCardView";

    /**
     * Last TimeSceneCardData given to loadCardData; the listeners and updateButtonState read it
     * directly, so they rely on such data having been loaded.
     */
    private TimeSceneCardData cardData;

    private ListView timeSceneList;
    private View selectLayout;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Same list instance is handed to the adapter, so clearing and refilling it here changes what
     * the list view shows.
     */
    private ArrayList<TimeSceneBean> timeSceneBeans = new ArrayList<>();

    // 0: answer card, 1: remind card, 2: confirm card
    private int cardRemindMode;

    private boolean fullScreen = false;
    /**
     * True when every listed task is tip-only (empty app action and tip flag set); then cancel is
     * hidden, taps on items do nothing and confirm only closes the float window.
     */
    private boolean tipsOnly = false;

    /**
     * Seconds still to show on the confirm button; stopCountDown sets -1, which makes the tick
     * neither click nor repost.
     */
    private int countdownSeconds = 0;
    /**
     * @param context Context
     * @param attrs   AttributeSet
     */
    public TimeSceneCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each tick shows the current count and reposts itself one second later with the count lowered
     * by one. From startCountDown(5) the button reads 5, 4, 3, 2, 1 at one-second steps and the
     * click happens on the sixth tick, about six seconds after the start.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Only remind cards (mode 1) auto-confirm; other modes end the chain on the first
            // tick.
            if (cardRemindMode != 1) {
                return;
            }
            // Any of these ends the chain without reposting, so the countdown simply stops.
            if (timeSceneBeans.size() <= 0 ||
                    tipsOnly ||
                    !isAttachedToWindow() ||
                    cardData == null ||
                    cardData.isFinish() ||
                    cardData.isExpired()) {
                return;
            }
            if (countdownSeconds == 0) {
                confirmButton.setText(getResources().getString(R.string.confirm_yes));
                // performClick runs confirmClickListener, which submits the confirm event as if
                // the user had tapped.
                confirmButton.performClick();
            } else if (countdownSeconds > 0) {
                confirmButton.setText(getResources().getString(R.string.confirm_yes_countdown, countdownSeconds));
                startCountDown(countdownSeconds - 1);
            }
        }
    };

    @Override
    public void setupViews(int style) {
        super.setupViews(style);
        timeSceneList = (ListView) findViewById(R.id.timescene_list_full);
        timeSceneList.setDivider(null);

        cancelButton = findViewById(R.id.all_cancel);
        FontsUtils.applyFontWeight80(cancelButton);
        setButtonLayoutParams(cancelButton);
        confirmButton = findViewById(R.id.confirm);
        FontsUtils.applyFontWeight80(confirmButton);
        setButtonLayoutParams(confirmButton);

        selectLayout = findViewById(R.id.select_layout);
        LinearLayout cardLayout = findViewById(R.id.card_layout);
        // Style 1 is the full-screen card, which drops the card background and pads only the list;
        // any other style gets the floating card background and a night-mode-free cancel
        // background.
        if (style != 1) {
            cardLayout.setBackgroundResource(R.drawable.card_float_background);
            cancelButton.setTextColor(context.getResources().getColor(R.color.textBlack));
            cancelButton.setBackgroundResource(R.drawable.btn_cancel_os2_bg_no_night);
        } else {
            int fullCardPadding =
                    (int) getResources().getDimension(R.dimen.full_card_content_horizontal_space);
            cardLayout.setPadding(0, 0, 0, 0);
            timeSceneList.setPadding(fullCardPadding, 0, fullCardPadding, 0);
            cancelButton.setBackgroundResource(R.drawable.btn_cancel_os2_bg);
            SpecialStateBaseUtil.forbidNightMode(cancelButton);
        }
        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    /**
     * Foldables on the outer screen get the fold button width, every other device the normal
     * width; a missing button or missing layout params leaves the button as it is.
     */
    private void setButtonLayoutParams(Button button) {
        if (button == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        if (DeviceUtils.isFoldable() && !DeviceUtils.isFoldInnerScreen()) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.card_time_scene_btn_width_fold);
        } else {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.card_time_scene_btn_width);
        }
        button.setLayoutParams(layoutParams);
    }

    @Override
    public void loadCardData(BaseCardData baseCardData) {
        super.loadCardData(baseCardData);
        LogUtils2.v(tag, "loadCardData isFullScreen: " + cardStyle + " baseCardData"+baseCardData);

        // Cleared first so tasks from a previous load do not remain if the new data is not a
        // TimeSceneCardData.
        timeSceneBeans.clear();
        if (baseCardData instanceof TimeSceneCardData) {
            TimeSceneCardData timeSceneCardData = (TimeSceneCardData) baseCardData;
            cardData = timeSceneCardData;
            LogUtils2.v(tag, "loadCardData  getTimeSceneList: " + timeSceneCardData.getTimeSceneList());
            // The adapter wraps the list that is filled on the next line, not a copy.
            TimeSceneCardAdapter cardAdapter = new TimeSceneCardAdapter(timeSceneBeans);
            timeSceneList.setAdapter(cardAdapter);

            timeSceneBeans.addAll(timeSceneCardData.getTimeSceneList());

            // Needs cardData and timeSceneBeans set, hence it runs only after both assignments.
            updateButtonState();

            timeSceneList.setOnItemClickListener(itemClickListener);
            LogUtils2.v(tag, "loadCardData timeSceneCardData: " + timeSceneCardData);
            LogUtils2.v(tag, "loadCardData getCardRemindType: " + timeSceneCardData.getCardRemindType());
            // Mode follows the remind type string; an unknown type leaves both the mode and the
            // bottom layout's visibility as they were.
            if ("card_answer".equals(timeSceneCardData.getCardRemindType())) {
                selectLayout.setVisibility(GONE);
                cardRemindMode = 0;
            } else if ("card_remind".equals(timeSceneCardData.getCardRemindType())) {
                LogUtils2.v(tag, "loadCardData show the bottom select");
                selectLayout.setVisibility(VISIBLE);
                cardRemindMode = 1;
            } else if ("card_confirm".equals(timeSceneCardData.getCardRemindType())) {
                LogUtils2.v(tag, "loadCardData show the bottom select confirm");
                selectLayout.setVisibility(VISIBLE);
                cardRemindMode = 2;
            }
        }
    }

    /**
     * Sets tipsOnly and button visibility from the tasks, then either restores an earlier choice
     * or fills in default button texts.
     */
    private void updateButtonState() {
        if(cardStyle != 1){
            // The first task with an app action or without the tip flag clears tipsOnly and
            // breaks; tipsOnly ends true only if every task is tip-only. With an empty list the
            // loop does nothing and the previous values remain.
            for (TimeSceneBean timeSceneBean : timeSceneBeans) {
                if (!TextUtils.isEmpty(timeSceneBean.getAppAction()) || !timeSceneBean.getTipFlag()) {
                    tipsOnly = false;
                    cancelButton.setVisibility(VISIBLE);
                    break;
                }
                tipsOnly = true;
                // Floating cards keep the cancel button's space (INVISIBLE); full-screen cards
                // remove it (GONE) below.
                cancelButton.setVisibility(INVISIBLE);
            }
        } else {
            for (TimeSceneBean timeSceneBean : timeSceneBeans) {
                if (!TextUtils.isEmpty(timeSceneBean.getAppAction()) || !timeSceneBean.getTipFlag()) {
                    tipsOnly = false;
                    cancelButton.setVisibility(VISIBLE);
                    confirmButton.setVisibility(VISIBLE);
                    break;
                }
                tipsOnly = true;
                cancelButton.setVisibility(GONE);
                confirmButton.setVisibility(VISIBLE);
            }
            // Spokesman cards always show both buttons, whatever the tasks say.
            if (cardData.isSpokesmanCard()){
                tipsOnly = false;
                cancelButton.setVisibility(VISIBLE);
                confirmButton.setVisibility(VISIBLE);
            }
        }
        // A select number of 0 or 1 means a button was already chosen, so the card is shown locked
        // again.
        if ((cardData.getSelectNum() == 0 || cardData.getSelectNum() == 1)) {
            setSelectedState(cardData.getSelectNum());
        } else {
            if (TextUtils.isEmpty(cardData.getLeftText())) {
                // Default left text depends on count: more than one task gives the cancel-all
                // string, one or none the plain cancel string.
                if (timeSceneBeans.size() > 1) {
                    String text = getResources().getString(R.string.all_cancel);
                    cardData.setLeftText(text);
                } else {
                    String text = getResources().getString(R.string.cancel);
                    cardData.setLeftText(text);
                }
            }
            cancelButton.setText(cardData.getLeftText());
            // The confirm text is only set here when the right text was empty and receives the
            // default.
            if(TextUtils.isEmpty(cardData.getRightText())){
                String text = getResources().getString(R.string.confirm_yes);
                cardData.setRightText(text);
                confirmButton.setText(cardData.getRightText());
            }
        }
    }

    private void startCountDown(int countdownTime) {
        LogUtils2.v(tag,  "startCountDown");
        countdownSeconds = countdownTime;
        // Removing pending ticks first keeps at most one tick queued, so repeated calls do not
        // speed up the count.
        removeCallbacks(countdownRunnable);
        postDelayed(countdownRunnable, 1000);
    }

    private void stopCountDown() {
        // -1 is below both checks in the tick, so a tick that still runs neither clicks nor
        // reposts.
        countdownSeconds = -1;
        confirmButton.setText(getResources().getString(R.string.confirm_yes));
        removeCallbacks(countdownRunnable);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtils2.v(tag, "The position is " + position);
            // Taps only matter on remind cards; the ring is stopped even for tip-only cards, but
            // no task is run for them.
            if (!"card_remind".equals(cardData.getCardRemindType())) {
                return;
            }
            SpeechPlaybackManager.getInstance().stopRing();
            if (tipsOnly) {
                return;
            }

            // position indexes the same list the adapter shows, so it picks the tapped task.
            TimeSceneBean timeScene = timeSceneBeans.get(position);
            Map<String, String> params = new HashMap<>();
            params.put("type", "03");
            params.put("content", timeScene.getTaskContent());

            DataReportUtil.getInstance().scheduleReport("048|001|01|032", params);

            // Only the tapped task is wrapped and turned into command steps.
            ArrayList<TimeSceneBean> timeSceneBean = new ArrayList<>();
            timeSceneBean.add(timeScene);
            sendTimeSceneCommand(timeSceneBean);
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are locked before the finish check, so a second tap after the first is
            // ignored.
            setSelectedState(0);
            if(cardData.isFinishFlag()){
                return;
            }
            // Setting the finish flag makes a later detach take the markFinished path rather than
            // markExpired.
            cardData.setFinshFlag(true);
            Map asrText = PayloadBuilder.buildAsrTextSlot(AgentApplication.getContext().getString(R.string.cancel), "");
            if ("card_remind".equals(cardData.getCardRemindType())) {
                stopCountDown();
                HashMap handlerSlots = new HashMap<>();
                // confirm "0" tells the timer task handler the user declined.
                handlerSlots.put("confirm", "0");

                SmartVoiceManager.getInstance().submitEvent(
                        new PayloadCreateEvent(
                                "task_timer.select_task",
                                handlerSlots,
                                asrText,
                                "",
                                "1"
                        )
                );
                SpeechPlaybackManager.getInstance().stopRing();
            } else if ("card_confirm".equals(cardData.getCardRemindType())) {
                // Confirm cards pass the card's own slot with "0" as the answer;
                // handleEventIgnorable is called with false.
                SmartVoiceManager.getInstance().handleEventIgnorable(
                        new PayloadCreateEvent(
                                "client.confirm",
                                cardData.getSlot(),
                                asrText,
                                "0",
                                "1"
				),false
                );
            }
        }
    };

    private OnClickListener confirmClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setSelectedState(1);
            if(cardData.isFinishFlag()){
                return;
            }
            cardData.setFinshFlag(true);
            Map asrText = PayloadBuilder.buildAsrTextSlot(AgentApplication.getContext().getString(R.string.confirm), "");
            if ("card_remind".equals(cardData.getCardRemindType())) {
                stopCountDown();
                // Tip-only reminders have nothing to run, so confirming just closes the float
                // window instead of sending an event.
                if (tipsOnly) {
                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                } else {
                    HashMap handlerSlots = new HashMap<>();
                    // confirm "1" tells the timer task handler to go ahead with the tasks.
                    handlerSlots.put("confirm", "1");
                    SmartVoiceManager.getInstance().submitEvent(
                            new PayloadCreateEvent(
                                    "task_timer.select_task",
                                    handlerSlots,
                                    asrText,
                                    "",
                                    "1"
                            )
                    );
                }

                SpeechPlaybackManager.getInstance().stopRing();
            } else if ("card_confirm".equals(cardData.getCardRemindType())) {
                // Same event as cancel but with "1" as the answer.
                SmartVoiceManager.getInstance().handleEventIgnorable(
                        new PayloadCreateEvent(
                                "client.confirm",
                                cardData.getSlot(),
                                asrText,
                                "1",
                                "1"
				),false
                );
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (cardData != null) {
            LogUtils2.v(tag, "onDetachedFromWindow " + "tofull :"+ cardData.getToFullActivity()
                    +" isExpiredFlag :"+cardData.isExpiredFlag() +" isFinishFlag:"+cardData.isFinishFlag()
                    +" full :"+fullScreen
                    +" RemindType: "+cardData.getCardRemindType());
            // detached only because the card moves to the full screen activity
            if(cardData.getToFullActivity()){
                cardData.setToFullActivity(false);
                return;
            }
            // Both branches set the expired flag, so this cleanup runs at most once per card data.
            if (!cardData.isExpiredFlag()) {
                if ("card_remind".equals(cardData.getCardRemindType())){
                    // Unanswered reminders become expired; answered ones are recorded as finished.
                    if(!cardData.isFinishFlag()){
                        markExpired();
                    } else {
                        markFinished();
                        cardData.setExpiredFlag(true);
                    }
                    tipsOnly = false;
                    // Recalculation runs 500 ms later on the task executor, after the record
                    // updates above have been started.
                    TaskExecutor.getInstance().postNormalDelayed(()-> calculateNextTime(), 500, TimeUnit.MILLISECONDS);
                }
            }
        }
    }


    private void calculateNextTime(){
        LogUtils2.d(tag, "onDetachedFromWindow do calculateNextTime");
        TimeSceneDataBaseUtil.calculateNextRemindTime();
        TimeSceneDataBaseUtil.registerEmptyCountChecks();
    }

    @Override
    protected void onAttachedToWindow() {
        LogUtils2.v(tag, "onAttachedToWindow");
        super.onAttachedToWindow();

        boolean needCountDown = true;
        // Any task with a phone call or call-back action turns the countdown off for the whole
        // card.
        for (TimeSceneBean bean : timeSceneBeans) {
            if (TextUtils.equals("phone.phone_call", bean.getAppAction())
                    || TextUtils.equals("phone.phone_call_back", bean.getAppAction())) {
                needCountDown = false;
                break;
            }
        }
        if (needCountDown) {
            // auto-confirm after a 5 second countdown unless a call task is shown
            startCountDown(5);
        }


    }

    private void sendTimeSceneCommand(ArrayList<TimeSceneBean> timeSceneBeans) {
        List<CommandStepBean> commandStepBeans = TimeSceneCommandBuilder.getCommandStepBea(timeSceneBeans);
        EventDispatcher.getInstance().sendCommandTask(commandStepBeans);
    }


    /**
     * Non-repeat tasks become type 1 and are reported, with the expired notification, only if they
     * were not already type 1. A repeat task is first stored as a type-1 entry, then reset to 0
     * and moved to tomorrow.
     */
    private void markExpired() {
        cardData.setExpiredFlag(true);
        LogUtils2.v(tag, "set setExpiredTag " + timeSceneBeans);
        for (int i = 0, size = timeSceneBeans.size(); i < size; i++) {
            TimeSceneBean timeScene = timeSceneBeans.get(i);
            if (!timeScene.isRepeatTask()) {
                if (1 != timeScene.getTaskRemindType()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("reason", "01");
                    params.put("content", timeScene.getTaskContent());
                    DataReportUtil.getInstance().scheduleReport("049|002|02|032", params);
                    AlarmHelper.sendExpiredNotification();
                }
                timeScene.setTaskRemindType(1);
            } else {
                timeScene.setTaskRemindType(1);
                // A repeat task keeps a type-1 record of this missed occurrence, while the bean
                // itself is reset to 0 for its next run.
                DataManager.getInstance().addTimeScene(timeScene);
                timeScene.setTaskRemindType(0);
                long remindTime = timeScene.getRemindTime();
                if (remindTime != 0) {
                    // move the reminder to the same time of day tomorrow
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(remindTime);
                    final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    final int minute = calendar.get(Calendar.MINUTE);
                    // Only hour and minute are kept from the old time and applied to today, then
                    // one day is added; for an old time of 08:30 the result is tomorrow at
                    // 08:30:00.000.
                    calendar.setTimeInMillis(ActionFlags.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    remindTime = calendar.getTimeInMillis();
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int before being
                    // added to the long.
                    remindTime += 24 * 60 * 60 * 1000;
                    timeScene.setRemindTime(remindTime);
                }

            }
            // Every task, repeat or not, is written back with its new remind type.
            DataManager.getInstance().updateTimeTask(timeScene, updateListener);

        }
    }

    private void markFinished() {
        LogUtils2.v(tag, "set setFinishTag " + tipsOnly);
        // Both branches call updateTaskAfterFinish for each task; they differ only in logging.
        if (tipsOnly) {
            for (int i = 0, size = timeSceneBeans.size(); i < size; i++) {
                TimeSceneBean timeSceneBean = timeSceneBeans.get(i);
                updateTaskAfterFinish(timeSceneBean);
            }
        } else {
            for (TimeSceneBean timeSceneBean : timeSceneBeans) {
                LogUtils2.v(tag, "set setFinishTag timeSceneBean" + "\uff1a" + timeSceneBean);
                updateTaskAfterFinish(timeSceneBean);
            }
        }
    }

    /**
     * Non-repeat tasks get remind type 3 and are saved with no callback; repeat tasks get type 0
     * and move to the same time tomorrow, for example 07:00 on any earlier day becomes 07:00:00
     * the day after today.
     */
    private void updateTaskAfterFinish(TimeSceneBean timeSceneBean) {
        if (!timeSceneBean.isRepeatTask()) {
            timeSceneBean.setTaskRemindType(3);
            DataManager.getInstance().updateTimeTask(timeSceneBean, null);
        } else {
            timeSceneBean.setTaskRemindType(0);
            long remindTime = timeSceneBean.getRemindTime();
            if (remindTime != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(remindTime);
                final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                final int minute = calendar.get(Calendar.MINUTE);
                calendar.setTimeInMillis(ActionFlags.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                remindTime = calendar.getTimeInMillis();
                remindTime += 24 * 60 * 60 * 1000;
                timeSceneBean.setRemindTime(remindTime);

            }
            DataManager.getInstance().updateTimeTask(timeSceneBean, updateListener);
        }

    }

    /**
     * Update results are ignored; the callbacks do nothing.
     */
    private UpdateCallback updateListener = new UpdateCallback() {
        @Override
        public <T> void onDataUpdated(T updateData) {

        }

        @Override
        public void onDataUpdateFail(int code) {

        }
    };

    private DeleteCallback deleteListener = new DeleteCallback() {
        @Override
        public <T> void onDataDeleted(T deleteData) {

        }

        @Override
        public void onDataDeleteFail() {

        }
    };

    public TimeSceneCardData getCardData() {
        return cardData;
    }

    /**
     * State 0 marks cancel as chosen and 1 marks confirm; any other value changes no text but
     * still dims and disables both buttons. The state is stored in cardData so a later
     * updateButtonState restores the locked look.
     */
    @Override
    public void setSelectedState(int state) {
        super.setSelectedState(state);
        if (state == 0) {
            cancelButton.setText(getResources().getString(R.string.chosen_cancel));
        } else if (state == 1) {
            confirmButton.setText(getResources().getString(R.string.chosen_select));
        }
        cancelButton.setAlpha(0.5f);
        confirmButton.setAlpha(0.5f);
        cancelButton.setEnabled(false);
        confirmButton.setEnabled(false);
        cardData.setSelectNum(state);
    }
}
