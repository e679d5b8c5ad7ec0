/*
 * Runs a full-screen chat game screen: replies from the assistant service arrive as cards in a
 * scrolling list, with a horizontal row of suggested follow-up commands and a skill panel whose
 * items either send a text command or open a game dialog. The card, speech-status, command-status,
 * TTS and game callbacks are registered in onResume and removed in onPause, and each posts its
 * work to the UI thread. There, a card is either appended to the list or makes the activity finish
 * and relaunch itself or another chat activity. A WeakHandler queues two delayed messages: a quit
 * that finishes the activity, and a game time-out that sets timeOutPending so a dialog shows once
 * the activity is resumed. The intent's query extras are sent as a command on resume and then
 * blanked, so a later resume does not send them again.
 */
package com.vivo.agent.business.chatmode.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.RomVersionUtil;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.business.chatmode.adapter.ChatCardAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatRecommendAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatSkillAdapter;
import com.vivo.agent.business.chatmode.ChatModeReporter;
import com.vivo.agent.business.chatmode.listener.ChatBreakTimeCallback;
import com.vivo.agent.business.chatmode.listener.ChatGameCallback;
import com.vivo.agent.business.chatmode.util.ChatCallbackManager;
import com.vivo.agent.business.chatmode.util.ScreenHeightAdjuster;
import com.vivo.agent.business.chatmode.view.AutoScrollRecyclerView;
import com.vivo.agent.business.chatmode.view.ChatBottomView;
import com.vivo.agent.business.chatmode.view.JoviPlaygroundDialog;
import com.vivo.agent.business.chatmode.view.RecordingRoundView;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.chat.ChatEvent;
import com.vivo.agent.floatwindow.recommandcommand.RecommendCommandUtil;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechCallback;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.custom.DividerItemDecoration;
import com.vivo.agent.report.CardDataChangeListener;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.springkit.nestedScroll.NestedScrollLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Besides the view listeners, the activity implements the two game callback interfaces, whose
 * three overrides appear near the end of the class. It is added to ChatCallbackManager only while
 * resumed.
 */
public class ChatVPlayActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ChatGameCallback, ChatBreakTimeCallback {

    private static final String TAG = "ChatVPlayActivity";

    /**
     * What codes for timeOutHandler: QUIT_MSG finishes the activity, and TIME_OUT_MSG marks a
     * pending game time-out dialog.
     */
    private static final int QUIT_MSG = 1;
    private static final int TIME_OUT_MSG = 2;

    private ConstraintLayout rootLayout;
    private TextView titleView;
    private FrameLayout titleShadow;
    private ImageView closeButton;
    private RecordingRoundView recordingRoundView;
    private ChatBottomView chatBottomView;
    private ChatInteractionHandler chatInteractionHandler;

    // 列表
    private AutoScrollRecyclerView chatContentRecyclerView;
    /**
     * Backing list for chatCardAdapter, handed over at construction; cards are added through the
     * adapter, not directly.
     */
    private List<BaseCardData> cardDataList;
    private ChatCardAdapter chatCardAdapter;
    /**
     * The most recent card passed to updateCardView; onDestroy removes it from the adapter.
     */
    private BaseCardData currentCardData;

    // 兜底 model
    private ChatSkillViewModel chatSkillViewModel;

    //游戏弹窗
    private JoviPlaygroundDialog gameDialog;

    // 推荐
    private NestedScrollLayout recommendLayout;
    private RecyclerView recommendRecyclerView;
    /**
     * The same list instance is given to ChatRecommendAdapter, so showRecommend clears and refills
     * it in place and then only notifies the adapter.
     */
    private List<HotComandBean> hotCommands = new ArrayList<>();
    private ChatRecommendAdapter chatRecommendAdapter;

    /**
     * The first back press sends the exit phrase as a command and sets this flag; only the second
     * press performs the real back navigation.
     */
    private boolean exitHintShown = false;
    /**
     * Set by the handler when the game time-out fires, and consumed (reset to false) by
     * showTimeOutDialog, so each time-out shows at most one dialog.
     */
    private boolean timeOutPending = false;
    /**
     * True only between onResume and onPause; the handler uses it to decide whether to show the
     * time-out dialog at once or leave it for the next onResume.
     */
    private boolean isResumed = false;
    /**
     * Created during field initialization, so the no-argument Handler constructor binds it to the
     * looper of the thread constructing the activity.
     */
    private WeakHandler timeOutHandler = new WeakHandler(this);
    /**
     * Set true in onResume and false just before launching another chat activity; onPause passes
     * it to resetAllStatus and stores its negation as the global show flag.
     */
    private boolean isForeground;

