/*
 * Renders a calendar-detail card: a title, subtitle and either a holiday banner or a list of
 * schedule items, inside a layout inflated once from one of two view stubs chosen by card style.
 * setCardStyle must run before bindCardData, because binding inflates the stubs that setCardStyle
 * finds. A banner bitmap is loaded through Glide, rounded on a TaskExecutor thread into the
 * volatile roundedBanner field, and then shown when a weakly-held Handler receives message 0.
 * Tapping the card or its source row opens the calendar app at the card's date, tapping a schedule
 * row opens that row's intent, and each of these paths ends the agent session and reports a pull
 * event.
 */
package com.vivo.agent.view.card;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewStub;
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
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppIconManager;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.GlobalCommandBuilder;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.CalendarDetailCardData;
import com.vivo.agent.model.carddata.FestivalCardData;
import com.vivo.agent.model.carddata.Schedule;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.adapter.ScheduleAdapter;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarDetailCardView extends BaseCardView implements CardBindable {
    private static final String TAG = "CalendarDetailCardView";

    /**
     * Glide target for the banner, built the same way by every constructor; it holds one target
     * per card, so a new load on the same card goes through the same target.
     */
    private final SimpleTarget bannerTarget;
    /**
     * Context from the constructor, used for loading images, getting drawables and strings, and
     * building the schedule list's layout manager.
     */
    private Context cardContext;
    private TextView mainTitleText;
    private TextView mainTitleNumberText;
    private TextView subTitleText;
    private LinearLayout contentLayout;

    private LinearLayout cardLayout;
    private ImageView backgroundImage;
    /**
     * Held per card. The last banner this card finished rounding is what it shows when it
     * handles its message.
     */
    private volatile Drawable roundedBanner;
    private CalendarDetailCardData cardData;
    private CardSourceView sourceView;
    private RecyclerView schedulesContainer;
    private View cardContainer;
    /**
     * Receives message 0 once a rounded banner is ready; it holds the view only weakly so that a
     * queued message does not keep a detached card alive.
     */
    private final Handler handler;
    /**
     * Event id passed to reportVerticalScene only when the bound data carries a festival anime
     * model.
     */
    private final int eventId = 4404;

    /**
     * Both stubs are looked up in setCardStyle; bindCardData inflates exactly one of them,
     * depending on mCardStyle.
     */
    private ViewStub flipOutsideStub;
    private ViewStub floatViewStub;
    /**
     * Root of the inflated stub layout; once it is non-null, later binds reuse it, so the layout
     * variant picked on the first bind (with or without schedules) stays for the life of the view.
     */
    private View inflatedView;
    /**
     * bitmap追加圆角
     */
    private Drawable toRoundedDrawable(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // The radius is fixed at 12 dp and converted to pixels for the current screen, so the
        // corners look the same size across densities.
        float cornerRadius = DensityUtils.dpToPx(AgentApplication.getContext(), 12.0F);
        LogUtils2.i(TAG, "cornerRadius: " + cornerRadius);
        roundedBitmapDrawable.setCornerRadius(cornerRadius);
        return roundedBitmapDrawable;
    }


    public CalendarDetailCardView(Context context) {
        super(context);
        bannerTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // Glide's v3 SimpleTarget hands over an untyped resource; the load here is a
                // bitmap load, so it is cast before rounding.
                handleBitmap((Bitmap) resource, glideAnimation);
            }
            
            public void handleBitmap(Bitmap resource, GlideAnimation glideAnimation) {
                LogUtils2.d(TAG, "in onResourceReady bitmap: " + resource);
                long startTime = System.currentTimeMillis();
                // Rounding is moved off the callback thread onto the executor; the result comes
                // back to the UI only through the handler message, so view calls never run on the
                // worker thread.
                TaskExecutor.getInstance().postNormal(new Runnable() {
                    @Override
                    public void run() {
                        // The volatile write makes the new drawable visible to the handler's
                        // thread before the message that follows is handled.
                        roundedBanner = toRoundedDrawable(resource);
                        LogUtils2.d(TAG, "costTime: " + (System.currentTimeMillis() - startTime));
                        handler.sendEmptyMessage(0);
                    }
                });
            }
            
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LogUtils2.d(TAG, "in bannerImgListener onException");
            }
        };
        // The handler is created in the constructor, so it is bound to the looper of the thread
        // that builds the view.
        handler = new CardHandler(this);
        cardContext = context;
    }

    public CalendarDetailCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bannerTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                handleBitmap((Bitmap) resource, glideAnimation);
            }
            
            public void handleBitmap(Bitmap resource, GlideAnimation glideAnimation) {
                LogUtils2.d(TAG, "in onResourceReady bitmap: " + resource);
                long startTime = System.currentTimeMillis();
                TaskExecutor.getInstance().postNormal(new Runnable() {
                    @Override
                    public void run() {
                        roundedBanner = toRoundedDrawable(resource);
                        LogUtils2.d(TAG, "costTime: " + (System.currentTimeMillis() - startTime));
                        handler.sendEmptyMessage(0);
                    }
                });
            }
            
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LogUtils2.d(TAG, "in bannerImgListener onException");
            }
        };
        handler = new CardHandler(this);
        cardContext = context;
    }
    
    public CalendarDetailCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bannerTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                handleBitmap((Bitmap) resource, glideAnimation);
            }
            
            public void handleBitmap(Bitmap resource, GlideAnimation glideAnimation) {
                LogUtils2.d(TAG, "in onResourceReady bitmap: " + resource);
                long startTime = System.currentTimeMillis();
                TaskExecutor.getInstance().postNormal(new Runnable() {
                    @Override
                    public void run() {
                        roundedBanner = toRoundedDrawable(resource);
                        LogUtils2.d(TAG, "costTime: " + (System.currentTimeMillis() - startTime));
                        handler.sendEmptyMessage(0);
                    }
                });
            }
            
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LogUtils2.d(TAG, "in bannerImgListener onException");
            }
        };
        handler = new CardHandler(this);
        cardContext = context;
    }

    public CalendarDetailCardView(Context context, ViewGroup parentView, int cardContainerType) {
        super(context, parentView, cardContainerType);
        bannerTarget = new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                handleBitmap((Bitmap) resource, glideAnimation);
            }
            
            public void handleBitmap(Bitmap resource, GlideAnimation glideAnimation) {
                LogUtils2.d(TAG, "in onResourceReady bitmap: " + resource);
                long startTime = System.currentTimeMillis();
                TaskExecutor.getInstance().postNormal(new Runnable() {
                    @Override
                    public void run() {
                        roundedBanner = toRoundedDrawable(resource);
                        LogUtils2.d(TAG, "costTime: " + (System.currentTimeMillis() - startTime));
                        handler.sendEmptyMessage(0);
                    }
                });
            }
            
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                LogUtils2.d(TAG, "in bannerImgListener onException");
            }
        };
        handler = new CardHandler(this);
        cardContext = context;
    }

    /**
     * Looks up the two stubs and the outer card layout; it must run before bindCardData, which
     * dereferences these stubs. Style 1 in night mode clears the outer background to transparent.
     */
    @Override
    public void setCardStyle(int style) {
        super.setCardStyle(style);
        LogUtils2.i(TAG, "xpx initView cardContainerType: " + style);
        flipOutsideStub = findViewById(R.id.calendar_detail_flip_outside_layout);
        //驻留态
        floatViewStub = findViewById(R.id.calendar_detail_float_layout);
        LogUtils2.d(TAG, "mFlipOutsideStub: " + flipOutsideStub + " mFloatViewStub: " + floatViewStub);
        cardLayout = (LinearLayout) findViewById(R.id.calendar_detail_card_view);
        if (style == 1 && SpecialStateBaseUtil.isNightModeUsed()){
            cardLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent, null));
        }
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        LogUtils2.i(TAG, "xpx loadCardData baseCardData: " + baseCardData);
        // A null card data leaves the view unchanged; no layout is inflated.
        if (null != baseCardData) {
            cardData = (CalendarDetailCardData) baseCardData;
            //这里是bannger
            String bannerImg = cardData.getFestivalimage();
            List<Schedule.ScheduleData> scheduleDataList = cardData.getScheduleDataList();
            // An empty schedule list picks the plain layout, and a non-empty one picks the layout
            // with a schedule RecyclerView; style 2 inflates the flip-outside stub and any other
            // style inflates the float stub.
            if(scheduleDataList.size() == 0){
                if (mCardStyle == 2) {
                    // Inflation only happens on the first bind, because a ViewStub can be inflated
                    // once; later binds keep the existing sourceView and schedulesContainer.
                    if (inflatedView == null) {
                        flipOutsideStub.setLayoutResource(R.layout.card_flip_outside_calendar_detail);
                        inflatedView = flipOutsideStub.inflate();
                        sourceView = inflatedView.findViewById(R.id.calendar_detail_flip_outside_card_source_view);
                    }
                } else {
                    if (inflatedView == null) {
                        floatViewStub.setLayoutResource(R.layout.card_float_calendar_detail);
                        inflatedView = floatViewStub.inflate();
                        sourceView = inflatedView.findViewById(R.id.calendar_detail_float_card_source_view);
                    }
                }
            }else {
                // Only the schedule layouts assign schedulesContainer; with the plain layout it
                // stays null, and the adapter setup further down is skipped.
                if (mCardStyle == 2) {
                    if (inflatedView == null) {
                        flipOutsideStub.setLayoutResource(R.layout.card_flip_outside_calendar_detail_has_schedules);
                        inflatedView = flipOutsideStub.inflate();
                        sourceView = inflatedView.findViewById(R.id.calendar_detail_flip_outside_card_source_view);
                        schedulesContainer = inflatedView.findViewById(R.id.calendar_detail_flip_outside_schedules_container);
                    }
                } else {
                    if (inflatedView == null) {
                        floatViewStub.setLayoutResource(R.layout.card_float_calendar_detail_has_schedules);
                        inflatedView = floatViewStub.inflate();
                        sourceView = inflatedView.findViewById(R.id.calendar_detail_float_card_source_view);
                        schedulesContainer = inflatedView.findViewById(R.id.calendar_detail_float_schedules_container);
                    }
                }
            }


            // 整个卡片框
            cardContainer = inflatedView.findViewById(R.id.calendar_detail_card_container);
            // Style 1 is passed to the base class's background handling as a flag on the whole
            // card frame.
            applyBackground(mCardStyle == 1,cardContainer);

            backgroundImage = (ImageView)inflatedView.findViewById(R.id.iv_bg_detail_card); // 角色卡片背景图

            // 标题
            mainTitleText = inflatedView.findViewById(R.id.calendar_detail_main_title_text);
            mainTitleNumberText = inflatedView.findViewById(R.id.calendar_detail_main_title_number);
            // 副标题
            subTitleText = inflatedView.findViewById(R.id.calendar_detail_sub_title);
            contentLayout = inflatedView.findViewById(R.id.calendar_content_layout);
            // A tap anywhere on the card frame opens the calendar at the card's date.
            cardContainer.setOnClickListener(v -> onCardClick(v));
            //是否根据是否有日程和节日来做banner展示

            if (scheduleDataList != null && scheduleDataList.size() == 0
                    && !TextUtils.isEmpty(bannerImg)) {
                // The banner is requested only when there are no schedules and the image URL is
                // non-empty. backgroundImage is assigned above before this load begins, so
                // showBannerImage finds it set when the rounded result arrives.
                ImageLoader.getInstance()
                        .loadBitmapIntoTarget(cardContext, bannerImg, bannerTarget);
            }

            //主标题样式
            String titleFormat = cardData.getTitleFormat();
            //主标题数字
            String mainTitleNumberTextStr = cardData.getMainTitleNumberText();
            //主标题文字
            String mainTitleTextStr = cardData.getMainTitleTextStr();
            //副标题
            String subTitle = cardData.getSubTitle();

            LogUtils2.d(TAG, "titleFormat: " + titleFormat +
                    "  mainTitleNumberText: " + mainTitleNumberTextStr +
                    " mainTitleTextStr: " + mainTitleTextStr +
                    " subTitle: " + subTitle +
                    "  greetings: " + cardData.getGreetings() +
                    " scheduleText: " + cardData.getScheduleText());
            // The two dimension sizes are swapped between the two text views depending on format,
            // so each size is read once here and applied below.
            int mainTileTextSize = getResources().getDimensionPixelSize(R.dimen.calendar_detail_main_title_text_size);
            int mainTileNumberSize = getResources().getDimensionPixelSize(R.dimen.calendar_detail_main_title_number_text_size);
            // For "number_first", the view named mainTitleText holds the number plus a trailing
            // space at the title size, and mainTitleNumberText holds the text at the number size,
            // aligned to the first view's baseline so the two read as one line.
            if ("number_first".equals(titleFormat)) {      // 是否以日期数字开头的样式
                mainTitleText.setText(mainTitleNumberTextStr + " ");
                mainTitleNumberText.setVisibility(VISIBLE);
                if (DeviceUtils.isTablet()) {
                    VarFontUtils.setFontWeightDefault(mainTitleText, 60);
                }
                mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTileTextSize);
                mainTitleNumberText.setText(mainTitleTextStr);
                mainTitleNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTileNumberSize);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainTitleNumberText.getLayoutParams();
                //文字布局样式，调整文字和基线
                layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.calendar_detail_main_title_text);
                mainTitleNumberText.setLayoutParams(layoutParams);

            } else if ("text_first".equals(titleFormat)) {      // 是否以文字开头的样式
                // For "text_first", the roles reverse: mainTitleText holds the text plus a space
                // at the number size and aligns to the baseline of mainTitleNumberText, which
                // shows the number. Tablets also drop the font padding and top margin so the
                // baseline alignment sits tight.
                mainTitleText.setText(mainTitleTextStr + " ");
                mainTitleNumberText.setVisibility(VISIBLE);
                mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTileNumberSize);
                mainTitleNumberText.setText(mainTitleNumberTextStr);
                mainTitleNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTileTextSize);
                //平板
                if (DeviceUtils.isTablet()) {
                    mainTitleNumberText.setIncludeFontPadding(false);
                    VarFontUtils.setFontWeight(mainTitleNumberText, 60,600);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainTitleText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.calendar_detail_main_title_number);
                    layoutParams.topMargin = 0;
                    mainTitleText.setLayoutParams(layoutParams);

                    subTitleText.setIncludeFontPadding(false);
                    //平板样式中的日期和间距单独设置
                    ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) mainTitleNumberText.getLayoutParams();
                    layoutParams2.topMargin = getResources().getDimensionPixelSize(R.dimen.float_card_content_top_margin);

                }else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainTitleText.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.calendar_detail_main_title_number);
                    mainTitleText.setLayoutParams(layoutParams);
                }

            } else if ("only_text".equals(titleFormat)) {      // 只有文字的样式
                // For "only_text", only mainTitleText is used and the number view is removed from
                // layout with GONE. Any format other than the three handled leaves both title
                // views as they were, while the subtitle is still set.
                mainTitleText.setText(mainTitleTextStr);
                //平板
                if (DeviceUtils.isTablet()) {
                    int textSize = getResources().getDimensionPixelSize(R.dimen.full_card_calendar_detail_time_text_size_pad);
                    mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    VarFontUtils.setFontWeightDefault(mainTitleText, 60);
                    subTitleText.setIncludeFontPadding(false);
                }else {
                    // On phones the size is given as 18 dip rather than read from a dimension
                    // resource.
                    mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }
                mainTitleNumberText.setVisibility(GONE);
            }
            subTitleText.setText(subTitle);

            // Must follow the text assignments above, because the accessibility description is
            // built from the current title and subtitle text.
            addHeader();
            if (scheduleDataList != null && scheduleDataList.size() > 0 && schedulesContainer != null) {
                // Scrolling is disabled, so the RecyclerView lays out every schedule row and the
                // card's own container handles any scrolling.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(cardContext) {

                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                schedulesContainer.setLayoutManager(linearLayoutManager);
                // A row tap passes its position back to openScheduleItem along with the same list
                // the adapter was built from, so the index always refers to that list.
                ScheduleAdapter adapter = new ScheduleAdapter(scheduleDataList, mCardStyle, false,true);
                adapter.setOnItemClickListener(position -> openScheduleItem(scheduleDataList, position));
                schedulesContainer.setAdapter(adapter);
            }
            // This reports the extra scene event only when the bound object is also a
            // FestivalCardData with a non-null anime model; event 4401 is reported on every
            // non-null bind.
            if (baseCardData instanceof FestivalCardData) {
                FestivalCardData festivalCardData = (FestivalCardData) baseCardData;
                if (festivalCardData.getFestivalAnimeModel() != null) {
                    DataReportUtil.getInstance().reportVerticalScene(false, -1, eventId, null);
                }
            }
            // Runs after inflation, because sourceView comes from the inflated layout.
            setSourceCard(sourceView);
            DataReportUtil.getInstance().reportVerticalScene(false, -1, 4401, null);
        }
    }

    /**
     * Always reports pending content for this card type, whatever the bound data.
     */
    @Override
    public boolean hasPendingContent() {
        return true;
    }

    /**
     * Sets full-screen animating, opens the calendar, ends the session and reports the pull as
     * successful. The success flag is true even when openCalendarByDate returns early or catches
     * an exception, because that method does not report failure back.
     */
    private void onCardClick(View v) {
        if (cardData != null) {
            String sessionId = cardData.getSessionId();
            FullScreenStateHolder.getInstance().setAnimating(true);
            SmartVoiceManager.getInstance().onRecognizeType(1);
            openCalendarByDate(cardData.getDateTime());

            AgentServiceManager.getInstance().finishSession();
            DataReportUtil.getInstance().reportPullEvent("com.bbk.calendar",
                    "app", sessionId , "1", cardData.getVerticalIntent(),true);
        }
    }

    /**
     * Unlike the card tap, this opens the schedule row's own intent, and it reports the pull as
     * failed when building or dispatching the payload throws. The session is finished on both the
     * success and the failure path.
     */
    private void openScheduleItem(List<Schedule.ScheduleData> infoList, int position) {
        Schedule.ScheduleData scheduleData = infoList.get(position);
        Intent intent = scheduleData.getIntent();
        if (cardData != null) {
            String sessionId = cardData.getSessionId();
            try {
                // The intent is handed over through a shared static field, not inside the payload,
                // so it is assigned before the payload is built and dispatched.
                GlobalCommandBuilder.mActivityIntent = intent;
                VerticalsPayload verticalsPayload = PayloadBuilder
                        .buildAppOpen("open_intent", null);
                FullScreenStateHolder.getInstance().setAnimating(true);
                PayloadSender.dispatch((VivoPayload) verticalsPayload);
                DataReportUtil.getInstance().reportVerticalScene(true, -1, 4401, null);
                DataReportUtil.getInstance().reportPullEvent("com.bbk.calendar",
                        "app", sessionId, "1", cardData.getVerticalIntent(), true);
            } catch (Exception e) {
                DataReportUtil.getInstance().reportPullEvent("com.bbk.calendar",
                        "app", sessionId ,"1", cardData.getVerticalIntent(),false);
            }
            AgentServiceManager.getInstance().finishSession();
        }
    }

    /**
     * Fills in the source row (icon, app name, accessibility announcement) and gives it the same
     * tap behaviour as the card frame. Style 0 additionally applies the float colour scheme.
     */
    private void setSourceCard(CardSourceView cardSourceView) {
        if (mCardStyle == 0){
            cardSourceView.applyFloatColors();
        }
        ImageView icon = cardSourceView.getImageViewIcon();
        // The device-series check chooses between two calendar icon drawables; only the second
        // drawable has night-mode tinting switched off on the icon view.
        if (RomVersionUtil.isIqooSeriesPhone()) {
            icon.setImageDrawable(cardContext.getDrawable(R.drawable.icon_sys_monster_calendar));
        } else {
            SpecialStateBaseUtil.forbidNightMode(icon);
            icon.setImageDrawable(cardContext.getDrawable(R.drawable.vector_sys_funtouch_calendar));
        }
        cardSourceView.getTextViewName().setText(AppIconManager.getInstance().getAppName("com.bbk.calendar"));
        cardSourceView.announceTalkback();
        // Repeats onCardClick's steps, including reporting success without regard to whether the
        // calendar actually opened.
        cardSourceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardData != null) {
                    String sessionId = cardData.getSessionId();
                    FullScreenStateHolder.getInstance().setAnimating(true);
                    SmartVoiceManager.getInstance().onRecognizeType(1);
                    openCalendarByDate(cardData.getDateTime());

                    AgentServiceManager.getInstance().finishSession();
                    DataReportUtil.getInstance().reportPullEvent("com.bbk.calendar",
                            "app", sessionId, "1",cardData.getVerticalIntent(),true);
                }
            }
        });
    }

    /**
     * Gives the content block one accessibility description joining the title and subtitle; when
     * the inflated layout has no content layout, nothing is set.
     */
    private void addHeader() {
        if (contentLayout != null) {
            contentLayout.setContentDescription(getResources().getString(R.string.talkback_title_content,
                    mainTitleText.getText(), subTitleText.getText()));
        }
    }


    /**
     * Shows whatever roundedBanner holds when the message is handled, which is the most recently
     * finished rounding.
     */
    private void showBannerImage() {
        backgroundImage.setVisibility(View.VISIBLE);
        backgroundImage.setImageDrawable(roundedBanner);
    }

    /**
     * Static, so it keeps no implicit reference to the outer view; the card is reached only
     * through the weak reference.
     */
    private static class CardHandler extends Handler {
        private final WeakReference<CalendarDetailCardView> viewRef;

        CardHandler(CalendarDetailCardView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled. A card that has already been garbage-collected is skipped
            // silently.
            if (msg.what == 0) {
                LogUtils2.d(TAG, "msg what 0");
                if (viewRef != null) {
                    final CalendarDetailCardView cardView = viewRef.get();
                    if (cardView != null) {
                        cardView.showBannerImage();
                    }
                }
            }
        }
    }
    
    /**
     * Builds a view intent for the calendar app from a date string. An empty string returns
     * without doing anything; a string that fails to parse still opens the calendar, at time 0.
     */
    public void openCalendarByDate(String dateStr) {
        LogUtils2.d(TAG, "dateStr: " + dateStr);
        if (TextUtils.isEmpty(dateStr)) {
            return;
        }
        // Parses the start of the string as year-month-day in the default locale and time zone, so
        // the result is local midnight of that day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            LogUtils2.d(TAG, "e: " + e.getMessage());
        }
        final Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        // With a failed parse, targetTime stays 0 and the URI ends in /time/0, which is the epoch
        // instant.
        long targetTime = 0;
        if (date != null) {
            targetTime = date.getTime();
        }
        builder.appendPath("time");
        ContentUris.appendId(builder, targetTime);
        // The intent is limited to the calendar app's package, and its extra viewtype is set to 1.
        Intent intent = new Intent("android.intent.action.VIEW").setPackage("com.bbk.calendar").setData(builder.build());
        intent.putExtra("viewtype", 1);
        // The new-task flag is added only when the utility says the current launch context needs
        // it.
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // The intent goes through the shared static field, as in openScheduleItem; this path
            // also passes a string resource to the payload builder. A dispatch failure is only
            // logged.
            GlobalCommandBuilder.mActivityIntent = intent;
            VerticalsPayload verticalsPayload = PayloadBuilder.buildAppOpen("open_intent", cardContext.getString(R.string.default_no_talk_scene_3));
            FullScreenStateHolder.getInstance().setAnimating(true);
            PayloadSender.dispatch((VivoPayload) verticalsPayload);
        } catch (Exception e) {
            LogUtils2.d(TAG, "openCalendar happened exception");
        }
    }
}
