/*
 * Shows a full-screen card listing calendar schedule entries and lets the user open or pick one.
 * setCardData casts the card data to Schedule, builds a ScheduleAdapter set up for the schedule
 * type and wires item clicks. A click checks the calendar provider on the calling thread and then
 * continues on a TaskExecutor task. For type 3 that task submits a voice list-selection event;
 * otherwise it posts to mHandler, which launches the event's Intent or shows a not-found toast.
 * setCardData relies on the views found in initView, so initView must already have run.
 */
package com.vivo.agent.view.card;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.audio.CommandStateManager;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.Schedule;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.adapter.ScheduleAdapter;
import com.vivo.agent.view.card.newbase.ScrollCardView;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarFullCardView extends ScrollCardView implements CardBindable {
    private static final String TAG = "CalendarCardView";
    private RecyclerView listContent;
    private RelativeLayout titleLayout;
    /**
     * Kept for the content resolver query, for starting the event Intent and for loading the
     * source icon.
     */
    private Context context;
    private CardSourceView sourceView;
    /**
     * Holds the last non-null data passed to setCardData so the handler and the title click can
     * read its session id; null until then.
     */
    private BaseCardData cardData;

    public CalendarFullCardView(Context context) {
        super(context);
        this.context = context;
        // Attaches the layout as children of this view; the child views are only looked up later,
        // in initView.
        inflate(context, R.layout.card_full_calendar, this);
    }

    public CalendarFullCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.card_full_calendar, this);
    }

    public CalendarFullCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.card_full_calendar, this);
    }

    @Override
    public void setCardData(BaseCardData cardData) {
        // The parent always receives the data, but a null value skips the rest, so the list keeps
        // whatever adapter it had.
        super.setCardData(cardData);
        if (cardData != null) {
            this.cardData = cardData;
            // Callers must pass a Schedule; any other BaseCardData subtype throws
            // ClassCastException here.
            final Schedule schedule = (Schedule) cardData;
            LogUtils2.v(TAG, "Schedule: " + schedule);
            // The title row is shown only when the entry source is null or empty.
            if (TextUtils.isEmpty(schedule.getEntrySource())) {
                titleLayout.setVisibility(VISIBLE);
            } else {
                titleLayout.setVisibility(GONE);
            }
            final List<Schedule.ScheduleData> dataList = schedule.getDataList();
            int scheduleType = schedule.getScheduleType();
            ScheduleAdapter adapter;
            boolean isDeleted = schedule.isDeleted();
            // Types 1 and 2 build the adapter with keywords, while type 3 and every other type
            // build it without them. Types 1 and default notify the voice state, and type 3 stops
            // timer 102.
            switch (scheduleType) {
                case 1:
                    adapter = new ScheduleAdapter(dataList, schedule.getKeyWords(),
                            cardType, isDeleted);
                    // The flag is stored on the Schedule itself, so binding the same object again
                    // does not notify a second time.
                    if (!schedule.getHasPlayedVoice()) {
                        CommandStateManager.getInstance().notifyVoiceState();
                        schedule.setHasPlayedVoice(true);
                    }
                    break;
                case 2:
                    adapter = new ScheduleAdapter(dataList, schedule.getKeyWords(),
                            cardType, isDeleted);
                    break;
                case 3:
                    adapter = new ScheduleAdapter(dataList, cardType, isDeleted);
                    adapter.setScheduleType(3);
                    MinFloatDisappearEngine.getInstance().stopTimer(102);
                    break;
                default:
                    adapter = new ScheduleAdapter(dataList, cardType, isDeleted);
                    if (!schedule.getHasPlayedVoice()) {
                        //只在首次显示此卡片时候才通知语音状态。
                        CommandStateManager.getInstance().notifyVoiceState();
                        schedule.setHasPlayedVoice(true);
                    }
                    break;
            }
            // pos indexes dataList directly, so adapter positions must match list order one to
            // one.
            adapter.setOnItemClickListener(pos -> {
                Schedule.ScheduleData scheduleData = dataList.get(pos);
                // The provider query runs on the thread that delivers the click, before any task
                // is posted. Its result is captured for the background task.
                final boolean scheduleEventExist = isEventExists(scheduleData.getmEventID());
                if (scheduleEventExist) {
                    LogUtils2.d(TAG, "scheduleEventExist clear flag");
                    // Only an existing event clears the result card and dispatches event 18 right
                    // away. A missing event changes nothing here and only leads to the toast.
                    FloatWindowManager.getInstance().clearResultCard();
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    FullScreenEventEngine.getInstance().dispatchEvent(18, null);
                }
                // The follow-up work runs on the executor, and anything that must touch the UI
                // goes back through mHandler.
                TaskExecutor.getInstance().postNormal(() -> {
                    LogUtils2.d(TAG, "scheduleData： " + scheduleData + ", scheduleEventExist: " + scheduleEventExist);
                    if (scheduleEventExist) {
                        if (scheduleType == 3) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("listlen", dataList.size());
                            map.put("intent", "schedule.schedule_delete");
                            map.put("intent_app", "com.bbk.calendar");
                            // pos is zero-based but the spoken request and the selection id are
                            // one-based, so tapping the third row sends "3".
                            Map<String, String> param = PayloadBuilder.buildAsrTextSlot(AgentApplication.getContext().getString(R.string.moran_list_choose_request, (pos + 1) + ""), "");
                            SmartVoiceManager.getInstance().submitEvent(new PayloadCreateEvent("client.select_list", map, param, (pos + 1) + ""));
                        } else {
                            // what 1 carries the tapped entry's Intent to the handler, which
                            // starts it.
                            final Message message = mHandler.obtainMessage();
                            message.what = 1;
                            message.obj = scheduleData.getIntent();
                            mHandler.sendMessage(message);
                        }
                    } else {
                        // what 0 tells the handler the event is gone from the provider, which
                        // shows the not-found toast.
                        mHandler.sendEmptyMessage(0);
                    }
                });
            });
            listContent.setAdapter(adapter);
            DataReportUtil.getInstance().reportVerticalScene(false, -1, 4403, null);
        }
    }

    /**
     * The Handler is built without an explicit Looper, so it binds to the looper of the thread
     * that creates this view. Returning false also lets the Handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.calendar_not_found_event),
                            Toast.LENGTH_SHORT);
                    break;
                case 1:
                    // The pull report uses an empty card id when no data has been bound.
                    String cardId = "";
                    if (cardData != null) {
                        cardId = cardData.getSessionId();
                    }
                    try {
                        // Any exception from starting the activity is caught and reported as a
                        // failed pull. In both cases the interaction then ends and the float
                        // window is dismissed.
                        context.startActivity((Intent) msg.obj);
                        DataReportUtil.getInstance().reportPullEvent("com.bbk.calendar", "app", cardId, "1", "schedule.schedule_search", true);
                    } catch (Exception e) {
                        DataReportUtil.getInstance().reportPullEvent("com.bbk.calendar", "app", cardId, "1", "schedule.schedule_search", false);
                    }
                    AgentServiceManager.getInstance().endInteraction();
                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                    break;
            }
            return false;
        }
    });

    /**
     * Appends the event id to the Events content URI and returns true when the query yields at
     * least one row. A null cursor or any exception counts as not existing, and the cursor is
     * always closed in finally.
     */
    private boolean isEventExists(final long eventID) {
        Cursor c = null;
        final ContentResolver cr = context.getContentResolver();
        // For example, eventID 42 gives the Events content URI with "/42" appended.
        final Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
        try {
            c = cr.query(uri, null, null, null, null);

            return c != null && c.getCount() > 0;
        } catch (final Exception e) {
            LogUtils2.d(TAG, "e: " + e.getMessage());
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void initView(int source) {
        super.initView(source);
        setVerticalScrollBarEnabled(false);
        listContent = findViewById(R.id.calendar_list_content);
        sourceView = findViewById(R.id.card_calendar_sourceview);
        titleLayout = findViewById(R.id.calendar_card_title);
        final ImageView imgView = sourceView.getImageViewIcon();
        SpecialStateBaseUtil.forbidNightMode(imgView);
        // The source row always shows the calendar icon and the name AppIconManager reports for
        // the calendar package, whatever the card data is.
        imgView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_sys_funtouch_calendar));
        sourceView.getTextViewName().setText(AppIconManager.getInstance().getAppName("com.bbk.calendar"));
        listContent = findViewById(R.id.calendar_list_content);
        // Vertical scrolling is turned off for the list so that the RecyclerView never scrolls on
        // its own inside this scrolling card.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        listContent.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Title clicks are handled by onTitleClick, which opens the calendar app through the
        // speech pipeline.
        titleLayout.setOnClickListener(v -> onTitleClick(v));
    }

    private void onTitleClick(View v) {
        FullScreenStateHolder.getInstance().setAnimating(true);
        SmartVoiceManager.getInstance().isSpeaking();
        //设置本次的识别模式；
        SmartVoiceManager.getInstance().onRecognizeType(1);
        // Builds an app-open payload for the calendar package and tags it with the bound card's
        // session id, or an empty id when no data has been bound.
        VerticalsPayload payload = PayloadBuilder.buildAppOpen("com.bbk.calendar", null);
        payload.setSessionId(cardData != null ? cardData.getSessionId() : "");
        PayloadSender.dispatch((VivoPayload) payload);
    }
}
