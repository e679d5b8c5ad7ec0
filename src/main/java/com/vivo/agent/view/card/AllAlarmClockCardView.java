/*
 * Shows a card that lists alarms. setCardStyle inflates one of three layouts the first time its
 * type is asked for: 0 is float, 1 is full and 2 is flip-outside. It then points the shared
 * recyclerView, sourceView, iconView and nameView fields at that layout's views. bindCardData
 * fills the list from AllAlarmClockCardData, so setCardStyle must run first: binding dereferences
 * recyclerView and sourceView and passes on the mCardContainerType stored there. Tapping a row and
 * tapping the source strip both end in openAlarm, which opens the clock activity for one alarm's
 * id.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.dispatcher.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.carddata.AllAlarmClockCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.util.AlarmUtils;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.AllAlarmClockCardAdapter;

import java.util.List;

public class AllAlarmClockCardView extends BaseCardView implements CardBindable {
    private final String TAG = "AllAlarmClockCardView";
    /**
     * The most recent alarm data bound; it stays unset when non-alarm data is bound.
     */
    private AllAlarmClockCardData cardData;
    private CardSourceView sourceView;
    private ImageView iconView;
    private TextView nameView;
    private RecyclerView recyclerView;
    /**
     * Each of the three inflated layouts stays null until setCardStyle first asks for its type.
     */
    private View fullView;
    private View floatView;
    private View flipOutsideView;

    public AllAlarmClockCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCardStyle(int cardTpe) {
        super.setCardStyle(cardTpe);
        ViewStub fullViewStub = (ViewStub) findViewById(R.id.full_alarm_all_view_stub);
        ViewStub floatViewStub = (ViewStub) findViewById(R.id.float_alarm_all_view_stub);
        ViewStub flipOutsideViewStub = (ViewStub) findViewById(R.id.flip_outside_alarm_all_view_stub);
        mCardContainerType = cardTpe;
        LogUtils2.debug(TAG, "mCardContainerType: " + mCardContainerType);
        // On tablets the full layout's list gets the card background and 12dp of top and bottom
        // padding. This is reapplied on every call with type 1.
        if (cardTpe == 1) {
            // Each layout is inflated at most once and then reused; its views are looked up again
            // on each call, so the fields follow the layout now shown. A type other than 0, 1 or 2
            // inflates nothing, so the fields keep whatever an earlier call set.
            if (fullView == null) {
                fullView = fullViewStub.inflate();
            }
            recyclerView = fullView.findViewById(R.id.rv_alarm_all_clock);
            sourceView =  fullView.findViewById(R.id.card_alarm_clock_resource);
            iconView = fullView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
            nameView = fullView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
            if (DeviceUtils.isTablet()) {
                recyclerView.setBackgroundResource(R.drawable.card_background);
                recyclerView.setPadding(0, AppLauncher.dpToPx(12f), 0, AppLauncher.dpToPx(12f));
            }
        } else if (cardTpe == 0) {
            if (floatView == null) {
                floatView = floatViewStub.inflate();
            }
            recyclerView = floatView.findViewById(R.id.rv_alarm_all_clock);
            sourceView = floatView.findViewById(R.id.card_alarm_clock_resource);
            // Only the float layout switches the source strip to its float colours.
            sourceView.applyFloatColors();
            iconView = floatView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
            nameView = floatView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
        } else if (cardTpe == 2) {
            if (flipOutsideView == null) {
                flipOutsideView = flipOutsideViewStub.inflate();
            }
            recyclerView = flipOutsideView.findViewById(R.id.rv_alarm_all_clock);
            // Only the flip-outside layout turns off nested scrolling, so the list does not take
            // part in nested scrolls with its parents.
            recyclerView.setNestedScrollingEnabled(false);
            sourceView = flipOutsideView.findViewById(R.id.card_alarm_clock_resource);
            iconView = flipOutsideView.findViewById(com.vivo.base.agent.R.id.appCompatImageViewIcon);
            nameView = flipOutsideView.findViewById(com.vivo.base.agent.R.id.appCompatTextViewName);
        }
        // The alarm list itself never scrolls vertically.
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // A new manager is created and set on every call, replacing the one set earlier on the
        // same RecyclerView.
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(RecyclerView.VERTICAL);
        // The night icon is used in night mode and is always used for the flip-outside layout,
        // whatever the mode.
        if (SpecialStateBaseUtil.isNightModeUsed() || mCardContainerType == 2) {
            iconView.setImageDrawable(context.getDrawable(R.drawable.sys_alarm_clock_night));
        } else {
            iconView.setImageDrawable(context.getDrawable(R.drawable.sys_alarm_clock));
        }

        // The source label is fixed at 10sp. Its text is the app name looked up for the clock
        // package.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        nameView.setText(AppIconManager.getInstance().getAppName("com.android.BBKClock"));
        // Only type 2 overrides the label colour; the other layouts keep the colour from their
        // XML.
        if (mCardContainerType == 2) {
            nameView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.flip_outside_source_text_color));
        }
        sourceView.announceTalkback();
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        if (!(baseCardData instanceof AllAlarmClockCardData)) {
            return;
        }
        cardData = (AllAlarmClockCardData) baseCardData;
        LogUtils2.debug(TAG, "loadCardData: mBaseCardData: " + cardData);
        List<AlarmUtils.Alarm> alarmList = cardData.getAlarmList();
        if (alarmList == null || alarmList.size() <= 0) {
            return;
        }
        // The container type goes to the adapter so rows can style themselves for the current
        // layout. Delete mode is on only when the operation is exactly "delete"; a null operation
        // leaves it off.
        AllAlarmClockCardAdapter allAlarmClockCardAdapter = new AllAlarmClockCardAdapter(alarmList, mCardContainerType);
        allAlarmClockCardAdapter.setDeleteMode(TextUtils.equals(cardData.getOperation(), "delete"));
        allAlarmClockCardAdapter.setShowText(cardData.getShowText());
        // The row listener and the source listener both capture this call's alarmList, so later
        // clicks open alarms from the list that was bound last.
        allAlarmClockCardAdapter.setOnItemClickListener((view, position) -> {
            intentToAlarmAt(alarmList, view, position);
        });
        recyclerView.setAdapter(allAlarmClockCardAdapter);
        allAlarmClockCardAdapter.notifyDataSetChanged();

        if (cardData.isShowApp()) {
            sourceView.setVisibility(VISIBLE);
        } else {
            sourceView.setVisibility(GONE);
        }
        // The source strip opens the first alarm. Index 0 exists because empty lists returned
        // earlier.
        sourceView.setOnClickListener(v -> {
            onSourceClick(alarmList, v);
        });
    }

    /**
     * Both a position outside the list and a failure inside openAlarm are logged here rather than
     * thrown.
     */
    private void intentToAlarmAt(List<AlarmUtils.Alarm> list, View v, int index) {
        try {
            openAlarm(list.get(index));
        } catch (Exception e) {
            LogUtils2.error(TAG, "intentToAlarm e", e);
        }
    }

    /**
     * There is no try here, unlike the row path. The list is known to be non-empty only because
     * bindCardData returns early on empty lists.
     */
    private void onSourceClick(List<AlarmUtils.Alarm> list, View v) {
        openAlarm(list.get(0));
    }

    /**
     * The steps run in a fixed order. First the full-screen state is marked as animating, then the
     * current request is cancelled, then window 1 is closed. Only after that is the alarm activity
     * started, with the alarm id converted to a string.
     */
    private void openAlarm(AlarmUtils.Alarm alarm) {
        FullScreenStateHolder.getInstance().setAnimating(true);
        EventDispatcher.getInstance().cancelCurrentRequest();
        EventDispatcher.getInstance().closeWindow(1);
        AlarmUtils.startAlarmActivity4Response(String.valueOf(alarm.id), false, null);
    }

    /**
     * Always reports that content is pending, whatever data was bound.
     */
    @Override
    public boolean hasPendingContent() {
        return true;
    }
}
