/*
 * Renders a card either as a hosted card created through CardClient (whole cards with cardType 1,
 * and simple data) or as one of several native layouts inflated from ViewStubs (float types 0 to 4
 * and an offline calculator). bindCardData picks the path. Hosted cards are created 300 ms later
 * on the main thread by createCardNow, and its CardCreateListener puts the card's view into
 * contentLayout, caches it and attaches a CardMessageHandler. That handler parses the card's
 * messages into payloads, EventBus posts, audio playback and reports, and its speech callbacks
 * send playback state back to the card. Static fields share listeners, pending speech, the
 * open-new-card flag and a view cache across every instance, and attach and detach reset or
 * release that state.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.FullScreenVideoPlaybackEvent;
import com.vivo.agent.event.OpenSecondPageEvent;
import com.vivo.agent.event.SecondPageRenderFinshEvent;
import com.vivo.agent.executor.news.CardMediaPlayerUtil;
import com.vivo.agent.executor.news.NewsCardCallback;
import com.vivo.agent.executor.poetry.PoetryManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FloatHybridCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.DialogUtils;
import com.vivo.agent.util.HybridCardCacheUtils;
import com.vivo.agent.util.HybridCardReporter;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.ScrollCardView;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.sdk.CardClient;
import org.brivirel.card.sdk.CardManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridCardView extends ScrollCardView implements CardBindable {

    private static final String TAG = "HybridCardView";

    /**
     * Corner radius in pixels: 8dp converted once, with the application context, when the class
     * loads. It is spliced into themeConfig as both the top and the bottom radius.
     */
    private static final int cornerRadius = DensityUtils.dpToPx(AgentApplication.getContext(), 8.0F);

    // 指定内置主题传递给小程序渲染引擎
    public static final String themeConfig = "{ \"theme.borderTopRadius\":\"" + cornerRadius
            + "px\",\n    \"theme.borderBottomRadius\":\"" + cornerRadius
            + "px\",\n    \"theme.activeColor\":\"#D9ffffff\",\n    \"theme.backgroundColor\":\"#00FFFFFF\"\n}";

    /**
     * Time in milliseconds of the last CARD_REQUEST or OPEN_HAP_CARD message, accepted or
     * rejected. It is -1 until the first one, and it is static, so the 800 ms debounce covers
     * every card at once.
     */
    private static long lastClickTime = -1L;

    /**
     * Card views shared by all instances, keyed by the ascending integers that cacheCardView
     * assigns. The key is also stored in the HybridCardData, so a later bind of the same data can
     * reattach the view instead of creating a new card.
     */
    private static SparseArray<View> viewCache = new SparseArray<>();

    /**
     * Adapter position of the last whole-card data bound here; it is only logged and returned by
     * getPosition.
     */
    private int position;
    /**
     * Hosted card shown by this view. It is set when a card is reused from cardCache or by
     * CardCreateListener.onCreated, and it is destroyed and cleared on detach. The send* methods
     * do nothing while it is null.
     */
    private Card card = null;

    /**
     * Each stub and view pair below is inflated the first time its layout is needed. A non-null
     * view field is what prevents a second inflate, which a ViewStub does not allow.
     */
    private ViewStub wholeStub;
    private View wholeView;
    private ViewStub calculatorStub;
    private View calculatorView;
    private ViewStub floatTypeOneStub;
    private View floatTypeOneView;
    private ViewStub floatTypeZeroStub;
    private View floatTypeZeroView;
    private ViewStub floatTypeTwoStub;
    private View floatTypeTwoView;
    private ViewStub floatTypeThreeStub;
    private View floatTypeThreeView;
    private ViewStub floatTypeFourStub;
    private View floatTypeFourView;

    private Context context;
    /**
     * 1 selects the whole layout with contentLayout and the hosted card; any other value selects
     * the float layouts and float colours in the source footer.
     */
    private int cardType;
    /**
     * Container for the hosted card's view. It is only looked up after card_hybrid_whole is
     * inflated, so binds that use only float types leave it null.
     */
    private LinearLayout contentLayout;
    /**
     * Map from cache key to created Card, made by HybridCardCacheUtils in initForCardType(1). It
     * stays null for other types, and then every lookup, put and remove on it is skipped.
     */
    private ArrayMap<String, Card> cardCache;
    /**
     * Copied from HybridCardCacheUtils on each whole-card bind. onCreated reads it later to decide
     * whether the new card is stored in cardCache.
     */
    private boolean supportsCardCache;
    /**
     * Data string of the latest bind. onCreated shows a card only when this still equals the data
     * the card was created from, so a slow create for older data does not replace newer content.
     */
    private String currentData;
    /**
     * Handler attached to the current card; on detach its speech callback is installed as the TTS
     * listener.
     */
    private CardMessageHandler messageCallback;
    /**
     * Filled by SEND_MODULE_MAP messages. The handler writes into this same instance, so
     * getModuleDisList sees its updates.
     */
    private SparseIntArray moduleDisList = new SparseIntArray();
    /**
     * Number of moduleN entries a SEND_MODULE_MAP message is read for. Each handler copies it when
     * it is created, so a later change reaches only handlers made after it.
     */
    private int moduleCount;

    /**
     * Both listeners are static: once set on one instance, they serve the handlers of all
     * instances. The slider listener is cleared on detach; the page listener stays until it is
     * replaced.
     */
    private static SelectionListener sliderListener;
    private static CardRefreshListener pageListener;

    /**
     * Audio URL that was requested while it could not play (see playOrDeferSpeech), waiting for
     * the next qualifying onCompleted. Detach resets both the flag and the text.
     */
    private static boolean hasPendingSpeech;
    private static String pendingSpeechText;
    /**
     * Set when a card asks to open a new page with a query. It is cleared by
     * FullScreenInteractionEvent action 32, by attach or by detach. While it is set, onMessage and
     * deferred playback ignore the card, and onCompleted does not ask the card for more audio.
     */
    private static boolean openingNewCard;

    /**
     * Built from two parallel string arrays on each initForCardType call; a later put overwrites
     * an equal key.
     */
    private static final Map<String, String> dataReportMap = new HashMap<>();
    /**
     * Intent key of the most recently bound HybridCardData across all instances; the
     * picture-preview message reads it through getSrcIntentKey.
     */
    private static String srcIntentKey;

    static String getSrcIntentKey() {
        return srcIntentKey;
    }

    /**
     * The context is kept for resources and image loading. CardClient is not initialised until
     * initForCardType runs.
     */
    public HybridCardView(Context context) {
        super(context);
        this.context = context;
    }

    public HybridCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HybridCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void initForCardType(int type) {
        super.initForCardType(type);
        // A failure to initialise CardClient is only logged, and the rest of the setup below runs
        // anyway.
        try {
            CardClient.init(AgentApplication.getContext(), "0004", DeviceInfo.getAppVersionCode(context));
        } catch (Exception e) {
            LogUtils2.error(TAG, "init CardClient exception, " + e);
        }
        wholeStub = findViewById(R.id.card_hybrid_whole);
        this.cardType = type;
        // Types other than 1 never over-scroll. Type 1 inflates the card container at once, gets a
        // fresh card cache and allows over-scroll.
        if (type != 1) {
            // 禁止滚动越界效果
            this.setOverScrollMode(OVER_SCROLL_NEVER);

        } else {
            if (wholeView == null) {
                wholeView = wholeStub.inflate();
            }
            contentLayout = findViewById(R.id.content_id);
            cardCache = HybridCardCacheUtils.getInstance().newCardCache();
            this.setOverScrollMode(OVER_SCROLL_ALWAYS);
        }

        // The value array must have at least as many entries as the key array, or the loop throws
        // ArrayIndexOutOfBoundsException; any extra values are ignored.
        String[] dataReportKey = context.getResources().getStringArray(R.array.full_screen_data_report_key);
        String[] dataReportValue = context.getResources().getStringArray(R.array.full_screen_data_report_value);
        for (int i = 0; i < dataReportKey.length; i++) {
            dataReportMap.put(dataReportKey[i], dataReportValue[i]);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Release happens in order: drop the open flag, unregister from EventBus, pause card
        // audio, hand TTS callbacks to the last handler, clear pending speech and the slider
        // listener, then unhook the card's callback before destroying it, and last stop
        // speech-status updates.
        openingNewCard = false;
        EventBus.getDefault().unregister(this);
        if (CardMediaPlayerUtil.getInstance().isPlaying()) {
            CardMediaPlayerUtil.getInstance().pauseByType(0);
        }
        if (messageCallback != null) {
            SmartVoiceManager.getInstance().setTtsListener(messageCallback.speechCallback);
        }
        hasPendingSpeech = false;
        pendingSpeechText = "";
        sliderListener = null;
        if (card != null) {
            card.setMessageCallback(null);
            card.destroy();
            // values().remove drops the first cache entry that maps to this card, so a later bind
            // with the same rpk key creates a new card instead of reusing the destroyed one.
            if (cardCache != null) {
                cardCache.values().remove(card);
            }
            card = null;
        }
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils2.debug(TAG, "onVisibilityChanged : " + visibility);
        // The speech-status listener is registered only while this view is visible, so ASR status
        // reaches the card only then.
        if (visibility == View.VISIBLE) {
            AgentServiceManager.getInstance().addSpeechStatusListener(speechStatusListener);
        } else {
            AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
        }
        // During full-screen navigation no visibility status is sent to the card.
        if (FullScreenStateHolder.getInstance().getNavigable()) {
            return;
        }
        // A GONE ancestor makes the card receive GONE even when this view itself is VISIBLE.
        if (isHiddenByParent(this)) {
            sendVideoStatus("VISIBLE_STATUS", View.GONE);
        } else {
            sendVideoStatus("VISIBLE_STATUS", visibility);
        }

    }

    /**
     * Walks up the parents recursively and returns true at the first ancestor that is GONE. It
     * returns false at a null parent, at a parent that is not a ViewGroup, or at the android
     * content root. An INVISIBLE ancestor does not count as hidden.
     */
    private boolean isHiddenByParent(View view) {
        ViewParent parent = view.getParent();
        if (parent == null) {
            return false;
        }
        if (!(parent instanceof ViewGroup)) {
            return false;
        } else {
            // 到达内容根布局时停止向上查找
            ViewGroup parentGroup = (ViewGroup) parent;
            if (parentGroup.getId() == android.R.id.content) {
                return false;
            }
            int vc = parentGroup.getVisibility();
            if (vc == View.GONE) {
                return true;
            }
            return isHiddenByParent(parentGroup);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching clears any stale open-new-card flag and subscribes this view to EventBus;
        // onDetachedFromWindow does the matching unregister.
        openingNewCard = false;
        EventBus.getDefault().register(this);
    }

    @Override
    public void bindCardData(BaseCardData baseCardData) {
        super.bindCardData(baseCardData);
        // Data that is not HybridCardData gets only the base bind.
        if (!(baseCardData instanceof HybridCardData)) {
            return;
        }
        HybridCardData hybridCardData = (HybridCardData) baseCardData;
        srcIntentKey = ((HybridCardData) baseCardData).getSrcIntentKey();
        // 绑定数据时如果还在进行音频播放的话，需要停止
        if (CardMediaPlayerUtil.getInstance().isPlaying()) {
            CardMediaPlayerUtil.getInstance().pauseByType(0);
        }

        // Simple data always uses the whole container and the fixed cache key "stocks". Type 1
        // passes the raw data, and other types pass the float-specific string.
        if (hybridCardData.isSimpleData()) {
            wholeStub = findViewById(R.id.card_hybrid_whole);
            if (wholeView == null) {
                wholeView = wholeStub.inflate();
            }
            contentLayout = findViewById(R.id.content_id);
            if (cardType == 1) {
                currentData = hybridCardData.getData();
            } else {
                currentData = hybridCardData.getFloatSimpleCardData();
            }
            loadCardAsync(hybridCardData, hybridCardData.getCardRpk(), currentData, "stocks", hybridCardData.isLastData());
            return;
        }
        if (cardType == 1) {
            // The native calculator layout is used instead of a hosted card only when the intent
            // key is JI_SUAN_QI and the data is offline.
            boolean isJuSuanQi = TextUtils.equals(srcIntentKey, "JI_SUAN_QI") && hybridCardData.isOffline();

            if (isJuSuanQi) {
                bindCalculatorCard(hybridCardData.getFloatHybridCardData());
                return;
            } else {
                hybridCardData.setLoaded(true);
                position = hybridCardData.getAdapterPosition();
                // A positive view-cache key means this data's view was built before. The cached
                // view is reused only when detachFromParent finds a ViewGroup parent; otherwise
                // the code goes on to reuse or create a card below.
                if (hybridCardData.getViewCacheKey() > 0) {
                    View cacheView = viewCache.get(hybridCardData.getViewCacheKey());
                    if (cacheView != null) {
                        LogUtils2.debug(TAG, "loadCardData  mPosition: " + position + " mViewCache.size:"
                                + viewCache.size() + " cacheKey: " + hybridCardData.getViewCacheKey());
                        if (detachFromParent(cacheView)) {
                            contentLayout.addView(cacheView);
                            return;
                        }
                    }
                }
                int height = hybridCardData.getItemHeight();
                String data = hybridCardData.getData();
                String rpk = hybridCardData.getCardRpk();
                LogUtils2.debug(TAG, "loadCardData mPosition " + position + " height " + height
                        + " isLastData " + hybridCardData.isLastData() + " this.toString: " + toString()
                        + ", rpk :" + rpk);
                LogUtils2.debug(TAG, "loadCardData onCreate data");
                currentData = data;
                // The rpk is turned into a cache key, and the lookup runs only when this view has
                // a cardCache.
                String cardRpkKey = HybridCardCacheUtils.getInstance().buildCardKey(rpk);
                card = null;
                if (cardCache != null) {
                    card = cardCache.get(cardRpkKey);
                }
                LogUtils2.debug(TAG, "loadCardData mCard");
                supportsCardCache = HybridCardCacheUtils.getInstance().isHybridSupported();
                // With caching supported, a cached Card is reattached and refreshed with message
                // 1002 followed by 1001 carrying the new data. Without caching, loadCardAsync gets
                // an empty key, and onCreated then skips the cardCache put.
                if (supportsCardCache) {
                    if (card == null) {
                        LogUtils2.debug(TAG, "loadCardData support cache show new card");
                        // Content is hidden only while other cards are cached. onCreated or
                        // onFailed makes it visible again.
                        if (cardCache != null && !cardCache.isEmpty()) {
                            contentLayout.setVisibility(View.INVISIBLE);
                        }
                        loadCardAsync(hybridCardData, rpk, data, cardRpkKey, hybridCardData.isLastData());
                    } else {
                        // The container is set back to WRAP_CONTENT before the reused view is
                        // added, so it is not held at any earlier fixed height.
                        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                        LogUtils2.debug(TAG, "loadCardData layoutParams.height = -2 position " + this.position);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        contentLayout.setLayoutParams(layoutParams);
                        contentLayout.removeAllViews();
                        RelativeLayout.LayoutParams innerParams =
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        View cardView = card.getView();
                        detachFromParent(cardView);
                        contentLayout.addView(cardView, innerParams);
                        // The reused card gets a fresh message handler, and the agent is notified
                        // with 13, the same value onCreated sends for a last card.
                        card.sendMessage(1002, "{\"hybrid_code\": 1002}");
                        card.sendMessage(1001, data);
                        bindMessageCallback(card, hybridCardData);
                        EventDispatcher.getInstance().notifyAgent(13);
                        LogUtils2.debug(TAG, "loadCardData reuse card view " + card.toString());
                    }
                } else {
                    LogUtils2.debug(TAG, "loadCardData not support cache show new card");
                    // 缓存键为空，不缓存该卡片
                    loadCardAsync(hybridCardData, rpk, data, "", hybridCardData.isLastData());
                }
            }
            // Clearing the flag means a later rebind of this data that creates a card again
            // notifies 17 instead of 13. The early returns above skip this line.
            hybridCardData.setLastData(false);
        } else {
            // Float binds choose a native layout by the float data's own card type, 0 to 4. Null
            // float data or any other type leaves the view unchanged.
            FloatHybridCardData floatHybridCardData = hybridCardData.getFloatHybridCardData();

            if (floatHybridCardData == null) {
                return;
            }

            // This local hides the field cardType; the field still holds the view type, which
            // bindSourceInfoWithIcon reads.
            int cardType = floatHybridCardData.getCardType();
            switch (cardType) {
                case 0:
                    bindFloatTypeZero(floatHybridCardData);
                    break;
                case 1:
                    bindFloatTypeOne(floatHybridCardData);
                    break;
                case 2:
                    bindFloatTypeTwo(floatHybridCardData);
                    break;
                case 3:
                    bindFloatTypeThree(floatHybridCardData);
                    break;
                case 4:
                    bindFloatTypeFour(floatHybridCardData);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so the latest call wins for every instance; detach clears it.
     */
    public void setSliderListener(SelectionListener listener) {
        sliderListener = listener;
    }

    /**
     * Static as well; refreshCalculatorPage calls it on the main thread after a SEND_MODULE_MAP
     * message.
     */
    public void setPageListener(CardRefreshListener listener) {
        pageListener = listener;
    }

    /** setPageListener under the name the Baike page calls it by; null unhooks it. */
    public void bindMessageCallback(CardRefreshListener listener) {
        setPageListener(listener);
    }

    /** Readies the view as the whole quick-app card that a Baike page holds below its top view. */
    public void init() {
        initForCardType(1);
    }

    /**
     * An empty title or result leaves the previous text in place. The footer always shows the
     * calculator icon, and a non-empty footer string turns the bottom text on; this method never
     * turns it off.
     */
    private void bindCalculatorCard(FloatHybridCardData floatHybridCardData) {
        if (calculatorView == null) {
            calculatorStub = findViewById(R.id.card_hybrid_full_calculator);
            calculatorView = calculatorStub.inflate();
        }

        TextView topTextView = calculatorView.findViewById(R.id.type_calculate_top);
        TextView bottomTextView = calculatorView.findViewById(R.id.type_calculate_bottom);
        CardSourceView footerView = calculatorView.findViewById(R.id.card_source_view);

        String title = floatHybridCardData.getTitle();
        String result = floatHybridCardData.getResult();
        if (!TextUtils.isEmpty(title)) {
            topTextView.setText(title);
        }
        if (!TextUtils.isEmpty(result)) {
            bottomTextView.setText(result);
        }

        bindSourceInfoWithIcon(floatHybridCardData, footerView, R.drawable.icon_source_calculate);

        if (!TextUtils.isEmpty(floatHybridCardData.getFooter())) {
            footerView.setBottomText(floatHybridCardData.getFooter());
            footerView.setBottomTextVisibility(true);
        }
    }

    /**
     * Same text ids as the calculator layout, but the footer icon comes from the data through
     * bindSourceInfo.
     */
    private void bindFloatTypeZero(FloatHybridCardData floatHybridCardData) {
        if (floatTypeZeroView == null) {
            floatTypeZeroStub = findViewById(R.id.card_hybrid_float_type_zero);
            floatTypeZeroView = floatTypeZeroStub.inflate();
        }

        TextView topTextView = floatTypeZeroView.findViewById(R.id.type_calculate_top);
        TextView bottomTextView = floatTypeZeroView.findViewById(R.id.type_calculate_bottom);
        CardSourceView footerView = floatTypeZeroView.findViewById(R.id.card_source_view);

        String title = floatHybridCardData.getTitle();
        String result = floatHybridCardData.getResult();
        if (!TextUtils.isEmpty(title)) {
            topTextView.setText(title);
        }
        if (!TextUtils.isEmpty(result)) {
            bottomTextView.setText(result);
        }

        bindSourceInfo(floatHybridCardData, footerView);

        if (!TextUtils.isEmpty(floatHybridCardData.getFooter())) {
            footerView.setBottomText(floatHybridCardData.getFooter());
            footerView.setBottomTextVisibility(true);
        }
    }

    /**
     * A null title or subtitle hides its view, while an empty string is shown as empty text. The
     * picture loads only for a non-null URL, with the default avatar as placeholder.
     */
    private void bindFloatTypeOne(FloatHybridCardData floatHybridCardData) {
        if (floatTypeOneView == null) {
            floatTypeOneStub = findViewById(R.id.card_hybrid_float_type_one);
            floatTypeOneView = floatTypeOneStub.inflate();
        }

        TextView topTextView = floatTypeOneView.findViewById(R.id.hybrid_float_card_main_title);
        TextView bottomTextView = floatTypeOneView.findViewById(R.id.hybrid_float_card_subtitle);
        ImageView imageView = floatTypeOneView.findViewById(R.id.hybrid_float_card_content_image);
        CardSourceView footerView = floatTypeOneView.findViewById(R.id.foot_view);

        String title = floatHybridCardData.getTitle();
        String subTitle = floatHybridCardData.getSubTitle();

        if (title == null) {
            topTextView.setVisibility(View.GONE);
        } else {
            topTextView.setText(title);
        }

        if (subTitle == null) {
            bottomTextView.setVisibility(View.GONE);
        } else {
            bottomTextView.setText(subTitle);
        }

        String pic = floatHybridCardData.getPic();
        if (pic != null) {
            ImageLoader.getInstance().loadCenterCropPlaceholder(context, pic,
                    imageView, R.drawable.ic_jovi_va_png_search_avatar_default);
        }

        bindSourceInfo(floatHybridCardData, footerView);
    }

    /**
     * Title and content follow the same rule: null hides the view. The image uses the same
     * placeholder as type one.
     */
    private void bindFloatTypeTwo(FloatHybridCardData floatHybridCardData) {
        if (floatTypeTwoView == null) {
            floatTypeTwoStub = findViewById(R.id.card_hybrid_float_type_two);
            floatTypeTwoView = floatTypeTwoStub.inflate();
        }

        TextView mainTitle = floatTypeTwoView.findViewById(R.id.hybrid_float_card_main_title);
        TextView content = floatTypeTwoView.findViewById(R.id.hybrid_float_card_text_content);
        ImageView imageView = floatTypeTwoView.findViewById(R.id.hybrid_float_card_content_image);
        CardSourceView footerView = floatTypeTwoView.findViewById(R.id.foot_view);

        String title = floatHybridCardData.getTitle();
        if (title == null) {
            mainTitle.setVisibility(View.GONE);
        } else {
            mainTitle.setText(title);
        }

        String mainContent = floatHybridCardData.getContent();
        if (mainContent == null) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(mainContent);
        }

        String picUrl = floatHybridCardData.getPic();
        if (picUrl != null) {
            ImageLoader.getInstance().loadCenterCropPlaceholder(context, picUrl, imageView,
                    R.drawable.ic_jovi_va_png_search_avatar_default);
        }

        bindSourceInfo(floatHybridCardData, footerView);
    }

    /**
     * Only non-empty strings are written, and each TextView is null-checked before it is used.
     */
    private void bindFloatTypeThree(FloatHybridCardData floatHybridCardData) {
        if (floatTypeThreeView == null) {
            floatTypeThreeStub = findViewById(R.id.card_hybrid_float_type_three);
            floatTypeThreeView = floatTypeThreeStub.inflate();
        }

        TextView title = floatTypeThreeView.findViewById(R.id.card_title);
        TextView content = floatTypeThreeView.findViewById(R.id.card_content);
        CardSourceView footerView = floatTypeThreeView.findViewById(R.id.card_source_view);

        String mainContent = floatHybridCardData.getContent();
        String mainTitle = floatHybridCardData.getTitle();

        if (content != null && !TextUtils.isEmpty(mainContent)) {
            content.setText(mainContent);
        }
        if (title != null && !TextUtils.isEmpty(mainTitle)) {
            title.setText(mainTitle);
        }

        bindSourceInfo(floatHybridCardData, footerView);
    }

    /**
     * Only the content text and the footer are bound; empty content leaves the old text.
     */
    private void bindFloatTypeFour(FloatHybridCardData floatHybridCardData) {
        if (floatTypeFourView == null) {
            floatTypeFourStub = findViewById(R.id.card_hybrid_float_type_four);
            floatTypeFourView = floatTypeFourStub.inflate();
        }

        TextView content = floatTypeFourView.findViewById(R.id.card_content);
        CardSourceView footerView = floatTypeFourView.findViewById(R.id.card_source_view);

        String mainContent = floatHybridCardData.getContent();
        if (!TextUtils.isEmpty(mainContent)) {
            content.setText(mainContent);
        }

        bindSourceInfo(floatHybridCardData, footerView);
    }

    /**
     * -1 is not a positive resource id, so bindSourceInfoWithIcon falls back to the data's icon
     * URL or the default icon.
     */
    private void bindSourceInfo(FloatHybridCardData floatHybridCardData, CardSourceView footerView) {
        bindSourceInfoWithIcon(floatHybridCardData, footerView, -1);
    }

    private void bindSourceInfoWithIcon(FloatHybridCardData floatHybridCardData, CardSourceView footerView, int resId) {
        String icon = floatHybridCardData.getIcon();
        // A layout without a footer binds nothing. Otherwise, cards that are not whole cards
        // switch the footer to float colours first.
        if (footerView == null) {
            return;
        } else {
            if (cardType != 1) {
                footerView.applyFloatColors();
            }
        }
        // A positive resId takes precedence over the icon URL. An empty URL sets the default icon
        // directly, and a non-empty one loads with the default icon as placeholder.
        if (resId > 0) {
            footerView.getImageViewIcon().setImageResource(resId);
        } else {
            if (!TextUtils.isEmpty(icon)) {
                ImageLoader.getInstance().loadCenterCropPlaceholder(context, icon,
                        footerView.getImageViewIcon(), R.drawable.icon_sys_funtouch_default);
            } else {
                footerView.getImageViewIcon().setImageResource(R.drawable.icon_sys_funtouch_default);
            }
        }

        String source = floatHybridCardData.getSource();
        // A non-null source name is shown at 10sp and then announced for TalkBack.
        if (source != null) {
            footerView.getTextViewName().setText(source);
            footerView.getTextViewName().setTextSize(10.0f);
            footerView.announceTalkback();
        }

        String deeplink = floatHybridCardData.getDeeplink();
        // A deeplink turns on the check-more action, labelled with the data's tips or a default
        // string. The click reads the deeplink from the data again at tap time.
        if (deeplink != null) {
            String tips = floatHybridCardData.getTips() == null
                    ? getResources().getString(R.string.duer_bottom_more) : floatHybridCardData.getTips();
            footerView.setRithtText(tips);
            footerView.setCheckMoreVisibility(true);
            footerView.setCheckMoreClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppPayload(floatHybridCardData.getDeeplink());
                }
            });
        } else {
            footerView.setCheckMoreVisibility(false);
        }
    }

    /**
     * An empty URL does nothing. Otherwise the full-screen state is marked as animating and the
     * recognize type is set to 1 before the open-URL payload is dispatched, in the same order the
     * click message uses.
     */
    private void openAppPayload(String url) {
        if (!TextUtils.isEmpty(url)) {
            FullScreenStateHolder.getInstance().setAnimating(true);
            SmartVoiceManager.getInstance().isSpeaking();
            SmartVoiceManager.getInstance().onRecognizeType(1);
            PayloadSender.dispatch(PayloadBuilder.buildOpenUrl(url));
        }
    }

    /**
     * Keys 1 to 10 are given out while fewer than ten views are held. After that, each new key is
     * the largest key plus one and the entry with the smallest key is evicted, so ten views are
     * kept. Example: with keys 1..10 held, the next view gets 11 and key 1 is dropped. The key is
     * written into the data for bindCardData to find.
     */
    private void cacheCardView(HybridCardData data, View view) {
        int cacheKey;
        if (viewCache.size() < 10) {
            cacheKey = viewCache.size() + 1;
        } else {
            cacheKey = viewCache.keyAt(viewCache.size() - 1) + 1;
            viewCache.removeAt(0);
        }
        data.setViewCacheKey(cacheKey);
        viewCache.put(cacheKey, view);
    }

    /**
     * Removes every child of the view's parent, not only this view, and returns true. A view
     * without a ViewGroup parent is left alone and false is returned; bindCardData uses that
     * result to decide whether a cached view can be reused.
     */
    public boolean detachFromParent(View view) {
        ViewParent vp = view.getParent();
        if (vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeAllViews();
            return true;
        }
        return false;
    }

    /**
     * Resets the container to WRAP_CONTENT and schedules createCardNow on the main thread after
     * 300 ms; the lambda keeps this view reachable until it runs. If the setup throws, for example
     * because contentLayout is null, the data's NLG text or a fallback string is shown as the
     * reply.
     */
    private void loadCardAsync(final HybridCardData data, final String rpk, final String
            cardData, final String cardRpkKey, boolean isLastCard) {
        try {
            ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(layoutParams);
            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> createCardNow(rpk, cardData, data, cardRpkKey, isLastCard),
                    300, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            LogUtils2.error(TAG, "load card failed!!", e);
            String replyText =
                    TextUtils.isEmpty(data.getNlgText()) ? context.getResources().getString(R.string.world_cup_data_wrong) :
                            data.getNlgText();
            EventDispatcher.getInstance().requestDisplay(replyText);
        }
    }

    /**
     * 内部实际创建卡片的方法，用于在主线程直接创建卡片
     */
    private void createCardNow(String rpk, String cardData, HybridCardData data, String cardRpkKey, boolean isLastCard) {
        // The theme is set again before every create, so each card gets the radii and colours from
        // themeConfig.
        CardClient.getInstance().setTheme(themeConfig);

        // The listener receives the bind data, then the data string, then the cache key, after the
        // view itself.
        CardClient.getInstance().createCard(rpk, cardData,"",
                new CardCreateListener(this, data, cardData, cardRpkKey, isLastCard));
    }

    /**
     * Handles the result of one create request. Its cardRpk field actually receives the card data
     * string from createCardNow, and cacheKey receives the rpk cache key. The view is held through
     * a WeakReference, but as an inner class the listener also keeps a reference to the outer
     * view.
     */
    private class CardCreateListener implements CardListener {
        private final WeakReference<HybridCardView> viewRef;
        private final HybridCardData cardData;
        private final String cardRpk;
        private final String cacheKey;
        private final boolean isLastCard;

        public CardCreateListener(HybridCardView viewRef, HybridCardData cardData, String cardRpk,
                                  String cacheKey, boolean isLastCard) {
            this.viewRef = new WeakReference<>(viewRef);
            this.cardData = cardData;
            this.cardRpk = cardRpk;
            this.cacheKey = cacheKey;
            this.isLastCard = isLastCard;
        }

        @Override
        public void onCreated(Card card) {
            HybridCardView viewRef = this.viewRef.get();
            if (viewRef == null) {
                return;
            }
            // The message callback is attached to any non-null card, even one whose view is then
            // not shown.
            if (card != null) {
                viewRef.bindMessageCallback(card, cardData);
            }
            LinearLayout contentLayout = viewRef.contentLayout;
            String currentData = viewRef.currentData;
            Context context = viewRef.context;
            ArrayMap<String, Card> cardCache = viewRef.cardCache;
            boolean supportsCardCache = viewRef.supportsCardCache;

            // The container is made visible in every case, which undoes the INVISIBLE state set
            // while waiting for a card that was not cached.
            contentLayout.setVisibility(View.VISIBLE);
            LogUtils2.debug(TAG, viewRef.toString() + " onCreateFinish data");
            if (card != null && card.getView() != null) {
                HybridCardView.this.card = card;
                // The card is shown only when the view's current data still equals the data it was
                // created from; otherwise it is only stored and cached.
                if (currentData.equals(cardRpk)) {
                    contentLayout.removeAllViews();
                    View cardView = card.getView();
                    detachFromParent(cardView);
                    RelativeLayout.LayoutParams innerParams =
                            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLayout.addView(cardView, innerParams);
                    LogUtils2.debug(TAG, "show new create card , isLastCard = "
                            + isLastCard
                            + "    AllCards:" + CardManager.getAllCards().size() +
                            "   wholeCard:" + contentLayout.getChildCount());
                    // The agent is notified with 13 for the last card and 17 for any other card.
                    if (isLastCard) {
                        EventDispatcher.getInstance().notifyAgent(13);
                    } else {
                        EventDispatcher.getInstance().notifyAgent(17);
                    }
                    HybridCardView.this.cacheCardView(cardData, cardView);
                }
                // The cache state is marked true. The card goes into cardCache only if caching was
                // supported at bind time, a cache exists and the key is non-empty.
                HybridCardCacheUtils.getInstance().updateHybridState(true);
                if (supportsCardCache && cardCache != null
                        && !TextUtils.isEmpty(cacheKey)) {
                    cardCache.put(cacheKey, card);
                    LogUtils2.debug(TAG, "cache new create card  key " + cacheKey);
                }

                // Turns off nested scrolling on the first child of the card root's first child. An
                // empty group ends the method early, and a cast failure on a view that is not a
                // ViewGroup is only logged.
                try {
                    View cardRootView = card.getView();
                    if (((ViewGroup) cardRootView).getChildCount() == 0) {
                        return;
                    }
                    ViewGroup nestRoot = (ViewGroup) ((ViewGroup) cardRootView).getChildAt(0);
                    if (nestRoot.getChildCount() == 0) {
                        return;
                    }
                    View firstChildView = nestRoot.getChildAt(0);
                    if (firstChildView == null) {
                        return;
                    }
                    firstChildView.setNestedScrollingEnabled(false);
                } catch (Exception e) {
                    LogUtils2.info(TAG, "cardView setNestedScrollingEnabled error");
                }

            } else {
                // A null card, or a card without a view, shows the data's NLG text or a fallback
                // string as the reply.
                LogUtils2.error(TAG, "card is null!!");
                String replyText =
                        TextUtils.isEmpty(cardData.getNlgText()) ? context.getResources().getString(R.string.world_cup_data_wrong) :
                                cardData.getNlgText();
                EventDispatcher.getInstance().requestDisplay(replyText);
            }
        }

        /**
         * Posted to the main thread by onFailed for the listed error codes.
         */
        private void showCardError() {
            ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.hybrid_card_error), Toast.LENGTH_SHORT);
        }

        @Override
        public boolean onUpdate() {
            LogUtils2.debug(TAG, "onUpdate");
            return true;
        }

        @Override
        public void onFailed(int errorCode) {
            LogUtils2.debug(TAG, "onFailed i :" + errorCode);
            // Six specific codes also show an error toast. Every failure makes the container
            // visible again on the main thread, because it may have been set INVISIBLE while the
            // card loaded.
            if (errorCode == 300 || errorCode == 100000010 || errorCode == 100000012 || errorCode == 100000014 || errorCode == 100000016 || errorCode == 100000017) {
                TaskExecutor.getInstance().scheduleOnMain(() -> showCardError());
            }
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                HybridCardView view = viewRef.get();
                if (view != null && view.contentLayout != null) {
                    view.contentLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onReloadStart() {
            LogUtils2.debug(TAG, "onReloadStart");
        }

        @Override
        public void onReloadEnd() {
            LogUtils2.debug(TAG, "onReloadEnd");
        }
    }

    /**
     * A new handler is made for each bind. It shares moduleDisList, takes a snapshot of
     * moduleCount and registers itself as a TTS listener. The card is asked for audio with 603
     * unless fake VAD is on and keyboard mode is unavailable.
     */
    private void bindMessageCallback(Card card, HybridCardData cardData) {
        messageCallback = new CardMessageHandler(cardData, card, moduleDisList, moduleCount);
        card.setMessageCallback(messageCallback);
        if (!SmartVoiceManager.getInstance().isFakeVad() || SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable()) {
            card.sendMessage(603, "getAudioMessage");
        }
    }

    /**
     * Turns the card's messages into app actions and sends speech and seek progress back to the
     * card. It keeps the code of the last event message so its callbacks can reply on it. Because
     * the class is static, it reaches view state only through the static fields and the values
     * passed to its constructor.
     */
    private static class CardMessageHandler implements CardMessageCallback {
        private HybridCardData cardData;
        private Card card;
        private int lastMessageCode;
        private SparseIntArray disList;
        private int moduleCountValue;

        public CardMessageHandler(HybridCardData cardData, Card card, SparseIntArray disList, int moduleCountValue) {
            this.cardData = cardData;
            this.card = card;
            this.disList = disList;
            this.moduleCountValue = moduleCountValue;
            // speechCallback is a field initialiser, which Java runs before this constructor body,
            // so the listener registered here is never null.
            SmartVoiceManager.getInstance().addTtsListener(speechCallback);
        }

        @Override
        public void onMessage(int code, String s) {
            LogUtils2.error(TAG, "code :" + code + ", mOpenNewCard =" + openingNewCard + " , s :" + s);
            try {
                // While a new card is opening, every message is dropped, including render-finished
                // codes.
                if (openingNewCard) {
                    return;
                }
                // Code 1005 posts render-finished without returning, so its payload is still
                // handled below.
                if (code == 1005) {
                    // 渲染完成
                    EventBus.getDefault().post(new SecondPageRenderFinshEvent(TAG));
                }
                // The two plain strings toggle full screen (37 to exit, 36 to enter) and skip JSON
                // parsing. Any other non-empty string must be a JSON object, or the JSONException
                // is logged by the catch below.
                if (!TextUtils.isEmpty(s)) {
                    if (TextUtils.equals("exitFullScreen", s)) {
                        EventBus.getDefault().post(new FullScreenInteractionEvent(37));
                        return;
                    } else if (TextUtils.equals("fullScreen", s)) {
                        EventBus.getDefault().post(new FullScreenInteractionEvent(36));
                        return;
                    }
                    JSONObject object = new JSONObject(s);
                    String key = object.optString("key");
                    String value = object.optString("value");
                    String subValue = value;
                    String event = object.optString("event");
                    String name = object.optString("name");
                    String data = object.optString("data");
                    String modules = object.optString("modules");
                    int playIndex = object.optInt("playIndex");
                    LogUtils2.debug(TAG, "key :" + key + "    event :" + event + "    playIndex:" + playIndex);
                    // The value is parsed as an int for progress handling; a non-numeric or empty
                    // value leaves 0.
                    int indexValue = 0;
                    try {
                        indexValue = Integer.parseInt(value);
                    } catch (Exception e) {
                    }
                    // With a non-empty value, an installed app with both appLink and package opens
                    // appLink; otherwise the value itself is opened. Both carry the session id,
                    // and the report gets whatever was opened. With an empty value but a package,
                    // an installed app opens appLink and a missing app opens its download page,
                    // and the report value stays empty.
                    if ("click".equals(key)) {
                        String reportValue = "";
                        String appLink = object.optString("appLink");
                        String appPkName = object.optString("appPackageName");
                        FullScreenStateHolder.getInstance().setAnimating(true);
                        SmartVoiceManager.getInstance().isSpeaking();
                        SmartVoiceManager.getInstance().onRecognizeType(1);
                        if (!TextUtils.isEmpty(value)) {
                            VerticalsPayload payload;
                            if (!TextUtils.isEmpty(appLink) && !TextUtils.isEmpty(appPkName)
                                    && AppSelectUtil.isAppInstalled(AgentApplication.getContext(), appPkName)) {
                                payload = PayloadBuilder.buildOpenUrlWithSession(appLink, cardData.getSessionId());
                                subValue = appLink;
                            } else {
                                payload = PayloadBuilder.buildOpenUrlWithSession(value, cardData.getSessionId());
                            }
                            PayloadSender.dispatch(payload);
                            reportValue = subValue;
                        } else if (!TextUtils.isEmpty(appPkName)) {
                            if (AppSelectUtil.isAppInstalled(AgentApplication.getContext(), appPkName)) {
                                PayloadSender.dispatch(PayloadBuilder.buildOpenUrlWithSession(appLink, cardData.getSessionId()));
                            } else {
                                PayloadSender.dispatch(PayloadBuilder.buildAppDetailDownload(appPkName, null,
                                        true, AgentApplication.getContext().getString(R.string.chat_download_app_text)));
                            }
                        }
                        HybridCardReporter.instance.reportCardButtonWithPage(cardData, name, reportValue, modules);
                    } else if (TextUtils.equals(key, "PREVIEW_PICTURE")) {
                        String pictureUrl = object.optString("url");
                        LogUtils2.debug(TAG, "PREVIEW_PICTURE " + pictureUrl);
                        FullScreenInteractionEvent fullScreenInteractionEvent =
                                new FullScreenInteractionEvent(2);
                        List<String> dataList = new ArrayList<>();
                        fullScreenInteractionEvent.setData(dataList);
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            dataList.add(pictureUrl);
                        } else {
                            JSONArray jsonArray = object.optJSONArray("urls");
                            if (jsonArray != null) {
                                boolean isJBH = TextUtils.equals("JIANBIHUA_VA", getSrcIntentKey());
                                Map<String, String> dataDesMap = new HashMap<>();
                                fullScreenInteractionEvent.setDataDescriptionMappingMap(dataDesMap);
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String url = jsonObject.optString("url");
                                    dataList.add(url);
                                    if (isJBH) {
                                        dataDesMap.put(url, jsonObject.optString("name"));
                                    }
                                }
                            } else {
                                // 没有图片时，给一个空串
                                dataList.add("");
                            }
                            fullScreenInteractionEvent.setClickImageIndex(object.optInt("cIndex"));
                        }
                        HybridCardReporter.instance.reportCardButtonWithPage(cardData, name, subValue, modules);
                        EventBus.getDefault().post(fullScreenInteractionEvent);
                    } else if (!TextUtils.isEmpty(event)) {
                        // Storing the code lets speechCallback and seekCallback reply to the card
                        // on the code of the message that started playback.
                        lastMessageCode = code;
                        switch (event) {
                            // Stops user speech and then plays at once, with nothing deferred;
                            // this is the only place playAudioUrlExclusive is used.
                            case "CARD_TTS_PlAY":
                                if (!TextUtils.isEmpty(subValue)) {
                                    SpeechManager.getInstance().onStopByUser();
                                    CardMediaPlayerUtil.getInstance().playAudioUrlExclusive(subValue,
                                            speechCallback);
                                }
                                break;
                            // Playback waits 100 ms on a normal thread, and playOrDeferSpeech may
                            // still defer it.
                            case "CARD_AUDIO_PLAY":
                                PoetryManager.getInstance().setPlayIndex(playIndex);
                                String finalSubValue = subValue;
                                TaskExecutor.getInstance().postNormalDelayed(() -> playOrDeferSpeech(finalSubValue, object),
                                        100, TimeUnit.MILLISECONDS);
                                break;
                            case "REFRESH_AUDIO_PROGRESS": // 调节进度条进度
                                // Example: value "100" stops playback and sends 601 onCompleted to
                                // the card. Value "40" seeks if card audio is playing, and
                                // otherwise answers onSeekToEnd at once on the same code.
                                if (indexValue >= 100) {
                                    CardMediaPlayerUtil.getInstance().stopByType(0);
                                    card.sendMessage(601, "onCompleted");
                                } else {
                                    if (CardMediaPlayerUtil.getInstance().isHybridCardPlaying()) {
                                        CardMediaPlayerUtil.getInstance().seekTo(indexValue, seekCallback);
                                    } else {
                                        card.sendMessage(code, "onSeekToEnd");
                                    }
                                }
                                break;
                            case "CARD_AUDIO_SUSPEND":
                                CardMediaPlayerUtil.getInstance().pauseByType(0);
                                break;
                            case "CARD_AUDIO_RESUME":
                                // optInt returns 0 when progress is missing, so a missing value
                                // seeks to the start before resuming. Values outside 0 to 99
                                // resume without a seek.
                                int progress = object.optInt("progress");
                                if (progress >= 0 && progress < 100) {
                                    CardMediaPlayerUtil.getInstance().seekTo(progress, seekCallback);
                                }

                                CardMediaPlayerUtil.getInstance().resumeByType(0);
                                break;
                            case "APPER_EVENT":
                                HybridCardReporter.instance.reportCardContentWithModule(cardData, name, modules);
                                break;
                            case "CARD_RENDER_FINISH":
                                EventBus.getDefault().post(new SecondPageRenderFinshEvent(TAG));
                                break;
                            case "CARD_REQUEST":
                            case "OPEN_HAP_CARD":
                                boolean hasCardRequest = TextUtils.equals("CARD_REQUEST", event);

                                // Only OPEN_HAP_CARD is capped, at 15 open dialogs; CARD_REQUEST
                                // skips this check.
                                if (!hasCardRequest && FloatFullscreenCardManager.getInstance().getDialogCount() >= 15) {
                                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                                        showMaxCountToast();
                                    });
                                    return;
                                }
                                long currentTime = System.currentTimeMillis();
                                // Messages less than 800 ms apart are dropped, and a dropped one
                                // still moves lastClickTime. With steady taps every 500 ms, every
                                // tap after the first accepted one is dropped.
                                if (currentTime - lastClickTime < 800) {
                                    LogUtils2.error(TAG, "click time is too short between twice");
                                    lastClickTime = currentTime;
                                    return;
                                }

                                // OpenSecondPageEvent is posted for every accepted message, even
                                // when the query is empty and no command follows.
                                EventBus.getDefault().post(new OpenSecondPageEvent());

                                lastClickTime = currentTime;
                                String sid = object.optString("sid");
                                String sole = object.optString("sole");
                                String query = object.optString("query");
                                String back = object.optString("back");
                                String pageName = object.optString("name");
                                String subPageTitle = object.optString("sub_page_title");
                                String querySource = object.optString("querySource");
                                // A non-empty query sets openingNewCard, pauses audio and stores
                                // sid, sole and the sub page title as NLU slots. CARD_REQUEST
                                // sends the query with its numeric querySource, and sends nothing
                                // when that is missing or not a number. OPEN_HAP_CARD sends with
                                // 23 when back is "need", and otherwise with 36 and false.
                                if (!TextUtils.isEmpty(query)) {
                                    openingNewCard = true;
                                    if (CardMediaPlayerUtil.getInstance().isPlaying()) {
                                        CardMediaPlayerUtil.getInstance().pauseByType(0);
                                    }
                                    EventDispatcher.getInstance().putNluSlot("hybrid_sid", sid);
                                    EventDispatcher.getInstance().putNluSlot("hybrid_sole", sole);
                                    EventDispatcher.getInstance().putNluSlot("sub_page_title", subPageTitle);
                                    LogUtils2.debug(TAG, "isCardRequest = " + hasCardRequest + " , querySource = " + querySource + " , back = " + TextUtils.equals(back, "need"));
                                    int intSource = -1;
                                    try {
                                        intSource = Integer.parseInt(querySource);
                                    } catch (Exception e) {
                                    }
                                    if (hasCardRequest && intSource != -1) {
                                        EventDispatcher.getInstance().sendCommand(query, intSource);
                                    } else if (!hasCardRequest) {
                                        if (TextUtils.equals(back, "need")) {
                                            EventDispatcher.getInstance().sendCommand(query, 23);
                                        } else {
                                            EventDispatcher.getInstance().sendCommand(query,
                                                    36, false);
                                        }
                                    }
                                }

                                HybridCardReporter.instance.reportCardButtonWithPage(cardData, pageName, "", modules);
                                break;
                            case "SLIDE_CARD":
                                // The static listener is checked here and again in adjustSlider on
                                // the main thread, because detach may clear it in between.
                                if (sliderListener != null) {
                                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                                        adjustSlider(object);
                                    });
                                }
                                break;
                            case "SEND_MODULE_MAP":
                                // data must be a JSON object with integer keys module0 to
                                // module(n-1) for the handler's module count. A missing key throws
                                // JSONException, which stops the loop and skips the refresh. With
                                // a count of 0, nothing is read but the page still refreshes.
                                JSONObject object1 = new JSONObject(data);
                                for (int j = 0; j < moduleCountValue; j++) {
                                    disList.append(j, object1.getInt("module" + j));
                                }
                                TaskExecutor.getInstance().scheduleOnMain(() -> {
                                    refreshCalculatorPage();
                                });
                                break;
                            case "BURIED_POINT":
                                if (!TextUtils.isEmpty(data)) {
                                    // The whole data object is converted into a string map for the
                                    // report, which is sent only when data_id is present. A Gson
                                    // failure ends up in the JsonSyntaxException catch.
                                    Gson gson = new Gson();
                                    Map<String, String> dataMap = gson.fromJson(data, new TypeToken<Map<String,
                                            String>>() {
                                    }.getType());
                                    String dataId = new JSONObject(data).optString("data_id");
                                    if (!TextUtils.isEmpty(dataId)) {
                                        HybridCardReporter.instance.reportCardEvent(cardData, dataId, dataMap);
                                    }
                                }
                                break;
                            case "TOAST_EVENT":
                                String toast = subValue;
                                if (!TextUtils.isEmpty(toast)) {
                                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                                        showToast(toast);
                                    });
                                }
                                break;
                            case "CARD_PHONE_NUMBERS":
                                // optString returns an empty string when phonenumber is missing,
                                // so the split yields at least one entry and the dialog is still
                                // requested.
                                String[] phoneNumbers = object.optString("phonenumber").split(",");
                                if (phoneNumbers != null) {
                                    List<String> numberList = new ArrayList<>();
                                    for (String number : phoneNumbers) {
                                        numberList.add(number);
                                    }
                                    TaskExecutor.getInstance().scheduleOnMain(() -> {
                                        showPhoneDialog(numberList);
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (JSONException | JsonSyntaxException e) {
                LogUtils2.error(TAG, "parse card click data failed!!", e);
            }
        }

        /**
         * Plays only when the agent is not running, full-screen keep-alive is on and nothing is
         * recording. Otherwise the URL becomes the pending speech, replacing any earlier one, for
         * onCompleted to play. When the conditions are met but the URL is empty, nothing happens.
         */
        private void playOrDeferSpeech(String audioUrl, JSONObject object) {
            if (openingNewCard) {
                return;
            }
            if (!SmartVoiceManager.getInstance().isAgentRunning()
                    && FullScreenStateHolder.getInstance().getKeepAlive()
                    && !SmartVoiceManager.getInstance().isRecording()) {
                if (!TextUtils.isEmpty(audioUrl)) {
                    SpeechManager.getInstance().onStopByUser();
                    int progress = object.optInt("progress");
                    CardMediaPlayerUtil.getInstance().playAudioUrl(audioUrl,
                            speechCallback, progress);
                }
            } else {
                // 暂不能播放时先记录，播报结束后再播放
                HybridCardView.hasPendingSpeech = true;
                HybridCardView.pendingSpeechText = audioUrl;
            }
        }

        private static void showMaxCountToast() {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), AgentApplication.getContext().getResources().getString(R.string.qa_loading_max_count), Toast.LENGTH_SHORT);
        }

        private static void showToast(String text) {
            ToastUtils.showToast(AgentApplication.getContext(), text, Toast.LENGTH_LONG);
        }

        /**
         * Called on the main thread after SEND_MODULE_MAP; does nothing without a page listener.
         */
        private static void refreshCalculatorPage() {
            if (pageListener != null) {
                pageListener.onRefresh();
            }
        }

        /**
         * The static listener is read once into a local, so the null check and the call use the
         * same object. The card's value is passed along with true.
         */
        private static void adjustSlider(JSONObject object) {
            SelectionListener listener = sliderListener;
            if (listener != null) {
                listener.onSelected(object.optInt("value"), true);
            }
        }

        /**
         * A current activity is needed to host the dialog; without one the numbers are dropped.
         */
        private static void showPhoneDialog(List<String> numbers) {
            if (AgentApplication.getCurrentActivity() != null) {
                DialogUtils.instance.showQaNumDialog(AgentApplication.getCurrentActivity(), numbers);
            }
        }

        /**
         * Sends playback state to the card. Begin and resume reply on the last event code and
         * pause always on 602, and each also posts SpeechStatusEvent 29 (begin, resume) or 30
         * (pause).
         */
        private SpeechCallback speechCallback = new SpeechCallback() {
            @Override
            public void onStart() {
                LogUtils2.debug(TAG, "onStart");
            }

            @Override
            public void onSpeakBegin() {
                LogUtils2.debug(TAG, "onSpeakBegin : " + lastMessageCode);
                card.sendMessage(lastMessageCode, "onSpeakBegin");
                EventBus.getDefault().post(new SpeechStatusEvent(29));
            }

            @Override
            public void onBufferProgress(int progress) {

            }

            @Override
            public void onSpeakPaused() {
                LogUtils2.debug(TAG, "onSpeakPaused : 602");
                card.sendMessage(602, "onSpeakPaused");
                EventBus.getDefault().post(new SpeechStatusEvent(30));
            }

            @Override
            public void onSpeakResumed() {
                LogUtils2.debug(TAG, "onSpeakResumed");
                card.sendMessage(lastMessageCode, "onSpeakResumed");
                EventBus.getDefault().post(new SpeechStatusEvent(29));
            }

            @Override
            public void onCompleted(int error) {
                LogUtils2.debug(TAG, "onCompleted : " + error);
                // Codes 601 and 1 end playback: the card gets onCompleted and status 30 is posted.
                // Any other code installs this callback as the TTS listener again and, unless a
                // new card is opening, plays the pending URL from the start or asks the card for
                // its next audio with 603.
                if (error != 601 && error != 1) {
                    SmartVoiceManager.getInstance().setTtsListener(this);
                    LogUtils2.debug(TAG, "mOpenNewCard : " + openingNewCard);
                    // 展示新卡需要停止播报语音
                    if (!openingNewCard) {
                        if (HybridCardView.hasPendingSpeech && !TextUtils.isEmpty(pendingSpeechText)) {
                            SpeechManager.getInstance().onStopByUser();
                            CardMediaPlayerUtil.getInstance().playAudioUrl(pendingSpeechText,
                                    speechCallback, 0.0F);
                        } else {
                            // A GU_SHI_WEN card asks for more audio only while auto start is set,
                            // and clears that flag when it does; with the flag unset, nothing is
                            // requested.
                            if ("GU_SHI_WEN".equals(cardData.getSrcIntentKey())) {
                                boolean isStartPlay = cardData.isAutoStartPlay();
                                LogUtils2.debug(TAG, "isStartPlay：" + isStartPlay);
                                if (!isStartPlay) {
                                    return;
                                } else {
                                    cardData.setAutoStartPlay(false);
                                }
                            }
                            card.sendMessage(603, "getAudioMessage");
                        }
                    }
                } else {
                    card.sendMessage(601, "onCompleted");
                    EventBus.getDefault().post(new SpeechStatusEvent(30));
                }
            }

            @Override
            public void onDataReport(String taskId, Map params, int index) {
            }
        };

        /**
         * Called when a seek finishes; replies onSeekToEnd on the last event code.
         */
        private NewsCardCallback seekCallback = new NewsCardCallback() {
            @Override
            public void onUpdate() {
                LogUtils2.debug(TAG, "onSeekToEnd");
                card.sendMessage(lastMessageCode, "onSeekToEnd");
            }
        };
    }

    public int getPosition() {
        return position;
    }

    public int getModuleCount() {
        return moduleCount;
    }

    /**
     * Affects only handlers created afterwards, because each handler copies the count when it is
     * made.
     */
    public void setModuleCount(int moduleCount) {
        this.moduleCount = moduleCount;
    }

    public SparseIntArray getModuleDisList() {
        return moduleDisList;
    }

    /**
     * Apart from attach and detach, action 32 is the only event that clears openingNewCard and
     * lets the card's messages through again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullScreenInteractionEvent interactionEvent) {
        if (interactionEvent.getAction() == 32) {
            openingNewCard = false;
        }
    }

    /**
     * Runs on an EventBus background thread; only whole cards are told to leave full screen.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(FullScreenVideoPlaybackEvent videoPlaybackEvent) {
        if (cardType == 1) {
            sendExitFullScreen();
        }
    }

    /**
     * 通知全屏模式下退出
     */
    public void sendExitFullScreen() {
        // The card is read once into a local because this can run off the main thread while detach
        // sets the field to null.
        try {
            Card c = card;
            if (c != null) {
                JSONObject exitFullScreenVideo = new JSONObject();
                exitFullScreenVideo.put("event", "EXIT_SCREEN");
                c.sendMessage(1, exitFullScreenVideo.toString());
                LogUtils2.info(TAG, "sendExitFullScreenVideo success!");
            }
        } catch (JSONException e) {
            LogUtils2.info(TAG, "sendExitFullScreenVideo Error!");
        }
    }

    /**
     * Sends 1020 to the current card; without a card nothing is sent.
     */
    public void sendClickEvent() {
        Card c = card;
        if (c != null) {
            c.sendMessage(1020, "clickEvent");
        }
    }

    /**
     * Sends code 602 with a CHANGE_SOURCE object whose index is the given name.
     */
    public void sendChangeSource(String name) {
        try {
            if (card != null) {
                JSONObject changeSource = new JSONObject();
                changeSource.put("event", "CHANGE_SOURCE");
                changeSource.put("index", name);
                card.sendMessage(602, changeSource.toString());
            }
        } catch (JSONException e) {
            LogUtils2.info(TAG, "sendChangeSource Error!");
        }
    }

    /**
     * 向卡片发送状态事件
     */
    public void sendVideoStatus(String event, int status) {
        // Example: sendVideoStatus("VISIBLE_STATUS", View.GONE) sends code 1 with
        // {"event":"VISIBLE_STATUS","status":8}.
        if (card != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("event", event);
                object.put("status", status);
                String message = object.toString();
                LogUtils2.info(TAG, "sendVideoStatus: " + message);
                card.sendMessage(1, message);
            } catch (JSONException e) {
                LogUtils2.error(TAG, "sendVideoStatus Error!");
            }
        }
    }

    /**
     * Registered by onVisibilityChanged while the view is visible. Each speech status is passed to
     * the card as ASR_STATUS with its raw number.
     */
    private OnSpeechStatusChangeListener speechStatusListener =
            new OnSpeechStatusChangeListener.Stub() {
                @Override
                public void onStatusChangeListener(SpeechStatusEvent speechStatusEvent) {
                    int status = speechStatusEvent.getStatus();
                    sendVideoStatus("ASR_STATUS", status);
                }
            };
}
