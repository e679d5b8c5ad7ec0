/*
 * Runs the playground game screen: a game-board fragment, a chat card list fed by card-data
 * callbacks, a horizontal row of recommended commands, a full-screen picture viewer and retry/exit
 * alert dialogs. onCreate builds the views, registers the card listener and a local broadcast
 * receiver, then creates GameMainViewModel, whose progress LiveData drives the loading view, the
 * game-over dialog, entry into the interaction fragment and the guide hand. Screen-wide state
 * lives in the PlaygroundDataManager singleton flags (silent, paused, waiting, enabled), which
 * onResume and onPause flip together with the background music service and EventBus registration.
 * Local broadcasts open error dialogs, resend a query or close the screen, and uiHandler is handed
 * to SaveImageTask and shows toasts for message codes 5 and 6.
 */
package com.vivo.agent.business.joviplayground.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.screenshot.ScreenshotHelper;
import com.vivo.agent.audio.ActionStats;
import com.vivo.agent.business.chatmode.activity.ActivityHandler;
import com.vivo.agent.business.chatmode.adapter.ChatCardAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatRecommendAdapter;
import com.vivo.agent.business.chatmode.view.AutoScrollRecyclerView;
import com.vivo.agent.business.joviplayground.bean.GameGuideStartData;
import com.vivo.agent.business.joviplayground.bean.GameProgressData;
import com.vivo.agent.business.joviplayground.bean.GameResult;
import com.vivo.agent.business.joviplayground.fragment.GameInteractionFragment;
import com.vivo.agent.business.joviplayground.fragment.GameOverDialog;
import com.vivo.agent.business.joviplayground.fragment.GamePlateFragment;
import com.vivo.agent.business.joviplayground.util.PlaygroundBgmService;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.business.joviplayground.viewmodel.GameMainViewModel;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.executor.chat.DisplayEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.recommandcommand.RecommendCommandUtil;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.AlertDisplayData;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SaveImageTask;
import com.vivo.agent.base.view.BaseAccountAppCompatActivity;
import com.vivo.agent.view.activities.FindPhoneActivity;
import com.vivo.agent.view.custom.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the home, music toggle, picture download and picture
 * overlay views. currentMode starts at 1, the only mode in which incoming cards are shown;
 * setCurrentMode(2) instead sends display events to the interaction fragment.
 */
public class PlaygroundMainActivity extends BaseAccountAppCompatActivity implements View.OnClickListener {
    private static final String TAG = "Game-PlaygroundMainActivity";
    /**
     * Read once in onCreate; when true the window shows over the lock screen and onStop finishes
     * the activity instead of leaving it in the background.
     */
    private boolean isLockScreen;
    private ActivityHandler chatHandler;
    private ScreenshotHelper taskHandle;
    private View backgroundLayout;
    private ConstraintLayout chatRootLayout;
    private AutoScrollRecyclerView chatContentRecycler;
    private RecyclerView recommendRecycler;
    private ImageView homeButton;
    private ImageView bgSoundButton;
    private View recommendScrollLayout;
    private ChatCardAdapter chatCardAdapter;
    private ChatRecommendAdapter recommendAdapter;
    private LinearLayoutManager recommendLayoutManager;
    /**
     * The one list instance backing recommendAdapter; showRecommendList clears and refills it in
     * place, so the adapter only needs notifyDataSetChanged.
     */
    private List<HotComandBean> recommendList = new ArrayList<>();
    private List<BaseCardData> cardDataList;
    /**
     * Highest recommendation position already reported as exposed; reset to -1 for each new list,
     * so each position of a list is reported at most once.
     */
    private int lastRecommendIndex;
    /**
     * URL of the last picture opened in the viewer; downloadPicture saves this value, and closing
     * the viewer with scanPicture("") leaves it unchanged.
     */
    private String picUrl = "";
    private View scanPictureLayout;
    private ImageView scanImageView;
    private Button pictureDownloadButton;
    private GamePlateFragment gamePlateFragment;
    private GameInteractionFragment gameInteractionFragment;
    /**
     * Holds the activity only weakly, and is the handler SaveImageTask reports back to.
     */
    private Handler uiHandler = new MessageHandler(this);
    /**
     * Codes the receiver maps broadcast action strings to before dispatching them in its second
     * switch.
     */
    private static final int INTENT_ACTION_SHOW_ALERT = 0;
    private static final int INTENT_ACTION_RETRY = 1;
    private static final int INTENT_ACTION_SHOW_PRESERVER_GAME_ALERT = 2;
    private static final int INTENT_NET_WORK_ERROR = 3;
    private static final int INTENT_EXIT_JOVI_PLAYGROUND = 4;
    private ActionReceiver actionReceiver;
    private View loadingView;
    private Dialog alertDialog;
    private GameMainViewModel gameViewModel;
    private int currentMode = 1;
    private ImageView guideHand;
    /**
     * Null until the guide hand has finished fading in once; onResume, onPause and onDestroy each
     * check for null before using it.
     */
    private AnimatorSet guideAnimatorSet;