    /**
     * 兜底数据
     */
    private List<ChatSkill> chatSkillList;
    private ChatSkillAdapter chatSkillAdapter;
    private CloseReceiver closeReceiver;
    /**
     * 上次记录的屏幕状态
     */
    private boolean isNormalScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.info("ChatVPlayActivity", "onCreate");
        setContentView(R.layout.activity_chat_v_play);
        Window window = getWindow();
        ScreenHeightAdjuster.attach(this);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The light-status-bar bit is set together with the layout flags and then cleared by the
        // next statement, so the end result is a stable, full-screen, behind-navigation layout
        // with light status-bar mode off.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window
                .getDecorView()
                .setSystemUiVisibility(
                        window.getDecorView().getSystemUiVisibility()
                                & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置窗口属性
        isScreenLocked = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        if (!isScreenLocked) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(false);
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        // Registers onEvent(ChatEvent) with the default EventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // 兜底数据
        chatSkillViewModel = new ViewModelProvider(this).get(ChatSkillViewModel.class);
        // Must exist before initViews, which hands it to the bottom view.
        chatInteractionHandler = new ChatInteractionHandler(this);
        // initViews has to run before the title is set and before observeViewModel, since both use
        // titleView and chatBottomView.
        initViews();
        // A titleName extra goes through updateGameTitle, which only recognizes six game keys, so
        // an unknown key leaves the title as inflated. Without titleName, the raw originQuery is
        // shown instead.
        if (getIntent() != null) {
            String titleName = getIntent().getStringExtra("titleName");
            if (!TextUtils.isEmpty(titleName)) {
                updateGameTitle(titleName);
            } else {
                titleView.setText(getIntent().getStringExtra("originQuery"));
            }
        }
        observeViewModel();
        if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
            ChatViewStatusManager.getInstance().setChatModel(true, "chitchat_mode");
        }
        // Resets the session wake and end timestamps to the -1 sentinel when this screen opens.
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
        // The close receiver stays registered from here until onDestroy, so the close broadcast
        // also works while the activity is paused.
        registerCloseReceiver();
        isNormalScreen = DeviceUtils.isFoldInnerScreen();
    }

    /**
     * EventBus handler; only event type 1 is acted on. mNeedQuit is recomputed on every such event
     * from the current scene hint. A quit is scheduled right away only when auto-trigger is on;
     * otherwise the flag waits for the TTS-over status in updateSpeechStatus.
     */
    @Subscribe
    public void onEvent(ChatEvent event) {
        if (1 == event.getEventType()) {
            mNeedQuit = "A17".equals(ChatViewStatusManager.getInstance().getSceneHint());
            LogUtils2.info("ChatVPlayActivity", "CHAT_EVENT_ALL_SHOWN mNeedQuit " + mNeedQuit + " Interrupted " + AppSettings.getInstance().isAutoTrigger());
            if (mNeedQuit && AppSettings.getInstance().isAutoTrigger()) {
                scheduleQuit();
            }
        }
    }

    /**
     * Tears down in this order: EventBus, pending handler messages (so no queued quit or time-out
     * runs afterwards), the record listener added when the game dialog opened, the last card, the
     * entry report, the game dialog and its fragments, and finally the close receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.debug("ChatVPlayActivity", "onDestroy");
        EventBus.getDefault().unregister(this);
        if (chatInteractionHandler != null) {
            chatInteractionHandler.removeCallbacksAndMessages(null);
        }
        RecordStateManager.getInstance().removeRecordListener(screenStateListener);
        chatCardAdapter.removeCard(currentCardData);
        ChatModeReporter.INSTANCE.reportEntryStatus();
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
        }
        if (gameDialog != null) {
            gameDialog.dismiss();
            gameDialog.clearFragments();
            gameDialog = null;
        }
        unregisterCloseReceiver();
    }

    /**
     * Forwards touches on the card list to the bottom view and returns false, so the RecyclerView
     * still receives and handles the touch for scrolling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        chatBottomView.onContentTouch(view, motionEvent);
        return false;
    }

    private void initViews() {
        // Records this activity as the current one; handleGameParams later checks that value to
        // avoid stacking a second interaction screen.
        AgentApplication.setCurrentActivity(this);

        rootLayout = findViewById(R.id.chat_full_root);
        updateBackground();

        titleView = findViewById(R.id.chat_full_title);
        titleShadow = findViewById(R.id.chat_full_title_shadow);
        // The title shadow is only shown on ROM 13 and later, and night mode is disabled for it.
        if (RomVersionUtil.isRomAtLeast13()) {
            titleShadow.setVisibility(View.VISIBLE);
            SpecialStateBaseUtil.forbidNightMode(titleShadow);
        }
        chatBottomView = findViewById(R.id.bottom_group);
        chatBottomView.initViews();
        recordingRoundView = findViewById(R.id.chat_full_record_round_view);
        chatContentRecyclerView = findViewById(R.id.chat_content_rv);
        chatContentRecyclerView.setOnTouchListener(this);
        // Created up front; onSkillClick recreates it only if onDestroy has already nulled it.
        gameDialog = new JoviPlaygroundDialog(this);

        cardDataList = new ArrayList<>();
        chatCardAdapter = new ChatCardAdapter(this, cardDataList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Spaces the cards with a divider 16 dp high, converted to pixels for the current density.
        chatContentRecyclerView.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(AgentApplication.getContext(), 16.0f), true));
        chatContentRecyclerView.setLayoutManager(layoutManager);
        chatContentRecyclerView.setAdapter(chatCardAdapter);
        recommendLayout = findViewById(R.id.chat_full_recommend_ns);
        recommendRecyclerView = findViewById(R.id.chat_full_recommend_view);
        closeButton = findViewById(R.id.chat_full_close_btn);
        closeButton.setOnClickListener(this);

        // 兜底
        chatSkillList = new ArrayList<>();
        chatSkillAdapter = new ChatSkillAdapter(chatSkillList);
        chatSkillAdapter.setOnItemClickListener(skillItemClickListener);


        // The same RecordingRoundView is given to the bottom view for both of its recording roles.
        chatBottomView.setRecordingRoundView(recordingRoundView);
        chatBottomView.setRecordingTogetherView(recordingRoundView);
        chatBottomView.setChatInteractionHandler(chatInteractionHandler);
        chatBottomView.setChatSkillAdapter(chatSkillAdapter);
        chatBottomView.setChatCardAdapter(chatCardAdapter);
        chatBottomView.setChatSkillViewModel(chatSkillViewModel);

        updateLayoutWidth();
    }

    /**
     * Chooses one of four backgrounds from night mode and fold inner-screen state. It is called at
     * creation and again on every configuration change, so folding or switching theme swaps the
     * drawable.
     */
    private void updateBackground() {
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            if (!DeviceUtils.isFoldInnerScreen()) {
                rootLayout.setBackgroundResource(R.drawable.ic_bg_chat_full_night_xfold);
            } else {
                rootLayout.setBackgroundResource(R.drawable.ic_bg_chat_full_night);
            }
        } else {
            if (!DeviceUtils.isFoldInnerScreen()) {
                rootLayout.setBackgroundResource(R.drawable.ic_v_play_bg_xfold);
            } else {
                rootLayout.setBackgroundResource(R.drawable.v_play_bg);
            }
        }
    }

    /**
     * Makes the recommendation area fill the width on the fold inner screen and wrap its content
     * otherwise; it changes the existing layout params object.
     */
    private void updateLayoutWidth() {
        ViewGroup.LayoutParams layoutParams = recommendLayout.getLayoutParams();
        if (DeviceUtils.isFoldInnerScreen()) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * The observers are tied to this activity's lifecycle, so no updates arrive after destruction;
     * loadSkills is requested once they are attached.
     */
    private void observeViewModel() {
        if (chatSkillViewModel != null) {
            chatSkillViewModel.skillsLiveData.observe(this, skills -> updateSkillList(skills));
            chatSkillViewModel.skillNewLiveData.observe(this, skillNew -> updateSkillNew(skillNew));
            chatSkillViewModel.loadSkills(this);

            // Playground selections from the ViewModel go to handleGameParams, which may finish
            // this activity and launch another.
            chatSkillViewModel.playgroundLiveData.observe(this, this::handleGameParams);
        }
        // Called last, after the views, adapters and ViewModel have all been handed to the bottom
        // view.
        chatBottomView.bindListeners();
    }

    private void updateSkillList(List<ChatSkill> skills) {
        if (chatSkillAdapter != null) {
            chatSkillAdapter.setSkills(skills);
        }
    }

    private void updateSkillNew(Boolean isNew) {
        chatBottomView.setChatSkillNew(isNew);
    }

    /**
     * Acts only on a map with exactly one entry whose key is the playground game or playground
     * skill resource string; any other map is ignored. The game name is trimmed first, so " X "
     * and "X" match alike.
     */
    private void handleGameParams(HashMap<String, String> params) {
        if (!CollectionUtils.isEmpty(params) && params.size() == 1 && params.containsKey(getString(R.string.playground_game))) {
            String gameName = params.get(getString(R.string.playground_game));
            if (!TextUtils.isEmpty(gameName)) {
                gameName = gameName.trim();
                dismissGameDialog();
                // The two V games are sent as text commands with query source 5. For the cat game,
                // the second argument is the negation of an equality that was just true, so false
                // is passed.
                if (getString(R.string.playground_v_game).equals(gameName)) {
                    chatBottomView.sendTextCommand(gameName, true, 5);
                } else if ((getString(R.string.playground_cat_game)).equals(gameName)) {
                    chatBottomView.sendTextCommand(gameName, !(getString(R.string.playground_cat_game)).equals(gameName), 5);
                } else if ((getString(R.string.playground_V_game)).equals(gameName)) {
                    chatBottomView.sendTextCommand(gameName, true, 5);
                } else if (getString(R.string.chat_game_chinese_puzzle).equals(gameName)
                        || getString(R.string.chat_game_word_solitaire).equals(gameName)
                        || getString(R.string.chat_game_loving_diary).equals(gameName)
                        || getString(R.string.chat_game_interactive_fiction).equals(gameName)
                        || getString(R.string.chat_game_adventure_world).equals(gameName)
                        || getString(R.string.chat_game_garden_wander).equals(gameName)
                        ) {
                    // For the six chat games: if the current scene tip already equals the chosen
                    // game, the name is sent in this screen. Otherwise this screen finishes and a
                    // fresh instance starts with the game name as originQuery, which its onResume
                    // sends as a command.
                    if (TextUtils.equals(ChatViewStatusManager.getInstance().getSceneTip(), gameName)) {
                        if (chatBottomView != null) {
                            chatBottomView.sendTextCommand(gameName, true, 5);
                        }
                    } else {
                        finish();
                        startChatVPlay(gameName, null);
                    }
                } else {
                    // Any other game name opens ChatInteractionActivity with query source 5.
                    startChatInteraction(gameName, 5);
                }
            }
        } else if (!CollectionUtils.isEmpty(params) && params.size() == 1 && params.containsKey(getString(R.string.playground_skill))) {
            dismissGameDialog();
            // A skill selection opens the interaction screen only when it is not already the
            // current activity.
            if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity)) {
                startChatInteraction(params.get(getString(R.string.playground_skill)), 5);
            }
        }
    }

    private void dismissGameDialog() {
        if (gameDialog != null && gameDialog.isShowing()) {
            gameDialog.dismiss();
        }
    }

    /**
     * 跳转Interaction
     *
     * @param gameName
     */
    private void startChatInteraction(String gameName, int querySource) {
        LogUtils2.verbose(TAG, "start chat interaction activity");
        isForeground = false;
        FullScreenStateHolder.getInstance().setEnabled(false);
        Intent intent = new Intent();
        intent.setClass(this, ChatInteractionActivity.class);
        intent.putExtra("executeGame", gameName);
        intent.putExtra("querySource", querySource);
        ActivityLauncher.startActivitySafely(this, intent);
    }

    /**
     * Starts a new instance of this activity. Its onResume sends userQuery when that is non-empty
     * and originQuery otherwise; callers finish the current instance first.
     */
    private void startChatVPlay(String originQuery, String userQuery) {
        LogUtils2.debug(TAG, "start chat v_play activity originQuery " + originQuery);
        isForeground = false;
        FullScreenStateHolder.getInstance().setEnabled(false);
        Intent intent = new Intent();
        intent.setClass(this, ChatVPlayActivity.class);
        intent.putExtra("originQuery", originQuery);
        intent.putExtra("userQuery", userQuery);
        ActivityLauncher.startActivitySafely(this, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button follows the same two-step exit as the back key: the first tap only
        // sends the exit phrase.
        if (id == R.id.chat_full_close_btn) {
            onBackPressed();
        }
    }

    /**
     * Marks the card as chat content and appends it, then scrolls to the last position (item count
     * minus one, so index 4 after the fifth card). When an ask card is flagged as last, its text
     * is reported online along with the product id and the current speech engine status.
     */
    private void updateCardView(BaseCardData cardData) {
        LogUtils2.info(TAG, "updateCardView(): " + cardData);
        cardData.setChatFlag(true);
        if (cardData instanceof AskCardData) {
            LogUtils2.info(TAG, "updateCardView 1");
            AskCardData askData = (AskCardData) cardData;
            if (askData.isLast()) {
                HashMap<String, String> reportMap = new HashMap<>();
                reportMap.put("pro_id", AppIdManager.getInstance().getProId());
                reportMap.put("engine_type", SmartVoiceManager.getInstance().getSpeechStatus() + "");
                reportMap.put("text", askData.getTextContent());
                DataReportUtil.getInstance().scheduleOnlineReport("00030|032", -1L, reportMap);
            }
        }
        LogUtils2.info(TAG, "updateCardView 3");
        currentCardData = cardData;
        chatCardAdapter.addCard(cardData);
        chatContentRecyclerView.smoothScrollToPosition(chatCardAdapter.getItemCount() - 1);
        // Only chat cards update the title and the recommendation row; other card types leave the
        // current suggestions in place.
        if (cardData instanceof ChatCardData) {
            ChatCardData chatCardData = (ChatCardData) cardData;
            updateGameTitle(chatCardData.getChatGameName());
            showRecommend(cardData.getRecommendList());
        }
    }

    /**
     * Maps the six game keys to their display strings and leaves any other key untouched. The card
     * listener later compares this title text to decide whether an incoming card belongs to the
     * current game.
     */
    private void updateGameTitle(String gameName) {
        if ("chinese_puzzle".equals(gameName)) {
            titleView.setText(getString(R.string.chat_game_chinese_puzzle));
        } else if ("word_solitaire".equals(gameName)) {
            titleView.setText(getString(R.string.chat_game_word_solitaire));
        } else if ("loving_diary".equals(gameName)) {
            titleView.setText(getString(R.string.chat_game_loving_diary));
        } else if ("interactive_fiction".equals(gameName)) {
            titleView.setText(getString(R.string.chat_game_interactive_fiction));
        } else if ("adventure_world".equals(gameName)) {
            titleView.setText(getString(R.string.chat_game_adventure_world));
        } else if ("garden_wander".equals(gameName)) {
            titleView.setText(getString(R.string.chat_game_garden_wander));
        }
    }

    /**
     * 已上报曝光的最后一个推荐位置
     */
    private int recommendIndex = 0;

    public void showRecommend(List<String> hotData) {
        LogUtils2.debug(TAG, " showRecommend: " + (hotData == null ? "null" : hotData));
        // A null or empty list only hides the row; hotCommands keeps its previous content.
        recommendIndex = -1;
        if (hotData == null || hotData.size() <= 0) {
            recommendRecyclerView.setVisibility(View.GONE);
            return;
        }
        hotCommands.clear();
        // Each entry is parsed as JSON with recommend_text and on_screen. If parsing fails or a
        // key is missing, the exception is swallowed and whatever was already assigned is kept:
        // "hello" becomes ("hello", ""), and JSON that has recommend_text "a" but no on_screen
        // becomes ("a", "").
        for (String data : hotData) {
            String recommendText = data;
            String onScreen = "";
            try {
                JSONObject jsonData = new JSONObject(data);
                recommendText = (String) jsonData.get("recommend_text");
                onScreen = (String) jsonData.get("on_screen");
            } catch (Exception e) {
            }
            hotCommands.add(new HotComandBean(recommendText, onScreen));
        }
        // A one-shot layout listener that removes itself and reports the items fully visible after
        // the first layout of the new list.
        recommendRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recommendRecyclerView.getLayoutManager();
                recommendRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LogUtils2.debug(TAG, "first: " + linearLayoutManager.findFirstVisibleItemPosition() + ", last: " + linearLayoutManager.findLastVisibleItemPosition() + ", last complete: " + linearLayoutManager.findLastCompletelyVisibleItemPosition());
                reportRecommendExposure(linearLayoutManager.findLastCompletelyVisibleItemPosition(), hotCommands);
            }
        });
        // Whenever scrolling settles, the last fully visible position is reported;
        // reportRecommendExposure skips positions that were already counted.
        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recommendRecyclerView.getLayoutManager();
                    LogUtils2.debug(TAG, "first: " + linearLayoutManager.findFirstVisibleItemPosition() + ", last: " + linearLayoutManager.findLastVisibleItemPosition() + ", last complete: " + linearLayoutManager.findLastCompletelyVisibleItemPosition());
                    reportRecommendExposure(linearLayoutManager.findLastCompletelyVisibleItemPosition(), hotCommands);
                }
            }
        });

        // The adapter is reused when it exists, because it holds hotCommands by reference and only
        // needs a refresh.
        if (null != chatRecommendAdapter) {
            chatRecommendAdapter.notifyDataSetChanged();
        } else {
            chatRecommendAdapter = new ChatRecommendAdapter(this, hotCommands);
            chatRecommendAdapter.setOnItemClickListener(recommendItemClickListener);
            recommendRecyclerView.setAdapter(chatRecommendAdapter);
        }
        // Replaces the layout manager with a new horizontal one on every call, before the row is
        // made visible.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecyclerView.setLayoutManager(linearLayoutManager);
        recommendRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Reports only the positions not yet counted, from recommendIndex + 1 up to position, capped
     * by the list size and joined with "|". Example: with recommendIndex -1, position 2 and
     * contents a,b,c,d, it reports "a|b|c" and sets recommendIndex to 2; a later position 3
     * reports "d". A position of -1 (no fully visible item) is never greater, so nothing is sent.
     */
    private void reportRecommendExposure(int position, List<HotComandBean> hotCommands) {
        if (position > recommendIndex) {
            StringBuilder builder = new StringBuilder();
            Map<String, String> reportMap = new HashMap<>();
            // Iterates over a snapshot of the list, so refilling hotCommands cannot change the
            // items while the report string is built.
            List<HotComandBean> copyHotCommands = new ArrayList<>(hotCommands);
            for (int i = (recommendIndex + 1), len = copyHotCommands.size(); i <= position && i < len; i++) {
                HotComandBean bean = copyHotCommands.get(i);
                String recommendContent = bean.getContent();
                if (builder.length() < 1) {
                    builder.append(recommendContent);
                } else {
                    builder.append("|");
                    builder.append(recommendContent);
                }
            }
            // The index moves to position even when the loop stopped early at the list size.
            recommendIndex = position;
            reportMap.put("content", builder.toString());
            reportMap.put("type", "5");
            reportMap.put("pro_id", AppIdManager.getInstance().getProId());
            // 意图
            LocalSceneItem localSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
            String scene = "";
            String asr = "";
            String filed = "";
            String yixiang = "";

            if (localSceneItem != null) {
                scene = localSceneItem.getAction();
                if (localSceneItem.getNlg() != null && localSceneItem.getNlg().containsKey("asr")) {
                    asr = localSceneItem.getNlg().get("asr");
                }
            }
            // The action is split at its first dot only: "qa.general_qa" gives dropping "qa" and
            // intension "general_qa", and "a.b.c" gives "a" and "b.c". An action without a dot
            // leaves both empty.
            if (!TextUtils.isEmpty(scene) && scene.indexOf(".") >= 0) {
                int index = scene.indexOf(".");
                filed = scene.substring(0, index);
                yixiang = scene.substring(index + 1);
            }
            reportMap.put("dropping", filed);
            reportMap.put("intension", yixiang);
            reportMap.put("query", asr);
            reportMap.put("sessionid", AgentSessionInfo.getRequestId());
            // Second-level fields for the qa domain: general_qa reads service_scene and
            // service_intent from the slots, the other named qa intent uses srcIntentKey for both,
            // and any other qa intent repeats the intension.
            if (TextUtils.equals("qa", filed) && TextUtils.equals("general_qa", yixiang)) {
                reportMap.put("drooping_2", localSceneItem == null ? null : localSceneItem.getSlot().get("service_scene"));
                reportMap.put("intent_2", localSceneItem == null ? null : localSceneItem.getSlot().get("service_intent"));
            } else if (TextUtils.equals("qa", filed) && TextUtils.equals("baidu_qa", yixiang)) {
                reportMap.put("drooping_2", localSceneItem == null ? null : localSceneItem.getSlot().get("srcIntentKey"));
                reportMap.put("intent_2", localSceneItem == null ? null : localSceneItem.getSlot().get("srcIntentKey"));
            } else if (TextUtils.equals("qa", filed)) {
                reportMap.put("drooping_2", yixiang);
                reportMap.put("intent_2", yixiang);
            }
            DataReportUtil.getInstance().scheduleReport("067|001|02|032", reportMap);
        }
    }


    /**
     * Notifies the bottom view that the skill panel was used and sets the playground mode to 3. A
     * game-title skill stops and cancels recognition before showing the game dialog, and registers
     * screenStateListener so that a recording event can close the dialog. Every other skill name
     * is sent as a text command with source 5. Each click is reported as an area event.
     */
    private ChatSkillAdapter.SkillItemClickListener skillItemClickListener = new ChatSkillAdapter.SkillItemClickListener() {

        @Override
        public void onSkillClick(View itemView, int position, ChatSkill chatSkill) {
            chatBottomView.onSkillPanelRequested();
            PlaygroundDataManager.getInstance().setMode(3);

            LogUtils2.info("ChatVPlayActivity", "onItemClick position = " + position + ", chatSkill.getSkillName() = " + chatSkill.getSkillName());
            if (getString(R.string.game_title_s).equals(chatSkill.getSkillName())
                    || getString(R.string.game_title).equals(chatSkill.getSkillName())) {
                AgentServiceManager.getInstance().stopRecognize();
                AgentServiceManager.getInstance().cancelRecognize();
                if (gameDialog == null) {
                    gameDialog = new JoviPlaygroundDialog(ChatVPlayActivity.this);
                }
                gameDialog.show();
                RecordStateManager.getInstance().addRecordListener(screenStateListener);
            } else {
                chatBottomView.sendTextCommand(chatSkill.getSkillName(), true, 5);
            }

            ChatModeReporter.INSTANCE.reportAreaEvent("1", chatSkill.getSkillName());
        }
    };


    /**
     * The item text is normalized through getRecommendText, and empty results are ignored. When
     * offline and the text is the network-settings phrase, the wireless settings screen opens
     * (with NEW_TASK when required) and no command is sent. Otherwise the text is sent with query
     * source 1 and reported as a click, using the same dimension fields as the exposure report.
     */
    private ChatRecommendAdapter.RecommendItemClickListener recommendItemClickListener = new ChatRecommendAdapter.RecommendItemClickListener() {
        @Override
        public void onItemClick(View view, int position, HotComandBean item) {
            if (null != item) {
                String recommendText = item.getContent();
                recommendText = RecommendCommandUtil.INSTANCE.getRecommendText(recommendText);
                if (TextUtils.isEmpty(recommendText)) {
                    return;
                }
                if (!AgentServiceManager.getInstance().isNetworkAvailable() && AgentApplication.getContext().getString(R.string.network_setting).equals(recommendText)) {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    if (ActivityFlagUtil.isNewTaskNeeded()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                    return;
                }
                chatBottomView.sendTextCommand(recommendText, true, 1);
                // 上报埋点
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("content", recommendText);
                reportMap.put("type", "5");
                reportMap.put("pro_id", AppIdManager.getInstance().getProId());
                LocalSceneItem localSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
                String scene = "";
                String asr = "";
                String filed = "";
                String yixiang = "";

                if (localSceneItem != null) {
                    scene = localSceneItem.getAction();
                    if (localSceneItem.getNlg() != null && localSceneItem.getNlg().containsKey("asr")) {
                        asr = localSceneItem.getNlg().get("asr");
                    }
                }
                if (!TextUtils.isEmpty(scene) && scene.indexOf(".") >= 0) {
                    int index = scene.indexOf(".");
                    filed = scene.substring(0, index);
                    yixiang = scene.substring(index + 1);
                }
                reportMap.put("dropping", filed);
                reportMap.put("intension", yixiang);
                reportMap.put("query", asr);

                if (TextUtils.equals("qa", filed) && TextUtils.equals("general_qa", yixiang)) {
                    reportMap.put("drooping_2", localSceneItem == null ? null : localSceneItem.getSlot().get("service_scene"));
                    reportMap.put("intent_2", localSceneItem == null ? null : localSceneItem.getSlot().get("service_intent"));
                } else if (TextUtils.equals("qa", filed) && TextUtils.equals("baidu_qa", yixiang)) {
                    reportMap.put("drooping_2", localSceneItem == null ? null : localSceneItem.getSlot().get("srcIntentKey"));
                    reportMap.put("intent_2", localSceneItem == null ? null : localSceneItem.getSlot().get("srcIntentKey"));
                } else if (TextUtils.equals("qa", filed)) {
                    reportMap.put("drooping_2", yixiang);
                    reportMap.put("intent_2", yixiang);
                }
                reportMap.put("sessionid", AgentSessionInfo.getRequestId());
                DataReportUtil.getInstance().scheduleReport("067|001|01|032", reportMap);
            }
        }
    };

    /**
     * 卡片数据回调
     */
    private CardDataChangeListener cardDataListener = new CardDataChangeListener.Stub() {

        @Override
        public void onDataChangeListener(BaseCardData data) throws RemoteException {
            LogUtils2.info("ChatVPlayActivity", "onDataChangeListener:" + data);
            if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                runOnUiThread(() -> {
                        if (data instanceof ChatCardData) {
                            ChatCardData chatCardData = (ChatCardData) data;
                            if (chatCardData == null) {
                                LogUtils2.info("ChatVPlayActivity", "onDataChangeListener chatCardData = null");
                            } else {
                                String gameName = chatCardData.getChatGameName();
                                String gameTitleName = ChatViewStatusManager.getInstance().getChatGameHint(gameName);

                                LogUtils2.info("ChatVPlayActivity", "onDataChangeListener chatCardData.getChatGameName() = " + chatCardData.getChatGameName()
                                        + " , query = " + ChatViewStatusManager.getInstance().getLastQuery());

                                // A chat card whose game title appears in the current title is
                                // appended. A card for one of the other five or six chat games
                                // finishes this screen and opens a fresh one titled for that game.
                                // For interactive_fiction, the last query is also passed as
                                // userQuery, which the new screen sends in preference to the
                                // title.
                                if (titleView != null && titleView.getText().toString().contains(gameTitleName)) {
                                    updateCardView(data);
                                } else if("garden_wander".equals(chatCardData.getChatGameName())
                                        || "word_solitaire".equals(chatCardData.getChatGameName())
                                        || "interactive_fiction".equals(chatCardData.getChatGameName())
                                        || "loving_diary".equals(chatCardData.getChatGameName())
                                        || "adventure_world".equals(chatCardData.getChatGameName())
                                        || "chinese_puzzle".equals(chatCardData.getChatGameName())
                                ) {
                                    String userQuery = null;
                                    if ("interactive_fiction".equals(chatCardData.getChatGameName())) {
                                        userQuery = ChatViewStatusManager.getInstance().getLastQuery();
                                    }
                                    finish();
                                    startChatVPlay(gameTitleName, userQuery);
                                }else if("cat_care".equals(chatCardData.getChatGameName())){
                                    //猫咪喂食游戏单独处理
                                } else {
                                    // Any other chat game leaves this screen for the interaction
                                    // screen, re-sending the last query with source 6.
                                    finish();
                                    startChatInteraction(ChatViewStatusManager.getInstance().getLastQuery(), 6);
                                }
                            }
                        } else {
                            updateCardView(data);
                        }
                });
            } else {
                LogUtils2.debug("ChatVPlayActivity", "onDataChangeListener showFlag false");
            }
        }
    };


    /**
     * 用户语音状态回调
     */
    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {

        @Override
        public void onStatusChangeListener(SpeechStatusEvent event) throws RemoteException {
            final int status = event.getStatus();
            runOnUiThread(() -> updateSpeechStatus(status));
        }
    };

    /**
     * 命令执行状态回调
     */
    private OnCommandStatusChangeListener commandStatusListener = new OnCommandStatusChangeListener.Stub() {
        @Override
        public void onCommandStatus(final int status) throws RemoteException {
            runOnUiThread(() -> updateCommandStatus(status));
        }
    };
    /**
     * 录音状态通知回调，游戏弹窗显示时收到后关闭弹窗
     */
    private RecordNormalStateListener screenStateListener = new RecordNormalStateListener.Stub() {
        @Override
        public void onRecordEvent1() {
            if (gameDialog != null && gameDialog.isShowing()) {
                gameDialog.dismiss();
                updateSpeechStatus(1);
            }
        }

        @Override
        public void onRecordEvent2() {
        }

        @Override
        public void onRecordEvent3() {
        }

        @Override
        public void onRecordEvent4() {
        }

        @Override
        public void onRecordEvent5() {
        }

        @Override
        public void onRecordEvent6() {
        }

        @Override
        public void onRecordEvent7() {
        }

        @Override
        public void onRecordEvent8() {
        }

        @Override
        public void onRecordEvent9() {
        }

        @Override
        public void onRecordEvent10() {
        }

        @Override
        public void onRecordEvent11() {
        }
    };

    /**
     * TTS播报结束回调
     */
    private SpeechCallback gameCompleteListener = new SpeechCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int progress) {
        }

        @Override
        public void onCompleted(int code) {
            LogUtils2.debug(TAG, "onCompleted code = " + code + " , gameStatus = " + ChatViewStatusManager.getInstance().getSceneHint());
            if (TextUtils.equals(ChatViewStatusManager.getInstance().getSceneHint(),"A02")) {
                finish();
            }
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onDataReport(String id, Map result, int agentErrorCode) {

        }
    };

    /**
     * 更新用户语音状态
     *
     * @param status
     */
    public void updateSpeechStatus(int status) {
        LogUtils2.debug(TAG, "updateSpeechStatus: " + status);
        switch (status) {
            // 开始录音
            case 1: {
                // While the game dialog is up, the start of recording does not refresh the bottom
                // view; screenStateListener replays this status after dismissing the dialog.
                if (gameDialog != null && gameDialog.isShowing()) {
                    return;
                }
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_START");
                // Starting to record dismisses floating view type 2, keeps the screen on, turns
                // chat mode back on if it was off, and allows the icon and its animation.
                if (FloatViewManager.getInstance().isShowing(2, null)) {
                    FloatViewManager.getInstance().dismiss(2, null);
                }
                chatBottomView.scheduleKeepScreenOn(1);
                chatBottomView.refreshRecordState();
                if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                    ChatViewStatusManager.getInstance().setChatModel(true, "chitchat_mode");
                }
                ChatViewStatusManager.getInstance().setJoviIconAllowed(true);
                ChatViewStatusManager.getInstance().setJoviAnimAllowed(true);
                break;
            }
            case 4: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_END");
                chatBottomView.scheduleKeepScreenOn(4);
                chatBottomView.pauseRecordingOnIdle();
                break;
            }
            case 6: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_NLU_RESULT");
                break;
            }
            case 3: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_PARALLEL_RESULT");
                chatBottomView.syncAutoRecognizeState();
                break;
            }
            case 15: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_TTS_START");
                chatBottomView.scheduleKeepScreenOn(15);
                // At the start of TTS, the record state is reset only when duplex is off.
                if (!SpeechManager.getInstance().isDuplexEnabled()) {
                    chatBottomView.resetRecordOnStop();
                }
                break;
            }
            case 18:
            case 20: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_TTS_OVER");
                LogUtils2.debug(TAG, "updateSpeechStatus: " + ChatViewStatusManager.getInstance().isShowFlag() + ChatViewStatusManager.getInstance().isChatModelEnabled());
                // When TTS ends, the screen finishes if the show flag is set while chat mode has
                // been turned off. A quit is also scheduled if onEvent flagged one.
                if (ChatViewStatusManager.getInstance().isShowFlag() && !ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                    finish();
                }
                if (mNeedQuit) {
                    scheduleQuit();
                }
                break;
            }
            case 12: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_CANCEL");
                chatBottomView.setRecordViewToIdle();
                break;
            }
            case 10:
            case 11:
            case 13:
            case 23: {
                // 在双工模式下唤醒错误语音将不做处理（状态11除外）
                if (status == 11 || (!SpeechManager.getInstance().isDuplexEnabled() && !SpeechManager.getInstance().isContinuousDialogueEnabled())) {
                    LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR");
                    chatBottomView.setRecordViewToIdle();
                    chatBottomView.cancelIdleTimeout();
                    AgentServiceManager.getInstance().resetRecognize();
                }
                break;
            }
            case 7: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR_DONT_SPEAK");
                chatBottomView.onSpeechNotDetected();
                break;
            }
            case 21: {
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_RESTART");
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 需要退出的话强制结束
     */
    private boolean mNeedQuit;
    /**
     * 是否锁屏
     */
    private boolean isScreenLocked;

    /**
     * Clears every pending message, including any game time-out, before queuing a quit in 3 s.
     * Repeated calls restart the window: calls at 0 s and 2 s finish the activity at 5 s.
     */
    private void scheduleQuit() {
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler.sendEmptyMessageDelayed(QUIT_MSG, 3000L);
        }
    }


    /**
     * Called from onResume and undone one-for-one by unregisterListeners in onPause, so none of
     * these callbacks reach a paused screen.
     */
    private void registerListeners() {
        AgentServiceManager.getInstance().addCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().addSpeechStatusListener(speechStatusListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandStatusListener);
        ChatCallbackManager.Companion.getInstance().addCallback(this);
        SmartVoiceManager.getInstance().addTtsListener(gameCompleteListener);
    }

    private void unregisterListeners() {
        AgentServiceManager.getInstance().removeCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().removeSpeechStatusListener(speechStatusListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandStatusListener);
        ChatCallbackManager.Companion.getInstance().removeCallback(this);
        SmartVoiceManager.getInstance().removeTtsListener(gameCompleteListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils2.debug("ChatVPlayActivity", "onResume");
        isForeground = true;
        isResumed = true;
        // userQuery takes priority over originQuery: with "story" and "go left", "go left" is sent
        // and becomes the scene tip. Both extras are then blanked so that returning to this screen
        // does not resend them, and the last scene item is cleared.
        Intent intent = getIntent();
        if (intent != null) {
            String query = intent.getStringExtra("originQuery");
            String userQuery = intent.getStringExtra("userQuery");
            if (!TextUtils.isEmpty(userQuery)) {
                query = userQuery;
            }
            if (!TextUtils.isEmpty(query)) {
                EventDispatcher.getInstance().sendCommand(query, true);
                intent.putExtra("originQuery", "");
                intent.putExtra("userQuery", "");
                ChatViewStatusManager.getInstance().setSceneTip(query);
                ChatViewStatusManager.getInstance().setLastSceneItem((LocalSceneItem) null);
            }
        }
        registerListeners();
        SpeechManager.getInstance().onStartByUser();
        // If recording is already in progress when the screen resumes, the bottom view switches
        // straight to its recording state.
        if (SmartVoiceManager.getInstance().isRecording()) {
            chatBottomView.switchIdleToRecording();
        }

        // These flags let the card callback and the other screens see this one as visible; onPause
        // changes them back.
        ChatViewStatusManager.getInstance().setShowFlag(true);
        ChatViewStatusManager.getInstance().setVPlayResumeFlag(true);

        String modelName = ChatViewStatusManager.getInstance().getModelName();
        // Keeps the stored model name, or falls back to the chitchat mode when none is stored.
        ChatViewStatusManager.getInstance().setChatModel(true, TextUtils.isEmpty(modelName) ? "chitchat_mode" : modelName);
        chatBottomView.setModel(0);
        chatBottomView.onNightModeChanged();
        // Shows a time-out that fired while the screen was paused.
        showTimeOutDialog();
    }

    /**
     * Shows at most one dialog per fired time-out, because the pending flag is cleared first. The
     * dialog gets argument type 1 and this activity as its callback.
     */
    private void showTimeOutDialog() {
        if (timeOutPending) {
            timeOutPending = false;
            GameTimeOutDialog timeoutDialog = new GameTimeOutDialog();
            Bundle args = new Bundle();
            args.putInt("arguments_type", 1);
            timeoutDialog.setArguments(args);
            timeoutDialog.setCallBack(this);
            timeoutDialog.show(getSupportFragmentManager(), "timeOut");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.debug("ChatVPlayActivity", "onPause");
        // Listeners are removed first, so no callback can post UI work while the views are being
        // reset.
        unregisterListeners();
        isResumed = false;
        chatBottomView.resetAllStatus(isForeground);
        // Leaving for another chat screen (isForeground false) keeps the show flag true; going to
        // the background in any other way (isForeground true) sets it false.
        ChatViewStatusManager.getInstance().setShowFlag(!isForeground);
        ChatViewStatusManager.getInstance().setVPlayResumeFlag(false);
        if (chatBottomView != null) {
            chatBottomView.hideInputKeyboard();
            chatBottomView.switchToIdle();
        }
        if (recordingRoundView != null && recordingRoundView.isActive()) {
            recordingRoundView.stop();
        }

    }

    /**
     * An open skill panel is toggled closed, and the press still goes on to the exit logic. The
     * first press sends the exit phrase as a command with source 6; the next one performs the
     * default back, which closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (chatBottomView != null && chatBottomView.getSkillVectorStatus()) {
            chatBottomView.toggleSkillPanel();
        }
        if (exitHintShown || chatBottomView == null) {
            super.onBackPressed();
        } else {
            exitHintShown = true;
            chatBottomView.sendTextCommand(getString(R.string.game_exit_chat_game), true, 6);
        }
    }

    /**
     * Game progress can arrive on any thread, so the dialog is scheduled on the main thread;
     * showGameExitDialog skips it if the activity is already destroyed.
     */
    @Override
    public void onItemChanged(int totalCount, int correctCount) {
        TaskExecutor.getInstance().scheduleOnMain(() -> showGameExitDialog(totalCount, correctCount));
    }

    private void showGameExitDialog(int totalCount, int correctCount) {
        if (isDestroyed()) {
            return;
        }
        GameExitDialog gameExitDialog = new GameExitDialog();
        Bundle args = new Bundle();
        args.putInt("totalCount", totalCount);
        args.putInt("correctCount", correctCount);
        gameExitDialog.setArguments(args);
        gameExitDialog.show(getSupportFragmentManager(), "gameExit");
    }

    /**
     * Command status 3 cancels the idle timeout, 0 and 100 finish the screen, and 4 resets
     * recording unless duplex is on. Status 27 opens the cat-care game and finishes only while
     * this screen is resumed. Any other code is ignored.
     */
    public void updateCommandStatus(int status) {
        LogUtils2.debug(TAG, "updateCommandStatus: " + status);
        switch (status) {
            case 3: {
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_START");
                chatBottomView.cancelIdleTimeout();
                break;
            }
            case 1: {
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_HANG_UP");
                break;
            }
            case 0:
            case 100: {
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_GOTO");
                finish();
                break;
            }
            case 4: {
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_END");
                if (!SpeechManager.getInstance().isDuplexEnabled()) {
                    chatBottomView.resetRecordOnPause();
                }
                break;
            }
            case 5:
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_REMOVE");
                break;
            case 27:
                LogUtils2.debug(TAG, "the status is NOTIFY_TYPE_START_CAT_CARE, remove last ask card");

                if (ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                    startCatCareActivity();
                    finish();
                }
                break;
        }
    }

    /**
     * Clears isForeground so onPause treats this as a move to another chat screen, then launches
     * the cat game with "from" set to 22.
     */
    private void startCatCareActivity() {
        LogUtils2.verbose(TAG, "start cat care activity");
        isForeground = false;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ChatCatGameActivity.class);
        intent.putExtra("from", 22);
        ActivityLauncher.startActivitySafely(this, intent);
    }

    /**
     * Restarts the game time-out, removing only a previous TIME_OUT_MSG so a pending quit
     * survives. The duration is in seconds (30 becomes 30000 ms, computed as long), and 0 selects
     * a default of 9 minutes, 540000 ms.
     */
    @Override
    public void onSelectedCountChanged(int duration) {
        LogUtils2.info("ChatVPlayActivity", "sendTimeOutMsg " + duration);
        timeOutHandler.removeMessages(TIME_OUT_MSG);
        if (duration != 0) {
            timeOutHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, duration * 1000L);
        } else {
            timeOutHandler.sendEmptyMessageDelayed(TIME_OUT_MSG, 9 * 60 * 1000);
        }
    }

    /**
     * Both choices close this screen; continuing the game also relaunches it, using the current
     * title text as originQuery.
     */
    @Override
    public void onEditModeChanged(boolean isContinueGame) {
        if (isContinueGame) {
            finish();
            startChatVPlay(titleView.getText().toString(), null);
        } else {
            finish();
        }

    }

    /**
     * Static and holding the activity only weakly, so queued delayed messages do not keep a
     * finished activity in memory; both message types check that the activity is still reachable.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<ChatVPlayActivity> activityRef;

        public WeakHandler(ChatVPlayActivity activity) {
            this.activityRef = new WeakReference<>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null) {
                return;
            }
            ChatVPlayActivity activity = activityRef.get();
            switch (msg.what) {
                case QUIT_MSG:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                // A time-out always sets the pending flag. The dialog is shown immediately only if
                // the activity is resumed; otherwise onResume shows it.
                case TIME_OUT_MSG:
                    if (activity != null) {
                        activity.timeOutPending = true;
                        if (activity.isResumed) {
                            activity.showTimeOutDialog();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Uses a LocalBroadcastManager registration, so only broadcasts sent inside this process with
     * this action reach the receiver.
     */
    private void registerCloseReceiver() {
        closeReceiver = new CloseReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("NOTIFY_TYPE_CLOSE_CHAT_V_PLAY"));
    }


    /**
     * Nulls the field after unregistering.
     */
    private void unregisterCloseReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        closeReceiver = null;
    }

    /**
     * An inner class, so it can finish the enclosing activity when the close action arrives.
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NOTIFY_TYPE_CLOSE_CHAT_V_PLAY".equals(intent.getAction())) {
                finish();
            }
        }
    }


    /**
     * Refreshes the UI in place after a configuration change. The bottom view gets the previous
     * fold state before isNormalScreen is updated, the adapters rebind so items pick up new
     * resources, and the background and recommendation width are recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug(TAG, "onConfigurationChanged mCurScreenNormal = " + isNormalScreen + " , ProductUtils.getFoldableState() = " + DeviceUtils.isFoldInnerScreen());
        if (gameDialog != null) {
            gameDialog.refresh();
        }
        if (chatBottomView != null) {
            chatBottomView.onFoldStateChanged(newConfig, isNormalScreen, false, this);
            isNormalScreen = DeviceUtils.isFoldInnerScreen();
            chatBottomView.onNightModeChanged();
        }

        if (chatCardAdapter != null) {
            chatCardAdapter.notifyDataSetChanged();
        }

        if (chatRecommendAdapter != null) {
            chatRecommendAdapter.notifyDataSetChanged();
        }

        updateBackground();
        updateLayoutWidth();
    }

    /**
     * Delegates unchanged to the superclass.
     */
    @Override
    public void finish() {
        super.finish();
    }
}
