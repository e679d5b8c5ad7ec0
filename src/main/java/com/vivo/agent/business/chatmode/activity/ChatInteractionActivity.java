/*
 * Runs the full-screen chat mode screen: a scrolling card list, a horizontal strip of recommended
 * commands, a skill panel, a topic guide and a bottom recording bar. Service callbacks for card
 * data, speech status and command status arrive on binder threads. They are posted to the UI
 * thread and handled by updateCardView, updateSpeechStatus and updateCommandStatus, which drive
 * the adapters and bottomView. LiveData from ChatSkillViewModel supplies skills, topic text, topic
 * image and an atmosphere flag, and showFloatImage and toggleAtmosphere use these to coordinate
 * float view 2 with the atmosphere audio player. The service listeners and the EventBus
 * subscription are registered in onResume and removed in onPause. The ChatViewStatusManager
 * singleton holds the show flag and the chat model, which this screen sets on create and resume
 * and clears on destroy.
 */
package com.vivo.agent.business.chatmode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.UrlAudioPlayer;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.event.SpeechStatusEvent;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.f.OnCommandStatusChangeListener;
import com.vivo.agent.base.f.OnSpeechStatusChangeListener;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.ImageLoader;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.view.custom.CustomTitleView;
import com.vivo.agent.business.chatmode.ChatModeReporter;
import com.vivo.agent.business.chatmode.adapter.ChatCardAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatRecommendAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatSkillAdapter;
import com.vivo.agent.business.chatmode.view.AutoScrollRecyclerView;
import com.vivo.agent.business.chatmode.view.ChatBottomView;
import com.vivo.agent.business.chatmode.view.ChatTopicGuideView;
import com.vivo.agent.business.chatmode.view.JoviPlaygroundDialog;
import com.vivo.agent.business.chatmode.view.RecordingRoundView;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.commonbusiness.floatview.listener.FloatViewListener;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.chat.ChatDisplayManger;
import com.vivo.agent.executor.chat.DisplayEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.recommandcommand.RecommendCommandUtil;
import com.vivo.agent.floatwindow.util.OrientationUtil;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.bean.HotComandBean;
import com.vivo.agent.model.carddata.AnswerCardData;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.ChatCardData;
import com.vivo.agent.privacy.PermissionRequester;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.report.CardDataChangeListener;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.IntentLauncher;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.SaveImageTask;
import com.vivo.agent.view.activities.VivoAccountActivity;
import com.vivo.agent.view.custom.DividerItemDecoration;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 闲聊模式页面
 */
