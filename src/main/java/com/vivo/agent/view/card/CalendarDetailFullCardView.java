/*
 * Builds a full-screen calendar detail card showing a date title, a subtitle, and either a list of
 * schedules or a festival banner, and opens the calendar app when tapped. The constructor picks
 * one of three layouts from the card type, initView adjusts the root background, and loadCardData
 * looks up the child views, fills the title according to the data's title format, wires the click
 * handlers and starts the banner load. The banner runs from a Glide target, through a TaskExecutor
 * thread that rounds the bitmap into festivalDrawable, to a Handler that puts it into bannerImage.
 * Taps on the card body or the source row open the calendar at the card's date through
 * openCalendarByDate, while a schedule row launches that row's own intent. Once card data is
 * loaded, each tap then ends the voice interaction and hides the minimized float window.
 */
package com.vivo.agent.view.card;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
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

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarDetailFullCardView extends ScrollCardView implements CardBindable {

    private static final String TAG = "CalendarDetailFullCardView";
    private final int defaultCardType = 4404;
    /**
     * Last data passed to loadCardData. The click handlers read the session id, date and vertical
     * intent from it, and they do nothing while it is null.
     */
    private CalendarDetailCardData cardData;
    private Context context;
    // 卡片主体
    private LinearLayout parentLayout;
    /**
     * Looked up only when the loaded data has at least one schedule, so it stays null on cards
     * without schedules and the adapter setup is skipped.
     */
    private RecyclerView schedulesContainer;
    private View containerView;
    private CardSourceView sourceView;
    /**
     * Keeps the visibility the layout gives it until showFestivalImage makes it visible.
     */
    private ImageView bannerImage;
    private TextView mainTitleText;
    /**
     * Which of the two title views gets the number and which gets the text depends on the title
     * format, not on these names.
     */
    private TextView mainTitleNumberView;
    private TextView subTitleView;
    /**
     * Held by each instance of this card, so every card keeps its own banner. It is
     * written on a TaskExecutor thread and read on the handler's thread.
     */
    private Drawable festivalDrawable;
    /**
     * Glide target for the festival banner. It receives the decoded bitmap and passes it to a
     * background thread for rounding.
     */
    private final SimpleTarget festivalImageTarget = new SimpleTarget() {
        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            loadBanner((Bitmap) resource, (GlideAnimation<? super Bitmap>) glideAnimation);
        }

        public void loadBanner(final Bitmap bitmap,
                GlideAnimation<? super Bitmap> glideAnimation) {
            LogUtils2.d(TAG, "in onResourceReady bitmap: " + bitmap);
            // The start time is taken here and read inside the runnable, so the logged cost covers
            // the wait in the TaskExecutor queue as well as building the drawable.
            long startTime = System.currentTimeMillis();
            TaskExecutor.getInstance()
                    .postNormal(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The drawable is stored before the message is sent, so that
                                    // showFestivalImage, which the message triggers, reads the new
                                    // banner.
                                    festivalDrawable = createRoundedBanner(bitmap);
                                    LogUtils2.d(TAG, "costTime: " + (System.currentTimeMillis()
                                            - startTime));
                                    // 0 is the only what value CardRefreshHandler acts on. The
                                    // message moves the view update onto the handler's thread.
                                    refreshHandler.sendEmptyMessage(0);
                                }
                            });
        }

        @Override
        public void onLoadFailed(Exception exception, Drawable drawable) {
            // A failed load is only logged; no drawable is set and the banner view is left as it
            // was.
            super.onLoadFailed(exception, drawable);
            LogUtils2.d(TAG, "in bannerImgListener onException");
        }
    };

    // Shows the festival image once the rounded drawable has been built in the background
    private static class CardRefreshHandler extends Handler {
        /**
         * A weak reference lets a queued message avoid keeping a detached card alive. If the card
         * has been collected, the message is dropped.
         */
        private final WeakReference<CalendarDetailFullCardView> viewRef;

        CardRefreshHandler(CalendarDetailFullCardView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 0) {
                LogUtils2.d(TAG, "msg what 0");
                if (viewRef != null) {
                    CalendarDetailFullCardView view = viewRef.get();
                    if (view != null) {
                        view.showFestivalImage();
                    }
                }
            }
        }
    }

    /**
     * Created during construction with the Handler constructor that takes no Looper, so it is
     * bound to the Looper of the thread that builds the card, and showFestivalImage runs there.
     */
    private final Handler refreshHandler = new CardRefreshHandler(this);

    public CalendarDetailFullCardView(Context context, int cardType) {
        super(context);
        this.context = context;
        // 4402 selects the layout with a schedules list, 4403 the layout without an image, and any
        // other value the default layout. The other two constructors make the same choice.
        if (cardType == 4402) {
            View.inflate(context, R.layout.card_full_calendar_detail_has_schedules, this);
        } else if (cardType == 4403) {
            View.inflate(context, R.layout.card_full_calendar_detail_without_img, this);
        } else {
            View.inflate(context, R.layout.card_full_calendar_detail, this);
        }
    }

    /**
     * Same layout choice as the two-argument constructor, with the XML attributes passed to the
     * superclass.
     */
    public CalendarDetailFullCardView(Context context, AttributeSet attrs, int cardType) {
        super(context, attrs);
        this.context = context;
        if (cardType == 4402) {
            View.inflate(context, R.layout.card_full_calendar_detail_has_schedules, this);
        } else if (cardType == 4403) {
            View.inflate(context, R.layout.card_full_calendar_detail_without_img, this);
        } else {
            View.inflate(context, R.layout.card_full_calendar_detail, this);
        }
    }

    public CalendarDetailFullCardView(Context context, AttributeSet attrs, int defStyleAttr,
            int cardType) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (cardType == 4402) {
            View.inflate(context, R.layout.card_full_calendar_detail_has_schedules, this);
        } else if (cardType == 4403) {
            View.inflate(context, R.layout.card_full_calendar_detail_without_img, this);
        } else {
            View.inflate(context, R.layout.card_full_calendar_detail, this);
        }
    }

    /**
     * Looks up only the root layout. If the inflated layout has no R.id.parent view, the
     * background change below is skipped.
     */
    @Override
    public void initView(int cardContainerType) {
        super.initView(cardContainerType);
        LogUtils2.i(TAG, "xpx initView cardContainerType: " + cardContainerType);
        parentLayout = findViewById(R.id.parent);
        if (parentLayout == null) {
            return;
        }
        // Container type 1 with night mode in use clears the root background to transparent. Every
        // other combination keeps the layout's own background.
        if (cardContainerType == 1 && SpecialStateBaseUtil
                .isNightModeUsed()) {
            parentLayout.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent, null));
        }
    }

    /**
     * Binds the data to the views each time it is called, and a null argument leaves them as they
     * were. The argument must be a CalendarDetailCardData, because it is cast without a check.
     */
    @Override
    public void loadCardData(BaseCardData baseCardData) {
        super.loadCardData(baseCardData);
        LogUtils2.i(TAG, "xpx loadCardData baseCardData: " + baseCardData);

        if (baseCardData == null) {
            return;
        }
        cardData = (CalendarDetailCardData) baseCardData;
        String festivalImageUrl = cardData.getFestivalimage();
        List<Schedule.ScheduleData> scheduleDataList = cardData.getScheduleDataList();
        // True only for a non-null list with at least one entry.
        boolean hasSchedule = scheduleDataList != null && scheduleDataList.size() != 0;

        if (hasSchedule) {
            schedulesContainer = findViewById(
                    R.id.calendar_detail_full_schedules_container);
        }
        sourceView = findViewById(R.id.calendar_detail_full_card_source_view);
        containerView = findViewById(R.id.calendar_detail_card_container);
        // Passes the base class a flag telling whether the card sits in container type 1, for its
        // adjustment of the content container.
        adjustContainerForFloat(cardContainerType == 1, containerView);
        bannerImage = findViewById(R.id.iv_bg_detail_card);
        mainTitleText = findViewById(R.id.calendar_detail_main_title_text);
        mainTitleNumberView = findViewById(R.id.calendar_detail_main_title_number);
        subTitleView = findViewById(R.id.calendar_detail_sub_title);

        containerView.setOnClickListener(this::onContainerClick);

        // The banner loads only when the list exists but is empty and a URL is given, so a null
        // list skips the banner as well as the schedules. For example, size 0 with a URL starts a
        // load, while size 2 does not.
        if (scheduleDataList != null && scheduleDataList.size() == 0
                && !TextUtils.isEmpty(festivalImageUrl)) {
            ImageLoader.getInstance()
                    .loadBitmapIntoTarget(context, festivalImageUrl, festivalImageTarget);
        }

        String titleFormat = cardData.getTitleFormat();
        String mainTitleNumberText = cardData.getMainTitleNumberText();
        String mainTitleTextStr = cardData.getMainTitleTextStr();
        String subTitle = cardData.getSubTitle();
        LogUtils2.d(TAG, "titleFormat: " + titleFormat + "  mainTitleNumberText: "
                + mainTitleNumberText + " mainTitleTextStr: " + mainTitleTextStr
                + " subTitle: " + subTitle + "  greetings: " + cardData.getGreetings()
                + " scheduleText: " + cardData.getScheduleText());

        Resources resources = getResources();
        int mainTitleSize = resources
                .getDimensionPixelSize(R.dimen.calendar_detail_main_title_text_size);
        int numberSize = resources
                .getDimensionPixelSize(R.dimen.calendar_detail_main_title_number_text_size);
        RelativeLayout.LayoutParams layoutParams;
        // number_first puts the number plus a space in mainTitleText at the main title size, and
        // the text in mainTitleNumberView at the number size, aligned to the first view's
        // baseline. On tablets, mainTitleText also gets font weight 60.
        if ("number_first".equals(titleFormat)) {
            mainTitleText.setText(mainTitleNumberText + " ");
            if (DeviceUtils.isTablet()) {
                VarFontUtils.setFontWeightDefault(mainTitleText, 60);
            }
            mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTitleSize);
            mainTitleNumberView.setText(mainTitleTextStr);
            mainTitleNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);
            // 设置主标题文字的相对位置
            layoutParams = (RelativeLayout.LayoutParams) mainTitleNumberView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_BASELINE,
                    R.id.calendar_detail_main_title_text);
            mainTitleNumberView.setLayoutParams(layoutParams);
        } else if ("text_first".equals(titleFormat)) {
            mainTitleText.setText(mainTitleTextStr + " ");
            mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);

            mainTitleText.setTextColor(getResources().getColor(
                    R.color.calendar_detail_number_text_color, null));
            mainTitleNumberView.setTextColor(getResources().getColor(
                    R.color.calendar_detail_main_title_color, null));

            mainTitleNumberView.setText(mainTitleNumberText);
            mainTitleNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTitleSize);
            // 设置主标题文字的相对位置
            if (DeviceUtils.isTablet()) {
                layoutParams = (RelativeLayout.LayoutParams) mainTitleText.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_BASELINE,
                        R.id.calendar_detail_main_title_number);
                layoutParams.topMargin = 0;

                ViewGroup.MarginLayoutParams mainTitleNumberLayoutParams = (ViewGroup.MarginLayoutParams) mainTitleNumberView
                        .getLayoutParams();
                mainTitleNumberLayoutParams.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.float_card_content_top_margin);
                VarFontUtils.setFontWeight(mainTitleNumberView, 60,
                        600);
                mainTitleNumberView.setIncludeFontPadding(false);
                subTitleView.setIncludeFontPadding(false);
            } else {
                layoutParams = (RelativeLayout.LayoutParams) mainTitleText.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_BASELINE,
                        R.id.calendar_detail_main_title_number);
                mainTitleText.setLayoutParams(layoutParams);
            }

        } else if ("only_text".equals(titleFormat)) {
            mainTitleText.setText(mainTitleTextStr);
            if (DeviceUtils.isTablet()) {
                mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTitleSize);
                VarFontUtils.setFontWeightDefault(mainTitleText, 60);
                subTitleView.setIncludeFontPadding(false);
            } else {
                mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
                layoutParams = (RelativeLayout.LayoutParams) mainTitleText.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                mainTitleText.setLayoutParams(layoutParams);
            }
            mainTitleNumberView.setVisibility(GONE);
        }
        // Runs for every title format, including a null or unknown one, which leaves both title
        // views as the layout defines them.
        subTitleView.setText(subTitle);

        // schedulesContainer is checked too, because it is null whenever the list was empty when
        // it was looked up or the inflated layout has no such view.
        if (scheduleDataList != null && scheduleDataList.size() > 0 && schedulesContainer != null) {
            // Vertical scrolling is switched off for the list itself.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            schedulesContainer.setLayoutManager(layoutManager);

            ScheduleAdapter adapter = new ScheduleAdapter(scheduleDataList, cardContainerType, false, true);
            // Row clicks are forwarded by position to openScheduleItem, together with the same
            // list the adapter shows.
            adapter.setOnItemClickListener(pos -> openScheduleItem(scheduleDataList, pos));
            schedulesContainer.setAdapter(adapter);
        }

        // The 4404 scene report is sent only when the data carries a festival animation model. The
        // 4401 report below is sent on every non-null load.
        if (baseCardData.getFestivalAnimeModel() != null) {
            DataReportUtil.getInstance().reportVerticalScene(false, -1, 4404, null);
        }
        setSourceCard(sourceView);
        DataReportUtil.getInstance().reportVerticalScene(false, -1, 4401, null);
    }

    /**
     * Marks the full-screen state as animating, reports recognize type 1, opens the calendar at
     * the card's date, ends the interaction and hides the float window, then reports a successful
     * pull event for the calendar package.
     */
    private void onContainerClick(View v) {
        if (cardData == null) {
            return;
        }
        String sessionId = cardData.getSessionId();
        FullScreenStateHolder.getInstance().setAnimating(true);
        SmartVoiceManager.getInstance().onRecognizeType(1);
        openCalendarByDate(cardData.getDateTime());
        AgentServiceManager.getInstance().endInteraction();
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        DataReportUtil.getInstance()
                .reportPullEvent("com.bbk.calendar", "app", sessionId, "1",
                        cardData.getVerticalIntent(), true);
    }

    /**
     * Launches the tapped row's own intent. On the lock screen the intent is handed over through
     * GlobalCommandBuilder.mActivityIntent and an open_intent payload; otherwise it is started
     * directly. Any exception from either path is reported as a failed pull event and does not
     * propagate.
     */
    private void openScheduleItem(List<Schedule.ScheduleData> scheduleDataList, int index) {
        Schedule.ScheduleData scheduleData = scheduleDataList.get(index);
        Intent intent = scheduleData.getIntent();

        if (cardData == null) {
            return;
        }
        String sessionId = cardData.getSessionId();
        try {
            if (SpecialStateBaseUtil.checkLockScreen(context)) {
                // The intent goes through this static field because buildAppOpen receives only the
                // action name and a null second argument.
                GlobalCommandBuilder.mActivityIntent = intent;
                VerticalsPayload verticalsPayload = PayloadBuilder
                        .buildAppOpen("open_intent", null);
                FullScreenStateHolder.getInstance().setAnimating(true);
                PayloadSender.dispatch((VivoPayload) verticalsPayload);
            } else {
                ActivityLauncher.startActivitySafely(context, intent);
            }
            DataReportUtil.getInstance().reportVerticalScene(true, -1, 4401, null);
            DataReportUtil.getInstance()
                    .reportPullEvent("com.bbk.calendar", "app", sessionId, "1",
                            cardData.getVerticalIntent(), true);
        } catch (Exception e) {
            DataReportUtil.getInstance()
                    .reportPullEvent("com.bbk.calendar", "app", sessionId, "1",
                            cardData.getVerticalIntent(), false);
        }
        // Runs after both success and failure, but not when cardData is null.
        AgentServiceManager.getInstance().endInteraction();
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
    }

    /**
     * Fills the source row with a calendar icon and the calendar app's name, and gives the row the
     * same tap behaviour as the content container.
     */
    private void setSourceCard(CardSourceView cardSourceView) {
        ImageView imageView = cardSourceView.getImageViewIcon();

        // The series check picks one of two bundled icons. Only the other icon is passed to
        // forbidNightMode before it is set.
        if (RomVersionUtil.isIqooSeriesPhone()) {
            imageView.setImageDrawable(
                    context.getDrawable(R.drawable.icon_sys_monster_calendar));
        } else {
            SpecialStateBaseUtil.forbidNightMode(imageView);
            imageView.setImageDrawable(
                    context.getDrawable(R.drawable.vector_sys_funtouch_calendar));
        }
        cardSourceView.getTextViewName()
                .setText(AppIconManager.getInstance().getAppName("com.bbk.calendar"));
        cardSourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardData == null) {
                    return;
                }
                String sessionId = cardData.getSessionId();
                FullScreenStateHolder.getInstance().setAnimating(true);
                SmartVoiceManager.getInstance()
                        .onRecognizeType(1);
                openCalendarByDate(cardData.getDateTime());
                AgentServiceManager.getInstance().endInteraction();
                MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                DataReportUtil.getInstance()
                        .reportPullEvent("com.bbk.calendar", "app", sessionId, "1",
                                cardData.getVerticalIntent(), true);
            }
        });
    }

    /**
     * Called through the refresh handler after a banner has been built. It shows the view and sets
     * the rounded drawable last stored by the background task.
     */
    private void showFestivalImage() {
        bannerImage.setVisibility(VISIBLE);
        bannerImage.setImageDrawable(festivalDrawable);
    }

    /**
     * Wraps the bitmap in a RoundedBitmapDrawable whose corner radius is 12 dp converted to pixels
     * with the application context. It runs on a TaskExecutor thread, not the view's thread.
     */
    private Drawable createRoundedBanner(final Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
                .create(getResources(), bitmap);
        float radius = DensityUtils.dpToPx(AgentApplication.getContext(), 12f);
        LogUtils2.i(TAG, "cornerRadius: " + radius);
        roundedBitmapDrawable.setCornerRadius(radius);
        return roundedBitmapDrawable;
    }

    /**
     * Opens the calendar app at a day given as yyyy-MM-dd, and an empty or null string does
     * nothing. The intent is not started here; it is handed over through
     * GlobalCommandBuilder.mActivityIntent and dispatched as an open_intent payload with the
     * default no-talk string.
     */
    public void openCalendarByDate(String date) {
        LogUtils2.d(TAG, "dateStr: " + date);
        if (TextUtils.isEmpty(date)) {
            return;
        }

        // Parsing uses the default locale and time zone, so a valid string becomes that day's
        // local midnight in epoch milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date targetDate = null;
        try {
            targetDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            // A string that fails to parse, such as "tomorrow", is only logged, and targetDate
            // stays null.
            LogUtils2.d(TAG, "e: " + e.getMessage());
        }
        // The URI is the CalendarContract content URI with a time segment and then the millisecond
        // value appended as an id, or 0 when parsing failed.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        ContentUris
                .appendId(builder.appendPath("time"), targetDate != null ? targetDate.getTime() : 0);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setPackage("com.bbk.calendar")
                .setData(builder.build());
        intent.putExtra("viewtype", 1);
        // NEW_TASK is added only when ActivityFlagUtil asks for it. setFlags replaces any flags
        // set earlier on this intent.
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            GlobalCommandBuilder.mActivityIntent = intent;
            VerticalsPayload verticalsPayload = PayloadBuilder
                    .buildAppOpen("open_intent",
                            context.getString(R.string.default_no_talk_scene_3));
            FullScreenStateHolder.getInstance().setAnimating(true);
            PayloadSender.dispatch((VivoPayload) verticalsPayload);
        } catch (Exception e) {
            // Dispatch failures are only logged. Callers still end the interaction and hide the
            // float window afterwards.
            LogUtils2.d(TAG, "openCalendar happened exception");
        }
    }
}