    /**
     * 卡片数据监听，只负责更新data
     */
    private CardDataNotifier cardDataListener = new CardDataNotifier.CardDataChangeListener() {
        @Override
        public void onDataChangeListener(final BaseCardData cardData) {
            LogUtils2.d(TAG, "onDataChangeListener:" + cardData);
            // The callback may arrive off the main thread, so the card is posted to the UI thread.
            // The silent flag is set in onResume and cleared in resetAllStatus from onPause, so
            // cards are only added while the screen is in front, in mode 1, with no minimized
            // float view attached.
            if (PlaygroundDataManager.getInstance().isSilent()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (currentMode == 1
                                && !FloatWindowManager.getInstance().isMinFloatViewAttached()) {
                            updateCardView5(cardData);
                        }
                    }
                });
            }
        }
    };

    /**
     * A tap resolves the displayed text through RecommendCommandUtil and ignores an empty result.
     * doGameReward runs first so a finished game result is settled before the new query; then the
     * recommend query is cleared, an ask card is shown, the view model loads interaction data and
     * the tap is reported.
     */
    private ChatRecommendAdapter.RecommendItemClickListener recommendClickListener =
            new ChatRecommendAdapter.RecommendItemClickListener() {
                @Override
                public void onRecommendItemClick(View view, int position, HotComandBean hotComandBean) {
                    if (hotComandBean == null) {
                        return;
                    }
                    String content = RecommendCommandUtil.INSTANCE.getRecommendText(hotComandBean.getContent());
                    if (!TextUtils.isEmpty(content)) {
                        doGameReward();
                        EventDispatcher.getInstance().setmRecommendQuery(null);
                        EventDispatcher.getInstance().requestCardView(new AskCardData(content));
                        gameViewModel.loadInteractionData(content);
                        Map<String, String> data = new HashMap<>();
                        data.put("content", content);
                        DataReportUtil.getInstance().scheduleReport("103|002|01|032", data);
                    }
                }
            };

    /**
     * lastClickTime is shared by all three callbacks as a one-second debounce. With an accepted
     * click at 5000 ms, a click at 5800 ms is ignored (800 is not over 1000) and one at 6001 ms is
     * accepted. onCardAction and onCardLongClick only advance the timestamp, so they also suppress
     * a card click that follows within a second.
     */
    private ChatCardAdapter.CardClickListener cardClickListener = new ChatCardAdapter.CardClickListener() {
        private long lastClickTime = 0;

        @Override
        public void onCardAction(View view, BaseCardData cardData, int position) {
            long currentTimestamp = SystemClock.elapsedRealtime();
            if (currentTimestamp - lastClickTime > 1000) {
                lastClickTime = currentTimestamp;
            }
        }

        @Override
        public void onCardClick(View view, BaseCardData cardData, int position) {
            long currentTimestamp = SystemClock.elapsedRealtime();
            if (currentTimestamp - lastClickTime > 1000) {
                lastClickTime = currentTimestamp;
                // Only a ChatCardData with a non-empty image URL opens the picture viewer; other
                // card types and text-only cards do nothing on click.
                if (cardData instanceof ChatCardData) {
                    ChatCardData chatCardData = (ChatCardData) cardData;
                    LogUtils2.d(TAG, "chatCardData: " + chatCardData.toString());
                    String imgUrl = chatCardData.getImage();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        scanPicture(imgUrl);
                    }
                }
            }
        }

        @Override
        public void onCardLongClick(View view, BaseCardData cardData, int position) {
            long currentTimestamp = SystemClock.elapsedRealtime();
            if (currentTimestamp - lastClickTime > 1000) {
                lastClickTime = currentTimestamp;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jovi_paradise);
        Window window = this.getWindow();
        // Clears translucent status and lays content out under the status bar with dark status
        // icons; restoreStatusBar reapplies the same flags after the picture viewer turns the bar
        // black.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // On the lock screen the window is shown over the keyguard and turns the screen on;
        // otherwise, from API 27, showing over the lock screen is switched off explicitly.
        isLockScreen = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        if (isLockScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false);
        }
        // Order matters: initViews creates gamePlateFragment and backgroundLayout, which initGame
        // and updateLayoutWidth use; the card listener is registered before the game starts so
        // early cards are not missed.
        initViews();
        registerCardDataListener();
        fetchAccountIcon();
        initGame();
        registerLocalReceiver();
        // Resets the session wake and end times to -1 for this screen.
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);
    }

    private void initGame() {
        LogUtils2.d(TAG, "initGame in main");
        // The view model is scoped to the activity, so it survives configuration changes, and the
        // plate and interaction fragments are bound to the same instance.
        gameViewModel = new ViewModelProvider(this).get(GameMainViewModel.class);
        gamePlateFragment.setViewModel(gameViewModel);
        gameViewModel.progressLiveData.observe(this, gameProgressData -> {
            onGameProgress(gameProgressData);
        });
        // The userdata extra is parsed as JSON; Gson returns null for a null string, so
        // guideStartLiveData may be set to null when the extra is missing.
        GameGuideStartData startData = new Gson().fromJson(getIntent().getStringExtra("userdata"), GameGuideStartData.class);
        gameViewModel.guideStartLiveData.setValue(startData);
        // Defaults to true, so a launch without the extra starts a new game; the network-error
        // retry reads the same extra to restart the same way.
        boolean isNewGame = getIntent().getBooleanExtra("new_game", true);
        gameViewModel.initGame(isNewGame);
        EventDispatcher.getInstance().setmRecommendQuery(null);
        gameViewModel.stepSignalLiveData.observe(this, step -> {
            // Any guide step change while the paused flag is set hides the guide hand; with the
            // flag clear the step is ignored here.
            onGuideStepChanged(step);
        });
    }

    /**
     * Progress is ignored entirely once the plate has failed to load. The map is initialised only
     * when the data asks for it and the map is already loaded; if the map is not loaded yet, the
     * data falls through to the normal event handling.
     */
    private void onGameProgress(GameProgressData progressData) {
        LogUtils2.d(TAG, "observer game progress data  ");
        if (!gamePlateFragment.isLoadFailed()) {
            if (progressData.isNeedInitMap() && gamePlateFragment.isMapLoaded()) {
                LogUtils2.d(TAG, "initMap in main");
                gamePlateFragment.initMap();
            } else {
                updateGameProgress(progressData);
            }
        }
    }

    private void onGuideStepChanged(Integer step) {
        if (PlaygroundDataManager.getInstance().isPaused()) {
            hideGuideHandAnimation();
        }
    }

    /**
     * Dispatches on currentEvent: 1 hides the loading view, 2 shows the game-over dialog and
     * updates stars, 3 opens the interaction fragment, 5 may show the guide hand; any other value
     * does nothing. A null progress object is ignored.
     */
    private void updateGameProgress(GameProgressData progressData) {
        if (progressData != null) {
            LogUtils2.d(TAG, "updateGameProgress " + progressData.currentEvent);
            switch (progressData.currentEvent) {
                case 1:
                    loadingView.setVisibility(View.GONE);
                    break;
                case 2:
                    if (gameViewModel.getUserData() != null) {
                        // The dialog receives the star count from before this game, and the count
                        // is changed only after the dialog is shown.
                        showGameOverDialog(gameViewModel.getUserData().getStar(), progressData.isUserWin());
                        if (progressData.isUserWin()) {
                            gameViewModel.getUserData().increaseStar();
                        } else {
                            gameViewModel.getUserData().reduceStar();
                        }
                    } else {
                        // Without user data the star count is a local preference held between 0
                        // and 1: a win at 0 makes it 1 and a loss at 1 makes it 0, while a win at
                        // 1 or a loss at 0 leaves it unchanged.
                        int star = (Integer) AgentPreferences.getDefaultValue("local_star", 0);
                        showGameOverDialog(star, progressData.isUserWin());
                        if (progressData.isUserWin()) {
                            if (star == 0) {
                                AgentPreferences.putDefaultValue("local_star", 1);
                            }
                        } else if (star == 1) {
                            AgentPreferences.putDefaultValue("local_star", 0);
                        }
                    }
                    break;
                case 3:
                    enterGameInteraction(progressData.getInteractiveGameQuery());
                    break;
                case 5:
                    // A logged-in user sees the guide only while the view model marks them as new;
                    // a guest sees it once, because game_first_roll is set to false before the
                    // animation starts.
                    if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
                        if (gameViewModel.getUserData() != null && gameViewModel.getUserData().isNewUser()) {
                            showGuideHandAnimation();
                        }
                    } else {
                        if ((Boolean) AgentPreferences.getDefaultValue("game_first_roll", true)) {
                            LogUtils2.d(TAG, "game_first_roll");
                            AgentPreferences.putDefaultValue("game_first_roll", false);
                            showGuideHandAnimation();
                        }
                    }
                    break;
            }
        }
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.backgroundlayout);
        chatRootLayout = (ConstraintLayout) findViewById(R.id.chat_full_root);
        chatContentRecycler = (AutoScrollRecyclerView) findViewById(R.id.chat_content_rv);
        recommendScrollLayout = findViewById(R.id.recommendScrollLayout);
        recommendRecycler = (RecyclerView) findViewById(R.id.chat_full_recommend_view);
        homeButton = (ImageView) findViewById(R.id.iv_home);
        bgSoundButton = (ImageView) findViewById(R.id.iv_bg_sound);
        // Recommendations scroll horizontally; the exposure reporting depends on this manager's
        // visible-position queries.
        recommendLayoutManager = new LinearLayoutManager(this);
        recommendLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(recommendLayoutManager);
        scanPictureLayout = findViewById(R.id.chat_full_scan_picture_layout);
        scanImageView = (ImageView) findViewById(R.id.scan_imageview);
        pictureDownloadButton = (Button) findViewById(R.id.picture_download_btn);
        scanPictureLayout.setOnClickListener(this);
        pictureDownloadButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        bgSoundButton.setOnClickListener(this);

        cardDataList = new ArrayList<>();
        // The adapter shares cardDataList and is built with style 2, matching setStyleType(2) in
        // updateCardView5.
        chatCardAdapter = new ChatCardAdapter(this, cardDataList, 2);
        chatCardAdapter.setCardClickListener(cardClickListener);
        LinearLayoutManager chatLayoutManager = new LinearLayoutManager(this);
        chatContentRecycler.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(AgentApplication.getContext(), 16.0f), true));
        chatContentRecycler.setLayoutManager(chatLayoutManager);
        chatContentRecycler.setAdapter(chatCardAdapter);
        gamePlateFragment = new GamePlateFragment();
        // commit is asynchronous, so the fragment object exists but may not be attached yet when
        // initGame calls setViewModel on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.game_plate, gamePlateFragment).setTransition(0).commit();
        // The music icon starts in the muted state when the persisted enabled flag is off; onClick
        // keeps icon and flag in step afterwards.
        if (!PlaygroundDataManager.getInstance().isEnabled()) {
            bgSoundButton.setImageResource(R.drawable.game_guide_music_down);
        }
        loadingView = findViewById(R.id.loading_view);
        guideHand = findViewById(R.id.guide_hand);
        updateLayoutWidth();
    }

    /**
     * Setting the paused flag both marks the guide as showing and makes the next guide step hide
     * it. The hand fades in over 150 ms, then a new AnimatorSet pulses scale from 1.0 to 0.9 and
     * back forever, each leg 1000 ms with an ease-in-out path. A null guideHand skips everything,
     * including the flag.
     */
    private void showGuideHandAnimation() {
        if (guideHand != null) {
            LogUtils2.d(TAG, "showGuideHandAnimation");
            PlaygroundDataManager.getInstance().setPaused(true);
            guideHand.setVisibility(View.VISIBLE);
            guideHand.setAlpha(0f);
            ObjectAnimator colorFade = ObjectAnimator.ofFloat(guideHand, "alpha", 0f, 1f);
            colorFade.setDuration(150);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(guideHand, "scaleX", 1.0f, 0.9f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(guideHand, "scaleY", 1.0f, 0.9f);
            colorFade.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scaleXAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    scaleYAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    PathInterpolator pathInterpolator = new PathInterpolator(.3f, 0, .7f, 1f);
                    guideAnimatorSet = new AnimatorSet();
                    guideAnimatorSet.setDuration(1000);
                    guideAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                    guideAnimatorSet.setInterpolator(pathInterpolator);
                    guideAnimatorSet.start();
                }
            });
            colorFade.start();
        }
    }

    /**
     * Clears the paused flag, cancels the pulse and fades the hand out over 150 ms before setting
     * it GONE; guideHand is expected to be set by initViews.
     */
    private void hideGuideHandAnimation() {
        LogUtils2.d(TAG, "hideGuideHandAnimation");
        PlaygroundDataManager.getInstance().setPaused(false);
        ObjectAnimator colorFade = ObjectAnimator.ofFloat(guideHand, "alpha", 1f, 0f);
        colorFade.setDuration(150);
        colorFade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guideHand.setVisibility(View.GONE);
            }
        });
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
        }
        colorFade.start();
    }

    /**
     * Only logged-in users are queried. The first account's small avatar URL is stored through
     * ChatViewStatusManager.setLastSpokenText; a null or empty result leaves it untouched and a
     * failure is only logged.
     */
    private void fetchAccountIcon() {
        LogUtils2.d(TAG, "hasLogin: " + AccountUtils.isLoggedIn(AgentApplication.getContext()));
        if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            DataManager.getInstance().getAccount(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    if (data != null) {
                        List<AccountBean> localAccounts = (List<AccountBean>) data;
                        if (!CollectionUtils.isEmpty(localAccounts)) {
                            AccountBean accountBean = localAccounts.get(0);
                            if (accountBean != null) {
                                String iconUrl = accountBean.getAvatarSmall();
                                LogUtils2.d(TAG, "get account icon: " + iconUrl);
                                ChatViewStatusManager.getInstance().setLastSpokenText(iconUrl);
                            }
                        }
                    }
                }

                @Override
                public void onDataLoadFail() {
                    LogUtils2.e(TAG, "getAccount icon failed");
                }
            });
        }
    }

    private void registerCardDataListener() {
        AgentServiceManager.getInstance().addCardDataListener(cardDataListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the width because a fold or unfold arrives as a configuration change handled
        // here.
        updateLayoutWidth();
    }

    /**
     * Only foldable devices are touched: on the outer screen the background is fixed at 360 dp
     * wide, on the inner screen it fills the parent.
     */
    private void updateLayoutWidth() {
        if (!DeviceUtils.isFoldable()) {
            return;
        }
        ViewGroup.LayoutParams params = backgroundLayout.getLayoutParams();
        if (!DeviceUtils.isFoldInnerScreen()) {
            params.width = AppLauncher.dpToPx(360);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        backgroundLayout.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music resumes only when enabled and not waiting; waiting is set while an interaction is
        // open, so returning to the screen mid-interaction stays silent.
        if (PlaygroundDataManager.getInstance().isEnabled() && !PlaygroundDataManager.getInstance().isWaiting()) {
            controlBgmService("play");
        }
        LogUtils2.d(TAG, "onResume");
        // Setting silent lets cardDataListener show cards again, and EventBus registration here is
        // paired with unregistration in onPause, so display events arrive only while resumed.
        PlaygroundDataManager.getInstance().setSilent(true);
        EventBus.getDefault().register(this);
        // Settles any game result produced while the screen was in the background.
        doGameReward();
        if (gamePlateFragment.isMapLoaded()) {
            loadingView.setVisibility(View.GONE);
        }
        // onPause pauses a running pulse; it is restarted here only while the paused flag says the
        // guide is still showing.
        if (guideAnimatorSet != null) {
            if (PlaygroundDataManager.getInstance().isPaused()) {
                guideAnimatorSet.start();
            }
        }
    }

    public void setTurnOwner(String turnOwner) {
        // The turn owner "user" requests interaction with false; any other value, including null,
        // requests it with true.
        gameViewModel.requestInteraction(!(TextUtils.equals(turnOwner, "user")), turnOwner);
    }

    /**
     * A new interaction fragment is built for each call and bound to the shared view model. Music
     * is stopped and waiting set, so onResume will not restart it until exitGameInteraction clears
     * the flag.
     */
    public void enterGameInteraction(String content) {
        LogUtils2.d(TAG, "enterGameInteraction: " + content);
        gameInteractionFragment = GameInteractionFragment.newInstance(content);
        gameInteractionFragment.bindViewModel(gameViewModel);
        gameInteractionFragment.showFragment(getSupportFragmentManager());
        ActionStats.getInstance().report(6);
        if (PlaygroundDataManager.getInstance().isEnabled()) {
            controlBgmService("stop");
            PlaygroundDataManager.getInstance().setWaiting(true);
        }
    }

    public void exitGameInteraction(String result) {
        LogUtils2.d(TAG, "exitGameInteraction:" + result);
        // dismissAllowingStateLoss lets the dismissal run even after the activity state has been
        // saved.
        if (gameInteractionFragment != null && gameInteractionFragment.isAdded()) {
            gameInteractionFragment.dismissAllowingStateLoss();
        }
        PlaygroundDataManager.getInstance().setWaiting(false);
        if (PlaygroundDataManager.getInstance().isEnabled()) {
            controlBgmService("play");
        }
        // An empty result only closes the fragment and restores music. Otherwise the turn owner is
        // set, and a report is scheduled only when the progress data names a game and pending text
        // exists; result "user" reports "0", any other owner "1".
        if (!TextUtils.isEmpty(result)) {
            EventDispatcher.getInstance().setmRecommendQuery(null);
            setTurnOwner(result);
            Map<String, String> params = new HashMap<>();
            GameProgressData data = gameViewModel.getProgressData();
            String interactionQuery = PlaygroundDataManager.getInstance().getPendingText();
            if (data != null && data.getCurrentInteractiveGameName() != null && !TextUtils.isEmpty(interactionQuery)) {
                params.put("result", "user".equals(result) ? "0" : "1");
                params.put("cnt", PlaygroundDataManager.getInstance().getPendingText());
                params.put("game", data.getCurrentInteractiveGameName());
                DataReportUtil.getInstance().scheduleReport("103|003|202|032", params);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_home) {
            finish();
        } else if (id == R.id.iv_bg_sound) {
            // The toggle flips the persisted enabled flag, the icon and the music service together
            // so the three never disagree.
            if (PlaygroundDataManager.getInstance().isEnabled()) {
                PlaygroundDataManager.getInstance().setEnabled(false);
                bgSoundButton.setImageResource(R.drawable.game_guide_music_down);
                controlBgmService("stop");
            } else {
                PlaygroundDataManager.getInstance().setEnabled(true);
                bgSoundButton.setImageResource(R.drawable.game_guide_music);
                controlBgmService("play");
            }
        } else if (id == R.id.picture_download_btn) {
            downloadPicture();
        } else if (id == R.id.chat_full_scan_picture_layout) {
            // A tap on the visible overlay closes the viewer; scanPicture treats an empty URL as
            // the close command.
            if (scanPictureLayout.getVisibility() == View.VISIBLE) {
                scanPicture("");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the picture viewer first and leaves the activity only when the viewer is
        // hidden.
        if (scanPictureLayout.getVisibility() == View.VISIBLE) {
            scanPicture("");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The animation flag is set even when content is empty, but nothing is sent then. For source 3
     * the start_game slot is added only when no interaction fragment exists or its content is not
     * visible. sendAsrCommand is the only caller, passing true, false and 3.
     */
    private void sendGameCommand(String content, boolean animAllowed, boolean keyboard, int source) {
        ChatViewStatusManager.getInstance().setJoviAnimAllowed(animAllowed);
        if (!TextUtils.isEmpty(content)) {
            AppSettings.getInstance().setAutoTrigger(true);
            if (source == 3) {
                if (gameInteractionFragment == null || !gameInteractionFragment.isContentVisible()) {
                    EventDispatcher.getInstance().putNluSlot("start_game", "1");
                }
            }
            EventDispatcher.getInstance().sendCommand(content, source, keyboard);
        }
    }

    /**
     * Each entry is either JSON with recommend_text and on_screen or plain text. For "play dice"
     * parsing fails, giving ("play dice", ""); for {"recommend_text":"a","on_screen":"b"} it gives
     * ("a","b"); JSON without on_screen keeps "a" and falls back to "". A null or empty list hides
     * the row without clearing the old items.
     */
    public void showRecommendList(List<String> recommendList) {
        LogUtils2.d(TAG, "showRecommend: " + ((recommendList == null) ? "null" : recommendList));
        lastRecommendIndex = -1;
        if (recommendList != null && recommendList.size() > 0) {
            this.recommendList.clear();
            for (String recommendStr : recommendList) {
                String content = recommendStr;
                String onScreen;
                try {
                    JSONObject json = new JSONObject(recommendStr);
                    content = (String) json.get("recommend_text");
                    onScreen = (String) json.get("on_screen");
                } catch (Exception e) {
                    onScreen = "";
                }
                HotComandBean hotComandBean = new HotComandBean(content, onScreen);
                this.recommendList.add(hotComandBean);
            }
            // The listener removes itself on first call, so exposure is reported once for the
            // items fully visible after the new list is laid out.
            recommendRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recommendRecycler.getLayoutManager();
                    recommendRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    LogUtils2.d(TAG, "first: " + linearLayoutManager.findFirstVisibleItemPosition()
                            + ", last: " + linearLayoutManager.findLastVisibleItemPosition() + ", last complete: " + linearLayoutManager.findLastCompletelyVisibleItemPosition());
                    reportRecommendExposure(linearLayoutManager.findLastCompletelyVisibleItemPosition(), PlaygroundMainActivity.this.recommendList);
                }
            });
            // Reports when a scroll settles; because lastRecommendIndex only moves forward, each
            // report covers only positions newly revealed.
            recommendRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recommendRecycler.getLayoutManager();
                        LogUtils2.d(TAG, "first: " + linearLayoutManager.findFirstVisibleItemPosition()
                                + ", last: " + linearLayoutManager.findLastVisibleItemPosition() + ", last complete: " + linearLayoutManager.findLastCompletelyVisibleItemPosition());
                        reportRecommendExposure(linearLayoutManager.findLastCompletelyVisibleItemPosition(), PlaygroundMainActivity.this.recommendList);
                    }
                }
            });
            // The adapter is created on the first non-empty list; later lists reuse it because
            // this.recommendList is the same instance refilled above.
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            } else {
                recommendAdapter = new ChatRecommendAdapter(
                        this, PlaygroundMainActivity.this.recommendList);
                recommendAdapter.setRecommendItemClickListener(recommendClickListener);
                recommendRecycler.setAdapter(recommendAdapter);
            }
            recommendScrollLayout.setVisibility(View.VISIBLE);
        } else {
            recommendScrollLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports positions from lastRecommendIndex + 1 to lastVisibleIndex. With -1 and a last fully
     * visible position of 2, items 0..2 are joined as "a|b|c"; a later scroll to 4 reports 3..4
     * only. A position of -1 (nothing fully visible) reports nothing.
     */
    private void reportRecommendExposure(int lastVisibleIndex, List<HotComandBean> recommendList) {
        if (lastVisibleIndex > lastRecommendIndex) {
            int startIndex = lastRecommendIndex + 1;
            int endIndex = lastVisibleIndex;
            StringBuffer contentSb = new StringBuffer();
            Map<String, String> params = new HashMap<>();
            List<HotComandBean> exposureList = new ArrayList<>(recommendList);
            for (int i = startIndex; i <= endIndex; i++) {
                HotComandBean command = exposureList.get(i);
                String content = command.getContent();
                if (contentSb.length() < 1) {
                    contentSb.append(content);
                } else {
                    contentSb.append("|").append(content);
                }
            }
            lastRecommendIndex = lastVisibleIndex;
            params.put("content", contentSb.toString());
            params.put("type", "2");
            params.put("pro_id", AppIdManager.getInstance().getProId());
            // The current vertical payload supplies the action and, from its nlg map, the asr
            // query; without a payload all three stay empty.
            LocalSceneItem localSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
            String action = "";
            String appName = "";
            String query = "";
            if (localSceneItem != null) {
                action = localSceneItem.getAction();
                if (localSceneItem.getNlg() != null && localSceneItem.getNlg().containsKey("asr")) {
                    query = localSceneItem.getNlg().get("asr");
                }
            }
            String intension = "";
            // The action splits at its first dot: "qa.general_qa" gives appName "qa" and intension
            // "general_qa"; an action without a dot leaves both empty.
            if (!TextUtils.isEmpty(action)) {
                int index = action.indexOf(".");
                if (index >= 0) {
                    appName = action.substring(0, index);
                    intension = action.substring(index + 1);
                }
            }
            params.put("dropping", appName);
            params.put("intension", intension);
            params.put("query", query);
            params.put("sessionid", AgentSessionInfo.getRequestId());
            params.put("source", "4");
            // Only the qa app fills the secondary fields: general_qa takes service_scene and
            // service_intent slots, baidu_qa takes srcIntentKey for both, and any other qa intent
            // repeats the intension.
            if (TextUtils.equals("qa", appName)
                    && TextUtils.equals("general_qa", intension)) {
                params.put("drooping_2", localSceneItem != null ? localSceneItem.getSlot().get("service_scene") : null);
                params.put("intent_2", localSceneItem != null ? localSceneItem.getSlot().get("service_intent") : null);
            } else if (TextUtils.equals("qa", appName)
                    && TextUtils.equals("baidu_qa", intension)) {
                params.put("drooping_2", localSceneItem != null ? localSceneItem.getSlot().get("srcIntentKey") : null);
                params.put("intent_2", localSceneItem != null ? localSceneItem.getSlot().get("srcIntentKey") : null);
            } else if (TextUtils.equals("qa", appName)) {
                params.put("drooping_2", intension);
                params.put("intent_2", intension);
            }
            DataReportUtil.getInstance().scheduleReport("067|001|02|032", params);
        }
    }

    /**
     * Called from onPause. Clearing silent stops cardDataListener from adding cards, and pending
     * messages 4 and 0 are removed from uiHandler. Session reset and recognition stop are skipped
     * while a minimized float view is attached or a find-phone session is running.
     */
    public void resetAllStatus() {
        LogUtils2.d(TAG, "resetAllStatus");
        PlaygroundDataManager.getInstance().setSilent(false);
        ChatViewStatusManager.getInstance().setShowFlag(false);
        AppSettings.getInstance().setAutoTrigger(true);
        ChatDisplayManger.getInstance().stopChatDisplay();
        if (null != uiHandler) {
            uiHandler.removeMessages(4);
            uiHandler.removeMessages(0);
        }
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached()
                && !FindPhoneActivity.isFindingPhone) {
            AgentServiceManager.getInstance().resetSessionState();
            AgentServiceManager.getInstance().stopRecognize();
        }
    }

    /**
     * Stops music if enabled, leaves EventBus, resets session state and pauses a running guide
     * pulse; onResume undoes each of these.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.d(TAG, "onPause");
        if (PlaygroundDataManager.getInstance().isEnabled()) {
            controlBgmService("stop");
        }
        EventBus.getDefault().unregister(this);
        resetAllStatus();
        if (guideAnimatorSet != null) {
            if (guideAnimatorSet.isRunning()) {
                guideAnimatorSet.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils2.d(TAG, "onStop isLockScreen:" + isLockScreen);
        // On the lock screen the activity does not stay behind once it is no longer visible.
        if (isLockScreen) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils2.d(TAG, "finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.d(TAG, "onDestroy");
        // Resets the shared singleton flags and undoes the onCreate registrations: recommend
        // query, local receiver, guide animation and card listener.
        PlaygroundDataManager.getInstance().reset();
        EventDispatcher.getInstance().setmRecommendQuery(null);
        unregisterLocalReceiver();
        if (null != chatHandler) {
            chatHandler.removeCallbacksAndMessages(null);
            chatHandler = null;
        }
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
        }
        if (null != taskHandle) {
            taskHandle.release();
            taskHandle = null;
        }
        AgentServiceManager.getInstance().removeCardDataListener(cardDataListener);
    }

    /**
     * Delivered on the main thread while registered between onResume and onPause. Only state 1 is
     * handled: in mode 2 an attached interaction fragment is asked to exit if needed, in any other
     * mode the pending game reward is settled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDisplayEvent(DisplayEvent event) {
        if (null != event) {
            LogUtils2.d(TAG, "handleDisplayEvent: " + event + currentMode);
            int state = event.getState();
            if (state == 1) {
                if (currentMode == 2) {
                    if (gameInteractionFragment != null && gameInteractionFragment.isAdded()) {
                        gameInteractionFragment.exitGameIfNeeded();
                    }
                } else {
                    doGameReward();
                }
            }
        }
    }

    /**
     * Consumes the pending result once: it is passed to the view model, then the LiveData is
     * cleared to null and the pending query reset, so a second call returns false. setValue needs
     * the main thread, and every caller here runs there.
     */
    private boolean doGameReward() {
        GameResult gameResult = gameViewModel.gameResultLiveData.getValue();
        if (gameResult != null) {
            LogUtils2.d(TAG, "doGameReward: " + gameResult);
            gameViewModel.onGameResult(gameResult);
            gameViewModel.gameResultLiveData.setValue(null);
            PlaygroundDataManager.getInstance().setQuery(null);
            return true;
        } else {
            LogUtils2.d(TAG, "doGameReward: don't need");
        }
        return false;
    }


    /**
     * Each card is marked as a chat card with style 2. An ask card is dropped when the pending-NLG
     * flag is set, and clearing the flag means only one ask card is skipped. Every other card
     * replaces the recommendation row with its own list, where a null list hides the row.
     */
    public void updateCardView5(BaseCardData cardData) {
        LogUtils2.d(TAG, "updateCardView(): " + cardData);
        cardData.setChatFlag(true);
        cardData.setStyleType(2);
        if (cardData instanceof AskCardData) {
            if (ChatViewStatusManager.getInstance().isPendingNlg()) {
                ChatViewStatusManager.getInstance().setPendingNlg(false);
                return;
            }
        } else {
            showRecommendList(cardData.getRecommendList());
        }
        if (cardData instanceof AnswerCardData) {
            AnswerCardData answerCardData = (AnswerCardData) cardData;
            // In isXiaoiceMode an error answer is replaced by a ChatCardData carrying the same
            // text and the "xiaoice_mode" tag before it is added.
            if (answerCardData.isErrorCard()) {
                if (ChatViewStatusManager.getInstance().isXiaoiceMode()) {
                    LogUtils2.d(TAG, "set error card icon xiaoice");
                    cardData = new ChatCardData(null, null, null, answerCardData.getTextContent().toString(), "xiaoice_mode");
                }
            }
        }
        // The card is appended and the list scrolls to the new last position, so the newest card
        // stays visible.
        chatCardAdapter.addCardData(cardData);
        chatContentRecycler.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
    }

    /**
     * A non-empty URL opens the viewer with a black status bar and an error placeholder on load
     * failure; an empty URL closes it, resets the image and restores the transparent status bar.
     */
    private void scanPicture(String url) {
        LogUtils2.d(TAG, "scanPicture: " + url);
        if (!TextUtils.isEmpty(url)) {
            picUrl = url;
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_black));
            ImageLoader.getInstance().loadFitCenterWithError(AgentApplication.getContext(),
                    url, scanImageView, R.drawable.ic_jovi_va_search_picture_transparent,
                    R.drawable.ic_jovi_va_png_search_avatar_default_full_width);
            scanPictureLayout.setVisibility(View.VISIBLE);
        } else {
            scanPictureLayout.setVisibility(View.GONE);
            scanImageView.setImageResource(R.drawable.ic_jovi_va_png_search_avatar_default_full_width);
            restoreStatusBar();
        }
    }

    /**
     * Android 13 and later need READ_MEDIA_IMAGES, older versions read and write storage. When a
     * permission is missing it is requested with code 500 and saving waits for the callback;
     * otherwise the image is saved at once on the IO scheduler.
     */
    private void downloadPicture() {
        if (!TextUtils.isEmpty(picUrl) && picUrl != null) {
            LogUtils2.i(TAG, "download url: " + picUrl);
            String[] permissions = null;
            if (ActivityFlagUtil.isAndroidTOrLater()) {
                if (!PermissionRequester.hasMediaImagesPermission()) {
                    permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                }
            } else {
                if (!PermissionRequester.hasStoragePermission()) {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                }
            }
            if (permissions != null) {
                PermissionRequester.requestPermission(permissions, 500, null,
                        false, false, (request_id, permissionsName, grantResults) -> {
                            onStoragePermissionResult(500, request_id, permissionsName, grantResults);
                        });
            } else {
                SchedulerProvider.executeIo(new SaveImageTask(this.uiHandler, this.picUrl));
            }
        }
    }

    /**
     * Only the first grant result is checked, so on older versions the read-storage grant decides;
     * a result for another request code is ignored.
     */
    private void onStoragePermissionResult(int mAccountPermissionReqId, int request_id, String[] permissionsName, int[] grantResults) {
        if (request_id == mAccountPermissionReqId) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SchedulerProvider.executeIo(new SaveImageTask(this.uiHandler, this.picUrl));
            } else {
                LogUtils2.d(TAG, "request external storage permission fail !");
            }
        }
    }

    /**
     * Status bar background becomes transparent again with the system-bar drawing flag, undoing
     * the black bar set by scanPicture.
     */
    private void restoreStatusBar() {
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils2.d(TAG, "onSaveInstanceState: ");
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    /**
     * Not cancelable, so the player must act inside the dialog; it shows the star count from
     * before this game's change.
     */
    private void showGameOverDialog(int beforeStarCount, boolean userWin) {
        GameOverDialog gameOverDialog = new GameOverDialog();
        gameOverDialog.setCancelable(false);
        gameOverDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_game_over);
        gameOverDialog.setResult(beforeStarCount, userWin);
        gameOverDialog.show(getSupportFragmentManager(), "game over");
    }

    /**
     * Retry restarts the game with the launch's new_game flag and reloads the plate page; exit
     * closes the screen.
     */
    private void showNetErrorDialog() {
        showAlertDialog(new AlertDisplayData(getString(R.string.net_or_server_error), getString(R.string.game_retry),
                getString(R.string.game_exit)), this::onNetErrorExitClick, this::onNetErrorRetryClick);
    }

    private void onNetErrorExitClick(View view) {
        ActionStats.getInstance().report(15);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        finish();
    }

    private void onNetErrorRetryClick(View view) {
        ActionStats.getInstance().report(16);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        boolean newGame = getIntent().getBooleanExtra("new_game", true);
        gameViewModel.initGame(newGame);
        EventDispatcher.getInstance().setmRecommendQuery(null);
        gamePlateFragment.loadPlateUrl();
    }

    /**
     * Same texts as the network alert, but retry asks the view model to preserve the game instead
     * of restarting it.
     */
    private void showServerErrorDialog() {
        showAlertDialog(new AlertDisplayData(getString(R.string.net_or_server_error), getString(R.string.game_retry),
                getString(R.string.game_exit)), this::onServerErrorExitClick, this::onServerErrorRetryClick);
    }

    private void onServerErrorExitClick(View view) {
        ActionStats.getInstance().report(15);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        finish();
    }

    private void onServerErrorRetryClick(View view) {
        ActionStats.getInstance().report(16);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        gameViewModel.preserveGame();
    }

    /**
     * The alert's retry resends a query; exit closes the screen.
     */
    private void showAlert(AlertDisplayData data) {
        SmartVoiceManager.getInstance().isSpeaking();
        SmartVoiceManager.getInstance().onNetReady();
        showAlertDialog(data, this::onAlertExitClick, (view) -> {
            onAlertRetryClick(data, view);
        });
    }

    private void onAlertExitClick(View view) {
        ActionStats.getInstance().report(15);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        finish();
    }

    /**
     * The alert's own asr is preferred, falling back to the current interactive game query; if
     * both are empty, retry only closes the dialog.
     */
    private void onAlertRetryClick(AlertDisplayData data, View view) {
        ActionStats.getInstance().report(16);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        String interactionAsr = data.getAsr();
        if (TextUtils.isEmpty(interactionAsr) && gameViewModel.getProgressData() != null) {
            interactionAsr = gameViewModel.getProgressData().getInteractiveGameQuery();
        }
        if (!TextUtils.isEmpty(interactionAsr)) {
            sendAsrCommand(interactionAsr);
        }
    }

    /**
     * One Dialog is created and reused; each call inflates a fresh content view, so texts and
     * listeners come from the latest call. Null data shows nothing. Action 15 is reported on every
     * show, and exit clicks report 15 again, retry clicks 16.
     */
    private void showAlertDialog(@Nullable AlertDisplayData data,
                                 @Nullable View.OnClickListener negativeClickListener,
                                 @Nullable View.OnClickListener positiveClickListener) {
        if (data == null) {
            return;
        }
        ActionStats.getInstance().report(15);
        if (alertDialog == null) {
            alertDialog = new Dialog(this, R.style.Translucent_NoTitle);
        }
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.getWindow().setWindowAnimations(R.style.game_remind_dialog_anim);
        View contentView = LayoutInflater.from(this).inflate(R.layout.game_guide_dialog, null);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(contentView);
        alertDialog.show();
        TextView remindText = contentView.findViewById(R.id.remind_text);
        TextView negativeTextView = contentView.findViewById(R.id.negative_text);
        TextView positiveTextView = contentView.findViewById(R.id.positive_text);
        remindText.setText(data.getText());
        negativeTextView.setText(data.getNegativeBtn());
        positiveTextView.setText(data.getPositiveBtn());
        negativeTextView.setOnClickListener(negativeClickListener);
        positiveTextView.setOnClickListener(positiveClickListener);
        // After layout, a prompt that wraps beyond one line is shrunk to 16 sp so it fits the
        // dialog.
        remindText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (remindText.getLineCount() > 1) {
                    remindText.setTextSize(16);
                }
            }
        });
    }

    private void sendAsrCommand(String query) {
        sendGameCommand(query, true, false, 3);
    }

    /**
     * Registered with LocalBroadcastManager, so it runs on the main thread. Action strings are
     * first mapped to codes; an unlisted action leaves -1 and is ignored.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                int action = -1;
                String intentAction = intent.getAction();
                switch (intentAction) {
                    case "ACTION_SHOW_ALERT":
                        action = INTENT_ACTION_SHOW_ALERT;
                        break;
                    case "ACTION_RETRY":
                        action = INTENT_ACTION_RETRY;
                        break;
                    case "ACTION_SHOW_PRESERVER_GAME_ALERT":
                        action = INTENT_ACTION_SHOW_PRESERVER_GAME_ALERT;
                        break;
                    case "LOAD_MAP_NET_ERROR":
                        action = INTENT_NET_WORK_ERROR;
                        break;
                    case "exit_jovi_playground":
                        action = INTENT_EXIT_JOVI_PLAYGROUND;
                        break;
                }
                switch (action) {
                    case INTENT_ACTION_SHOW_ALERT: {
                        LogUtils2.d(TAG, "receive INTENT_ACTION_SHOW_ALERT");
                        AlertDisplayData data = intent.getParcelableExtra("alert_data");
                        if (data == null) {
                            // A broadcast without alert_data still shows an alert, using the
                            // manager's default content.
                            data = PlaygroundDataManager.getInstance().createDefaultAlert();
                        }
                        showAlert(data);
                        break;
                    }
                    case INTENT_ACTION_RETRY: {
                        String asr = intent.getStringExtra("asr");
                        if (!TextUtils.isEmpty(asr)) {
                            // An empty or missing asr extra sends nothing.
                            sendAsrCommand(asr);
                        }
                        break;
                    }
                    case INTENT_ACTION_SHOW_PRESERVER_GAME_ALERT: {
                        LogUtils2.d(TAG, "receive INTENT_ACTION_PRSEVER_GAME_NET_ERROT");
                        showServerErrorDialog();
                        break;
                    }
                    case INTENT_NET_WORK_ERROR: {
                        LogUtils2.d(TAG, "receive map load INTENT_NET_WORK_ERROR");
                        showNetErrorDialog();
                        break;
                    }
                    case INTENT_EXIT_JOVI_PLAYGROUND: {
                        LogUtils2.d(TAG, "receive INTENT_EXIT_JOVI_PLAYGROUND");
                        finish();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The filter lists the same five actions the receiver maps; an action added to only one of
     * them never reaches handling.
     */
    private void registerLocalReceiver() {
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SHOW_ALERT");
        intentFilter.addAction("ACTION_RETRY");
        intentFilter.addAction("ACTION_SHOW_PRESERVER_GAME_ALERT");
        intentFilter.addAction("LOAD_MAP_NET_ERROR");
        intentFilter.addAction("exit_jovi_playground");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    /**
     * The music service receives "play" or "stop" in the action extra and is started through the
     * launcher helper for both.
     */
    private void controlBgmService(String action) {
        Intent intent = new Intent();
        intent.putExtra("action", action);
        intent.setClass(this, PlaygroundBgmService.class);
        ActivityLauncher.startServiceSafely(this, intent);
    }

    /**
     * Holds the activity only weakly, and shows toasts through the application context so it never
     * needs the activity. Code 5 shows the toasttext string from the message bundle when it is
     * non-empty, code 6 a fixed download-failed message; other codes are ignored.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == activityRef) {
                return;
            }
            switch (msg.what) {
                case 5: {
                    String toasttext = msg.getData().get("toasttext").toString();
                    if (!TextUtils.isEmpty(toasttext)) {
                        ToastUtils.showToast(AgentApplication.getContext(), toasttext, Toast.LENGTH_SHORT);
                    }
                }
                break;
                case 6: {
                    String toasttext = AgentApplication.getContext().getResources().getString(R.string.download_image_failed);
                    ToastUtils.showToast(AgentApplication.getContext(), toasttext, Toast.LENGTH_SHORT);
                }
                break;
                default:
                    break;
            }
        }
    }
}
