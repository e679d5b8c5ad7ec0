/*
 * Shows one of four floating-window screens (main, recording, result, dictation) inside this
 * FrameLayout, and fills the result screen with cards. Each enter method removes every child,
 * detaches the target view from any old parent and adds it, so at most one screen is attached at a
 * time. Each screen view is built lazily on first request and reused after that. Callers should
 * set floatConfig and winStyle first, because the getters pass floatConfig to the views and most
 * branches test winStyle. addCardMessage places card data into the result view's two frames and
 * reveals them in a one-shot pre-draw pass; FloatWindowManager holds the shared card state.
 */
package com.vivo.agent.floatwindow.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.VarFontUtils;
import com.vivo.agent.business.audiocard.small.SmallAudioData;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.state.WindowState;
import com.vivo.agent.floatwindow.util.FloatAnimationUtil;
import com.vivo.agent.floatwindow.view.FloatDictationView;
import com.vivo.agent.floatwindow.view.FloatMainView;
import com.vivo.agent.floatwindow.view.FloatRecordingView;
import com.vivo.agent.floatwindow.view.FloatResultView;
import com.vivo.agent.floatwindow.view.FloatViewUtils;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.newbase.CardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks only for the result view's ask text, which is registered when that view is first
 * built.
 */
public class FloatContentView extends FrameLayout implements View.OnClickListener {
    private final String TAG = "FloatContentView";
    /**
     * Passed to each screen view when it is built and again on each getter call; while null,
     * enterInputStatus and updateAskText return early.
     */
    private FloatViewUtils.StyleConfig floatConfig;
    private Context context;
    private FloatMainView mainView;
    private FloatRecordingView recordingView;
    private FloatResultView resultView;
    private FloatDictationView dictationView;
    /**
     * Points at the input field of whichever recording or dictation view was fetched last;
     * updateAskText, setInputText and clearInputText all write through it.
     */
    private AnimTextView inputTextView;
    private TextView askTextView;
    /**
     * The card titles and frames are set only in getFloatResultView and stay null until the result
     * view exists.
     */
    private TextView firstCardTitle;
    private TextView secondCardTitle;
    private FrameLayout firstCardFrame;
    private FrameLayout secondCardFrame;
    /**
     * Built once and cached by getEnterDiscourseDrawable.
     */
    private Drawable enterDiscourseDrawable = null;
    /**
     * Stays -1 until setWinStyle runs; the FloatViewUtils predicates test it to choose between
     * style variants.
     */
    private int winStyle = -1;

    public FloatContentView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public FloatContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FloatContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * When isSet is true the recommended query is not changed here; tips and idle animation are
     * still handled.
     */
    public void enterFloatMainStatus(boolean isSet) {
        LogUtils2.debug(TAG, "enterFloatMainStatus: " + isSet);
        // Card state is reset before the screen is swapped, so nothing from a previous result
        // carries over.
        FloatWindowManager.getInstance().resetCardState();
        FloatMainView view = getFloatMainView();
        view.scrollQueryToTop();

        // The view is detached from any earlier parent before addView, because addView throws when
        // the child already has a parent.
        removeAllViews();
        detachFromParent(view);
        addView(view);

        // 初始化唤醒提示文字
        if (FloatViewUtils.isBaseType(winStyle)) {
            view.hideTips();
        } else {
            view.showTipsForConfig();
        }

        // 展示推荐query
        if (FloatViewUtils.isBaseType(winStyle) || FloatViewUtils.isTypeSixteenOrTwo(winStyle)) {
            // 横屏、非平板且为内屏时不展示
            boolean curLand = SpecialStateBaseUtil.isLandscape() && !DeviceUtils.isTablet() && DeviceUtils.isFoldInnerScreen();
            // For these styles this calls mainView.hideQueryView(false).
            if (!curLand && !isSet) {
                showQueryCommend2(false);
            }
        }

        // A silence card suppresses the idle animations.
        if (!FloatWindowManager.getInstance().isSilenceCard()) {
            view.startIdleAnimations();
        }
    }

