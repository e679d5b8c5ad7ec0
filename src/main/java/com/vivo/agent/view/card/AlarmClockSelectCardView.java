/*
 * Shows a card listing alarms so the user can pick one by voice or touch. setCardStyle inflates
 * the full-screen or floating layout once, caches its child views, sets the clock app icon and
 * name, and gives the list a vertical layout manager that does not scroll. bindCardData then fills
 * that list from the card data. Tapping a row submits a "client.select_list" event carrying the
 * row's 1-based position, while tapping the source header sends an app-open payload carrying the
 * first alarm's id. setCardStyle must run before bindCardData, because the list and source views
 * are only looked up there.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.AlarmCommandBuilder;
import com.vivo.agent.model.carddata.AlarmClockSelectCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.AllAlarmClockCardAdapter;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmClockSelectCardView extends BaseDynamicScrollCardView {
    private String tag = "AlarmClockSelectCloseCardView";
    private LinearLayout selectParentLayout;
    /**
     * 列表展示是否有闹钟的内容
     */
    private View floatSelectView, fullSelectView;
    private RecyclerView alarmRecyclerView;
    private CardSourceView sourceView;
    private TextView appNameView;
    private ImageView appIconView;
    /**
     * Filled by bindCardData. onCardClick only ever uses its first entry.
     */
    private List<AlarmUtils.Alarm> alarmList;
    private AlarmClockSelectCardData cardData;

    public AlarmClockSelectCardView(Context context) {
        super(context);
    }

    public AlarmClockSelectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmClockSelectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCardStyle(int cardContainerType) {
        super.setCardStyle(cardContainerType);
        // Both stubs are looked up on every call, but each is inflated only while its cached
        // layout is still null, which is while the stub is still in the hierarchy.
        ViewStub fullViewStub = findViewById(R.id.full_alarm_select_view_stub);
        ViewStub floatViewStub = findViewById(R.id.float_alarm_select_view_stub);

        // Type 1 picks the full-screen layout. Every other value uses the floating layout, and
        // type 2 also gets the flip-outside background.
        if (cardContainerType == 1) {
            if (fullSelectView == null) {
                fullSelectView = fullViewStub.inflate();
                selectParentLayout = fullSelectView.findViewById(R.id.alarm_select_parent);
                alarmRecyclerView = fullSelectView.findViewById(R.id.rv_alarm_select_close_clock);
                sourceView = fullSelectView.findViewById(R.id.card_alarm_clock_resource);
                appIconView = fullSelectView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
                appNameView = fullSelectView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
                // On tablets the list gets its own card background and 12dp of vertical padding,
                // since the full-screen layout supplies no background for it.
                if (DeviceUtils.isTablet()) {
                    alarmRecyclerView.setBackgroundResource(R.drawable.card_background);
                    alarmRecyclerView.setPadding(0, AppLauncher.dpToPx(12.0F), 0, AppLauncher.dpToPx(12.0F));
                }
            }
        } else {
            if (floatSelectView == null) {
                floatSelectView = floatViewStub.inflate();
                selectParentLayout = floatSelectView.findViewById(R.id.alarm_select_parent);
                alarmRecyclerView = floatSelectView.findViewById(R.id.rv_alarm_select_close_clock);
                sourceView = floatSelectView.findViewById(R.id.card_alarm_clock_resource);
                sourceView.applyFloatColors();
                appIconView = floatSelectView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
                appNameView = floatSelectView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
            }
            // This sits outside the first-inflation block, so the type 2 background is applied on
            // every call, not only the first.
            if (cardContainerType == 2) {
                selectParentLayout.setBackgroundResource(R.drawable.card_flip_outside_background);
            }
        }

        // The night icon is used when night mode is on or when cardStyle is 2.
        if (!SpecialStateBaseUtil.isNightModeUsed() && cardStyle != 2) {
            appIconView.setImageDrawable(mContext.getDrawable(R.drawable.sys_alarm_clock));
        } else {
            appIconView.setImageDrawable(mContext.getDrawable(R.drawable.sys_alarm_clock_night));
        }
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        appNameView.setText(AppIconManager.getInstance().getAppName("com.android.BBKClock"));
        sourceView.announceTalkback();
        alarmRecyclerView = findViewById(R.id.rv_alarm_select_close_clock);
        sourceView.setOnClickListener(this::onCardClick);
        // canScrollVertically returns false, so the list lays out all of its rows and never
        // scrolls inside the card.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                // Disable scrolling
                return false;
            }
        };
        alarmRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    /**
     * Relies on bindCardData having stored a non-empty alarm list. With a null or empty list the
     * tap is ignored.
     */
    private void onCardClick(View view) {
        // If bindCardData has not run, or it stored an empty list, the tap does nothing.
        if (alarmList == null || alarmList.isEmpty()) {
            return;
        }
        selectAlarm(alarmList.get(0));
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        // A null argument keeps the previous binding. Any non-null argument is cast, so it must be
        // an AlarmClockSelectCardData.
        if (baseCardData != null) {
            cardData = (AlarmClockSelectCardData) baseCardData;
            //闹钟列表数据
            alarmList = cardData.getAlarms();
            // With a null or empty list the adapter and the source view's visibility are left as
            // they were. alarmList is still overwritten, though, so header taps are ignored.
            if (alarmList != null && alarmList.size() > 0) {
                // This report map is built once per bind and shared by every row's click handler.
                HashMap<String, Object> result = new HashMap<>();
                result.put("listlen", alarmList.size());
                result.put("intent", cardData.getIntent());
                result.put("intent_app", "com.android.BBKClock");
                result.put("entry_source", cardData.getIntentSource());

                AllAlarmClockCardAdapter adapter = new AllAlarmClockCardAdapter(alarmList, cardStyle);
                adapter.setSelectMode(true);
                // Example: tapping the third row gives position 2, which is reported as "3".
                adapter.setOnItemClickListener((view, position) -> {
                    reportSelectClick(result, view, position);
                });
                alarmRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                if (cardData.isShowApp()) {
                    sourceView.setVisibility(View.VISIBLE);
                } else {
                    sourceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the secondary result cards and marks the command as started from a card. It then
     * sends the choice as if the user had said it: the request string is formatted with the
     * 1-based index, and that index is also passed as the selected value.
     */
    private void reportSelectClick(HashMap<String, Object> result, View view, int position) {
        //点击后清除二三级卡片
        FloatWindowManager.getInstance().clearResultCard();
        LogUtils2.debug(tag, "loadCardData click position: " +
                position);
        AlarmCommandBuilder.isStartCard = true;
        Map<String, Object> asrTextSlot = PayloadBuilder
                .buildAsrTextSlot(AgentApplication.getContext()
                        .getString(R.string.moran_list_choose_request, (position + 1) + ""), "");
        SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent(
                "client.select_list",
                result, asrTextSlot, ((position + 1) + ""), "1"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        MinFloatDisappearEngine.getInstance().stopTimer(102);
    }

    @Override
    public boolean isSupportDynamicScroll() {
        return true;
    }

    /**
     * Acts as if the user opened the clock app for this alarm. It hides the mini float window,
     * stops speech output, switches the recognize type, adds the alarm's id as an "alarm_id" slot,
     * and dispatches the payload.
     */
    private void selectAlarm(AlarmUtils.Alarm alarm) {
        // 模拟点击闹钟，根据闹钟id去闹钟那边设置闹钟打开状态
        FullScreenStateHolder.getInstance().setAnimating(true);
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);

        SmartVoiceManager.getInstance().stopSpeaking();
        SmartVoiceManager.getInstance().onRecognizeType(1);
        VerticalsPayload verticalsPayload = PayloadBuilder.buildAppOpen("com.android.BBKClock", mContext.getString(R.string.setting_vloume_alarm));
        List<SceneItem> contents = verticalsPayload.getSceneList();
        // Assumes the app-open payload carries at least one scene; the slot is added to the first
        // one.
        SceneItem sceneItem = contents.get(0);
        Map<String, String> slot = sceneItem.getSlot();
        slot.put("alarm_id", String.valueOf(alarm.id));
        // If no card data was bound, the payload is sent with an empty session id.
        String sessionId = "";
        if (cardData != null) {
            sessionId = cardData.getSessionId();
        }
        verticalsPayload.setSessionId(sessionId);
        PayloadSender.dispatch((VivoPayload) verticalsPayload);
    }

}
