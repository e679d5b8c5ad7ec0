/*
 * Hosts stacked CommonPageView pages for fullscreen dialog cards and animates the switch from one
 * page to the next. onRefresh takes dialog group 0 from FloatFullscreenCardManager and builds a
 * page from it, adding it hidden. It then either slides it in as a second-level page or plays the
 * next-page animation, and hides the previous top child. onEnter goes the other way: it takes
 * group 1, reuses or rebuilds its page, slides the current page out and then drops the last stored
 * dialog. Shared state (the last built pageView, the last cardData and cardCount, and the
 * canHideOldPage and canPlayNextPageAnim guards) ties these paths together. setPageListener must
 * run before any refresh or resume, and init must run before release, because both paths
 * dereference these fields.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencard.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundManager;
import com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatfullscreen.cardview.FloatFullscreenStateManager;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.NoBaseCardDataEvent;
import com.vivo.agent.event.SecondPageRenderFinshEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenDataReport;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.animation.FullScreenAnimationUtil;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenBusinessListener;
import com.vivo.agent.fullscreeninteraction.fullscreencard.viewmodel.FullScreenCardViewModel;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.carddata.AskCardGroup;
import com.vivo.agent.model.carddata.BackgroundCardData;
import com.vivo.agent.model.carddata.BaikeQaCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.model.carddata.HybridCardData;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.CommonHeader;
import com.vivo.agent.view.card.newbase.CardView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class FullScreenCardView extends FrameLayout implements FullScreenBusinessListener {
    private static final String TAG = "FullScreenCardView";
    /**
     * Uses the main looper and holds the view only weakly, so a pending delayed message cannot
     * keep a detached view alive.
     */
    private FullScreenHandler handler = new FullScreenHandler(this);
    private static final int MSG_ENTER_FIRST_ANIMATION_ENABLE = 1000;
    private static final int MSG_ANIMATION_FINISH = 1001;
    private static final int MSG_PHONE_SCREEN_ON = 1002;
    /**
     * After this many milliseconds, MSG_ENTER_FIRST_ANIMATION_ENABLE clears
     * isInEnterFirstAnimation, so onEnter ignores repeat calls for 400 ms.
     */
    private static final int MSG_ENTER_FIRST_ANIMATION_ENABLE_DELAY_TIME = 400;
    /**
     * Delay before FullScreenInteractionEvent(32) is posted after a page switch started by
     * onRefresh or onEnter.
     */
    private static final int MSG_ANIMATION_FINISH_DELAY_TIME = 350;
    /**
     * onBackPressed sets the landscape flag, and the flag is reset to false 5000 ms after the last
     * back press.
     */
    private static final int MSG_PHONE_SCREEN_ON_DELAY_TIME = 5000;
    /**
     * Set to false while a hide animation from hideOldPage is running and restored when it ends.
     * While it is false, hideOldPage removes pages without animating them.
     */
    private boolean canHideOldPage = true;
    /**
     * Set to false while the next-page show animation runs. A refresh in that window shows the new
     * page at once and dispatches the end events synchronously.
     */
    private boolean canPlayNextPageAnim = true;
    /**
     * Together with startTime, tracks how long a BaikeQaCardData page stays visible so that
     * reportBaikeStay can report it.
     */
    private boolean isBaikeQaShown;
    private boolean isInEnterFirstAnimation = false;
    /**
     * Set by onPause so that the next onResume restarts the stay-time clock. The first resume
     * after construction leaves startTime unchanged.
     */
    private boolean resumePending;
    private long startTime;
    /**
     * Number of cards in the group of the last onRefresh. A value of 0 makes applyImmersiveMode
     * disable input whatever cardData holds.
     */
    private int cardCount;
    /**
     * Counts onResume calls. Because it is read before it is incremented, the first resume never
     * triggers a refresh; release resets it to 0.
     */
    private int resumeCount = 0;

    /**
     * The page most recently created by buildPageView. It is not always the top child, since
     * onEnter may reuse a cached page instead of building one.
     */
    private CommonPageView pageView = null;

    /**
     * Last card of the latest non-empty group shown by onRefresh. A refresh with an empty group
     * leaves the previous value in place.
     */
    public BaseCardData cardData;
    private FullScreenCardViewModel presenter;

    private FullScreenWindowListener pageListener;

    private int showCount = 0;

    /**
     * Recomputes padding only in fullscreen mode; in other modes the padding from the last refresh
     * is kept.
     */
    public void onConfigChanged(Configuration config, boolean fullScreen) {
        if (fullScreen) {
            refreshPadding();
        }
    }

    /**
     * Top padding is the full_list_top_margin dimension for a first-level card and 0 for a
     * second-level card or when no card has been shown yet.
     */
    private void refreshPadding() {
        LogUtils2.info(TAG, "refreshPadding " + (null != cardData && !cardData.getSecondLevelCardFlag()));
        int topMargin = (null != cardData && !cardData.getSecondLevelCardFlag()) ?
                (int) getResources().getDimension(R.dimen.full_list_top_margin) : 0;
        setPadding(getPaddingLeft(), topMargin, getPaddingRight(), getPaddingBottom());
    }

    public FullScreenCardView(Context context) {
        super(context);
    }

    public FullScreenCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the stay-time clock after a pause and clears the animating flag. It then either
     * rebuilds the page or only reapplies the input mode.
     */
    public void onResume() {
        if (resumePending) {
            startTime = System.currentTimeMillis();
            resumePending = false;
        }

        FullScreenStateHolder.getInstance().setAnimating(false);
        boolean fromMinFloat = AppSettings.getInstance().isTipsShown();
        boolean isHasLastBackBg = FloatWindowManager.getInstance().hasLastBackBg();

        LogUtils2.info(TAG, "mResumeCount = " + resumeCount + ",mIsShow = " + FullScreenStateHolder.getInstance().getPendingRefresh()
                + " , AllStatusManager.getInstance().getFromMinFloatFlag() = "
                + fromMinFloat + " , FloatWindowManager.getInstance().getLastHasBackBg() =  "
                + isHasLastBackBg);

        // A resume refreshes only from the second call on, when a refresh is pending and the
        // manager reports no cards in the last dialog. Every other case just reapplies the
        // immersive input setting.
        if (resumeCount > 0 && FullScreenStateHolder.getInstance().getPendingRefresh()
                && FloatFullscreenCardManager.getInstance().getLastDialogCardCount() == 0) {
            onRefresh();
        } else {
            applyImmersiveMode();
        }

        resumeCount++;
    }

    /**
     * The stay time is reported before the page's views are cleared, so the elapsed time covers
     * the full visible period up to the pause.
     */
    public void onPause() {
        resumePending = true;
        reportBaikeStay();
        pauseCurrentPage();
    }

    /**
     * Clears only the most recently built page; other child pages are not touched.
     */
    public void pauseCurrentPage() {
        CommonPageView pageView = this.pageView;
        if (pageView != null) {
            pageView.clearViews();
        }
    }

    /**
     * First calls onBack, which hides or removes the children and dispatches event 25. It then
     * detaches from the event engine and the view model and empties the state manager's card view
     * cache. presenter is dereferenced here, so init must have run first.
     */
    public void release() {
        onBack();
        FullScreenEventEngine.getInstance().removeListener(this);
        presenter.unregisterListener();
        if (pageView != null) {
            FloatFullscreenStateManager.getInstance().removeCardView(pageView);
        }
        FloatFullscreenStateManager.getInstance().clearCardViews();
        resumeCount = 0;
    }

    /**
     * Reports the elapsed time since startTime. For example, startTime 10 000 and a current time
     * of 25 000 report 15 000 ms. Nothing is reported unless the last first-level page held a
     * BaikeQa card.
     */
    private void reportBaikeStay() {
        if (isBaikeQaShown) {
            FullScreenDataReport.INSTANCE.reportStayTime(System.currentTimeMillis() - startTime);
        }
    }

    public void setPageListener(FullScreenWindowListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Creates the view model and registers this view for onEnter, onExit, onRefresh, onBack and
     * onStateChanged callbacks from the event engine.
     */
    public void init() {
        initPresenter();
    }

    private void initPresenter() {
        presenter = new FullScreenCardViewModel();
        FullScreenEventEngine.getInstance().addListener(this);
    }

    private static class FullScreenHandler extends Handler {
        private WeakReference<FullScreenCardView> viewRef;

        public FullScreenHandler(FullScreenCardView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils2.debug(TAG, "handleMessage msg = " + msg.what);
            // The view may already be collected. Only the first message type needs it; the other
            // two act on global state and run regardless.
            FullScreenCardView view = viewRef.get();
            switch (msg.what) {
                case MSG_ENTER_FIRST_ANIMATION_ENABLE:
                    if (view != null) {
                        view.isInEnterFirstAnimation = false;
                    }
                    break;
                case MSG_ANIMATION_FINISH:
                    EventBus.getDefault().post(new FullScreenInteractionEvent(32));
                    break;
                case MSG_PHONE_SCREEN_ON:
                    FullScreenStateHolder.getInstance().setLandscape(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plays the show animation on a newly refreshed first-level page. At start it dispatches event
     * 21 with a has_recommend flag; at end it dispatches event 14 when there are no
     * recommendations, or event 29 with the list as a string. The end also schedules the approval
     * view and posts FullScreenInteractionEvent(39).
     */
    private void showNextPageAnim(final CommonPageView nextPage, final List<String> recList) {
        LogUtils2.info(TAG, "showNextPageAnim");
        if (canPlayNextPageAnim) {
            AnimationSet animation = FullScreenAnimationUtil.createCardShowSet(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Cleared at start and restored at end, so a refresh that arrives
                    // mid-animation takes the else branch below.
                    canPlayNextPageAnim = false;
                    LogUtils2.debug(TAG, "showNextPageAnim onAnimationStart");
                    final HashMap<String, Object> map = new HashMap<>(2);
                    map.put("has_recommend", null != recList && recList.size() != 0);
                    FullScreenEventEngine.getInstance().dispatchEvent(21, map);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.debug(TAG, "showNextPageAnim onAnimationEnd");
                    if (null == recList || recList.size() == 0) {
                        FullScreenEventEngine.getInstance().dispatchEvent(14, null);
                    } else {
                        final HashMap<String, Object> map = new HashMap<>();
                        map.put("key_event_engine_rec_list", recList.toString());
                        FullScreenEventEngine.getInstance().dispatchEvent(29, map);
                    }

                    // The approval view appears 500 ms after the animation ends, not at once.
                    TaskExecutor.getInstance().scheduleOnMainDelayed(() -> showPage(nextPage),
                            500L, TimeUnit.MILLISECONDS);
                    EventBus.getDefault().post(new FullScreenInteractionEvent(39));
                    canPlayNextPageAnim = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    LogUtils2.debug(TAG, "showNextPageAnim onAnimationRepeat");
                }
            });
            nextPage.setVisibility(VISIBLE);
            nextPage.startAnimation(animation);
        } else {
            // An animation is still running, so this page appears without animation. The
            // end-of-animation events are dispatched immediately and event 21 is never sent for
            // this page.
            nextPage.setVisibility(VISIBLE);
            if (null == recList || recList.size() == 0) {
                FullScreenEventEngine.getInstance().dispatchEvent(14, null);
            } else {
                final HashMap<String, Object> map = new HashMap<>();
                map.put("key_event_engine_rec_list", recList.toString());
                FullScreenEventEngine.getInstance().dispatchEvent(29, map);
            }

            TaskExecutor.getInstance().scheduleOnMainDelayed(() -> showPage(nextPage),
                    500L, TimeUnit.MILLISECONDS);
            EventBus.getDefault().post(new FullScreenInteractionEvent(39));
        }
    }

    private static void showPage(CommonPageView page) {
        page.showApprovalView(true);
    }

    public CommonPageView getmCommonPageView() {
        return pageView;
    }

    /**
     * Builds a new page for one dialog group and also stores it in the pageView field. An empty
     * group with ask text gets a header showing that text. One card is loaded straight into the
     * page. Several cards are stacked in a vertical LinearLayout. For example, three cards whose
     * middle one is a ChatCardData that cannot be shown yield two card views, and only the first
     * of them carries the ask text.
     */
    private CommonPageView buildPageView(AskCardGroup askCardGroup) {
        pageView = new CommonPageView(AgentApplication.getContext());
        List<BaseCardData> cards = askCardGroup.getCards();
        // When there are no cards and no ask text, the page is returned with no dialog data loaded
        // and no NoBaseCardDataEvent is posted.
        if (cards == null || cards.isEmpty()) {
            if (null != askCardGroup.getAskCard()
                    && null != askCardGroup.getAskCard().getTextContent()) {
                CommonHeader commandTextHeader = new CommonHeader(AgentApplication.getContext());
                commandTextHeader.setCommandText(askCardGroup.getAskCard().getTextContent());
                pageView.loadDialogData(commandTextHeader, askCardGroup);
                EventBus.getDefault().post(new NoBaseCardDataEvent());
            }
        } else {
            // The single-card path does not check ChatCardData.isCanShowCard; only the multi-card
            // loop skips hidden chat cards.
            if (cards.size() == 1) {
                BaseCardData cardData = cards.get(cards.size() - 1);
                CardView cardView = CardViewFactory.createCardView(getContext(), cardData.mCardType, 1);
                if (cardView != null) {
                    cardView.setParentView(pageView);
                    cardView.loadCardData(cardData);
                    cardView.setAskText(askCardGroup.getAskText());
                    if (cardView instanceof View) {
                        pageView.loadDialogData((View)cardView, askCardGroup);
                    }
                }
            } else {
                LinearLayout parentCard = new LinearLayout(getContext());
                parentCard.setOrientation(LinearLayout.VERTICAL);
                boolean isFirst = true;
                for (BaseCardData cardData : cards) {
                    if (cardData instanceof ChatCardData && !((ChatCardData) cardData).isCanShowCard()) {
                        continue;
                    }
                    CardView cardView = CardViewFactory.createCardView(getContext(), cardData.mCardType, 1);
                    if (cardView != null) {
                        cardView.setParentView(parentCard);
                        cardView.loadCardData(cardData);
                        // Only the first displayed card gets the ask text. Later cards get no ask
                        // text and a zero header top margin, so they stack without extra spacing.
                        if (isFirst) {
                            cardView.setAskText(askCardGroup.getAskText());
                            isFirst = false;
                        } else {
                            cardView.setAskText(null);
                            cardView.setCommonHeaderMarginTop(0);
                        }
                        if (cardView instanceof View) {
                            parentCard.addView((View) cardView);
                        }
                    }
                }
                pageView.loadDialogData(parentCard, askCardGroup);
            }
        }
        return pageView;
    }

    /**
     * Only the top child is considered. Its transition image is shown only outside night mode,
     * while a refresh is pending and the state is not locked.
     */
    @Override
    public void onExit() {
        int childCount = getChildCount();
        CommonPageView pageView = null;
        if (childCount >= 1) {  //only top one need do vis changed
            View child = getChildAt(childCount - 1);
            if (child instanceof CommonPageView) {
                pageView = (CommonPageView) child;
            }
        }
        boolean nightMode = getResources().getBoolean(R.bool.night_mode);
        boolean isContinueDialog = FullScreenStateHolder.getInstance().getPendingRefresh()
                && !FullScreenStateHolder.getInstance().getLocked();
        boolean visible = !nightMode && isContinueDialog;
        if (pageView != null) {
            pageView.setTransitionImageVis(visible);
        }
    }

    /**
     * Returns from a second-level page to the page for dialog group 1, reusing that page from the
     * state manager when one is cached. The guard flag is set before any lookup, so even an early
     * return below blocks repeat calls until the 400 ms message clears it.
     */
    @Override
    public void onEnter() {
        LogUtils2.info(TAG, "enterFirstCardAnimation");
        if (!FullScreenStateHolder.getInstance().getPendingRefresh()) {
            return;
        }
        if (isInEnterFirstAnimation) {
            LogUtils2.error(TAG, "enterFirstCardAnimation mIsInEnterFirstAnimation = true");
            return;
        }
        isInEnterFirstAnimation = true;
        handler.sendEmptyMessageDelayed(MSG_ENTER_FIRST_ANIMATION_ENABLE, MSG_ENTER_FIRST_ANIMATION_ENABLE_DELAY_TIME);
        int childCount = FullScreenCardView.this.getChildCount();
        CommonPageView prePageView = null;
        if (childCount >= 1) {  //only top one need enter anim
            View child = FullScreenCardView.this.getChildAt(childCount - 1);
            if (child instanceof CommonPageView) {
                prePageView = (CommonPageView) child;
            }
        }
        // Index 1 is read here while onRefresh reads index 0. A null result ends the call with no
        // animation and leaves the dialog list untouched.
        AskCardGroup dialogData = FloatFullscreenCardManager.getInstance().getDialogData(1);
        if (dialogData == null) {
            return;
        }

        CommonPageView commonPageView = FloatFullscreenStateManager.getInstance().getCommonPageView(1);
        if (commonPageView == null) {
            // A rebuilt page starts with its approval view hidden, and nothing in this path shows
            // it again.
            commonPageView = buildPageView(dialogData);
            commonPageView.showApprovalView(false);
        }
        commonPageView.setVisibility(VISIBLE);
        LogUtils2.info(TAG, "enterFirstCardAnimation prePageView.getParent() = " + commonPageView.getParent());
        // A page hidden by hideFirstPageAnim is still a child, so it is only made visible again
        // here; only a detached page is added.
        if (commonPageView.getParent() == null) {
            addView(commonPageView);
        }
        // The status bar style and background both follow the group's last card; an empty group
        // uses the plain style chosen by night mode.
        int cardSize = dialogData.getCards().size();
        if (cardSize == 0) {
            updateStatusBarStyle(null);
        } else {
            updateStatusBarStyle(dialogData.getCards().get(cardSize - 1));
        }
        List<String> recommendList = new ArrayList<>();
        int cardSizeA = dialogData.getCards().size();
        if (cardSizeA > 0) {
            BaseCardData cardData = dialogData.getCards().get(cardSizeA - 1);
            CardBackgroundManager.getInstance().refreshBackground(cardData);
            recommendList = cardData.getRecommendList();
        }
        enterFirstCard(prePageView, commonPageView, recommendList);
        handler.sendEmptyMessageDelayed(MSG_ANIMATION_FINISH, MSG_ANIMATION_FINISH_DELAY_TIME);
        // Drops the dialog at the last index once the animation has started, so the stored dialog
        // count shrinks by one for each successful onEnter.
        int lastPosition = FloatFullscreenCardManager.getInstance().getDialogCount() - 1;
        FloatFullscreenCardManager.getInstance().removeDialog(lastPosition);
    }

    /**
     * begin first page animation
     *
     * @param prePageView previous page
     * @param currentPage current page
     */
    private void enterFirstCard(CommonPageView prePageView, CommonPageView currentPage, final List<String> recommendList) {
        LogUtils2.info(TAG, "enterFirstCardAnim");
        if (prePageView != null && prePageView.getVisibility() == VISIBLE) {
            hideSecondPageAnim(prePageView);
        }

        showFirstPageAnim(currentPage, recommendList);
    }

    /**
     * Collapses the listener's card before starting the enter animation. The page is made visible
     * just before the animation starts, so it does not flash in its final state.
     */
    private void showFirstPageAnim(CommonPageView pageView, final List<String> recommendList) {
        FullScreenWindowListener pageListener = this.pageListener;
        if (null != pageListener) {
            pageListener.collapseCard();
        }
        AnimationSet animation = FullScreenAnimationUtil.createCardEnterSet(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.info(TAG, "showFirPageAnim onAnimationStart start");
                // Event 26 comes before event 21 here, the same order used by the second-page
                // slide-in.
                FullScreenEventEngine.getInstance().dispatchEvent(26, null);
                final HashMap<String, Object> map = new HashMap<>(2);
                map.put("has_recommend", null != recommendList && recommendList.size() != 0);
                FullScreenEventEngine.getInstance().dispatchEvent(21, map);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.info(TAG, "showFirPageAnim onAnimationStart end");
                if (null == recommendList || recommendList.size() == 0) {
                    FullScreenEventEngine.getInstance().dispatchEvent(14, null);
                } else {
                    final HashMap<String, Object> map = new HashMap<>();
                    map.put("key_event_engine_rec_list", recommendList.toString());
                    FullScreenEventEngine.getInstance().dispatchEvent(29, map);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pageView.setVisibility(VISIBLE);
        pageView.startAnimation(animation);
    }

    /**
     * hide second page animation
     *
     * @param pageView page which need hide
     */
    private void hideSecondPageAnim(CommonPageView pageView) {
        // Slides the page out with an Animator. Whether it ends or is cancelled, the page is set
        // to GONE and then removed from the state manager cache and from this container. The
        // removal is posted to the main queue, so it runs after the listener callback has
        // returned.
        FullScreenAnimationUtil.slideOutView(pageView, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.debug(TAG, "hideSecPageAnim onAnimationStart");
                FullScreenEventEngine.getInstance().dispatchEvent(26, null);
                FullScreenEventEngine.getInstance().dispatchEvent(14, null);
                // The back background image is visible only while the slide runs and is hidden
                // again in both the end and cancel callbacks.
                pageView.getIvBackBkg().setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.debug(TAG, "hideSecPageAnim onAnimationEnd");
                pageView.setVisibility(GONE);

                TaskExecutor.getInstance().scheduleOnMain(() -> removeAfterHide(pageView));
                pageView.getIvBackBkg().setVisibility(GONE);
            }

            private void removeAfterHide(CommonPageView pageView) {
                FloatFullscreenStateManager.getInstance().removeCardView(pageView);
                FullScreenCardView.this.removeView(pageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils2.debug(TAG, "hideSecPageAnim onAnimationCancel");
                pageView.setVisibility(GONE);

                TaskExecutor.getInstance().scheduleOnMain(() -> removeAfterCancel(pageView));
                pageView.getIvBackBkg().setVisibility(GONE);
            }

            private void removeAfterCancel(CommonPageView pageView) {
                FloatFullscreenStateManager.getInstance().removeCardView(pageView);
                FullScreenCardView.this.removeView(pageView);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                LogUtils2.debug(TAG, "hideSecPageAnim onAnimationRepeat");
            }
        });
    }

    /**
     * The new second-level page starts sliding in before the previous page is hidden. When duplex
     * or continuous dialogue is on, the current speech scene is force-ended so that dialogue does
     * not continue over the second-level page.
     */
    private void switchFromFirstPage(CommonPageView prePageView, CommonPageView currentPage, final List<String> recommendList) {
        showSecondPageAnim(currentPage, recommendList);
        if (prePageView != null && prePageView.getVisibility() == VISIBLE) {
            hideFirstPageAnim(prePageView);
        }
        if (SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled()) {
            SpeechManager.getInstance().endSceneForced(true);
        }
    }

    /**
     * The first-level page is only set to GONE when its animation ends, not removed. It stays a
     * child, which lets onEnter show it again without re-adding it.
     */
    private void hideFirstPageAnim(CommonPageView pageView) {
        Animation animation = FullScreenAnimationUtil.createOutCardEnterSecondSet(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.debug(TAG, "hideFirPageAnim onAnimationStart");
                FullScreenEventEngine.getInstance().dispatchEvent(14, null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.debug(TAG, "hideFirPageAnim onAnimationEnd");
                pageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LogUtils2.debug(TAG, "hideFirPageAnim onAnimationRepeat");
            }
        });
        pageView.startAnimation(animation);
    }

    /**
     * The slide-in runs as an Animator, and visibility is set right after it starts. At end it
     * dispatches the same recommendation events as the other show animations and schedules the
     * approval view.
     */
    private void showSecondPageAnim(CommonPageView pageView, final List<String> recommendList) {
        FullScreenAnimationUtil.slideInView(pageView, new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.info(TAG, "showSecPageAnim onAnimationStart start");
                FullScreenEventEngine.getInstance().dispatchEvent(26, null);
                final HashMap<String, Object> map = new HashMap<>(2);
                map.put("has_recommend", null != recommendList && recommendList.size() != 0);
                FullScreenEventEngine.getInstance().dispatchEvent(21, map);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.info(TAG, "showSecPageAnim onAnimationStart end");
                if (null == recommendList || recommendList.size() == 0) {
                    FullScreenEventEngine.getInstance().dispatchEvent(14, null);
                } else {
                    final HashMap<String, Object> map = new HashMap<>();
                    map.put("key_event_engine_rec_list", recommendList.toString());
                    FullScreenEventEngine.getInstance().dispatchEvent(29, map);
                }
                TaskExecutor.getInstance().scheduleOnMainDelayed(() -> showPage(pageView),
                        500L, TimeUnit.MILLISECONDS);
                EventBus.getDefault().post(new FullScreenInteractionEvent(39));

                // For cards other than HybridCardData and BaikeQaCardData,
                // SecondPageRenderFinshEvent is posted 500 ms after the slide ends. For those two
                // types this view never posts it.
                if (null != cardData && !(cardData instanceof HybridCardData)
                        && !(cardData instanceof BaikeQaCardData)) {
                    TaskExecutor.getInstance().scheduleOnMainDelayed(this::showRenderFinished,
                            500L, TimeUnit.MILLISECONDS);
                }
            }

            private void showRenderFinished() {
                LogUtils2.info(TAG, "HybridRenderEvent cardData " + cardData);
                EventBus.getDefault().post(new SecondPageRenderFinshEvent("showSecPageAnim end", true));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        pageView.setVisibility(VISIBLE);
    }

    /**
     * With exactly one child that is a page, a visible page is hidden with the animated path and
     * an invisible one is left as it is. With any other child count, or a non-page single child,
     * all children are removed at once without animation. For example, two stacked pages are
     * removed immediately. Event 25 is dispatched in every case.
     */
    @Override
    public void onBack() {
        LogUtils2.info(TAG, "hidePageView");
        int childCount = getChildCount();
        CommonPageView pageView = null;
        if (childCount == 1) {
            View pegeRroot = getChildAt(0);
            if (pegeRroot instanceof CommonPageView) {
                pageView = (CommonPageView) pegeRroot;
            } else {
                removeAllViews();
            }
        } else {
            removeAllViews();
        }
        if (pageView != null && pageView.getVisibility() == VISIBLE) {
            hideOldPage(pageView);
        }
        FullScreenEventEngine.getInstance().dispatchEvent(25, null);
    }

    /**
     * Display mode 4 is used for a deep background or night mode, and 3 otherwise. The cast
     * requires every card whose hasBackground is true to be a BackgroundCardData.
     */
    private void updateStatusBarStyle(BaseCardData cardData) {
        if (cardData != null && cardData.hasBackground()) {
            if (((BackgroundCardData) cardData).isDeepBackground() || AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)) {
                pageListener.setDisplayMode(4);
            } else {
                pageListener.setDisplayMode(3);
            }
            return;
        }
        if (AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)) {
            pageListener.setDisplayMode(4);
        } else {
            pageListener.setDisplayMode(3);
        }
    }

    /**
     * Removing the pending message first makes each press restart the 5000 ms window. For example,
     * presses at 0 s and 3 s reset the landscape flag at 8 s.
     */
    public void onBackPressed() {
        LogUtils2.info(TAG, "onBackPressed");
        FullScreenStateHolder.getInstance().setLandscape(true);
        handler.removeMessages(MSG_PHONE_SCREEN_ON);
        handler.sendEmptyMessageDelayed(MSG_PHONE_SCREEN_ON, MSG_PHONE_SCREEN_ON_DELAY_TIME);
        FullScreenEventEngine.getInstance().dispatchEvent(5, null);
    }

    /**
     * Every child page, hidden ones included, receives the new window style, so a page shown again
     * later already matches the current state.
     */
    @Override
    public void onStateChanged(int newValue, boolean locked) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof CommonPageView) {
                    ((CommonPageView) view).updateWindowStyle(newValue, locked);
                }
            }
        }
    }

    /**
     * Input is enabled only when the last refresh had cards and the stored card asks for immersive
     * mode. No cards, or no card stored, means input is disabled.
     */
    private void applyImmersiveMode() {
        if (cardCount == 0) {
            pageListener.setInputEnabled(false);
        } else {
            if (cardData == null) {
                pageListener.setInputEnabled(false);
            } else {
                pageListener.setInputEnabled(cardData.getNeedImmersive());
            }
        }
    }

    /**
     * Shows the newest dialog group (index 0) as a new page on top of the current top child. The
     * page is built and added hidden so that the chosen animation can reveal it.
     */
    @Override
    public void onRefresh() {
        LogUtils2.info(TAG, "showPageView");
        int childCount = getChildCount();
        CommonPageView oldRoot = null;
        if (childCount >= 1) {
            View pegeRroot = getChildAt(childCount - 1);
            if (pegeRroot instanceof CommonPageView) {
                oldRoot = (CommonPageView) pegeRroot;
            }
        }
        LogUtils2.info(TAG, "showPageView mShowCount = " + showCount);
        boolean isSecLevel = false;
        AskCardGroup cardGroup = FloatFullscreenCardManager.getInstance().getDialogData(0);
        if (cardGroup == null) {
            return;
        }
        CommonPageView pageRoot = buildPageView(cardGroup);
        pageRoot.setVisibility(GONE);
        addView(pageRoot);
        List<String> recommendList = new ArrayList<>();
        List<BaseCardData> cardArray = cardGroup.getCards();
        // cardCount is updated before the branch, so applyImmersiveMode on a later resume sees the
        // same card count as this refresh.
        cardCount = cardArray.size();
        if (cardCount == 0) {
            updateStatusBarStyle(null);
            pageListener.setInputEnabled(false);
        } else {
            cardData = cardArray.get(cardCount - 1);
            refreshPadding();
            updateStatusBarStyle(cardData);
            pageListener.setInputEnabled(cardData.getNeedImmersive());
            // A new non-empty group always ends transparent mode if it was set.
            if (FullScreenStateHolder.getInstance().getTransparent()) {
                FullScreenStateHolder.getInstance().setTransparent(false);
            }
        }
        if (cardCount > 0) {
            if (null != cardData.getRecommendList()) {
                recommendList = cardData.getRecommendList();
            }
            isSecLevel = cardData.getSecondLevelCardFlag();
        }
        // A first-level card starts a new screen. The old BaikeQa stay time is reported, timing
        // restarts only if the new card is BaikeQa, the cached card views are cleared, and an
        // online report is scheduled with the product id, speech status and ask text. A
        // second-level card skips all of this, so the cached first-level page survives.
        if (!isSecLevel) {
            reportBaikeStay();
            if (cardCount > 0 && cardData instanceof BaikeQaCardData) {
                startTime = System.currentTimeMillis();
                isBaikeQaShown = true;
            } else {
                isBaikeQaShown = false;
            }
            FloatFullscreenStateManager.getInstance().clearCardViews();
            HashMap map = new HashMap<>();
            map.put("pro_id", AppIdManager.getInstance().getProId());
            map.put("engine_type", "" + SmartVoiceManager.getInstance().getSpeechStatus());
            map.put("text", cardGroup.getAskText());
            DataReportUtil.getInstance().scheduleOnlineReport("00030|032", -1L, map);
        }

        // Added after any clear, so for a first-level refresh the cache restarts with this page.
        FloatFullscreenStateManager.getInstance().addCardView(pageRoot);
        LogUtils2.info(TAG, "showPageView 4 recommendList = " + recommendList.toString() + ", isSecLevel = " + isSecLevel);
        showPages(oldRoot, pageRoot, isSecLevel, recommendList);
        handler.sendEmptyMessageDelayed(MSG_ANIMATION_FINISH, MSG_ANIMATION_FINISH_DELAY_TIME);
        EventBus.getDefault().post(new FullScreenInteractionEvent(39));
    }

    /**
     * 根据不同卡片证处理不同的动画效果
     *
     * @param prePageView previous page
     * @param currentPage current page
     * @param isSecLevel  是否是二级页面
     */
    private void showPages(CommonPageView prePageView, CommonPageView currentPage, boolean isSecLevel, final List<String> recommendList) {
        // A second-level card slides in over the previous page, which stays attached. Any other
        // card uses the next-page animation, which removes the previous page once it is hidden.
        if (isSecLevel) {
            switchFromFirstPage(prePageView, currentPage, recommendList);
        } else {
            enterNextPage(prePageView, currentPage, recommendList);
        }
    }

    /**
     * Next page enter animation
     *
     * @param prePageView previous page
     * @param currentPage current page
     */
    private void enterNextPage(CommonPageView prePageView, CommonPageView currentPage, final List<String> recommendList) {
        LogUtils2.info(TAG, "enterNextPageAnim");
        if (prePageView != null) {
            LogUtils2.info(TAG, "enterNextPageAnim oldPageView.getVisibility() = " + prePageView.getVisibility());
        }
        // Only a visible previous page is animated out; a hidden one stays a child.
        if (prePageView != null && prePageView.getVisibility() == VISIBLE) {
            hideOldPage(prePageView);
        }

        showNextPageAnim(currentPage, recommendList);
    }

    /**
     * Fades the page out, then sets it to GONE and removes it on the main queue. The
     * recommend-shown flag is true for the length of this animation, so a call made meanwhile
     * returns at the first check and leaves its page visible and attached.
     */
    private void hideOldPage(CommonPageView pageView) {
        LogUtils2.info(TAG, "hideOldPageAnim");
        if (FullScreenStateHolder.getInstance().getRecommendShown()) {
            LogUtils2.info(TAG, "now is hideOldPageAnim");
            return;
        }
        if (canHideOldPage) {
            Animation out = FullScreenAnimationUtil.createCardHideSet(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    canHideOldPage = false;
                    LogUtils2.debug(TAG, "hideOldPageAnim onAnimationStart");
                    FullScreenStateHolder.getInstance().setRecommendShown(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.debug(TAG, "hideOldPageAnim onAnimationEnd");
                    FullScreenStateHolder.getInstance().setRecommendShown(false);
                    pageView.setVisibility(GONE);

                    TaskExecutor.getInstance().scheduleOnMain(() -> removeFromParent(pageView));
                    canHideOldPage = true;
                }

                private void removeFromParent(CommonPageView pageView) {
                    FullScreenCardView.this.removeView(pageView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    LogUtils2.debug(TAG, "hideOldPageAnim onAnimationRepeat");
                }
            });
            pageView.startAnimation(out);
        } else {
            FullScreenStateHolder.getInstance().setRecommendShown(false);
            pageView.setVisibility(GONE);
            TaskExecutor.getInstance().scheduleOnMain(() -> removeOldPage(pageView));
        }
    }

    private void removeOldPage(CommonPageView pageView) {
        removeView(pageView);
    }

    /**
     * Applies the same rule that onRefresh uses for isSecLevel, reading the flag from the last
     * card of dialog group 0. A missing or empty group counts as first-level.
     */
    public boolean hasSecondLevelCard() {
        AskCardGroup cardGroup = FloatFullscreenCardManager.getInstance().getDialogData(0);
        if (cardGroup == null) {
            return false;
        }
        List<BaseCardData> cardArray = cardGroup.getCards();
        if (cardArray.size() == 0) {
            return false;
        }
        return cardArray.get(cardArray.size() - 1).getSecondLevelCardFlag();
    }

    /** Closes the pop window of the most recently built page, if one is showing. */
    public void restoreCard() {
        CommonPageView pageView = this.pageView;
        if (null != pageView) {
            pageView.removePopWindowView();
        }
    }

    /**
     * Reports whether the last built page's pop window is showing, not whether the page itself is
     * visible. It is false when no page has been built.
     */
    public boolean isPageShowing() {
        CommonPageView pageView = this.pageView;
        if (null != pageView) {
            return pageView.isPopWindowShowing();
        }

        return false;
    }
}