    /**
     * Without a config, or with tips hidden, it returns before the swap, so the screen attached
     * earlier stays.
     */
    public void enterInputStatus() {
        LogUtils2.debug(TAG, "enterInputStatus");
        if (floatConfig == null || !floatConfig.tipVisible) {
            return;
        }
        FloatRecordingView view = getFloatRecordingView();
        // Re-read here because enterDictationStatus may have pointed inputTextView at the
        // dictation field.
        inputTextView = view.getInputTextView();
        // 重置输入文字
        inputTextView.setText(null);
        FloatWindowManager.getInstance().resetCardState();
        removeAllViews();
        detachFromParent(view);
        addView(view);
    }

    /**
     *
     * @param clear true: reset float window result&recomment, false: update
     */
    public void enterShowResultStatus(boolean clear) {
        LogUtils2.info(TAG, "enterShowResultStatus clear:" + clear);
        FloatWindowManager.getInstance().resetCardState();

        FloatResultView view = getFloatResultView();
        if (clear) {
            clearResultCardView();
            view.clearRecommendList();
        }
        removeAllViews();
        detachFromParent(view);
        addView(view);
    }

    public void enterDictationStatus() {
        LogUtils2.info(TAG, "enterDictationStatus");
        RecordStateManager.getInstance().updateRecordMode("mode_dictation");
        // The dictation view gets no floatConfig, unlike the other three screens.
        FloatDictationView view = getFloatDictationView();
        removeAllViews();
        detachFromParent(view);
        addView(view);
        // 初始化录音文字
        inputTextView = getFloatDictationView().getInputTextView();
        updateAskText(null);
    }

    /**
     * Built with the application context; later calls push the current floatConfig into the cached
     * view.
     */
    public FloatMainView getFloatMainView() {
        if (mainView == null) {
            mainView = new FloatMainView(AgentApplication.getContext(), floatConfig);
        } else {
            mainView.setFloatConfig(floatConfig);
        }
        return mainView;
    }

    public FloatRecordingView getFloatRecordingView() {
        if (recordingView == null) {
            recordingView = new FloatRecordingView(getContext(), floatConfig);
            // inputTextView is assigned only when the view is first built; enterInputStatus
            // reassigns it on each entry.
            inputTextView = recordingView.getInputTextView();
        } else {
            recordingView.setFloatConfig(floatConfig);
        }
        return recordingView;
    }

    private FloatResultView getFloatResultView() {
        if (resultView == null) {
            // The sub-views are cached once, so addCardMessage, setCardTitle and
            // clearResultCardView can reach them directly.
            resultView = new FloatResultView(AgentApplication.getContext(), floatConfig);
            // init
            askTextView = resultView.getFloatAskText();
            askTextView.setOnClickListener(this);
            firstCardTitle = resultView.getFirstCardTitle();
            firstCardFrame = resultView.getFirstCardFrame();
            secondCardTitle = resultView.getSecondCardTitle();
            secondCardFrame = resultView.getSecondCardFrame();
            VarFontUtils.setFontWeightDefault(firstCardTitle, 60);
        } else {
            resultView.setFloatConfig(floatConfig);
        }
        return resultView;
    }

    public FloatDictationView getFloatDictationView() {
        if (dictationView == null) {
            dictationView = new FloatDictationView(AgentApplication.getContext());
        }
        return dictationView;
    }