public class ChatInteractionActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "ChatInteractionActivity";
    /**
     * Request code handed to PermissionRequester in downloadImage; onPermissionResult compares the
     * returned code against it before saving the picture.
     */
    private static final int REQUEST_PERMISSION_ID_SAVE_IMAGE = 500;
    // intent的参数
    private static final String KEY_MODE_NAME = "mode_name";
    /**
     * Prefix matched with startsWith in updateCardView: any last tip beginning with it clears the
     * topic text.
     */
    private static final String TIP_GAME = "chat_game";

    /**
     * Handed to bottomView in initViews, so it must exist before initViews runs; onDestroy clears
     * its queue and nulls it.
     */
    private ActivityHandler chatHandler;
    /**
     * Receives the result messages of SaveImageTask (what 5 with a toast text, what 6 on failure);
     * onDestroy drops any pending messages.
     */
    private Handler handler = new ToastHandler(this);
    private ExitChatModeReceiver exitReceiver;

    private ChatSkillViewModel viewModel;

    private String modeName;// 记录mode
    /**
     * Model name captured from ChatViewStatusManager in onPause; handleResumeWithInputText
     * restores it when the manager has none on the next resume.
     */
    private String savedSessionMode;
    /**
     * Counts final ask cards since the screen was created; once it reaches 2, updateCardView
     * clears the topic text.
     */
    private int chatRounds = 0;
    /**
     * True while the topic image float view (id 2) is considered on screen; onBackPressed uses it
     * to close the image instead of leaving the screen.
     */
    private boolean floatImageShowing = false;
    /**
     * Set true only on speech status 3; every other handled recognition status, and onPause, reset
     * it to false.
     */
    private boolean parallelResult = false;
    private boolean ttsPlaying = false;
    /**
     * Last status passed to updateSpeechStatus; -1 means none received since the last pause.
     */
    private int speechStatus = -1;
    /**
     * Controls the show flag in onPause (set to !resumed). It is true after onResume or an exit
     * broadcast, and false just before a game activity is launched, so the flag stays true while
     * that game covers this screen.
     */
    private boolean resumed;
    /**
     * Makes handleChatGuideIntent send the guide command at most once per activity instance, even
     * though it runs on every resume.
     */
    private boolean chatGuideShown = false;
    /**
     * URL of the picture shown full screen; downloadImage returns early while it is empty.
     */
    private String scanPictureUrl = "";
    /**
     * Source code of the launch, read from the int extra "from" or from the "from" query parameter
     * of a VIEW uri; -1 when neither is present.
     */
    private int intentFrom;
    private boolean isScreenLocked;
    /**
     * Result of DeviceUtils.isFoldInnerScreen() from the last layout check; scanPicture darkens
     * the background when it is false, and onConfigurationChanged passes the old value to
     * bottomView before refreshing it.
     */
    private boolean isNormalScreen = true;

    // 推荐命令
    private RecyclerView recommendRecyclerView;
    private ChatRecommendAdapter recommendAdapter;
    private List<HotComandBean> recommendList = new ArrayList<>();
    /**
     * Highest recommend position already reported as exposed. showRecommend resets it to -1 so a
     * new list is reported from its first item.
     */
    private int lastRecommendIndex;
    // 卡片列表
    private AutoScrollRecyclerView contentRecyclerView;
    private ChatCardAdapter cardAdapter;
    /**
     * The same list instance is given to ChatCardAdapter, so the adapter and this field always
     * refer to one list.
     */
    private List<BaseCardData> cardList;
    /**
     * A chat card flagged with isNeedAtmosphereEnd, held back from the list until showGuideCard
     * releases it when the topic image is closed.
     */
    private BaseCardData guideCardData;
    /**
     * Card most recently added to the adapter; onDestroy removes it from the adapter.
     */
    private BaseCardData lastCardData;
    // skill panel
    private ChatSkillAdapter skillAdapter;
    private List<ChatSkill> skillList;
    // 底部录音与按钮组
    private ChatBottomView bottomView;
    // 话题引导
    private ChatTopicGuideView topicGuideView;
    // 根View, 内容布局
    private ConstraintLayout rootLayout;
    private View contentLayout;

    // 标题栏
    private CustomTitleView titleView;
    private View backView;
    // 底部录音圆环
    private RecordingRoundView recordingRoundView;
    // 全屏图片
    private View scanPictureLayout;
    private ImageView scanImageView;
    private Button downloadButton;
    // 话题氛围
    private UrlAudioPlayer atmospherePlayer;
    // 玩一玩
    private JoviPlaygroundDialog popupDialog;

    private float savedFloat = -1f;
    private int savedInt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window feature and content view must be set in this order: requestWindowFeature has to
        // run before setContentView.
        super.onCreate(savedInstanceState);

        // 使用自定义标题栏，关闭默认标题框
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_interaction);

        // 沉浸式状态栏
        Window window = getWindow();
        // Clears translucency and lays the content out under the status bar with dark (light-mode)
        // bar icons, giving the immersive look; setStatusBarStyle reapplies the same flags.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // 兼容锁屏场景
        isScreenLocked = SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext());
        // On the lock screen the window is shown over the keyguard and turns the screen on; on
        // newer releases it is otherwise explicitly kept off the lock screen.
        if (isScreenLocked) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(false);
        }

        // Restores the model name saved in onSaveInstanceState, so handleResumeWithInputText can
        // reapply it after the activity is recreated.
        if (savedInstanceState != null) {
            modeName = savedInstanceState.getString(KEY_MODE_NAME);
        }

        // 页面属性设置
        ChatViewStatusManager.getInstance().setShowFlag(true);
        ChatViewStatusManager.getInstance().setJoviIconAnim(-1);
        ChatViewStatusManager.getInstance().setLastQuery(null);

        // Created before initViews because initViews hands it to bottomView; the ViewModel is
        // obtained first for the same reason, since bottomView also receives it.
        chatHandler = new ActivityHandler(this);

        // 数据获取ViewModel
        viewModel = new ViewModelProvider(this).get(ChatSkillViewModel.class);

        // views初始化
        initViews();

        // 读取from参数
        readIntentFrom();

        // 监听ViewModel
        observeViewModel();

        // 广播接收消息
        registerExitReceiver();

        // 用户头像
        loadAccountIcon();

        // Resets the session wake and end times to -1 so timing from an earlier session is not
        // carried into this screen.
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);

        PermissionRequester.showPrivacyDialog(this, null);
    }

    @Override
    protected void onStop() {
        // Any exception thrown by the framework stop is logged and swallowed, so this activity
        // never crashes while stopping.
        try {
            super.onStop();
        } catch (Exception e) {
            LogUtils2.debug(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs before observeViewModel, whose guide loading depends on intentFrom; a missing extra
     * leaves -1.
     */
    private void readIntentFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                intentFrom = intent.getIntExtra("from", -1);
            } catch (Exception e) {
                LogUtils2.error(TAG, "onResume: ", e);
            }
        }
    }

    /**
     * Finds the views and wires the adapters, click and touch listeners into bottomView. It must
     * finish before observeViewModel, which calls bottomView.bindListeners after all these
     * setters.
     */
    private void initViews() {
        // 内容布局
        contentLayout = findViewById(com.vivo.base.agent.R.id.contentLayout);

        // 标题栏
        titleView = findViewById(R.id.customTitleView);
        backView = titleView.getBackView();
        titleView.setTitleText(getString(R.string.chat_mode));
        if (null != backView) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitChat();
                }
            });
        }

        // Records the fold state once here; onConfigurationChanged keeps it current.
        isNormalScreen = DeviceUtils.isFoldInnerScreen();
        AgentApplication.setCurrentActivity(this);

        rootLayout = findViewById(R.id.chat_full_root);
        bottomView = findViewById(R.id.bottom_group);
        bottomView.initViews();
        recordingRoundView = findViewById(R.id.chat_full_record_round_view);

        contentRecyclerView = findViewById(R.id.chat_content_rv);
        recommendRecyclerView = findViewById(R.id.chat_full_recommend_view);
        popupDialog = new JoviPlaygroundDialog(this);

        // 全屏图片
        scanPictureLayout = findViewById(R.id.chat_full_scan_picture_layout);
        scanImageView = findViewById(R.id.scan_imageview);
        SpecialStateBaseUtil.forbidNightMode(scanImageView);
        downloadButton = findViewById(R.id.picture_download_btn);
        // Both the full-screen picture layout and its download button route to onClick, which
        // tells them apart by view id.
        scanPictureLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Touches on the card list are forwarded to bottomView through onTouch without consuming
        // them.
        contentRecyclerView.setOnTouchListener(this);

        // 卡片
        cardList = new ArrayList<>();
        // The adapter receives cardList itself; cards are added later through cardAdapter.addCard
        // in updateCardView.
        cardAdapter = new ChatCardAdapter(this, cardList);
        cardAdapter.setCardClickListener(cardClickListener);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Gap of 14 dp between cards, converted to pixels with the application context.
        contentRecyclerView.addItemDecoration(new DividerItemDecoration(DensityUtils.dpToPx(AgentApplication.getContext(), 14), true));
        contentRecyclerView.setLayoutManager(linearLayoutManager);
        contentRecyclerView.setAdapter(cardAdapter);

        skillList = new ArrayList<>();
        skillAdapter = new ChatSkillAdapter(skillList);
        skillAdapter.setOnSkillClickListener(skillClickListener);

        // 底部按钮和录音相关
        bottomView.setRecordingRoundView(recordingRoundView);
        bottomView.setRecordingTogetherView(recordingRoundView);
        bottomView.setChatInteractionHandler(chatHandler);
        // skill panel
        bottomView.setChatSkillAdapter(skillAdapter);
        // 卡片
        bottomView.setChatCardAdapter(cardAdapter);
        bottomView.setChatSkillViewModel(viewModel);

        topicGuideView = findViewById(R.id.chat_topic_guide_view);
        updateBackground();
        adjustPadding();
    }

    /**
     * Chooses the light or dark background drawable by night mode; called on setup, after closing
     * a picture and on configuration changes.
     */
    private void updateBackground() {
        if (!SpecialStateBaseUtil.isNightModeUsed()) {
            rootLayout.setBackgroundResource(R.drawable.ic_bg_chat_full);
        } else {
            rootLayout.setBackgroundResource(R.drawable.layer_list_chat_background_dark);
        }
    }

    /**
     * Observers are attached before loadSkills and loadTopic are called, so the loaded values
     * reach updateSkills, updateTopicText and showFloatImage.
     */
    private void observeViewModel() {
        if (viewModel != null) {
            // skill列表
            viewModel.skillList.observe(this, this::updateSkills);

            // skill列表是否有红点
            viewModel.skillNew.observe(this, this::setSkillNewState);

            // 话题的文字
            viewModel.topicText.observe(this, this::updateTopicText);

            // 话题的配图、氛围
            viewModel.topicImage.observe(this, this::showFloatImage);
            viewModel.atmosphereEnabled.observe(this, this::toggleAtmosphere);

            // 加载skill列表
            viewModel.loadSkills(this);
            // 加载Topic
            viewModel.loadTopic(this);

            // The guide is loaded only for launch sources 18, 19, 20 and 23, and only when none of
            // the special states (isXiaoiceMode, a visible game card, or a last hint of
            // "vivo_game" or "haizhi") is active.
            if (intentFrom == 20 || intentFrom == 19 || intentFrom == 18 || intentFrom == 23) {
                if (!ChatViewStatusManager.getInstance().isXiaoiceMode() && !ChatViewStatusManager.getInstance().isGameCardVisible() &&
                        !TextUtils.equals(ChatViewStatusManager.getInstance().getLastHint(), "vivo_game") &&
                        !TextUtils.equals(ChatViewStatusManager.getInstance().getLastHint(), "haizhi")) {
                    viewModel.loadGuide(this);
                }
            }

            viewModel.playgroundInfo.observe(this, this::handlePlayground);
        }

        // Runs after every bottomView setter in initViews, so the listeners it binds can see the
        // handler, adapters and ViewModel.
        bottomView.bindListeners();
    }

    /**
     * Raw List from the skill LiveData is passed straight to the adapter; a null adapter skips the
     * update.
     */
    private void updateSkills(List skillList1) {
        if (skillAdapter != null) {
            skillAdapter.setData(skillList1);
        }
    }

    private void setSkillNewState(Boolean isNew) {
        bottomView.setChatSkillNew(isNew);
    }

    /**
     * Empty or null text hides the topic guide; any other text shows it. Other methods clear the
     * topic by setting topicText to null, which lands here.
     */
    private void updateTopicText(String text) {
        if (!TextUtils.isEmpty(text)) {
            topicGuideView.setTopicText(text);
            topicGuideView.setVisibility(View.VISIBLE);
        } else {
            topicGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * A non-null bitmap is shown in float view 2 and hides the topic guide. When an atmosphere
     * player exists, this happens only if atmosphereEnabled is already true; otherwise
     * toggleAtmosphere shows the image when the flag turns true. A null bitmap hides the float
     * view and shows the topic guide again if topic text is set.
     */
    private void showFloatImage(Bitmap bitmap) {
        if (bitmap != null) {
            // 有氛围音频时，需在氛围开启后才播放并展示FloatView
            if (atmospherePlayer != null) {
                // getValue() is checked for null before unboxing, because the LiveData may not
                // have been set yet.
                if (viewModel.atmosphereEnabled.getValue() != null && viewModel.atmosphereEnabled.getValue()) {
                    atmospherePlayer.play();
                    HashMap<String, Object> paramMap = new HashMap<>();
                    paramMap.put("bitmap", bitmap);
                    FloatViewManager.getInstance().showFloatView(2, paramMap);
                    FloatViewManager.getInstance().setFloatViewListener(2, floatViewListener);
                    floatImageShowing = true;
                    topicGuideView.setVisibility(View.GONE);
                }
            } else {
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("bitmap", bitmap);
                FloatViewManager.getInstance().showFloatView(2, paramMap);
                FloatViewManager.getInstance().setFloatViewListener(2, floatViewListener);
                floatImageShowing = true;
                topicGuideView.setVisibility(View.GONE);
            }
        } else {
            floatImageShowing = false;
            FloatViewManager.getInstance().hideFloatView(2, null);

            if (!TextUtils.isEmpty(viewModel.topicText.getValue())) {
                topicGuideView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the other order of events from showFloatImage: when the flag turns true after the
     * image arrived, it starts the audio and shows the stored image. When the flag turns false it
     * only stops the player; the float view stays as it is.
     */
    private void toggleAtmosphere(Boolean show) {
        if (show) {
            // Requires both a loaded image and a player. Without a player, showFloatImage has
            // already shown the image unconditionally.
            if (viewModel.topicImage.getValue() != null && atmospherePlayer != null) {
                atmospherePlayer.play();
                HashMap<String, Object> paramMap = new HashMap<>();
                paramMap.put("bitmap", viewModel.topicImage.getValue());
                FloatViewManager.getInstance().showFloatView(2, paramMap);
                FloatViewManager.getInstance().setFloatViewListener(2, floatViewListener);
                floatImageShowing = true;
                topicGuideView.setVisibility(View.GONE);
            }
        } else {
            if (atmospherePlayer != null && atmospherePlayer.isPlaying()) {
                atmospherePlayer.stop();
            }
        }
    }

    /**
     * Acts only on a map with exactly one entry. A game entry either opens ChatVPlayActivity for
     * the six listed game titles or is sent as a text command with source 5; a skill entry is sent
     * as a text command. Other maps are ignored, and the playground dialog is dismissed before any
     * command is sent.
     */
    private void handlePlayground(HashMap<String, String> info) {
        if (!CollectionUtils.isEmpty(info) && info.size() == 1 && info.containsKey(getString(R.string.playground_game))) {
            String gameName = info.get(getString(R.string.playground_game));
            if (!TextUtils.isEmpty(gameName)) {
                // Trimmed so that a title with spaces around it still matches the string resources
                // below.
                gameName = gameName.trim();
                dismissDialog();
                if (getString(R.string.chat_game_chinese_puzzle).equals(gameName) ||
                        getString(R.string.chat_game_word_solitaire).equals(gameName) ||
                        getString(R.string.chat_game_loving_diary).equals(gameName) ||
                        getString(R.string.chat_game_interactive_fiction).equals(gameName) ||
                        getString(R.string.chat_game_adventure_world).equals(gameName) ||
                        getString(R.string.chat_game_garden_wander).equals(gameName)) {
                    startVPlayActivity(gameName);
                } else {
                    bottomView.sendTextCommand(gameName, true, 5);
                }

            }
        } else if (!CollectionUtils.isEmpty(info) && info.size() == 1 && info.containsKey(getString(R.string.playground_skill))) {
            dismissDialog();
            bottomView.sendTextCommand(info.get(getString(R.string.playground_skill)), true, 5);
        }
    }

    private void dismissDialog() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    /**
     * Replaces the stored intent so later getIntent() calls, including handleChatGuideIntent on
     * the following resume, read the new one. The "from" extra is read here as a String and sent
     * as a text command; an intent without extras is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                return;
            }
            String gameName = bundle.getString("from");
            if (!TextUtils.isEmpty(gameName)) {
                dismissDialog();
                bottomView.sendTextCommand(gameName, true, 5);
            }
        }
    }

    /**
     * Disables FullScreenStateHolder before launching ChatVPlayActivity with the game title as
     * "originQuery", then clears the topic text so the guide is hidden on return.
     */
    private void startVPlayActivity(String gameName) {
        LogUtils2.verbose(TAG, "start chat v_play activity");
        FullScreenStateHolder.getInstance().setEnabled(false);
        Intent intent = new Intent();
        intent.setClass(this, ChatVPlayActivity.class);
        intent.putExtra("originQuery", gameName);
        IntentLauncher.INSTANCE.launchIntent(intent, this);
        viewModel.topicText.setValue(null);
    }

    public void setModelType(int SceneType) {
        bottomView.setModel(SceneType);
    }

    // 账号
    private void loadAccountIcon() {
        LogUtils2.debug(TAG, "hasLogin: " + AccountUtils.isLoggedIn(AgentApplication.getContext()));
        if (AccountUtils.isLoggedIn(AgentApplication.getContext())) {
            // 已登录状态
            DataManager.getInstance().getAccount(new DataManager.LoadCallback() {
                @Override
                public <T> void onDataLoaded(T data) {
                    // The callback is generic, so the data is cast to a List of AccountBean
                    // without a type check.
                    if (data != null && !CollectionUtils.isEmpty((List<?>) data)) {
                        AccountBean accountBean = ((List<AccountBean>) data).get(0);
                        if (accountBean != null) {
                            String iconUrl = accountBean.getAvatarSmall();
                            LogUtils2.debug(TAG, "get account icon: " + iconUrl);
                            ChatViewStatusManager.getInstance().setLastSpokenText(iconUrl);
                        }
                    }
                }

                @Override
                public void onDataLoadFail() {
                    LogUtils2.error(TAG, "getAccount icon failed");
                }
            });
        }
    }

    // 一些监听，卡片、语音识别状态与命令
    private void registerListeners() {
        AgentServiceManager.getInstance().registerCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().registerSpeechStatusListener(speechStatusListener);
        EventDispatcher.getInstance().addOnCommandStatusChangeListener(commandStatusListener);
    }

    /**
     * Besides removing the three listeners, stops the recording ring animation and pauses
     * bottomView so nothing keeps animating behind another screen.
     */
    private void unregisterListeners() {
        AgentServiceManager.getInstance().unregisterCardDataListener(cardDataListener);
        AgentServiceManager.getInstance().unregisterSpeechStatusListener(speechStatusListener);
        EventDispatcher.getInstance().removeOnCommandStatusChangeListener(commandStatusListener);
        // OnPause后让录音圆环停下来
        if (recordingRoundView != null && recordingRoundView.isAnimating()) {
            recordingRoundView.stopAnimation();
        }
        if (bottomView != null) {
            bottomView.onPagePause();
        }
    }

    /**
     * Listens through LocalBroadcastManager for "ACTION_EXIT_CHAT_MODE" from the whole lifetime of
     * the activity; onDestroy unregisters it.
     */
    private void registerExitReceiver() {
        exitReceiver = new ExitChatModeReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(exitReceiver,
                        new IntentFilter("ACTION_EXIT_CHAT_MODE"));
    }

    private void unregisterExitReceiver() {
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(exitReceiver);
    }

    /**
     * The download button saves the current picture; a tap on the visible picture layout closes it
     * by passing an empty URL to scanPicture.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.picture_download_btn) {
            downloadImage();
        } else if (vId == R.id.chat_full_scan_picture_layout) {
            if (scanPictureLayout.getVisibility() == View.VISIBLE) {
                scanPicture("");
            }
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the RecyclerView still scrolls after
     * bottomView has seen the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        bottomView.onContentTouch(v, event);
        return false;
    }

    /**
     * Back first closes a full-screen picture, then a topic image float view (releasing any held
     * guide card with speech), and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        LogUtils2.debug(TAG, "onBackPressed");

        if (scanPictureLayout.getVisibility() == View.VISIBLE) {
            scanPicture("");
        } else if (floatImageShowing || FloatViewManager.getInstance().isFloatViewShowing(2, null)) {
            showGuideCard(true);
            floatImageShowing = false;
            FloatViewManager.getInstance().hideFloatView(2, null);

            if (!TextUtils.isEmpty(viewModel.topicText.getValue())) {
                topicGuideView.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases the held guide card only when it is a ChatCardData still flagged
     * isNeedAtmosphereEnd. Clearing the flag first makes updateCardView add the card instead of
     * holding it again, and makes any later call a no-op. With play true the card text is also
     * spoken through requestNlg.
     */
    private void showGuideCard(Boolean play) {
        LogUtils2.debug(TAG, "showGuideCardData : " + play);
        if (guideCardData != null && guideCardData instanceof ChatCardData &&
                ((ChatCardData) guideCardData).isNeedAtmosphereEnd()) {
            ((ChatCardData) guideCardData).setNeedAtmosphereEnd(false);
            updateCardView(guideCardData);
            ChatViewStatusManager.getInstance().setJoviAnimAllowed(play);
            if (play) {
                EventDispatcher.getInstance().requestNlg(guideCardData.getContentText(), true);
            }
        }
    }

    /**
     * 监听chatmode的状态变化，启动/退出chatmode
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDisplayEvent(DisplayEvent event) {
        if (event == null) {
            return;
        }
        LogUtils2.debug(TAG, "handleDisplayEvent: " + event);
        if (event.getState() == 1) {
            // 语音播报关闭且未开启闲聊模式时，直接退出
            if (ChatViewStatusManager.getInstance().isShowFlag() &&
                    !ChatViewStatusManager.getInstance().isChatModelEnabled() &&
                    !(Boolean) AgentPreferences.getDefaultValue("voice_broadcast", Boolean.valueOf(true))) {
                finish();
                return;
            }
            startChatMode();
        } else if (event.getState() == 2) {
            bottomView.setModel(2);
        } else if (event.getState() == 3) {
            bottomView.setModel(0);
        }
    }

    /**
     * Marks the page shown, refreshes the switch icon, and enables the chat model with the current
     * model name, or "chitchat_mode" when there is none.
     */
    private void startChatMode() {
        ChatViewStatusManager.getInstance().setShowFlag(true);
        String modeName = ChatViewStatusManager.getInstance().getModelName();
        if (bottomView != null) {
            bottomView.refreshSwitchIcon();
        }
        ChatViewStatusManager.getInstance().setChatModel(true, TextUtils.isEmpty(modeName) ? "chitchat_mode" : modeName);
    }

    // 推荐命令显示
    public void showRecommend(List<String> recommendList) {
        LogUtils2.debug(TAG, " showRecommend: " + (recommendList == null ? "null" : recommendList));
        lastRecommendIndex = -1;
        if (recommendList == null || recommendList.size() <= 0) {
            recommendRecyclerView.setVisibility(View.GONE);
            return;
        }

        this.recommendList.clear();
        for (String recommendItem : recommendList) {
            String onScreen = "";
            try {
                JSONObject json = new JSONObject(recommendItem);
                recommendItem = (String) json.get("recommend_text");
                onScreen = (String) json.get("on_screen");
            } catch (Exception e) {
                // 非JSON时按原文显示
            }
            this.recommendList.add(new HotComandBean(recommendItem, onScreen));
        }

        // Removes itself after the first layout, so the initial exposure of the visible items is
        // reported once; later exposure is reported when scrolling stops.
        recommendRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayoutManager ll = (LinearLayoutManager) recommendRecyclerView.getLayoutManager();
                recommendRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LogUtils2.debug(TAG, "first: " + ll.findFirstVisibleItemPosition() + ", last: "
                        + ll.findLastVisibleItemPosition() + ", last complete: "
                        + ll.findLastCompletelyVisibleItemPosition());
                reportRecommendExposure(ll.findLastVisibleItemPosition(),
                        ChatInteractionActivity.this.recommendList);
            }
        });
        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager ll = (LinearLayoutManager) recommendRecyclerView.getLayoutManager();
                    LogUtils2.debug(TAG, "first: " + ll.findFirstVisibleItemPosition() + ", last: "
                            + ll.findLastVisibleItemPosition() + ", last complete: "
                            + ll.findLastCompletelyVisibleItemPosition());
                    reportRecommendExposure(ll.findLastVisibleItemPosition(),
                            ChatInteractionActivity.this.recommendList);
                }
            }
        });
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        } else {
            recommendAdapter = new ChatRecommendAdapter(this, this.recommendList);
            recommendAdapter.setOnItemClickListener(recommendClickListener);
            recommendRecyclerView.setAdapter(recommendAdapter);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecyclerView.setLayoutManager(linearLayoutManager);
        if (topicGuideView.getVisibility() == View.GONE) {
            recommendRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports only items past lastRecommendIndex. Example: index -1, lastPos 2, items [a,b,c,d]
     * gives content "a|b|c" and index 2; a later idle scroll with lastPos 3 reports "d"; lastPos 2
     * again returns at once. The list is copied first, so the loop is not affected by a later
     * clear of recommendList.
     */
    private void reportRecommendExposure(int lastPos, List<HotComandBean> recommendList) {
        if (lastPos <= lastRecommendIndex) {
            return;
        }
        StringBuilder exposureBuilder = new StringBuilder();
        Map datas = new HashMap<String, String>();
        List<HotComandBean> list = new ArrayList<HotComandBean>(recommendList);
        int size = list.size();
        // Both bounds are applied, so a lastPos beyond the list end stops at size - 1 and never
        // indexes past the copy.
        for (int i = lastRecommendIndex + 1; i <= lastPos && i < size; i++) {
            String recommendItem = list.get(i).getContent();
            if (exposureBuilder.length() < 1) {
                exposureBuilder.append(recommendItem);
            } else {
                exposureBuilder.append("|");
                exposureBuilder.append(recommendItem);
            }
        }
        lastRecommendIndex = lastPos;

        datas.put("content", exposureBuilder.toString());
        datas.put("type", "1");
        datas.put("pro_id", AppIdManager.getInstance().getProId());

        LocalSceneItem item = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
        String intent = item != null ? item.getAction() : "";
        String query = item != null && item.getNlg() != null && item.getNlg().containsKey("asr") ? item.getNlg().get("asr") : "";
        String intension = "";
        String dropping = "";
        // Splits the current action at the first dot. Example: "qa.general_qa" gives dropping "qa"
        // and intension "general_qa"; an action with no dot leaves both empty.
        if (!TextUtils.isEmpty(intent)) {
            int pos = intent.indexOf(".");
            if (pos >= 0) {
                dropping = intent.substring(0, pos);
                intension = intent.substring(pos + 1);
            }
        }
        datas.put("dropping", dropping);
        datas.put("intension", intension);
        datas.put("query", query);
        datas.put("source", "2");
        // For "qa" actions, the second-level fields come from slot keys chosen by the intension,
        // or from the intension itself when it is neither of the two named cases.
        if (TextUtils.equals("qa", dropping) && TextUtils.equals("general_qa", intension)) {
            datas.put("drooping_2", item != null ? item.getSlot().get("service_scene") : null);
            datas.put("intent_2", item != null ? item.getSlot().get("service_intent") : null);
        } else if (TextUtils.equals("qa", dropping) && TextUtils.equals("baidu_qa", intension)) {
            datas.put("drooping_2", item != null ? item.getSlot().get("srcIntentKey") : null);
            datas.put("intent_2", item != null ? item.getSlot().get("srcIntentKey") : null);
        } else if (TextUtils.equals("qa", dropping)) {
            datas.put("drooping_2", intension);
            datas.put("intent_2", intension);
        }
        datas.put("sessionid", AgentSessionInfo.getRequestId());
        DataReportUtil.getInstance().scheduleReport("067|001|02|032", datas);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registers the listeners, resyncs the recording view, and then restores content in a fixed
     * priority: a guide launch first, then a pending "executeGame" command or a replayed scene
     * item, then the saved mode. The model is set at the end.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LogUtils2.debug(TAG, "onResume");
        resumed = true;
        registerListeners();
        SpeechManager.getInstance().onStartByUser();

        if (SmartVoiceManager.getInstance().isRecording()) {
            bottomView.switchIdleToRecording();
        }

        ChatViewStatusManager.getInstance().setShowFlag(true);

        EventBus.getDefault().register(this);
        // When handleChatGuideIntent sends the guide command it returns true, which skips the
        // executeGame, scene-replay and mode-restore steps below.
        if (!handleChatGuideIntent()) {
            if (intentFrom != 20 && intentFrom != 19 && intentFrom != 18) {
                if (getIntent() != null) {
                    String executeGame = getIntent().getStringExtra("executeGame");
                    // The extra is overwritten with "" before it is used, so a later resume with
                    // the same intent does not send the game command a second time. querySource
                    // defaults to 6 when absent.
                    getIntent().putExtra("executeGame", "");
                    if (!TextUtils.isEmpty(executeGame)) {
                        int querySource = getIntent().getIntExtra("querySource", 6);
                        bottomView.sendTextCommand(executeGame, true, querySource);
                    }
                }
            } else {
                // For sources 18 to 20, the last scene item is replayed as a payload and then
                // cleared so it is dispatched only once. The return below also skips the setModel
                // and night-mode calls at the end of onResume.
                LocalSceneItem item = ChatViewStatusManager.getInstance().getLastSceneItem();
                if (item != null) {
                    // While recording in continuous dialogue without duplex, the current scene is
                    // ended forcibly and recording restarted, so the replayed payload starts from
                    // a fresh recognition.
                    if (SmartVoiceManager.getInstance().isRecording() && !SpeechManager.getInstance().isDuplexEnabled()
                            && SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                        SpeechManager.getInstance().endSceneForced(true);
                        SpeechManager.getInstance().onStartByUser();
                    }

                    imitateChatSwitch(item);
                    ChatViewStatusManager.getInstance().setLastSceneItem(null);
                    String openGame = item.getSlot().get("open_game_card");
                    if ("true".equals(openGame)) {
                        bottomView.toggleSkillPanel();
                    }

                    String source = "3";
                    // Source "2" marks items whose potential intent is "skill.general_skill"; all
                    // others report "3".
                    if (item.getSlot() != null && "skill.general_skill".equals(item.getSlot().get("potential_intent"))) {
                        source = "2";
                    }
                    Map<String, String> reportParams = new HashMap<>();
                    reportParams.put("source", source);
                    DataReportUtil.getInstance().scheduleReport("092|001|202|032", reportParams);
                    return;
                }
            }
            // 恢复输入框
            handleResumeWithInputText();
        }

        // The bottom bar model follows the mode on every normal resume: 2 when isXiaoiceMode() is
        // true, otherwise 0.
        if (ChatViewStatusManager.getInstance().isXiaoiceMode()) {
            bottomView.setModel(2);
        } else {
            bottomView.setModel(0);
        }
        bottomView.onNightModeChanged();
    }

    /**
     * Acts only when the manager holds no model name. It prefers the mode saved in onPause, then
     * the one restored from the saved state, and changes nothing if both are empty.
     */
    private void handleResumeWithInputText() {
        if (TextUtils.isEmpty(ChatViewStatusManager.getInstance().getModelName())) {
            LogUtils2.debug(TAG, "onResume: " + savedSessionMode + modeName);
            if (!TextUtils.isEmpty(savedSessionMode)) {
                // 恢复原本的mode
                ChatViewStatusManager.getInstance().setChatModel(true,
                        !TextUtils.isEmpty(savedSessionMode) ? savedSessionMode : "chitchat_mode");
            } else if (!TextUtils.isEmpty(modeName)) {
                ChatViewStatusManager.getInstance().setChatModel(true,
                        !TextUtils.isEmpty(modeName) ? modeName : "chitchat_mode");
            }
        }
    }

    /**
     * Rebuilds a full scene payload from every field of the stored item and dispatches it, so the
     * scene is handled as if it had just arrived from the speech side.
     */
    public void imitateChatSwitch(LocalSceneItem item) {
        LogUtils2.debug(TAG, "imitateChatSwitchIntent");
        VivoPayload payload = (VivoPayload) PayloadBuilder.buildSceneFull(item.getAction(),
                item.getExecutable(),
                item.getRecommendQuery(),
                item.getScreenLock(),
                item.getDisplay(),
                item.getNlg(),
                item.getSlot(),
                item.getExtraInfo());
        PayloadSender.dispatch(payload);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils2.debug(TAG, "onPause");
        // OnPause后注销监听
        unregisterListeners();

        // Example: after a normal resume, resumed is true, so the show flag becomes false and card
        // callbacks are ignored. After startCatCare set resumed to false, the flag stays true.
        ChatViewStatusManager.getInstance().setShowFlag(!resumed);

        floatImageShowing = false;
        FloatViewManager.getInstance().hideFloatView(2, null);
        if (null != atmospherePlayer) {
            atmospherePlayer.stop();
        }
        // Copied into modeName too, so onSaveInstanceState stores the latest mode and a recreated
        // activity can restore it.
        savedSessionMode = ChatViewStatusManager.getInstance().getModelName();
        modeName = savedSessionMode;

        ChatDisplayManger.getInstance().stopChatDisplay();

        // 重设数据
        bottomView.resetAllStatus(resumed);

        // These speech flags describe the current recognition only, so they are cleared and
        // rebuilt from status callbacks after the next resume.
        parallelResult = false;
        ttsPlaying = false;
        speechStatus = -1;

        bottomView.hideInputKeyboard();

        // Paired with the register call in onResume; handleDisplayEvent gets no events while the
        // screen is paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(TAG, "onDestroy");

        // The playground record listener is removed here and again further down; removing it is
        // expected to be harmless when it was never added.
        RecordStateManager.getInstance().removeRecordListener(statusListener);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        ChatViewStatusManager.getInstance().setShowFlag(false);
        // Turns off the shared show flag and chat model so other parts of the app no longer treat
        // chat mode as open.
        ChatViewStatusManager.getInstance().setChatModel(false, null);

        // The game hints that block guide loading in observeViewModel are cleared only when the
        // screen closes.
        if (TextUtils.equals(ChatViewStatusManager.getInstance().getLastHint(), "vivo_game") || TextUtils.equals(ChatViewStatusManager.getInstance().getLastHint(), "haizhi")) {
            ChatViewStatusManager.getInstance().setLastHint(null);
        }

        // Drops the last card this screen added from the adapter before the handler and dialog are
        // released.
        cardAdapter.removeCard(lastCardData);
        ChatViewStatusManager.getInstance().setJoviIconAnim(-1);
        if (chatHandler != null) {
            chatHandler.removeCallbacksAndMessages(null);
            chatHandler = null;
        }

        // The dialog is dismissed and its fragments cleared before the reference is dropped, so
        // nothing keeps this activity alive through it.
        if (popupDialog != null) {
            popupDialog.dismiss();
            popupDialog.clearFragments();
            popupDialog = null;
        }
        FloatViewManager.getInstance().removeFloatView(2);
        RecordStateManager.getInstance().removeRecordListener(statusListener);
        unregisterExitReceiver();
        if (atmospherePlayer != null) {
            atmospherePlayer.release();
        }
    }

    /**
     * Re-reads "from" on every resume, falling back to the "from" query parameter of an
     * ACTION_VIEW uri. Example: a VIEW uri with from=24 sets intentFrom to 24; a non-numeric value
     * is logged and leaves -1. Sources 23 and 24 send the guide command once per instance and
     * return true; anything else returns false.
     */
    private boolean handleChatGuideIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                intentFrom = intent.getIntExtra("from", -1);
            } catch (Exception e) {
                LogUtils2.error(TAG, "chatGuideFromIntent: ", e);
            }
            if (intentFrom == -1 && Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String from = uri.getQueryParameter("from");
                    if (!TextUtils.isEmpty(from)) {
                        try {
                            intentFrom = Integer.parseInt(from);
                        } catch (Exception e) {
                            LogUtils2.error(TAG, "chatGuideFromIntent: ", e);
                        }
                    }
                }
            }
            LogUtils2.debug(TAG, "chatGuideFromIntent: " + intentFrom);
            if ((intentFrom == 23 ||
                    intentFrom == 24) && !chatGuideShown) {
                chatGuideShown = true;
                // 第一次进闲聊
                if ((Boolean) AgentPreferences.getDefaultValue("chat_first_enter", Boolean.valueOf(true))) {
                    EventDispatcher eventDispatcher = EventDispatcher.getInstance();
                    eventDispatcher.putNluSlot("first_enter", "chitchat");
                }

                Map<String, String> reportParams = new HashMap<>();
                reportParams.put("source", intentFrom == 24 ? "4" : "1");
                DataReportUtil.getInstance().scheduleReport("092|001|202|032", reportParams);

                // The pending NLG flag makes updateCardView swallow the ask card created by the
                // command below, so the guide query itself is not shown as a card.
                ChatViewStatusManager.getInstance().setPendingNlg(true);
                bottomView.sendTextCommand(getString(R.string.chat_with_me), true, 4);

                String modeName = ChatViewStatusManager.getInstance().getModelName();
                ChatViewStatusManager.getInstance().setChatModel(true, TextUtils.isEmpty(modeName) ? "chitchat_mode" : modeName);
                return true;
            }
        }

        return false;
    }

    /**
     * Hides float view 3 and the keyboard before finishing, so neither is left on screen after the
     * activity closes.
     */
    private void exitChat() {
        if (FloatViewManager.getInstance().isFloatViewShowing(3, null)) {
            FloatViewManager.getInstance().hideFloatView(3, null);
        }
        if (null != bottomView) {
            bottomView.hideInputKeyboard();
        }
        finish();
    }

    /**
     * Central entry for a new card. It clears the topic in special modes, handles ask cards
     * (report, pending NLG, round count) or shows the card's recommendations, starts the
     * atmosphere for chat cards, holds back guide cards, and swaps the error card in one mode.
     * Finally it appends the card and scrolls to it.
     */
    public void updateCardView(BaseCardData cardData) {
        LogUtils2.debug(TAG, "updateCardView(): " + cardData);
        cardData.setChatFlag(true);
        // Clears the topic guide when not in chitchat mode or when the last title, hint or tip
        // names a special flow; a tip starting with TIP_GAME counts as one of them.
        if ((!ChatViewStatusManager.getInstance().isChitchatMode()) ||
                TextUtils.equals(ChatViewStatusManager.getInstance().getLastTitle(), "manual_intervention") ||
                TextUtils.equals(ChatViewStatusManager.getInstance().getLastTitle(), "jovi_sing") ||
                TextUtils.equals(ChatViewStatusManager.getInstance().getLastHint(), "vivo_game") ||
                TextUtils.equals(ChatViewStatusManager.getInstance().getLastHint(), "haizhi") ||
                TextUtils.equals(ChatViewStatusManager.getInstance().getLastTip(), "chat.voice_skill") ||
                ChatViewStatusManager.getInstance().getLastTip() != null && ChatViewStatusManager.getInstance().getLastTip().startsWith(TIP_GAME)) {
            viewModel.topicText.setValue(null);
        }

        // An ask card hides the recommend strip; only the last ask card of a turn is reported
        // online, with the engine speech status and its text.
        if (cardData instanceof AskCardData) {
            if (recommendRecyclerView.getVisibility() == View.VISIBLE) {
                recommendRecyclerView.setVisibility(View.GONE);
            }
            AskCardData askCardData = (AskCardData) cardData;
            if (askCardData.isLast()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("pro_id", AppIdManager.getInstance().getProId());
                map.put("engine_type", "" + SmartVoiceManager.getInstance().getSpeechStatus());
                map.put("text", askCardData.getTextContent());
                DataReportUtil.getInstance().scheduleOnlineReport(
                        "00030|032", -1L, map);
            }
            // Consumes the ask card produced by the guide command: the flag is reset and the
            // method returns before the card is added or a round is counted.
            if (ChatViewStatusManager.getInstance().isPendingNlg()) {
                ChatViewStatusManager.getInstance().setPendingNlg(false);
                return;
            } else if (askCardData.isLast()) {
                // Example: the second final ask card makes chatRounds 2, which clears the topic
                // even if the text does not contain the topic. A first ask card whose text
                // contains the topic text clears it at once.
                chatRounds++;
                LogUtils2.debug(TAG, "mChatRounds : " + chatRounds);
                if (viewModel != null &&
                        ((!TextUtils.isEmpty(askCardData.getTextContent()) && viewModel.topicText.getValue() != null && askCardData.getTextContent().contains(viewModel.topicText.getValue())) || chatRounds >= 2)) {
                    viewModel.topicText.setValue(null);
                }
            }
        } else {
            // Every non-ask card replaces the recommend strip; a null or empty list hides it.
            showRecommend(cardData.getRecommendList());
        }

        if (cardData instanceof ChatCardData) {
            ChatCardData chatCardData = (ChatCardData) cardData;
            LogUtils2.debug(TAG, "isNeedAtmosphereEnd : " + chatCardData.isNeedAtmosphereEnd());
            // 有氛围
            if (!TextUtils.isEmpty(chatCardData.getAtmosphereUrl()) && null != viewModel) {
                if (!TextUtils.isEmpty(chatCardData.getAtmosphereAudio())) {
                    // Each card with atmosphere audio gets a new player, which replaces the
                    // earlier reference after releasing it. The LiveData passed in lets showFloatImage and
                    // toggleAtmosphere check whether the atmosphere is on.
                    if (atmospherePlayer != null) {
                        atmospherePlayer.release();
                    }
                    atmospherePlayer = new UrlAudioPlayer(this);
                    atmospherePlayer.playUrl(Uri.parse(chatCardData.getAtmosphereAudio()), viewModel.atmosphereEnabled);
                }
                viewModel.loadAtmosphere(this, chatCardData.getAtmosphereUrl());
            }
            // A card that must wait for the atmosphere end is kept in guideCardData and not added
            // now; showGuideCard adds it when the image is closed.
            if (chatCardData.isNeedAtmosphereEnd()) {
                guideCardData = cardData;
                return;
            }
        }
        if (cardData instanceof AnswerCardData) {
            AnswerCardData answerCardData = (AnswerCardData) cardData;
            // An error answer is replaced by a ChatCardData with the same text and "xiaoice_mode",
            // so it is drawn with that mode's style; the new card also gets the chat flag.
            if (answerCardData.isErrorCard() && ChatViewStatusManager.getInstance().isXiaoiceMode()) {
                LogUtils2.debug(TAG, "set error card icon xiaoice");
                ChatCardData errorCard = new ChatCardData(null, null, null, answerCardData.getTextContent().toString(), "xiaoice_mode");
                cardData = errorCard;
                errorCard.setChatFlag(true);
            }
        }
        lastCardData = cardData;
        cardAdapter.addCard(cardData);
        // Scrolls to the new last position so each added card comes into view.
        contentRecyclerView.smoothScrollToPosition(cardAdapter.getItemCount() - 1);
    }

    /**
     * Status codes are labelled by the log lines under each case. Recognize start hides the float
     * views and enables chat mode and icon animation. Error, cancel and TTS events reset the
     * recording view, and TTS over finishes the screen when the page is shown with chat mode off.
     * Unlisted codes only update speechStatus.
     */
    public void updateSpeechStatus(int status) {
        LogUtils2.debug(TAG, "updateSpeechStatus: " + status);
        speechStatus = status;

        switch (status) {
            case 1:
                // 玩一玩面板显示时不处理
                if (popupDialog == null || !popupDialog.isShowing()) {
                    LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_START");
                    parallelResult = false;
                    if (FloatViewManager.getInstance().isFloatViewShowing(2, null)) {
                        // Passing false releases a held guide card without speaking it, since a
                        // new recognition has just started.
                        showGuideCard(false);
                        floatImageShowing = false;
                        FloatViewManager.getInstance().hideFloatView(2, null);
                    }
                    if (FloatViewManager.getInstance().isFloatViewShowing(3, null)) {
                        FloatViewManager.getInstance().hideFloatView(3, null);
                    }
                    bottomView.scheduleKeepScreenOn(1);
                    bottomView.refreshRecordState();
                    if (!ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                        ChatViewStatusManager.getInstance().setChatModel(true, "chitchat_mode");
                    }
                    ChatViewStatusManager.getInstance().setJoviIconAllowed(true);
                    ChatViewStatusManager.getInstance().setJoviAnimAllowed(true);
                }
                break;
            case 6:
                LogUtils2.debug(TAG, "the speech status is: STATUS_NLU_RESULT");
                parallelResult = false;
                break;
            case 3:
                LogUtils2.debug(TAG, "the speech status is: STATUS_PARALLEL_RESULT");
                parallelResult = true;
                bottomView.syncAutoRecognizeState();
                break;
            case 4:
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_END");
                bottomView.scheduleKeepScreenOn(4);
                bottomView.pauseRecordingOnIdle();
                break;
            case 7:
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR_DONT_SPEAK");
                parallelResult = false;
                bottomView.onPageResume();
                break;
            case 10:
            case 13:
            case 23:
                // For statuses 10, 13 and 23 nothing happens in duplex or continuous dialogue;
                // otherwise they fall through and are handled exactly like recognition error 11.
                if (SpeechManager.getInstance().isDuplexEnabled() || SpeechManager.getInstance().isContinuousDialogueEnabled()) {
                    break;
                }
                // fall through
            case 11:
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_ERROR");
                parallelResult = false;
                bottomView.setRecordViewToIdle();
                bottomView.cancelIdleTimeout();
                AgentServiceManager.getInstance().notifyRecognizeError();
                break;
            case 12:
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_CANCEL");
                parallelResult = false;
                bottomView.setRecordViewToIdle();
                break;
            case 15:
                LogUtils2.debug(TAG, "the speech status is: STATUS_TTS_START");
                parallelResult = false;
                ttsPlaying = true;
                bottomView.scheduleKeepScreenOn(15);
                // In duplex mode recording continues while TTS plays, so the record view is not
                // reset.
                if (!SpeechManager.getInstance().isDuplexEnabled()) {
                    bottomView.resetRecordOnStop();
                }
                break;
            case 18:
            case 20:
                LogUtils2.debug(TAG, "the speech status is: STATUS_TTS_OVER");
                ttsPlaying = false;

                LogUtils2.debug(TAG, "updateSpeechStatus: " + ChatViewStatusManager.getInstance().isShowFlag() + ChatViewStatusManager.getInstance().isChatModelEnabled());
                // TTS end closes the page only when it is shown and chat mode has been switched
                // off, matching the state-1 check in handleDisplayEvent.
                if (ChatViewStatusManager.getInstance().isShowFlag() && !ChatViewStatusManager.getInstance().isChatModelEnabled()) {
                    finish();
                }
                break;
            case 21:
                LogUtils2.debug(TAG, "the speech status is: STATUS_RECOGNIZE_RESTART");
                break;
        }
    }

    /**
     * Only start (cancel the idle timeout), end (reset recording unless duplex) and 27 (open the
     * cat game) act; the other listed codes only log.
     */
    public void updateCommandStatus(int status) {
        LogUtils2.debug(TAG, "updateCommandStatus: " + status);
        switch (status) {
            case 3:
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_START");
                bottomView.cancelIdleTimeout();
                break;
            case 0:
            case 100:
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_GOTO");
                break;
            case 4:
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_END");
                if (SpeechManager.getInstance().isDuplexEnabled()) {
                    return;
                }
                bottomView.resetRecordOnPause();
                break;
            case 1:
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_HANG_UP");
                break;
            case 5:
                LogUtils2.debug(TAG, "the command status is COMMAND_STATUS_REMOVE");
                break;
            case 27:
                LogUtils2.debug(TAG, "the status is NOTIFY_TYPE_START_CAT_CARE, remove last ask card");
                startCatCare();
                break;
        }
    }

    private OnCommandStatusChangeListener commandStatusListener = new OnCommandStatusChangeListener.Stub() {
        @Override
        public void onCommandStatus(int status) throws RemoteException {
            // Command callbacks come in through the binder stub, so they are posted to the UI
            // thread before any view is touched.
            runOnUiThread(() -> handleCommandStatus(status));
        }

        private void handleCommandStatus(int status) {
            updateCommandStatus(status);
        }
    };

    private OnSpeechStatusChangeListener speechStatusListener = new OnSpeechStatusChangeListener.Stub() {
        @Override
        public void onStatusChangeListener(SpeechStatusEvent statusEvent) {
            // The status is read on the calling thread and only the int is passed to the UI
            // thread.
            final int status = statusEvent.getStatus();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSpeechStatus(status);
                }
            });
        }
    };

    /**
     * Logged-in users open the account screen; otherwise the login flow is started.
     */
    private void openAccount() {
        if (AccountUtils.isLoggedIn((Context) this)) {
            Intent intent = new Intent();
            intent.setClass(this, VivoAccountActivity.class);
            ActivityLauncher.startActivitySafely(this, intent);
            return;
        }
        AccountUtils.login(this);
    }

    private void startCatCare() {
        LogUtils2.verbose(TAG, "start cat care activity");
        // Sets resumed to false before launching, so the onPause caused by the new activity keeps
        // the show flag true.
        resumed = false;
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ChatCatGameActivity.class);
        intent.putExtra("from", 18);
        IntentLauncher.INSTANCE.launchIntent(intent, this);
        viewModel.topicText.setValue(null);
    }

    private CardDataChangeListener cardDataListener = new CardDataChangeListener.Stub() {
        @Override
        public void onDataChangeListener(BaseCardData cardData) throws RemoteException {
            LogUtils2.debug(TAG, "onDataChangeListener:" + cardData);
            // Cards arriving while the show flag is false are dropped, not queued.
            if (ChatViewStatusManager.getInstance().isShowFlag()) {
                runOnUiThread(() -> updateCardData(cardData));
            } else {
                LogUtils2.debug(TAG, "onDataChangeListener showFlag false");
            }
        }

        // When the scene hint is "A00" and the card names one of the listed games, the card is
        // never added: "cat_care" is dropped (command 27 opens its screen), and the others open
        // ChatVPlayActivity unless the manager's resume flag is set. All other cards go to
        // updateCardView.
        private void updateCardData(BaseCardData cardData) {
            ChatCardData chatCardData = null;
            if (cardData instanceof ChatCardData) {
                chatCardData = (ChatCardData) cardData;
            }
            if (chatCardData != null && TextUtils.equals(ChatViewStatusManager.getInstance().getSceneHint(), "A00")) {
                if ("garden_wander".equals(chatCardData.getChatGameName()) ||
                        "word_solitaire".equals(chatCardData.getChatGameName()) ||
                        "chinese_puzzle".equals(chatCardData.getChatGameName()) ||
                        "cat_care".equals(chatCardData.getChatGameName()) ||
                        "loving_diary".equals(chatCardData.getChatGameName()) ||
                        "interactive_fiction".equals(chatCardData.getChatGameName()) ||
                        "adventure_world".equals(chatCardData.getChatGameName())
                ) {
                    if ("cat_care".equals(chatCardData.getChatGameName())) {
                        return;
                    }
                    if (!ChatViewStatusManager.getInstance().getVPlayResumeFlag()) {
                        resumed = false;
                        Intent intent = new Intent();
                        intent.setPackage("com.vivo.base.agent");
                        intent.setClass(AgentApplication.getContext(), ChatVPlayActivity.class);
                        LocalSceneItem item = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
                        String gameName = "";
                        if (item != null) {
                            // The title and the query sent to the game screen come from the
                            // current scene item; without an item, or without an "asr" NLG entry,
                            // originQuery is empty and no title is added.
                            String chatGameName = item.getSlot().get("skill_category");
                            if (item.getNlg() != null && item.getNlg().containsKey("asr")) {
                                gameName = item.getNlg().get("asr");
                                intent.putExtra("titleName", chatGameName);
                            }
                        }
                        intent.putExtra("originQuery", gameName);
                        IntentLauncher.INSTANCE.launchIntent(intent, ChatInteractionActivity.this);
                        viewModel.topicText.setValue(null);
                    }
                    return;
                }
            }
            updateCardView(cardData);
        }
    };

    private FloatViewListener floatViewListener = new FloatViewListener() {
        @Override
        public void onDismiss() {
            // Dismissing the image releases a held guide card and speaks it, shows the topic guide
            // again if text remains, and removes float view 2.
            showGuideCard(true);

            // floatImageShowing stays true for 500 ms after the dismiss, so a back press in that
            // window still goes to the float-image branch of onBackPressed instead of leaving the
            // screen.
            TaskExecutor.getInstance().postNormalDelayed(this::resetFloatImageShowing, 500, TimeUnit.MILLISECONDS);
            if (!TextUtils.isEmpty(viewModel.topicText.getValue())) {
                topicGuideView.setVisibility(View.VISIBLE);
            }
            FloatViewManager.getInstance().removeFloatView(2);
        }

        private void resetFloatImageShowing() {
            floatImageShowing = false;
        }
    };

    /**
     * A non-empty URL opens the picture full screen: it hides the record view and keyboard, uses a
     * black status bar, and uses a dark background on non-inner screens. An empty URL closes it
     * and restores the record view, background and immersive bar.
     */
    private void scanPicture(String url) {
        LogUtils2.debug(TAG, "scanPicture: " + url);
        if (!TextUtils.isEmpty(url)) {
            bottomView.hideRecordView();
            // 显示图片
            scanPictureUrl = url;
            setStatusBarStyle(false);
            ImageLoader.getInstance().loadFitCenterWithError(AgentApplication.getContext(),
                    url, scanImageView, R.drawable.ic_jovi_va_search_picture_transparent,
                    R.drawable.ic_jovi_va_png_search_avatar_default_full_width);
            scanPictureLayout.setVisibility(View.VISIBLE);
            bottomView.hideInputKeyboard();

            if (!isNormalScreen) {
                rootLayout.setBackgroundResource(R.drawable.layer_list_chat_background_dark);
            }
        } else {
            bottomView.showRecordView();

            // 关闭图片
            scanPictureLayout.setVisibility(View.GONE);
            scanImageView.setImageResource(R.drawable.ic_jovi_va_png_search_avatar_default_full_width);
            updateBackground();
            setStatusBarStyle(true);
        }
    }

    private void downloadImage() {
        if (TextUtils.isEmpty(scanPictureUrl) || scanPictureUrl == null) {
            return;
        }

        LogUtils2.info(TAG, "download url: " + scanPictureUrl);
        // 检查存储权限
        String[] permission = null;

        // Devices flagged by ActivityFlagUtil ask only for write access; others ask for read and
        // write. permission stays null when what is needed is already granted.
        if (ActivityFlagUtil.useWritePermissionOnly()) {
            if (!PermissionRequester.hasWriteStoragePermission()) {
                permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
        } else {
            if (!PermissionRequester.hasStoragePermissions()) {
                permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
        }

        if (permission != null) {
            // The result callback is routed to onPermissionResult with this screen's request code,
            // and the save runs only if it is granted.
            PermissionRequester.requestPermission(permission, REQUEST_PERMISSION_ID_SAVE_IMAGE, null, false, false, (requestCode, permissions, result) -> onPermissionResult(REQUEST_PERMISSION_ID_SAVE_IMAGE, requestCode, permissions, result));
        } else {
            // Saving runs on an IO scheduler; the task reports back to handler, which shows the
            // toast.
            SaveImageTask saveTask = new SaveImageTask(handler, scanPictureUrl);
            SchedulerProvider.executeIo(saveTask);
        }
    }

    private void onPermissionResult(int id, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == id) {
            // Only the first grant result is checked, so a grant of the first requested permission
            // is enough to start the save.
            boolean result = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (result) {
                SaveImageTask saveTask = new SaveImageTask(handler, scanPictureUrl);
                SchedulerProvider.executeIo(saveTask);
            } else {
                // 申请失败
                LogUtils2.debug(TAG, "request external storage permission fail !");
            }
        }
    }

    /**
     * 图片保存结果的提示
     */
    private static class ToastHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public ToastHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null) {
                return;
            }
            switch (msg.what) {
                case 6:
                    String s = AgentApplication.getContext().getResources().getString(
                            R.string.download_image_failed);
                    ToastUtils.showToast(AgentApplication.getContext(), s, Toast.LENGTH_SHORT);
                    break;
                case 5:
                    // The text comes from the "toasttext" bundle entry; an empty string shows no
                    // toast.
                    String text = msg.getData().get("toasttext").toString();
                    if (!TextUtils.isEmpty(text)) {
                        ToastUtils.showToast(AgentApplication.getContext(), text, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * true restores the immersive transparent bar with dark icons; false sets a black bar. AND-ing
     * out only the two light flags leaves the other system UI flags as they were.
     */
    private void setStatusBarStyle(boolean full) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (full) {
            // 沉浸式状态栏
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            // 纯色状态栏
            window.setStatusBarColor(getResources().getColor(R.color.color_black));
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility() &
                            ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    // 卡片点击
    private ChatCardAdapter.CardClickListener cardClickListener = new ChatCardAdapter.CardClickListener() {
        // One timestamp shared by all three click kinds, so any card click blocks the others for
        // 1000 ms. Example: an image tap at 5000 ms makes a bubble tap at 5600 ms do nothing,
        // while one at 6100 ms is handled.
        private long lastClickTime = 0;

        // 图片点击预览
        @Override
        public void onImageClick(View view, BaseCardData cardData, int position) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime > 1000L) {
                lastClickTime = currentTime;
                if (cardData instanceof ChatCardData) {
                    ChatCardData chatCardData = (ChatCardData) cardData;
                    LogUtils2.debug(TAG, "chatCardData: " + chatCardData.toString());
                    if (!TextUtils.isEmpty(chatCardData.getImage())) {
                        scanPicture(chatCardData.getImage());
                    }
                }
            }
        }

        // 气泡点击换动作
        @Override
        public void onBubbleClick(View view, BaseCardData cardData, int position) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime > 1000L) {
                lastClickTime = currentTime;
                // Any recognition and speech in progress are stopped before the avatar NLG
                // request, so the new response is not mixed with the old one.
                AgentServiceManager.getInstance().cancelRecognize();
                AgentServiceManager.getInstance().stopSpeaking();
                ChatViewStatusManager.getInstance().requestNlgByClickAvatar();
                bottomView.playRandomMotion();
            }
        }

        @Override
        public void onAccountClick(View view, BaseCardData cardData, int position) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime > 1000L) {
                lastClickTime = currentTime;
                SmartVoiceManager.getInstance().isSpeaking();
                SmartVoiceManager.getInstance().onNetReady();
                openAccount();
            }
        }
    };

    /**
     * The two playground titles open the playground dialog and add the record listener; the six
     * game titles open ChatVPlayActivity; any other skill is sent as a text command. The second
     * argument is false only for the cat care title. Every click is reported with its skill name.
     */
    private ChatSkillAdapter.SkillItemClickListener skillClickListener = new ChatSkillAdapter.SkillItemClickListener() {
        @Override
        public void onSkillClick(View view, int position, ChatSkill skill) {
            bottomView.onSkillPanelRequested();
            PlaygroundDataManager.getInstance().setMode(3);
            if (getString(R.string.game_title_s).equals(skill.getSkillName()) ||
                    getString(R.string.game_title).equals(skill.getSkillName())) {
                AgentServiceManager.getInstance().stopSpeaking();
                AgentServiceManager.getInstance().cancelRecognize();
                FloatViewManager.getInstance().hideFloatView(2, null);
                if (popupDialog == null) {
                    popupDialog = new JoviPlaygroundDialog(ChatInteractionActivity.this);
                }
                popupDialog.show();
                RecordStateManager.getInstance().addRecordListener(statusListener);
            } else if (getString(R.string.chat_game_chinese_puzzle).equals(skill.getSkillName()) ||
                    getString(R.string.chat_game_word_solitaire).equals(skill.getSkillName()) ||
                    getString(R.string.chat_game_loving_diary).equals(skill.getSkillName()) ||
                    getString(R.string.chat_game_interactive_fiction).equals(skill.getSkillName()) ||
                    getString(R.string.chat_game_adventure_world).equals(skill.getSkillName()) ||
                    getString(R.string.chat_game_garden_wander).equals(skill.getSkillName())) {
                // postValue is used here, unlike the setValue calls elsewhere; the topic is still
                // cleared once the posted value is dispatched.
                viewModel.topicText.postValue(null);
                startVPlayActivity(skill.getSkillName());
            } else {
                bottomView.sendTextCommand(skill.getSkillName(), !getString(R.string.chat_game_cat_care).equals(skill.getSkillName()), 5);
                viewModel.topicText.postValue(null);
            }

            ChatModeReporter.INSTANCE.reportAreaEvent("1", skill.getSkillName());
        }
    };

    /**
     * Resolves the display text to a query. When offline, the network-setting query opens the
     * wireless settings; any other query is sent with source 1 and reported with the same scene
     * fields as reportRecommendExposure, under the click event id.
     */
    private ChatRecommendAdapter.RecommendItemClickListener recommendClickListener = new ChatRecommendAdapter.RecommendItemClickListener() {
        // 推荐命令点击处理
        @Override
        public void onItemClick(View view, int position, HotComandBean command) {
            if (command == null) {
                return;
            }
            String query = RecommendCommandUtil.INSTANCE.getRecommendText(command.getContent());
            if (!TextUtils.isEmpty(query)) {
                // 未联网时点击联网设置命令，打开网络设置
                if (!AgentServiceManager.getInstance().isNetworkAvailable() &&
                        AgentApplication.getContext().getString(R.string.network_setting).equals(query)) {
                    Intent intent2 = new Intent("android.settings.WIRELESS_SETTINGS");
                    // A new-task flag is added on devices that need it, because the intent is
                    // started from the application context.
                    if (ActivityFlagUtil.needNewTaskFlag()) {
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent2);
                    return;
                } else {
                    bottomView.sendTextCommand(query, true, 1);
                    // 推荐命令上报
                    Map<String, String> datas = new HashMap<String, String>();
                    datas.put("content", query);
                    datas.put("type", "1");
                    datas.put("pro_id", AppIdManager.getInstance().getProId());

                    LocalSceneItem item = EventDispatcher.getInstance().getCurrentVerticalPayloadNotClear();
                    String intent = item != null ? item.getAction() : "";
                    String query1 = item != null && item.getNlg() != null && item.getNlg().containsKey("asr") ? item.getNlg().get("asr") : "";
                    String intension = "";
                    String dropping = "";
                    if (!TextUtils.isEmpty(intent)) {
                        int pos = intent.indexOf(".");
                        if (pos >= 0) {
                            dropping = intent.substring(0, pos);
                            intension = intent.substring(pos + 1);
                        }
                    }
                    datas.put("dropping", dropping);
                    datas.put("intension", intension);
                    datas.put("query", query1);
                    datas.put("source", "2");
                    if (TextUtils.equals("qa", dropping) && TextUtils.equals("general_qa", intension)) {
                        datas.put("drooping_2", item != null ? item.getSlot().get("service_scene") : null);
                        datas.put("intent_2", item != null ? item.getSlot().get("service_intent") : null);
                    } else if (TextUtils.equals("qa", dropping) && TextUtils.equals("baidu_qa", intension)) {
                        datas.put("drooping_2", item != null ? item.getSlot().get("srcIntentKey") : null);
                        datas.put("intent_2", item != null ? item.getSlot().get("srcIntentKey") : null);
                    } else if (TextUtils.equals("qa", dropping)) {
                        datas.put("drooping_2", intension);
                        datas.put("intent_2", intension);
                    }
                    datas.put("sessionid", AgentSessionInfo.getRequestId());

                    DataReportUtil.getInstance().scheduleReport("067|001|01|032", datas);
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils2.debug(TAG, "onSaveInstanceState: " + modeName);
        // Saves the mode captured in onPause; onCreate reads it back under the same key.
        outState.putString(KEY_MODE_NAME, modeName);
    }

    /**
     * Added when the playground dialog opens and removed in onDestroy. Only the first record event
     * acts, and only while the dialog is showing; the other events are empty.
     */
    private RecordNormalStateListener statusListener = new RecordNormalStateListener.Stub() {
        @Override
        public void onRecordEvent1() {
            if (popupDialog != null && popupDialog.isShowing()) {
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
     * The activity handles these configuration changes itself: the dialog and both adapters are
     * refreshed, and padding and background are recalculated. bottomView gets the fold state from
     * before the change, and only then is isNormalScreen updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug(TAG, "onConfigurationChanged mCurScreenNormal = " + isNormalScreen + " , ProductUtils.getFoldableState() = " + DeviceUtils.isFoldInnerScreen());

        if (popupDialog != null) {
            popupDialog.refresh();
        }
        if (bottomView != null) {
            bottomView.onFoldStateChanged(newConfig, isNormalScreen, false, ChatInteractionActivity.this);
            isNormalScreen = DeviceUtils.isFoldInnerScreen();
            bottomView.onNightModeChanged();
        }
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }

        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
        adjustPadding();
        updateBackground();
    }

    /**
     * Only foldable devices get padding. In landscape, 24 dp goes on the left, or on the right
     * when the display is rotated 90 degrees; portrait clears it.
     */
    private void adjustPadding() {
        if (!DeviceUtils.isFoldable()) {
            return;
        }
        if (SpecialStateBaseUtil.isLandscape()) {
            boolean rotate = OrientationUtil.isRotated90();
            int padding = DensityUtils.dpToPxDefault(24);
            contentLayout.setPadding(rotate ? 0 : padding, 0, rotate ? padding : 0, 0);
        } else {
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Sets resumed to true, so the next onPause clears the show flag. It then schedules on the
     * main thread an ask card with the last query for both the fullscreen card manager and the
     * float window manager.
     */
    class ExitChatModeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "ACTION_EXIT_CHAT_MODE":
                        LogUtils2.debug(TAG, "receive INTENT_ACTION_EXIT_CHAT_MODE : " + ChatViewStatusManager.getInstance().getLastQuery() + ", mIntentFrom: " + intentFrom);
                        resumed = true;
                        TaskExecutor.getInstance().scheduleOnMain(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Two separate AskCardData instances are built from the
                                        // same query, one for each manager.
                                        FloatFullscreenCardManager.getInstance().addAskData(new AskCardData(ChatViewStatusManager.getInstance().getLastQuery()));
                                        FloatWindowManager.getInstance().addCardData(-1, new AskCardData(ChatViewStatusManager.getInstance().getLastQuery()));
                                    }
                                }
                        );
                        break;
                }
            }
        }
    }
}
