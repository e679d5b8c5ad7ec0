/*
 * Hosts a web game page in a WebView with a voice and text bottom bar, and links it to the
 * assistant's speech and card services. onCreate builds the views and the presenter, reads the
 * page URL from the current scene item's "enter_link" slot and loads it. If there is no URL, it
 * returns to home and finishes. While resumed, binder listeners pass card data and speech status
 * to the UI thread, where they go to the presenter or the bottom bar. Skill clicks and skill
 * requests launch other chat activities. A handler-driven timer raises a timeout dialog.
 */
package com.vivo.agent.business.chatmode.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.NetworkUtils;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.chatmode.ChatModeReporter;
import com.vivo.agent.business.chatmode.adapter.ChatSkillAdapter;
import com.vivo.agent.business.chatmode.listener.ChatBreakTimeCallback;
import com.vivo.agent.business.chatmode.model.ChatCatGameViewModel;
import com.vivo.agent.business.chatmode.model.ChatModel;
import com.vivo.agent.business.chatmode.model.ModelPlaceholder;
import com.vivo.agent.business.chatmode.presenter.PetChatGamePresenter;
import com.vivo.agent.business.chatmode.util.ChatCallbackManager;
import com.vivo.agent.business.chatmode.util.ScreenHeightAdjuster;
import com.vivo.agent.business.chatmode.view.ChatBottomView;
import com.vivo.agent.business.chatmode.view.ChatWebContainer;
import com.vivo.agent.business.chatmode.view.JoviPlaygroundDialog;
import com.vivo.agent.business.chatmode.view.PetSkillWindow;
import com.vivo.agent.business.chatmode.view.RecordingRoundView;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.push.PushSdkUtils;
import com.vivo.agent.report.CardDataChangeListener;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.util.WindowInsetsUtils;
import com.vivo.agent.util.V5LoaderUtils;
import com.vivo.agent.view.custom.CustomWebChromeClient;
import com.vivo.agent.view.custom.CustomWebViewClient;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.v5.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatCatGameActivity extends AppCompatActivity implements View.OnTouchListener, ChatBreakTimeCallback, ChatWebContainer {
    private static final String TAG = "ChatCatGameActivity";
    private static final String MODE_NAME = "mode_name";
    /**
     * Default timeout delay in milliseconds: 9 * 60 * 1000 = 540000, which is nine minutes.
     * onSelectedCountChanged uses it when the count is zero.
     */
    private static final int TIMESTAMP = 9 * 60 * 1000;
    private static final int MSG_TIME_OUT = 2;
    private static final String CHAT_MODULE_NAME = "chitchat_mode";
    /**
     * True between a ModelPlaceholder event (onEvent) and release(). Ask cards are forwarded to
     * the presenter only while it is true, and it is also passed along with scene updates.
     */
    private boolean mQueryFromNative = false;
    private ChatBottomView mChatBottomView;
    private RecordingRoundView mRecordingRoundView;
    private ActivityHandler mChatHandler;
    private ChatCatGameViewModel mChatCatGameViewModel;
    private PetSkillWindow mPopupView;
    /**
     * Guards unregisterExitReceiver, so that a receiver that was never registered, or was already
     * removed, is not unregistered again.
     */
    private boolean mReceiverRegister = false;
    private ExitChatModeReceiver mExitChatModeReceiver;
    private String mModeName;
    private ChatSkillViewModel mChatSkillViewModel;
    private ChatSkillAdapter mChatSkillAdapter;
    private List<ChatSkill> mSkills;
    private PetChatGamePresenter mPetChatGamePresenter;
    /**
     * Read from the intent's "from" extra, with 17 when it is absent. The values 18 and 22 change
     * how scenes are handled on create and destroy, and 18 through 22 enable replay of a pending
     * scene in onResume.
     */
    private int mIntentFrom = 17;
    /**
     * Set by TimeOutHandler when the timer fires. showTimeOutDialog clears it, so one timeout
     * yields one dialog, even if the activity was paused when the timer fired.
     */
    private boolean mShowtimeOut = false;
    /**
     * True between onResume and onPause. TimeOutHandler shows the dialog at once only in that
     * window; otherwise the next onResume shows it.
     */
    private boolean mResume = false;
    private String mLastModelName;
    private ConstraintLayout mChatCatParent;
    private WebView mWebView;
    private TimeOutHandler mHandler = new TimeOutHandler(this);
    private JoviPlaygroundDialog mWaitingDialog;
    private String mUrl;
    /**
     * Passed to the bottom bar's resetAllStatus in onPause. onResume and the exit broadcast set it
     * to true. Both activity launchers clear it just before starting another screen, so the pause
     * caused by that launch sees false.
     */
    private boolean mChatModeExit;
    private boolean mShowWhenLocked;
    /**
     * Holds the fold state as it was at the last check. onConfigurationChanged hands this previous
     * value to the bottom bar and only then refreshes it.
     */
    private boolean isCurScreenNormal = true;

    /**
     * Listens for the local "ACTION_EXIT_CHAT_MODE" broadcast and turns the last query into an ask
     * card. With mIntentFrom 18, it keeps full screen alive and adds the card only to the
     * full-screen card manager. Otherwise it posts pushAskCard to the main thread, which adds the
     * card to both the full-screen card manager and the float window.
     */
    class ExitChatModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "ACTION_EXIT_CHAT_MODE".equals(intent.getAction())) {
                LogUtils.d(TAG, "receive INTENT_ACTION_EXIT_CHAT_MODE : " + ChatViewStatusManager.getInstance().getLastQuery() + ", mIntentFrom: " + mIntentFrom);
                mChatModeExit = true;
                if (mIntentFrom == 18) {
                    FullScreenStateHolder.getInstance().setKeepAlive(true);
                    FloatFullscreenCardManager.getInstance().addAskData(new AskCardData(ChatViewStatusManager.getInstance().getLastQuery()));
                } else {
                    TaskExecutor.getInstance().scheduleOnMain(ChatCatGameActivity.ExitChatModeReceiver::pushAskCard);
                }
            }
        }

        /**
         * Builds two separate AskCardData objects from the same last query, one for each card
         * manager.
         */
        private static void pushAskCard() {
            FloatFullscreenCardManager.getInstance().addAskData(new AskCardData(ChatViewStatusManager.getInstance().getLastQuery()));
            FloatWindowManager.getInstance().addCardData(-1, new AskCardData(ChatViewStatusManager.getInstance().getLastQuery()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ReflectionUnit.isLaunchedFromSystem reports false, the activity finishes before any
        // view, listener or receiver exists. The early return leaves onDestroy to find everything
        // null or unregistered.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception e) {
                LogUtils.i(TAG, "onCreate finish ERROR!");
            }
            return;
        }
        V5LoaderUtils.ensureWebViewProvider();
        setContentView(R.layout.activity_chat_catgame);
        Window window = getWindow();
        ScreenHeightAdjuster.attach(this);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Lays content out behind the status and navigation bars and asks for dark bar icons. The
        // pass-through insets listener set in initViews leaves any inset padding to the views
        // themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // On the lock screen, the window is flagged to show over the keyguard and turn the screen
        // on. Otherwise, on API 27 and above, showing when locked is turned off explicitly.
        mShowWhenLocked = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        if (!mShowWhenLocked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(false);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Restores the mode name saved by onSaveInstanceState. onResume uses it as a fallback
        // model name.
        if (savedInstanceState != null) {
            mModeName = savedInstanceState.getString(MODE_NAME);
        }
        // The view models and mChatHandler must exist before initViews, because initViews hands
        // both to the bottom bar. initViews must run before initPresenter, which binds the WebView
        // it creates. initPresenter must run before initIntent, which may call the presenter and
        // sets mUrl.
        mChatCatGameViewModel = new ViewModelProvider(this).get(ChatCatGameViewModel.class);
        mChatSkillViewModel = new ViewModelProvider(this).get(ChatSkillViewModel.class);
        mChatHandler = new ActivityHandler(this);
        initViews();
        initPresenter();
        initIntent();
        observeViewModels();
        registerExitReceiver();

        // When the URL is empty, the method finishes here, before EventBus registration. This is
        // why onDestroy checks isRegistered before unregistering.
        boolean isUrlEmpty = TextUtils.isEmpty(mUrl);
        LogUtils.i(TAG, "urlEmpty " + isUrlEmpty);
        if (isUrlEmpty) {
            PushSdkUtils.retrunJoviHome();
            finish();
            return;
        }

        mWebView.loadUrl(mUrl);
        // Marks the chat view as shown, with NLG enabled and no pending last query, before any
        // card or speech callback can arrive.
        ChatViewStatusManager.getInstance().setShowFlag(true);
        ChatViewStatusManager.getInstance().setNlgEnabled(true);
        ChatViewStatusManager.getInstance().setJoviIconAnim(-1);
        ChatViewStatusManager.getInstance().setLastQuery(null);
        EventBus.getDefault().register(this);
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        // Records the starting fold state, which onConfigurationChanged later compares against.
        isCurScreenNormal = DeviceUtils.isFoldInnerScreen();
    }

    /**
     * Only the presence of a current scene item matters here. Without one, mUrl stays null and
     * onCreate finishes. Any exception is logged and has the same effect, since mUrl is left
     * unset.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            mIntentFrom = intent.getIntExtra("from", 17);
            LocalSceneItem localSceneItem = ChatViewStatusManager.getInstance().getCurrentSceneItem();
            if (localSceneItem != null) {
                // For "from" values 18 and 22, the presenter receives the scene at once. The page
                // URL is still loaded afterwards by onCreate.
                if (18 == mIntentFrom || 22 == mIntentFrom) {
                    mPetChatGamePresenter.handleSceneUpdate(localSceneItem, mQueryFromNative);
                }
                mUrl = localSceneItem.getSlot().get("enter_link");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "initIntent: ", e);
        }
    }

    private void initViews() {
        AgentApplication.setCurrentActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mChatCatParent = findViewById(R.id.chat_game_parent);
        // The WebView is created in code and added to the parent at full size, so destroyWebView
        // can remove it from the parent before destroying it.
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mChatCatParent.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mChatBottomView = findViewById(R.id.chat_game_bottomview);
        mChatBottomView.setForbiddenAutoRecognize(true);
        mChatBottomView.initViews();
        mRecordingRoundView = findViewById(R.id.chat_game_record_round_view);
        mSkills = new ArrayList<ChatSkill>();
        mChatSkillAdapter = new ChatSkillAdapter(mSkills);
        mChatSkillAdapter.setOnSkillItemClickListener(mSkillItemOnClickListener);
        mWaitingDialog = new JoviPlaygroundDialog(ChatCatGameActivity.this);
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            mChatCatParent.setBackground(null);
        }
        mChatBottomView.setChatInteractionHandler(mChatHandler);
        mChatBottomView.setRecordingRoundView(mRecordingRoundView);
        mChatBottomView.setRecordingTogetherView(mRecordingRoundView);
        mChatBottomView.setChatSkillAdapter(mChatSkillAdapter);
        mChatBottomView.setCatGameViewModel(mChatCatGameViewModel);
        // Called with false, which hides the bottom bar and sets voice ready to true.
        setFullScreen(false);
        setWindowInsetsListener();
    }

    private void setWindowInsetsListener() {
        View rootView = getWindow().getDecorView();
        // Returns the insets unchanged. Because a listener is set, the decor view does not apply
        // its own inset handling and the insets pass through to child views as they are.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                return insets;
            }
        });
    }

    /**
     * Every click first calls the bottom bar's onSkillPanelRequested and finally reports the skill
     * name. The two game titles start a wait: playground mode 3 is set, speech and recognition
     * stop, the waiting dialog opens, and mSpeechCallback is registered to close it when recording
     * starts. The six V-Play names open ChatVPlayActivity. The cat game does nothing. Any other
     * name opens ChatInteractionActivity.
     */
    private ChatSkillAdapter.SkillItemClickListener mSkillItemOnClickListener = (view, position, chatSkill) -> {
        mChatBottomView.onSkillPanelRequested();
        if (getString(R.string.game_title_s).equals(chatSkill.getSkillName()) || getString(R.string.game_title).equals(chatSkill.getSkillName())) {
            PlaygroundDataManager.getInstance().setMode(3);
            AgentServiceManager.getInstance().stopSpeak();
            AgentServiceManager.getInstance().cancelRecognize();
            if (mWaitingDialog == null) {
                mWaitingDialog = new JoviPlaygroundDialog(ChatCatGameActivity.this);
            }
            mWaitingDialog.show();
            // mSpeechCallback is not removed when the dialog closes. onDestroy removes it.
            RecordStateManager.getInstance().addRecordListener(this.mSpeechCallback);
        } else if (getString(R.string.chat_game_chinese_puzzle).equals(chatSkill.getSkillName()) || getString(R.string.chat_game_word_solitaire).equals(chatSkill.getSkillName())
                || getString(R.string.chat_game_loving_diary).equals(chatSkill.getSkillName()) || getString(R.string.chat_game_interactive_fiction).equals(chatSkill.getSkillName())
                || getString(R.string.chat_game_adventure_world).equals(chatSkill.getSkillName()) || getString(R.string.chat_game_garden_wander).equals(chatSkill.getSkillName())) {
            startVPlayActivity(chatSkill.getSkillName());
        } else if (getString(R.string.playground_cat_game).equals(chatSkill.getSkillName())) {
            // already in the cat game
        } else {
            startChatInteractionActivity(chatSkill.getSkillName());
        }
        ChatModeReporter.INSTANCE.reportAreaEvent("2", chatSkill.getSkillName());
    };

    private void startVPlayActivity(String mGameName) {
        LogUtils.v(TAG, "start chat v_play activity");
        // Disables full-screen state and clears mChatModeExit before launching, so the onPause
        // that follows passes false to resetAllStatus.
        FullScreenStateHolder.getInstance().setEnabled(false);
        mChatModeExit = false;
        Intent vPlayIntent = new Intent();
        vPlayIntent.setClass(ChatCatGameActivity.this, ChatVPlayActivity.class);
        vPlayIntent.putExtra("originQuery", mGameName);
        ActivityLauncher.startActivitySafely(ChatCatGameActivity.this, vPlayIntent);
    }

    private void observeViewModels() {
        if (mChatCatGameViewModel != null) {
            // The skill list feeds the adapter, and the skill-center flag drives the "new" marker
            // on the bottom bar. The observe* calls let the view model start producing those
            // values for this lifecycle.
            mChatCatGameViewModel.chatSkills.observe(this, this::updateSkillList);
            mChatCatGameViewModel.skillCenterShown.observe(this, this::updateSkillNew);
            mChatCatGameViewModel.observeChatSkills(this);
            mChatCatGameViewModel.observeSkillCenterShown(this);
        }
        if (mChatSkillViewModel != null) {
            mChatSkillViewModel.skillRequestData.observe(this, this::handleSkillRequest);
        }
        mChatBottomView.bindListeners();
    }

    private void updateSkillList(List<ChatSkill> skills) {
        if (mChatSkillAdapter != null) {
            mChatSkillAdapter.setData(skills);
        }
    }

    private void updateSkillNew(Boolean skillCenterShown) {
        mChatBottomView.setChatSkillNew(skillCenterShown);
    }

    /**
     * Acts only when the request map has exactly one entry. A "playground_game" key is trimmed and
     * routed the same way as a skill click; an empty value leaves the waiting dialog open. A
     * "playground_skill" key always opens ChatInteractionActivity. Any other shape, including an
     * empty or null map, is ignored.
     */
    private void handleSkillRequest(HashMap<String, String> skillData) {
        if (!CollectionUtils.isEmpty(skillData) && skillData.size() == 1 && skillData.containsKey(getString(R.string.playground_game))) {
            String game = skillData.get(getString(R.string.playground_game));
            if (!TextUtils.isEmpty(game)) {
                dismissWaitingDialog();
                game = game.trim();
                if (getString(R.string.chat_game_chinese_puzzle).equals(game)
                        || getString(R.string.chat_game_word_solitaire).equals(game)
                        || getString(R.string.chat_game_loving_diary).equals(game)
                        || getString(R.string.chat_game_interactive_fiction).equals(game)
                        || getString(R.string.chat_game_adventure_world).equals(game)
                        || getString(R.string.chat_game_garden_wander).equals(game)) {
                    startVPlayActivity(game);
                } else if (getString(R.string.playground_cat_game).equals(game)) {
                    // already in the cat game
                } else {
                    startChatInteractionActivity(game);
                }
            }
        } else if (!CollectionUtils.isEmpty(skillData) && skillData.size() == 1 && skillData.containsKey(getString(R.string.playground_skill))) {
            dismissWaitingDialog();
            startChatInteractionActivity(skillData.get(getString(R.string.playground_skill)));
        }
    }

    private void dismissWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    private void startChatInteractionActivity(String mGameName) {
        LogUtils.v(TAG, "start chat interaction activity");
        FullScreenStateHolder.getInstance().setEnabled(false);
        mChatModeExit = false;
        Intent interationIntent = new Intent();
        interationIntent.setClass(ChatCatGameActivity.this, ChatInteractionActivity.class);
        interationIntent.putExtra("executeGame", mGameName);
        // querySource 5 is passed through unchanged to ChatInteractionActivity.
        interationIntent.putExtra("querySource", 5);
        ActivityLauncher.startActivitySafely(ChatCatGameActivity.this, interationIntent);
    }

    private void initPresenter() {
        if (mPetChatGamePresenter == null) {
            mPetChatGamePresenter = new PetChatGamePresenter(this);
        }
        mPetChatGamePresenter.setupWebView(mWebView);
    }

    /**
     * Called in onResume and undone in unregisterListeners from onPause, so card and speech
     * callbacks reach this activity only while it is in the foreground.
     */
    private void registerListeners() {
        AgentServiceManager.getInstance().registerCardDataListener(cardDataChangeListener);
        AgentServiceManager.getInstance().registerSpeechStatusListener(onSpeechStatusChangeListener);
        ChatCallbackManager.Companion.getInstance().addCallback(this);
    }

    private void unregisterListeners() {
        AgentServiceManager.getInstance().unregisterCardDataListener(cardDataChangeListener);
        AgentServiceManager.getInstance().unregisterSpeechStatusListener(onSpeechStatusChangeListener);
        ChatCallbackManager.Companion.getInstance().removeCallback(this);
    }

    private void registerExitReceiver() {
        mExitChatModeReceiver = new ExitChatModeReceiver();
        IntentFilter exitModeFilter = new IntentFilter("ACTION_EXIT_CHAT_MODE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mExitChatModeReceiver, exitModeFilter);
        mReceiverRegister = true;
    }

    private void unregisterExitReceiver() {
        if (mReceiverRegister) {
            LocalBroadcastManager.getInstance(ChatCatGameActivity.this).unregisterReceiver(mExitChatModeReceiver);
            mReceiverRegister = false;
        }
    }

    /**
     * Hides the soft keyboard if it is visible on the game parent. This runs after a native query
     * arrives.
     */
    private void resetGameLayout() {
        if ((WindowInsetsUtils.isImeVisible(mChatCatParent))) {
            WindowInsetsUtils.hideIme(mChatCatParent);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mChatBottomView.onContentTouch(v, event);
        // Returns false, so the touch continues to the view's own handlers after the bottom bar
        // has seen it.
        return false;
    }

    public void setBottomViewModel(int modelType) {
        mChatBottomView.setModel(modelType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        // Resets the exit flag to true on every resume, undoing the false set by a launcher before
        // it started another screen.
        mChatModeExit = true;
        if (mPetChatGamePresenter != null) {
            mPetChatGamePresenter.resume();
        }
        mResume = true;
        registerListeners();
        AgentServiceManager.getInstance().stopSpeak();
        // Saves the continuous-dialogue state before turning it off. onPause restores it.
        wasSpeechEnabled = SpeechManager.getInstance().isContinuousDialogueReady();
        SpeechManager.getInstance().setContinuousDialogue(false);
        ChatViewStatusManager.getInstance().setShowFlag(true);
        ChatViewStatusManager.getInstance().setNlgEnabled(true);
        // For "from" values 18 to 22, a pending last scene item is replayed as a scene payload and
        // then cleared so it runs only once. Its "open_game_card" slot, when "true", also opens
        // the skill panel. The early return skips the model-name setup and the timeout dialog for
        // this resume.
        if (mIntentFrom == 20 || mIntentFrom == 19
                || mIntentFrom == 18 || mIntentFrom == 22
                || mIntentFrom == 21) {
            LocalSceneItem localSceneItem = ChatViewStatusManager.getInstance().getLastSceneItem();
            if (localSceneItem != null) {
                sendSceneSwitchIntent(localSceneItem);
                ChatViewStatusManager.getInstance().setLastSceneItem(null);
                if ("true".equals(localSceneItem.getSlot().get("open_game_card"))) {
                    mChatBottomView.toggleSkillPanel();
                }
                return;
            }
        }
        // Model name fallback order: the manager's current name, then mLastModelName, then
        // mModeName, and finally CHAT_MODULE_NAME. For example, after a process restart with
        // nothing current, the name saved in the bundle is used.
        String modelName = ChatViewStatusManager.getInstance().getModelName();
        if (TextUtils.isEmpty(modelName)) {
            LogUtils.d(TAG, "onResume: " + mLastModelName + mModeName);
            if (!TextUtils.isEmpty(mLastModelName)) {
                modelName = mLastModelName;
            } else if (!TextUtils.isEmpty(mModeName)) {
                modelName = mModeName;
            }
        }
        ChatViewStatusManager.getInstance().setChatModel(true, TextUtils.isEmpty(modelName) ? CHAT_MODULE_NAME : modelName);
        // Bottom bar model 2 is used in Xiaoice mode and 0 otherwise.
        if (ChatViewStatusManager.getInstance().isXiaoiceMode()) {
            mChatBottomView.setModel(2);
        } else {
            mChatBottomView.setModel(0);
        }
        showTimeOutDialog();
    }

    /**
     * Shows the timeout dialog only when a timeout is pending. The dialog gets argument type 2 and
     * reports back through this activity's ChatBreakTimeCallback methods.
     */
    private void showTimeOutDialog() {
        if (mShowtimeOut) {
            mShowtimeOut = false;
            GameTimeOutDialog gameTimeOutDialog = new GameTimeOutDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("arguments_type", 2);
            gameTimeOutDialog.setArguments(bundle);
            gameTimeOutDialog.setCallBack(this);
            gameTimeOutDialog.show(getSupportFragmentManager(), "timeOut");
        }
    }

    public void sendSceneSwitchIntent(LocalSceneItem sceneItem) {
        LogUtils.d(TAG, "imitateChatSwitchIntent");
        // Copies every field of the scene item into a full scene payload and dispatches it, as if
        // the scene switch had come from the speech side.
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildSceneFull(sceneItem.getAction(), sceneItem.getExecutable(), sceneItem.getRecommendQuery(), sceneItem.getScreenLock(),
                sceneItem.getDisplay(), sceneItem.getNlg(), sceneItem.getSlot(), sceneItem.getExtraInfo());
        PayloadSender.dispatch(payload);
    }

    /**
     * Continuous-dialogue state captured in onResume and written back in onPause.
     */
    private boolean wasSpeechEnabled = false;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        if (mPetChatGamePresenter != null) {
            mPetChatGamePresenter.pause();
        }
        mResume = false;
        unregisterListeners();
        // Restores the state that onResume saved, then clears the show and NLG flags. From this
        // point, card callbacks that arrive are dropped.
        SpeechManager.getInstance().setContinuousDialogue(wasSpeechEnabled);
        ChatViewStatusManager.getInstance().setShowFlag(false);
        ChatViewStatusManager.getInstance().setNlgEnabled(false);
        FloatViewManager.getInstance().hideFloatView(2, null);
        // Saves the current model name in both fields. onResume uses them as fallbacks, and
        // mModeName also goes into the saved-instance bundle.
        mLastModelName = mModeName = ChatViewStatusManager.getInstance().getModelName();
        mChatBottomView.resetAllStatus(mChatModeExit);
        ChatDisplayManger.getInstance().stopChatDisplay();
        mChatBottomView.setRecordViewToIdle();
        if (mPopupView != null && mPopupView.getPopupWindow().isShowing()) {
            mPopupView.dismiss();
        }
        AppSettings.getInstance().setVoiceReady(false);
        mChatBottomView.hideInputKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRecordingRoundView != null && mRecordingRoundView.isActive()) {
            mRecordingRoundView.stop();
        }
        if (mChatBottomView != null) {
            mChatBottomView.switchToIdle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because onCreate can finish before registering with EventBus, either
        // when the URL is missing or when the launch check fails.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtils.d(TAG, "onDestroy");
        RecordStateManager.getInstance().removeRecordListener(mSpeechCallback);
        if (mPetChatGamePresenter != null) {
            mPetChatGamePresenter.release();
            mPetChatGamePresenter = null;
        }
        // For "from" values 18 and 22, chat model state is left in place on destroy. All other
        // launches turn chat model off and reset the icon animation.
        if (mIntentFrom != 18 && mIntentFrom != 22) {
            ChatViewStatusManager.getInstance().setChatModel(false, null);
            ChatViewStatusManager.getInstance().setJoviIconAnim(-1);
        }
        ChatViewStatusManager.getInstance().setCurrentSceneItem(null);
        if (mChatHandler != null) {
            mChatHandler.removeCallbacksAndMessages(null);
            mChatHandler = null;
        }
        destroyWebView();
        unregisterExitReceiver();

        if (mPopupView != null) {
            mPopupView.release();
            mPopupView = null;
        }
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog.clearFragments();
            mWaitingDialog = null;
        }
        ChatModeReporter.INSTANCE.reportEntryStatus();
        // Drops any pending timeout so the weak-referenced handler never fires after destroy.
        mHandler.removeMessages(MSG_TIME_OUT);
    }

    private void destroyWebView() {
        // Teardown order matters. JS interface removal, stopping the load and detaching the
        // clients come first, so no callbacks reach a dying activity. The view is loaded with
        // about:blank, paused, and removed from its parent before destroy() is called. Nulling the
        // field makes repeated calls do nothing.
        synchronized (ChatCatGameActivity.class) {
            if (mWebView != null) {
                mWebView.removeJavascriptInterface("PushViewApp");
                mWebView.stopLoading();
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.onPause();
                mWebView.pauseTimers();
                mChatCatParent.removeView(mWebView);
                mWebView.destroy();
                mWebView = null;
            }

        }
    }

    /**
     * Runs on the UI thread through cardDataChangeListener. Chat cards need a current scene item.
     * If the scene's "status_code" slot is "E00", the card text is shown as a toast instead of
     * updating the scene; otherwise the scene goes to the presenter. Ask cards clear any pending
     * NLG and reach the presenter only for native queries. Error answer cards show a network error
     * toast.
     */
    public void updateCardView2(BaseCardData cardData) {
        LogUtils.d(TAG, "updateCardView(): " + cardData);
        cardData.setChatFlag(true);
        if (cardData instanceof ChatCardData) {
            LocalSceneItem sceneItem = ChatViewStatusManager.getInstance().getCurrentSceneItem();
            LogUtils.i(TAG, "sceneItem " + new Gson().toJson(sceneItem));
            if (sceneItem == null) {
                LogUtils.i(TAG, "is not in catcare'mode already");
                return;
            }
            Map<String, String> slot = sceneItem.getSlot();
            if (slot != null && "E00".equals(slot.get("status_code"))) {
                String text = cardData.getContentText();
                ToastUtils.showToast(AgentApplication.getContext(), text, Toast.LENGTH_LONG);
                LogUtils.i(TAG, "status_code is E00");
                return;
            }
            if (mPetChatGamePresenter != null) {
                mPetChatGamePresenter.handleSceneUpdate(sceneItem, mQueryFromNative);
            }
        } else if (cardData instanceof AskCardData) {
            if (ChatViewStatusManager.getInstance().isPendingNlg()) {
                ChatViewStatusManager.getInstance().setPendingNlg(false);
            }
            if (mQueryFromNative) {
                LogUtils.i(TAG, "askCardData");
                handleAskCard(cardData);
            }
        } else if (cardData instanceof AnswerCardData) {
            AnswerCardData answerCardData = (AnswerCardData) cardData;
            if (answerCardData.isErrorCard()) {
                ToastUtils.showToast(AgentApplication.getContext(), getString(R.string.net_err), Toast.LENGTH_LONG);
            }
        }
    }


    private void handleAskCard(BaseCardData cardData) {
        if (mPetChatGamePresenter != null) {
            mPetChatGamePresenter.handleAskCard(cardData);
        }
    }

    /**
     * Binder stub, so callbacks may come on a binder thread and are posted to the UI thread. The
     * NLG flag is checked when a card arrives, so cards that come while paused are dropped, not
     * queued.
     */
    private final CardDataChangeListener cardDataChangeListener = new CardDataChangeListener.Stub() {
        @Override
        public void onDataChangeListener(BaseCardData cardData) throws RemoteException {
            LogUtils.d(TAG, "onDataChangeListener:" + cardData);
            if (ChatViewStatusManager.getInstance().isNlgEnabled()) {
                runOnUiThread(() -> updateCard(cardData));
            } else {
                LogUtils.d(TAG, "onDataChangeListener showFlag false");
            }
        }

        private void updateCard(BaseCardData cardData) {
            updateCardView2(cardData);
        }
    };

    /**
     * Binder stub, so each status is copied out of the event and handled on the UI thread.
     */
    private final OnSpeechStatusChangeListener onSpeechStatusChangeListener = new OnSpeechStatusChangeListener.Stub() {

        @Override
        public void onStatusChangeListener(SpeechStatusEvent event) throws RemoteException {
            int status = event.getStatus();
            runOnUiThread(() -> handleStatus(status));
        }

        private void handleStatus(int status) {
            updateSpeechStatus(status);
        }
    };


    /**
     * Status 1 is ignored while the waiting dialog is showing. mSpeechCallback replays it once the
     * dialog closes. Otherwise, status 1 keeps the screen on, turns chat model on with the default
     * name if it is off, and blocks the Jovi icon and animation. Statuses 8, 10, 11, 13 and 23 put
     * the bottom bar to idle, cancel its idle timeout and reset recognition. 18, 20, 21 and 6 are
     * only logged.
     */
    public void updateSpeechStatus(int status) {
        LogUtils.d(TAG, "updateSpeechStatus: " + status);
        switch (status) {
            case 1:
                LogUtils.d(TAG, "the speech status is: STATUS_RECOGNIZE_START");
                // ignored while the waiting dialog is shown
                if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                    break;
                }
                mChatBottomView.scheduleKeepScreenOn(1);
                mChatBottomView.refreshRecordState();
                if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                    ChatViewStatusManager.getInstance().setChatModel(true, CHAT_MODULE_NAME);
                }
                ChatViewStatusManager.getInstance().setJoviIconAllowed(false);
                ChatViewStatusManager.getInstance().setJoviAnimAllowed(false);
                break;
            case 4:
                LogUtils.d(TAG, "the speech status is: STATUS_RECOGNIZE_END");
                mChatBottomView.scheduleKeepScreenOn(4);
                mChatBottomView.pauseRecordingOnIdle();
                break;
            case 21:
                LogUtils.d(TAG, "the speech status is: STATUS_RECOGNIZE_RESTART");
                break;
            case 15:
                LogUtils.d(TAG, "the speech status is: STATUS_TTS_START");
                mChatBottomView.scheduleKeepScreenOn(15);
                mChatBottomView.resetRecordOnStop();
                break;
            case 18:
            case 20:
                LogUtils.d(TAG, "the speech status is: STATUS_TTS_OVER");
                LogUtils.d(TAG, "updateSpeechStatus: " + ChatViewStatusManager.getInstance().isShowFlag() + ChatViewStatusManager.getInstance().isChatModelEnabled());
                break;
            case 12:
                LogUtils.d(TAG, "the speech status is: STATUS_RECOGNIZE_CANCEL");
                mChatBottomView.setRecordViewToIdle();
                break;
            case 8:
            case 10:
            case 11:
            case 13:
            case 23:
                LogUtils.d(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR");
                mChatBottomView.setRecordViewToIdle();
                mChatBottomView.cancelIdleTimeout();
                AgentServiceManager.getInstance().resetRecognize();
                break;
            case 7:
                LogUtils.d(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR_DONT_SPEAK");
                mChatBottomView.onPageResume();
                break;
            case 6:
                LogUtils.d(TAG, "the speech status is: STATUS_NLU_RESULT");
                break;
            case 3:
                LogUtils.d(TAG, "the speech status is: STATUS_PARALLEL_RESULT");
                mChatBottomView.syncAutoRecognizeState();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.d(TAG, "onSaveInstanceState: " + mModeName);
        // Saves the mode name that onPause recorded, or the one restored in onCreate, so onResume
        // can fall back to it after recreation.
        outState.putString(MODE_NAME, mModeName);
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public void setFullScreen(boolean fullscreen) {
        // true shows the bottom bar and sets voice ready to false. false hides the bar and sets
        // voice ready to true.
        mChatBottomView.setVisibility(fullscreen ? View.VISIBLE : View.GONE);
        AppSettings.getInstance().setVoiceReady(!fullscreen);
    }

    @Override
    public void loadCard(ChatModel chatModel, PetSkillWindow.OnSkillClickListener listener) {
        // The popup is created once. The listener from the first call is kept for all later calls.
        if (mPopupView == null) {
            mPopupView = new PetSkillWindow(this, listener);
        }
        mPopupView.show(chatModel, findViewById(R.id.root_view));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops the popup's auto-dismiss countdown while a finger is down and restarts it on up or
        // cancel, so the popup does not close during a touch. The event is always passed on to
        // super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mPopupView != null && mPopupView.getPopupWindow().isShowing() && mPopupView.getAutoDismissTimer() != null) {
                mPopupView.getAutoDismissTimer().cancel();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mPopupView != null && mPopupView.getPopupWindow().isShowing() && mPopupView.getAutoDismissTimer() != null) {
                mPopupView.getAutoDismissTimer().start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void reload() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModelPlaceholder modelPlaceholder) {
        if (mPetChatGamePresenter != null) {
            mPetChatGamePresenter.putModeSlots();
        }
        // Marks that queries now come from the native side, so later ask cards are forwarded.
        // release() clears the mark.
        mQueryFromNative = true;
        LogUtils.i(TAG, "mQueryFromNative3");
        resetGameLayout();
    }

    /**
     * Only onRecordStart does anything. It closes the waiting dialog opened by a game-title click,
     * then replays status 1, which updateSpeechStatus had skipped while the dialog was showing.
     */
    private RecordNormalStateListener mSpeechCallback = new RecordNormalStateListener.Stub() {
        @Override
        public void onRecordStart() {
            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                mWaitingDialog.dismiss();
                updateSpeechStatus(1);
            }
        }

        @Override
        public void onRecordEnd() {

        }

        @Override
        public void onRecordCancel() {

        }

        @Override
        public void onRecordError() {

        }

        @Override
        public void onRecordTimeout() {

        }

        @Override
        public void onRecordPause() {

        }

        @Override
        public void onRecordResume() {

        }

        @Override
        public void onRecordRestart() {

        }

        @Override
        public void onSpeakStart() {

        }

        @Override
        public void onSpeakEnd() {

        }

        @Override
        public void onRecordIdle() {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no network, Back finishes the activity at once. Otherwise the presenter may consume
        // it through its skill popup callback. If not, the default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!NetworkUtils.isNetworkConnected(AgentApplication.getContext())) {
                LogUtils.d(TAG, "isNetWorkNotConnected finish");
                finish();
                return true;
            } else {
                if (mPetChatGamePresenter != null && mPetChatGamePresenter.invokeSkillPopupCallback()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSelectedCountChanged(int count) {
        // Removes the pending timeout first, so only one is ever queued. A non-zero count is taken
        // as seconds: count 30 gives 30 * 1000L = 30000 ms. Using a long keeps large counts from
        // overflowing. A count of zero uses TIMESTAMP, 540000 ms.
        mHandler.removeMessages(MSG_TIME_OUT);
        if (count != 0) {
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, count * 1000L);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, TIMESTAMP);
        }
    }

    @Override
    public void onEditModeChanged(boolean isEdit) {
        if (isEdit) {
            // Entering edit mode reloads the page. Leaving it finishes the activity.
            mWebView.reload();
        } else {
            finish();
        }
    }

    /**
     * Static, and holds the activity only weakly, so a queued delayed message does not keep a
     * destroyed activity alive. It is created with the thread that builds the activity.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<ChatCatGameActivity> mActivityRf;

        public TimeOutHandler(ChatCatGameActivity activity) {
            mActivityRf = new WeakReference<ChatCatGameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIME_OUT) {
                ChatCatGameActivity activity = mActivityRf.get();
                if (activity != null) {
                    activity.mShowtimeOut = true;
                    if (activity.mResume) {
                        activity.showTimeOutDialog();
                    }
                }
            }
        }
    }

    @Override
    public void release() {
        mQueryFromNative = false;
        LogUtils.i(TAG, "mQueryFromNative2");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.d(TAG, "onConfigurationChanged mCurScreenNormal = " + isCurScreenNormal + " , ProductUtils.getFoldableState() = " + DeviceUtils.isFoldInnerScreen());
        if (mWaitingDialog != null) {
            mWaitingDialog.refresh();
        }
        if (mChatBottomView != null) {
            // Gives the bottom bar the fold state from before this change, then stores the current
            // one for the next comparison.
            mChatBottomView.onFoldStateChanged(newConfig, isCurScreenNormal, true, this);
            isCurScreenNormal = DeviceUtils.isFoldInnerScreen();
            mChatBottomView.onNightModeChanged();
        }
    }
}