    /**
     * Ask data clears the cards and sets the ask text. Any other data goes into the first empty
     * frame: the first answer fills frame 1, the next fills frame 2, and a third is dropped until
     * the frames are cleared. Non-ask data is ignored while the result view does not exist, since
     * both frames are still null.
     */
    public void addCardMessage(BaseCardData data) {
        LogUtils2.debug(TAG, "addCardMessage: " + data);

        if (data.getStartCardFlag()) {
            // 新会话开始，移除卡片视图
            clearResultCardView();
        }

        if (data instanceof AskCardData) {
            // reset result view
            clearResultCardView();
            // 更新 Ask 文字
            String content = ((AskCardData) data).getTextContent();
            addAskCardText(content);

            // Clears the manager's last app id; the first-frame branch shows that value as ask
            // text when it is non-empty.
            FloatWindowManager.getInstance().setLastAppId(null);

            FloatResultView view = getFloatResultView();
            // Style one hides both praise and recommendations; other styles hide only praise.
            if (FloatViewUtils.isTypeOne(winStyle)) {
                view.hidePraiseAndRecommend();
            } else {
                view.hidePraise();
            }

        } else if (firstCardFrame != null && firstCardFrame.getChildCount() == 0) {
            setCardTitle(1, data.getTitleText());
            FloatWindowManager.getInstance().setCardData(data);
            // When the factory returns null the method returns with no card added, while the title
            // and card data set just before remain.
            CardView pendingCardView = CardViewFactory.createCardView(context, data.mCardType, 0);

            if (pendingCardView == null) {
                return;
            }

            pendingCardView.bindData(data);

            // 根据卡片类别设置对应顶部间距
            applyCardTopMargin(data, firstCardFrame);

            if (!TextUtils.isEmpty(FloatWindowManager.getInstance().getLastAppId())) {
                addAskCardText(FloatWindowManager.getInstance().getLastAppId());
                FloatWindowManager.getInstance().setLastAppId(null);
            }

            // Only a card that is also a View is placed in the frame.
            if (pendingCardView instanceof View) {
                firstCardFrame.addView((View)pendingCardView);
            }

            // The listener removes itself first, so it runs once, on the next draw after the new
            // card is laid out. The frame left GONE by clearResultCardView is shown here, so the
            // reveal and slide-up start from a measured layout.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    LogUtils2.debug(TAG, "onPreDraw, startAnim!");
                    updateAskText(null);
                    showRecommendList(data, true);
                    firstCardFrame.setVisibility(VISIBLE);
                    // INVISIBLE rather than GONE keeps the ask line's space when it has no text.
                    if (!TextUtils.isEmpty(askTextView.getText())) {
                        askTextView.setVisibility(View.VISIBLE);
                    } else {
                        askTextView.setVisibility(View.INVISIBLE);
                    }
                    LogUtils2.debug(TAG, "show Praise: " + data.getShowPraise());
                    if (data.getShowPraise()) {
                        resultView.showPraise();
                    } else {
                        resultView.hidePraise();
                    }

                    // The slide-up runs only when the recommend display type equals 1, the card is
                    // not an update and no silence card is active.
                    boolean replayShow = data.getRecommendDisplayType() == 1;
                    LogUtils2.info(TAG, "ViewTreeObserver onPreDraw, current data recommendDisplayFlag is : " + replayShow);
                    // updateCard 不做动效
                    if (replayShow && !data.isUpdateCard() && !FloatWindowManager.getInstance().isSilenceCard()) {
                        startAnimation(FloatAnimationUtil.getSlideUpFastSet());
                    }

                    // Returning true lets the current draw go ahead.
                    return true;
                }
            });

        } else if (secondCardFrame != null && secondCardFrame.getChildCount() == 0) {
            // A chat card that cannot be shown is skipped before anything is set for the second
            // frame.
            if (data instanceof ChatCardData && !((ChatCardData) data).isCanShowCard()) {
                return;
            }

            setCardTitle(2, data.getTitleText());
            FloatWindowManager.getInstance().setCardData(data);

            CardView pendingCardView = CardViewFactory.createCardView(context, data.mCardType, 0);

            if (pendingCardView == null) {
                return;
            }

            pendingCardView.bindData(data);

            // 根据卡片类别设置对应顶部间距
            applyCardTopMargin(data, secondCardFrame);

            if (pendingCardView instanceof View) {
                secondCardFrame.addView((View)pendingCardView);
            }
            // Unlike the first frame, this pass never hides the ask text and animates whenever no
            // silence card is active.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    LogUtils2.debug(TAG, "222onPreDraw, startAnim!");
                    updateAskText(null);
                    showRecommendList(data, true);
                    secondCardFrame.setVisibility(VISIBLE);
                    if (!TextUtils.isEmpty(askTextView.getText())) {
                        askTextView.setVisibility(View.VISIBLE);
                    }
                    LogUtils2.debug(TAG, "show Praise: " + data.getShowPraise());
                    if (data.getShowPraise()) {
                        resultView.showPraise();
                    } else {
                        resultView.hidePraise();
                    }

                    if (!FloatWindowManager.getInstance().isSilenceCard()) {
                        startAnimation(FloatAnimationUtil.getSlideUpFastSet());
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Index 1 or 2 selects the title, and other values are ignored. An empty title is set GONE so
     * it leaves no blank row. The result view must exist first, because the title fields come from
     * it.
     */
    public void setCardTitle(int titleIndex, String title) {
        if (titleIndex == 1) {
            if (!TextUtils.isEmpty(title)) {
                firstCardTitle.setText(title);
                firstCardTitle.setVisibility(VISIBLE);
            } else {
                firstCardTitle.setText(null);
                firstCardTitle.setVisibility(GONE);
            }
        } else if (titleIndex == 2) {
            if (!TextUtils.isEmpty(title)) {
                secondCardTitle.setText(title);
                secondCardTitle.setVisibility(VISIBLE);
            } else {
                secondCardTitle.setText(null);
                secondCardTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * The frames go back to GONE, and addCardMessage's pre-draw pass makes them visible again.
     */
    public void clearResultCardView() {
        LogUtils2.debug(TAG, "clearResultCardView");
        if (resultView == null) {
            // not init
            return;
        }
        firstCardTitle.setText(null);
        secondCardTitle.setText(null);
        firstCardFrame.removeAllViews();
        secondCardFrame.removeAllViews();
        FloatWindowManager.getInstance().resetCardState();
        firstCardTitle.setVisibility(GONE);
        secondCardTitle.setVisibility(GONE);
        firstCardFrame.setVisibility(GONE);
        secondCardFrame.setVisibility(GONE);
    }

    /**
     * Acts only while the main view is attached; the flag-clear style uses showTips, other styles
     * use refreshTips.
     */
    public void toggleMainViewTips(boolean show) {
        FloatMainView view = getFloatMainView();

        if (null == view.getParent()) {
            return;
        }

        if (FloatViewUtils.isFlagClear(winStyle)) {
            view.showTips(show);
        } else {
            view.refreshTips(show);
        }
    }

    /**
     * Returns early until the result view has been built. A non-empty query is shown and reported.
     * An empty or null query hides the ask line with GONE.
     */
    public void addAskCardText(String query) {
        LogUtils2.debug(TAG, "addAskCardText: " + query);
        if (askTextView == null) {
            LogUtils2.debug(TAG, "mFloatAskText has not inflate");
            return;
        }
        if (!TextUtils.isEmpty(query)) {
            askTextView.setText(query);
            HashMap<String, String> params = new HashMap<>();
            params.put("pro_id", AppIdManager.getInstance().getProId());
            params.put("engine_type", String.valueOf(SmartVoiceManager.getInstance().getSpeechStatus()));
            params.put("text", query);
            DataReportUtil.getInstance().scheduleOnlineReport("00030|032", -1L, params);
            // The relative array holds start, top, end and bottom, so index 2 is the end drawable.
            Drawable[] drawables = askTextView.getCompoundDrawablesRelative();
            // Flag-or-type styles get the edit icon at the end only when none is there yet; other
            // styles have an existing end icon removed.
            if (FloatViewUtils.isFlagOrType(winStyle) && drawables.length > 3 && drawables[2] == null) {
                Drawable drawable = getEnterDiscourseDrawable();
                askTextView.setCompoundDrawablesRelative(null, null,
                        drawable, null);
            } else if (!FloatViewUtils.isFlagOrType(winStyle) && drawables[2] != null) {
                askTextView.setCompoundDrawablesRelative(null, null, null, null);
            }
            askTextView.setVisibility(VISIBLE);
        } else {
            askTextView.setText(null);
            askTextView.setVisibility(GONE);
        }
    }

    /**
     * Bounds of 14dp square are set once, because setCompoundDrawablesRelative uses the drawable's
     * own bounds rather than its intrinsic size.
     */
    public Drawable getEnterDiscourseDrawable() {
        if (enterDiscourseDrawable == null) {
            int size = DensityUtils.dpToPx(AgentApplication.getContext(), 14.0F);
            enterDiscourseDrawable = ContextCompat.getDrawable(AgentApplication.getContext(), R.drawable.float_asr_edit);
            if (enterDiscourseDrawable != null) {
                enterDiscourseDrawable.setBounds(0, 0, size, size);
            }
        }
        return enterDiscourseDrawable;
    }

    /**
     * Null clears the field. Non-null text first switches the window to the recording state unless
     * dictation mode is on. Then, if the field is empty, the text is set directly; for a second
     * partial result it goes through setAnimatedText.
     */
    public void updateAskText(String text) {
        if (floatConfig == null || !floatConfig.tipVisible || RecordStatusManager.getInstance().isPlaying() || inputTextView == null) {
            return;
        }
        LogUtils2.debug(TAG, "updateAskText: " + text + ", rawtext: " + inputTextView.getText());
        if (text == null) {
            inputTextView.setText(null);
        } else {
            if (!FloatWindowManager.getInstance().isDictationMode2()) FloatWindowManager.getInstance().switchState(WindowState.RecordingState.INSTANCE);
            if (!TextUtils.isEmpty(inputTextView.getText())) {
                inputTextView.setAnimatedText(text);
            } else {
                inputTextView.setText(text);
            }
        }
    }

    /**
     * Only acts while the min float view is attached; it cancels the text animation of a visible
     * input field.
     */
    public void showAllInputText() {
        LogUtils2.debug(TAG, "showAllInputText!");
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached()) {
            return;
        }
        if (inputTextView != null && inputTextView.getVisibility() == View.VISIBLE) {
            inputTextView.cancelAnimation();
        }
    }

    /**
     * Does nothing until the main view has been built.
     */
    public void showQueryCommend2(boolean showAll) {
        LogUtils2.debug(TAG, "showQueryCommend()");
        if (mainView == null) {
            return;
        }

        if (FloatViewUtils.isBaseType(winStyle) || FloatViewUtils.isTypeSixteenOrTwo(winStyle)) {
            mainView.hideQueryView(showAll);
        }
    }

    /**
     * Style one never shows recommendations. A non-empty list uses the base or default layout by
     * style, and a null or empty list clears the recommendations.
     */
    public void showRecommendList(BaseCardData data, boolean recommendDisplayFlag) {
        if (data == null || FloatViewUtils.isTypeOne(winStyle)) {
            return;
        }
        List<String> recommendList = data.getRecommendList();
        FloatResultView view = getFloatResultView();
        if (recommendList != null && recommendList.size() > 0) {
            if (FloatViewUtils.isBaseType(winStyle)) {
                view.showBaseRecommendList(recommendList, recommendDisplayFlag);
            } else {
                view.showDefaultRecommendList(recommendList, recommendDisplayFlag);
            }
        } else {
            view.clearRecommendList();
        }
    }

    /**
     * Only stores the value; attached views change on the next call that tests it.
     */
    public void setWinStyle(int style) {
        LogUtils2.debug(TAG, "setWinStyle: " + style);
        this.winStyle = style;
    }

    /**
     * Pushes the config to the main and result views if they exist; the recording view gets it on
     * its next getter call.
     */
    public void setFloatConfig(FloatViewUtils.StyleConfig config) {
        LogUtils2.debug(TAG, "setFloatConfig: " + config);
        this.floatConfig = config;
        if (mainView != null) {
            mainView.setFloatConfig(this.floatConfig);
        }
        if (resultView != null) {
            resultView.setFloatConfig(this.floatConfig);
        }
    }

    /**
     * Null until a recording or dictation view has supplied the input field.
     */
    public String getInputText() {
        if (inputTextView != null) {
            return inputTextView.getText().toString();
        }
        return null;
    }

    public void setInputText(@Nullable String text) {
        if (inputTextView != null) {
            inputTextView.setText(text);
        }
    }

    /**
     * Assumes the parent is a ConstraintLayout; in guide mode a height of 0 means the height comes
     * from the constraints.
     */
    public void setIsGuideLayoutParams(boolean isGuide) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        params.height = isGuide ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
    }

    /**
     * Skipped entirely on tablets.
     */
    public void refreshViews() {
        if (DeviceUtils.isTablet()) {
            return;
        }

        if (mainView != null) {
            mainView.resetQueryView();
        }

        if (resultView != null) {
            resultView.clearRecommendList();
        }
    }

    /**
     * Builds the main and result views if needed, resets them and leaves this container and both
     * card frames empty until the next enter call.
     */
    public void resetViewAfterMove() {
        LogUtils2.debug(TAG, "resetViewAfterMove！！！");
        FloatMainView mainView = getFloatMainView();
        FloatResultView resultView = getFloatResultView();
        mainView.reset();
        resultView.resetAfterMove();
        removeAllViews();
        if (firstCardFrame != null) {
            firstCardFrame.removeAllViews();
        }
        if (secondCardFrame != null) {
            secondCardFrame.removeAllViews();
        }
    }


    /**
     * 设置自定义浮窗偏移量
     *
     * @param process 偏移量
     */
    public void applyFloatOffset(float process) {
        FloatMainView mainView = getFloatMainView();
        FloatResultView floatResultView = getFloatResultView();
        if (mainView.getParent() != null) {
            mainView.updateAlpha(process);
        } else if (floatResultView.getParent() != null) {
            floatResultView.applyOffsetProgress(process);
        }
    }

    public void setTipList(List<String> tips) {
        if (mainView == null) {
            // getFloatMainView stores the new view in mainView, so the next line can use the
            // field.
            getFloatMainView();
        }
        mainView.setTipList(tips);
    }

    public void setMainQueryList(List<HotComandBean> comandBeans) {
        if (mainView == null) {
            getFloatMainView();
        }
        mainView.setHotCommandList(comandBeans);
    }

    /**
     * The argument is not used; the field is cleared through setAnimatedText(null).
     */
    public void clearInputText(String text) {
        if (inputTextView != null) {
            inputTextView.setAnimatedText(null);
        }
    }

    public boolean isInputTextVisible() {
        boolean isVisible = inputTextView != null && inputTextView.isAttachedToWindow() && inputTextView.getVisibility() == VISIBLE;
        LogUtils2.info(TAG, "isInputTextVisible: " + isVisible);
        return isVisible;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.vivo.base.agent.R.id.float_ask_text) {
            LogUtils2.debug(TAG, "askEditable: " + (floatConfig != null ? floatConfig.closable : null));
            if (floatConfig != null && floatConfig.closable) {
                if (SpecialStateBaseUtil.isKeyguardLocked2(context)) {
                    ToastUtils.showToastByLockScreen(context, context.getString(R.string.lock_screen_forbidden_tips),
                            2000);
                    return;
                }
                Map<String, String> maps = new HashMap<>();
                maps.put("clickid", "4");
                DataReportUtil.getInstance().scheduleReport("066|002|01|032", maps);
                AgentServiceManager.getInstance().resetSession();
                EventDispatcher.getInstance().clearNluSlot();
                CommandFactory.clearMessageBuilder();
                SpeechRecognizerHolder.getInstance().setKeyboardState(1, true);
                HashMap<String, Object> params = new HashMap<>();
                if (askTextView != null) {
                    params.put("text", askTextView.getText());
                }
                FloatViewManager.getInstance().dispatchEvent(6, params);

                if (!FloatViewUtils.isTypeOne(winStyle)) {
                    FloatWindowManager.getInstance().switchWindow(1, true, -1);
                }
            }
        }
    }

    public void hideResultRecommend() {
        if (resultView != null) {
            resultView.hideRecommend();
        }
    }

    public boolean isResultAnimating() {
        if (resultView != null) {
            return resultView.isAnimating();
        }
        return false;
    }

    private void detachFromParent(View view) {
        if (view == null) {
            return;
        }

        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Only the first child is checked; it returns 0 when the container is empty or shows a screen
     * other than the result view.
     */
    public int getContentTop() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return 0;
        } else {
            View view = getChildAt(0);

            // 目前只取结果页的 top 位置
            if (view instanceof FloatResultView) {
                return ((FloatResultView) view).getContentTop();
            }
        }

        return 0;
    }

    // 根据卡片类别设置Tts与卡片的间距
    private void applyCardTopMargin(BaseCardData data, FrameLayout cardFrame) {
        Resources resources = AgentApplication.getContext().getResources();
        // Assumes the card frame sits in a ConstraintLayout. Audio, answer and chat cards use the
        // smaller TTS-to-ASR spacing, and all other cards use the card-to-TTS spacing.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cardFrame.getLayoutParams();

        if (data instanceof SmallAudioData || data instanceof AnswerCardData || data instanceof ChatCardData) {
            params.topMargin = resources.getDimensionPixelSize(R.dimen.float_result_tts_and_asr_space);
        } else {
            params.topMargin = resources.getDimensionPixelSize(R.dimen.float_result_card_and_tts_space);
        }

        cardFrame.setLayoutParams(params);
    }

    // ---- The names MinFloatWindowView calls this view by. ----

    public void showMainState(boolean isClick) {
        enterFloatMainStatus(isClick);
    }

    public void showHomeContent(boolean isClick) {
        enterFloatMainStatus(isClick);
    }

    public void showCardData(BaseCardData data, boolean clear) {
        // With clear set, the frames are emptied first, so the data is always added; without it,
        // data is skipped while frame 1 holds a card.
        enterShowResultStatus(clear);
        // A card already in the first frame is kept, so showing the same data again adds no copy.
        if (data != null && (firstCardFrame == null || firstCardFrame.getChildCount() == 0)) {
            addCardMessage(data);
        }
    }

    public void enterDictation() {
        enterDictationStatus();
    }

    public void setKeyboardShow(boolean isShow) {
        toggleMainViewTips(isShow);
    }

    public void setAskText(String text) {
        addAskCardText(text);
    }

    public void setResultText(String text) {
        setInputText(text);
    }

    public void clearInput() {
        clearInputText(null);
    }

    public void clearResultCard() {
        clearResultCardView();
    }

    public void refresh() {
        refreshViews();
    }

    public void resetView() {
        resetViewAfterMove();
    }

    public void onLandscape() {
        // The recommended query is not shown in landscape.
        if (mainView != null) {
            mainView.resetQueryView();
        }
    }

    public void updateOrientation(boolean isLandscape) {
        // Portrait changes nothing here.
        if (isLandscape) {
            onLandscape();
        }
    }

    public void setContentAlpha(float progress) {
        applyFloatOffset(progress);
    }

    public boolean hasContent() {
        return getChildCount() > 0;
    }

    public boolean isExpanded() {
        // Reports the result view's animation state; false while the result view does not exist.
        return isResultAnimating();
    }

    public void collapseExpandedView() {
        hideResultRecommend();
    }

    public void updateViewText(int viewType, String text) {
        // The titles exist only once the result view is created.
        if (resultView != null) {
            // viewType is passed as the title index, 1 or 2.
            setCardTitle(viewType, text);
        }
    }
}
