/*
 * Runs the start page of the playground game guide. It binds the buttons, pulses the start button,
 * loops the background drawable animation, and on a first launch plays a timed new-user intro.
 * Data arrives from the activity-scoped GameGuideViewModel's startData LiveData into
 * applyStartData; users who are not logged in use a locally stored "my_energy" preference instead.
 * Clicks either open PlaygroundMainActivity, show a remind dialog, or post command strings on the
 * shared view model's errorMessage. onCreate must run before onCreateView, because bindViews uses
 * viewModel. Lifecycle callbacks restart or cancel animations, background-music broadcasts and
 * pending handler tasks.
 */
package com.vivo.agent.business.joviplayground.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.vivo.agent.R;
import com.vivo.agent.audio.ActionStats;
import com.vivo.agent.audio.PlaybackCallback;
import com.vivo.agent.audio.UrlAudioPlayer;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.AccountUtils;
import com.vivo.agent.base.util.screenshot.ScreenshotHelper;
import com.vivo.agent.business.joviplayground.activity.PlaygroundMainActivity;
import com.vivo.agent.business.joviplayground.bean.GameGuideStartData;
import com.vivo.agent.business.joviplayground.util.PlaygroundBgmService;
import com.vivo.agent.business.joviplayground.util.PlaygroundDataManager;
import com.vivo.agent.business.joviplayground.viewmodel.GameGuideViewModel;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One click listener serves all seven views registered in bindViews; onClick dispatches on the
 * view id.
 */
public class PlayGroundGuideStartFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PlayGroundGuideStartFragment";

    /**
     * Intent extra keys written by openPlayground: the Gson JSON of startData, and a flag that is
     * false when continuing and true for a new game.
     */
    private static final String EXTRA_USER_DATA = "userdata";
    private static final String EXTRA_IS_NEW = "new_game";

    /**
     * Values for the "source" key of data reports. The energy button reports the start value,
     * while navigateToEnergy, reached after an energy shortage, reports the continue value.
     */
    private static final String REPORT_LOCATION_START = "1";
    private static final String REPORT_LOCATION_CONTINUE = "2";

    /**
     * Obtained from the activity's ViewModelProvider, so other fragments of the same activity
     * share this instance and its LiveData.
     */
    private GameGuideViewModel viewModel;

    private View backgroundLayout;
    private View guideLayout;
    private TextView startButton;
    private TextView continueButton;
    private TextView energyButton;
    private TextView rangeButton;
    private ImageView titleGuideView;
    private ConstraintLayout guideButtonsLayout;
    private ImageView musicButton;
    private ImageView backButton;

    private ConstraintLayout newGuideLayout;
    private ImageView newWordOne;
    private ImageView newWordTwo;
    private ImageView newWordThree;

    private ImageView guideBackground;
    /**
     * Set only when the guide background drawable is animatable. Its end callback restarts it
     * while the fragment is resumed, and onResume starts it again.
     */
    private Animatable2 backgroundAnimation;
    /**
     * Built once in bindViews. It is started in onResume and on each energyAddResult emission, and
     * cancelled in onPause and on energy or range clicks.
     */
    private AnimatorSet pulseAnimator;

    /**
     * Created by playGuideVideo during the new-user intro. It is released by the 5180 ms intro
     * task, or by onResume when an interrupted intro is cleaned up.
     */
    private UrlAudioPlayer mediaPlayer;
    /**
     * Created only by showNewUserGuide, so it stays null for users who never see the intro; every
     * use checks for null first.
     */
    private Handler handler;

    /**
     * Null until the view model delivers start data. hasRecord is copied from it, and loggedIn is
     * re-read on every onResume.
     */
    private GameGuideStartData startData;
    private boolean loggedIn;
    private boolean hasRecord;

    private ScreenshotHelper guideTimer;

    /**
     * Reused by showRemindDialog while non-null. Some dialog listeners null it so that the next
     * dialog gets a fresh instance.
     */
    private Dialog remindDialog;

    /**
     * The chained intro animators. A non-null value means the intro was started and not yet
     * cleared, which onResume, onPause and onStop test.
     */
    private AnimatorSet newWordAnimatorOne;
    private AnimatorSet newWordAnimatorTwo;
    private AnimatorSet newWordAnimatorThree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so getActivity() must be non-null here, which holds once
        // onCreate runs.
        viewModel = new ViewModelProvider(getActivity()).get(GameGuideViewModel.class);
        // The fragment itself is the lifecycle owner, so values arrive only while it is at least
        // started. That is after onCreateView has bound the views applyStartData writes to.
        viewModel.startData.observe(this, new Observer<GameGuideStartData>() {
            @Override
            public void onChanged(GameGuideStartData startData) {
                onStartData(startData);
            }

            private void onStartData(GameGuideStartData startData) {
                // A null value is ignored, which keeps the previous startData and button state.
                if (startData != null) {
                    LogUtils2.debug(TAG, "get start data: " + startData.toString());
                    applyStartData(startData);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_game_guide_start, container, false);
        bindViews(root);
        // Only users who are not logged in request start data here. Logged-in users request it in
        // every onResume instead.
        if (!AccountUtils.isLoggedIn(getContext())) { //非登录用户直接加载开始页数据
            viewModel.loadStartData();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarted on each resume because onPause cancels it.
        if (pulseAnimator != null) {
            pulseAnimator.start();
            LogUtils2.debug(TAG, "onResume start animation");
        }

        LogUtils2.debug(TAG, isFirstLaunch() + "" + (newWordAnimatorOne == null));
        // The first-launch flag is cleared at the moment the intro starts. So if it is already
        // false and any intro animator is still set, the intro was interrupted by leaving the
        // page. This branch hides the intro, releases the player and reveals the buttons directly.
        if (!isFirstLaunch() && (newWordAnimatorOne != null || newWordAnimatorTwo != null || newWordAnimatorThree != null)) { //清理动画对象
            LogUtils2.debug(TAG, "new user guide animation paused clear");
            newGuideLayout.setVisibility(View.GONE);
            newWordAnimatorOne = null;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            newWordAnimatorThree = null;
            newWordAnimatorTwo = null;
            newWordAnimatorOne = null;

            // Fades the intro layout out and the buttons and background in.
            showGuideButtons();
        }
        // Re-read on each resume because the dialogs can send the user to AccountUtils.login,
        // which may change the login state.
        loggedIn = AccountUtils.isLoggedIn(getContext());
        LogUtils2.debug(TAG, "onResume is login: " + loggedIn);
        if (!loggedIn) {
            initNotLoginUser();
        } else {
            viewModel.loadStartData();
        }

        // The music preference decides whether a play broadcast goes to the bgm service, and the
        // icon mirrors the same flag.
        if (PlaygroundDataManager.getInstance().isEnabled()) {
            controlBgmService("play");
            musicButton.setImageResource(R.drawable.game_guide_music);
        } else {
            musicButton.setImageResource(R.drawable.game_guide_music_down);
        }

        // The loop callback stops restarting while paused, so the animation is kicked off again
        // here.
        if (backgroundAnimation != null) {
            backgroundAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        // Sends stop only when music is enabled, which mirrors the play sent in onResume.
        if (PlaygroundDataManager.getInstance().isEnabled()) {
            controlBgmService("stop");
        }

        // Leaving the page mid-intro hides it, clears the first animator and drops every pending
        // handler task: video start, intro close and button reveal. If PlaygroundDataManager
        // reports silent, the agent session state is also reset.
        if (!isFirstLaunch() && newWordAnimatorOne != null) {
            if (PlaygroundDataManager.getInstance().isSilent()) {
                AgentServiceManager.getInstance().resetSessionState();
            }
            LogUtils2.debug(TAG, "new user guide animation paused  clear");
            newGuideLayout.setVisibility(View.GONE);
            newWordAnimatorOne = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        LogUtils2.debug(TAG, "pause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils2.debug(TAG, "stop");
        // Listeners are removed before cancel. Cancelling an Animator fires onAnimationEnd, which
        // would otherwise start the next animator in the chain or schedule the button reveal.
        if (newWordAnimatorOne != null) {
            newWordAnimatorOne.removeAllListeners();
            newWordAnimatorOne.cancel();
        }
        if (newWordAnimatorTwo != null) {
            newWordAnimatorTwo.removeAllListeners();
            newWordAnimatorTwo.cancel();
        }
        if (newWordAnimatorThree != null) {
            newWordAnimatorThree.removeAllListeners();
            newWordAnimatorThree.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops intro runnables that would otherwise touch views or the player after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (guideTimer != null) {
            guideTimer.release();
            guideTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Continue opens the game only for a logged-in user with a saved record. Otherwise
            // nothing opens, but the report is still sent with an empty id.
            case R.id.continue_game:
                ActionStats.getInstance().reportAction(16);
                String openid = "";
                if (loggedIn & hasRecord) {
                    openPlayground(true);
                    openid = AccountUtils.getOpenId(getContext());
                }
                Map<String, String> reportContinue = new HashMap<>();
                reportContinue.put("id", openid);
                reportContinue.put("source", REPORT_LOCATION_CONTINUE);
                // Both buttons report under the same event id and differ only in the "source"
                // value.
                DataReportUtil.getInstance().scheduleReport("104|001|202|032", reportContinue);
                break;
            case R.id.start_game:
                ActionStats.getInstance().reportAction(15);
                String openId = "";
                // For logged-in users the threshold of 30 is checked against the server-supplied
                // energy in startData, and nothing is deducted locally.
                if (loggedIn) { //登录用户逻辑
                    openId = AccountUtils.getOpenId(getContext());
                    LogUtils2.debug(TAG, "login user start game");
                    if (startData != null) {
                        LogUtils2.debug(TAG, "mStartLoginData: " + startData);
                        // An existing save makes the user confirm starting over. The negative
                        // button only dismisses; the positive button checks energy before opening
                        // a new game.
                        if (hasRecord) {
                            showRemindDialog(getString(R.string.game_guide_not_finish_remind), getString(R.string.game_guide_cancel),
                                    getString(R.string.game_guide_ensure), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActionStats.getInstance().reportAction(15);
                                            if (remindDialog != null) {
                                                remindDialog.dismiss();
                                            }
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActionStats.getInstance().reportAction(16);
                                            // For example, energy 25 shows the shortage toast and
                                            // then the energy page, while energy 30 opens a new
                                            // game.
                                            if (startData.getEnergy() < 30) { //用户能量值小于30
                                                showEnergyNotEnough();
                                            } else {
                                                openPlayground(false);
                                            }
                                            if (remindDialog != null) {
                                                remindDialog.dismiss();
                                            }
                                        }
                                    });
                        } else {
                            LogUtils2.debug(TAG, "local user start game"); //无存档，新游戏（与非登录逻辑相似）
                            if (startData.getEnergy() < 30) {
                                showEnergyNotEnough();
                            } else {
                                openPlayground(false);
                            }
                        }
                    } else {
                        // Without start data the tap does nothing beyond logging, but the report
                        // below still goes out.
                        LogUtils2.error(TAG, "start data is null");
                    }
                } else { //非登录用户逻辑
                    // Users who are not logged in spend the locally stored energy, which defaults
                    // to 100 when nothing is stored.
                    int localEnergy = getLocalEnergy();
                    LogUtils2.debug(TAG, "local user start game local energy: " + localEnergy);
                    if (localEnergy < 30) { //用户能量值小于30
                        showEnergyNotEnough();
                    } else {
                        // After the first play, a dialog suggests logging in. Its positive button
                        // starts login; its negative button opens a second dialog asking again.
                        if (!isFirstPlay()) { //非首次玩
                            showRemindDialog(getString(R.string.game_guide_login_remind), getString(R.string.game_guide_cancel),
                                    getString(R.string.game_guide_to_login), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActionStats.getInstance().reportAction(15);
                                            if (remindDialog != null) {
                                                remindDialog.dismiss();
                                            }
                                            // Nulled so the second showRemindDialog call builds a
                                            // new Dialog rather than reusing the dismissed one.
                                            remindDialog = null;
                                            showRemindDialog(getString(R.string.game_show_login_remind_two), getString(R.string.game_no),
                                                    getString(R.string.game_yes), new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ActionStats.getInstance().reportAction(15); //取消点击埋点
                                                            // In the second dialog the negative button starts
                                                            // login, and the positive button spends 30 energy
                                                            // and opens a new game.
                                                            AccountUtils.login(getActivity());
                                                            if (remindDialog != null) {
                                                                remindDialog.dismiss();
                                                                remindDialog = null;
                                                            }
                                                        }
                                                    }, new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            ActionStats.getInstance().reportAction(16); //确定埋点
                                                            // With stored energy 70 this saves 40. Another
                                                            // confirmed start from 40 leaves 10, and after that
                                                            // the check above shows the shortage prompt.
                                                            int newEnergy = getLocalEnergy() - 30;
                                                            saveLocalEnergy(newEnergy);
                                                            openPlayground(false);
                                                            if (remindDialog != null) {
                                                                remindDialog.dismiss();
                                                                remindDialog = null;
                                                            }
                                                        }
                                                    });
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActionStats.getInstance().reportAction(16); //登录埋点
                                            AccountUtils.login(getActivity());
                                            if (remindDialog != null) {
                                                remindDialog.dismiss();
                                            }
                                        }
                                    });
                        } else { //首次玩
                            // The first play skips every dialog. With the default 100 it stores
                            // 70, opens the game and records that the first play happened.
                            int newEnergy = getLocalEnergy() - 30;
                            saveLocalEnergy(newEnergy);
                            openPlayground(false);
                            markFirstPlayed();
                        }
                    }
                }
                // Sent whatever branch ran above; openId stays empty for users who are not logged
                // in.
                Map<String, String> reportStart = new HashMap<>();
                reportStart.put("id", openId);
                reportStart.put("source", REPORT_LOCATION_START);
                DataReportUtil.getInstance().scheduleReport("104|001|202|032", reportStart);
                break;
            case R.id.goto_energy:
                // Replaces the daily new-guide highlight set in bindViews, then stops the pulse.
                energyButton.setBackgroundResource(R.drawable.game_energy_show_background);
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                }
                // The shared errorMessage LiveData carries command strings: "energy", "range",
                // "introduce" and "destroy". Observers of the activity-scoped model act on them.
                // postValue delivers on the main thread later, and only the last value posted
                // before delivery is seen.
                viewModel.errorMessage.postValue("energy");

                Map<String, String> map = new HashMap<>();
                map.put("source", REPORT_LOCATION_START);
                DataReportUtil.getInstance().scheduleReport("105|001|02|032", map);
                break;
            case R.id.goto_range:
                if (pulseAnimator != null) {
                    pulseAnimator.cancel();
                }
                viewModel.errorMessage.postValue("range");
                break;
            case R.id.title_guide:
                viewModel.errorMessage.postValue("introduce");
                break;
            case R.id.back_icon:
                viewModel.errorMessage.postValue("destroy");
                break;
            case R.id.background_music:
                // Flips the persisted music flag and then keeps the icon and the bgm service in
                // step with it.
                if (PlaygroundDataManager.getInstance().isEnabled()) {
                    PlaygroundDataManager.getInstance().setEnabled(false);
                    musicButton.setImageResource(R.drawable.game_guide_music_down);
                    controlBgmService("stop");
                } else {
                    PlaygroundDataManager.getInstance().setEnabled(true);
                    musicButton.setImageResource(R.drawable.game_guide_music);
                    controlBgmService("play");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the data, copies the record flag and shows the server energy in the formatted energy
     * label.
     */
    private void applyStartData(GameGuideStartData startData) {
        this.startData = startData;
        hasRecord = startData.isHasRecord();
        energyButton.setText(String.format(getString(R.string.game_guide_my_energy), startData.getEnergy()));

        // The intro runs only when the server marks a new user and the local first-launch flag is
        // still set. The flag is cleared at once, so later data updates do not restart it.
        if (startData.isNewUser() && isFirstLaunch()) {
            showNewUserGuide();
            markNotFirstLaunch();
        }

        // Without a record the continue button is only dimmed. It stays clickable, and onClick's
        // hasRecord check blocks opening.
        if (hasRecord) {
            continueButton.setAlpha(1f);
        } else {
            continueButton.setAlpha(0.3f);
        }
    }

    /**
     * Shows local energy and always dims continue, since only logged-in users can have a saved
     * record.
     */
    private void initNotLoginUser() { //初始化未登录用户
        LogUtils2.debug(TAG, "init not login user");
        energyButton.setText(String.format(getString(R.string.game_guide_my_energy), getLocalEnergy()));
        continueButton.setAlpha(0.3f);
        if (isFirstLaunch()) {
            // The local energy is seeded with 100 before the first-launch flag is cleared and the
            // intro begins.
            AgentPreferences.putDefaultValue("my_energy", 100);
            markNotFirstLaunch();
            showNewUserGuide();
        }
    }


    private void bindViews(View root) {
        backgroundLayout = root.findViewById(R.id.backgroundlayout);
        guideLayout = root.findViewById(R.id.game_guide_layout);
        continueButton = root.findViewById(R.id.continue_game);
        startButton = root.findViewById(R.id.start_game);
        energyButton = root.findViewById(R.id.goto_energy);
        rangeButton = root.findViewById(R.id.goto_range);
        titleGuideView = root.findViewById(R.id.title_guide);
        guideButtonsLayout = root.findViewById(R.id.guide_buttons);
        musicButton = root.findViewById(R.id.background_music);
        backButton = root.findViewById(R.id.back_icon);
        guideBackground = root.findViewById(R.id.guide_background);

        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        titleGuideView.setOnClickListener(this);
        rangeButton.setOnClickListener(this);
        energyButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);

        newWordOne = root.findViewById(R.id.game_new_one);
        newWordTwo = root.findViewById(R.id.game_new_two);
        newWordThree = root.findViewById(R.id.game_new_three);
        newGuideLayout = root.findViewById(R.id.game_new_guide);

        // Compares today's date string with the one stored under "play_guide_today", whose default
        // is the literal "today". On the first visit of a day it highlights the energy button,
        // requests the energy list and stores the date. Later visits that day request the list
        // again only if the cached energy data is empty.
        String today = getTodayDate();
        if (!today.equals(AgentPreferences.getDefaultValue("play_guide_today", "today"))) { //当天是否第一次进入页面
            energyButton.setBackgroundResource(R.drawable.game_energy_new_guide);
            viewModel.loadEnergyList();
            AgentPreferences.putDefaultValue("play_guide_today", (Object) today);
        } else {
            if (TextUtils.isEmpty((String) AgentPreferences.getDefaultValue("game_energy_data", ""))) { //能量列表为空的话请求
                viewModel.loadEnergyList();
                LogUtils2.debug(TAG, "energy data is null retry");
            }
        }

        // Each scale goes from 1.0 to 1.05 and back, repeating forever. With the 1000 ms duration,
        // one grow-and-shrink cycle takes 2 seconds.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(startButton, "scaleX", 1.0f, 1.05f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(startButton, "scaleY", 1.0f, 1.05f);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);

        PathInterpolator interpolator = new PathInterpolator(0.3f, 0f, 0.7f, 1f);

        pulseAnimator = new AnimatorSet();
        pulseAnimator.setDuration(1000);
        pulseAnimator.playTogether(scaleX, scaleY);
        pulseAnimator.setInterpolator(interpolator);

        // Observed with the view lifecycle, so it stops with the view. The emitted value is not
        // read: each emission starts the pulse and, for users who are not logged in, refreshes the
        // label from local energy.
        viewModel.energyAddResult.observe(getViewLifecycleOwner(), this::playStartAnimation);

        // Runs once on the main thread after 500 ms, and again on every configuration change.
        TaskExecutor.getInstance().scheduleOnMainDelayed(this::updateBlurBackground, 500, TimeUnit.MILLISECONDS);

        playGuideBackgroundAnimation();
    }

    private void playStartAnimation(Integer energy) {
        LogUtils2.debug(TAG, "start game animation");
        pulseAnimator.start();
        if (!loggedIn) {
            energyButton.setText(String.format(getString(R.string.game_guide_my_energy), getLocalEnergy()));
        }
    }

    /**
     * Shows the background image and, if its drawable is animatable, starts it and registers a
     * callback that restarts it each time it ends.
     */
    private void playGuideBackgroundAnimation() { //播放背景动画
        guideBackground.setVisibility(View.VISIBLE);
        Drawable drawable = guideBackground.getDrawable();
        if (drawable instanceof Animatable) {
            backgroundAnimation = (Animatable2) guideBackground.getDrawable();
            backgroundAnimation.start();
            backgroundAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationStart(Drawable drawable) {
                    super.onAnimationStart(drawable);
                }

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    // isResumed stops the loop while paused, and onResume starts it again.
                    if (isResumed()) {   //无限循环
                        backgroundAnimation.start();
                    }
                }
            });
        }
    }

    /**
     * Intro timeline from the moment it starts: word one animates and line one is spoken at 0 ms,
     * the raw video audio starts at 3750 ms, and the player is released and line three spoken at
     * 5180 ms. Words two and three follow the first word in a chain.
     */
    private void showNewUserGuide() { //新用户引导
        // Bound to the calling thread's looper, which is the main thread for these lifecycle and
        // LiveData callbacks.
        handler = new Handler();

        // INVISIBLE keeps the buttons' and background's layout space while the intro layout is
        // shown on top.
        guideButtonsLayout.setVisibility(View.INVISIBLE);
        guideBackground.setVisibility(View.INVISIBLE);
        newGuideLayout.setVisibility(View.VISIBLE);

        PathInterpolator interpolator = new PathInterpolator(0.3f, 0.977f, 0.32f, 1f);


        // All three sets come from the same animator resource and each targets one word image. One
        // and two are forced to 1000 ms, three keeps the resource's duration, and two and three
        // share the custom curve.
        newWordAnimatorOne = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.game_guide_new_word);
        newWordAnimatorOne.setDuration(1000);
        newWordAnimatorOne.setTarget(newWordOne);

        newWordAnimatorTwo = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.game_guide_new_word);
        newWordAnimatorTwo.setTarget(newWordTwo);
        newWordAnimatorTwo.setDuration(1000);
        newWordAnimatorTwo.setInterpolator(interpolator);

        newWordAnimatorThree = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.game_guide_new_word);
        newWordAnimatorThree.setTarget(newWordThree);
        newWordAnimatorThree.setInterpolator(interpolator);

        newWordAnimatorOne.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.debug(TAG, "animator one end");
                // The null check is needed because onResume and onPause can clear these fields
                // while the chain is running.
                if (newWordAnimatorTwo != null) {
                    newWordAnimatorTwo.start();
                }
            }
        });
        newWordAnimatorTwo.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (newWordAnimatorThree != null) {
                    newWordAnimatorThree.start();
                }
            }
        });

        newWordAnimatorThree.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the third word, the buttons appear either 3000 ms later or at the first
                // touch on the intro layout. The touch path removes the pending runnable so that
                // the delayed reveal does not also run.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showGuideButtons();
                    }
                };
                handler.postDelayed(runnable, 3000);

                // Returning true consumes the touch so it does not reach views beneath the intro
                // layout.
                newGuideLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        handler.removeCallbacks(runnable);
                        showGuideButtons();
                        return true;
                    }
                });
            }
        });

        newWordAnimatorOne.start();
        EventDispatcher.getInstance().requestNlg(getString(R.string.game_guide_new_word_one), true);

        Runnable startVideoRunnable = new Runnable() {
            @Override
            public void run() {
                playGuideVideo();
            }
        };
        handler.postDelayed(startVideoRunnable, 3750);

        Runnable closeGuideRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                EventDispatcher.getInstance().requestNlg(getString(R.string.game_guide_new_word_three), true);
            }
        };
        handler.postDelayed(closeGuideRunnable, 5180);
    }

    /**
     * Fades the intro out over 100 ms. When that ends, it hides the intro, fades the buttons and
     * background in over 1000 ms and starts the background animation again.
     */
    private void showGuideButtons() { //显示引导页面按钮
        LogUtils2.debug(TAG, "show guide buttons");
        ObjectAnimator guideViewDismiss = ObjectAnimator.ofFloat(newGuideLayout, "alpha", 1, 0);
        guideViewDismiss.setDuration(100);
        guideViewDismiss.start();
        guideViewDismiss.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                newGuideLayout.setVisibility(View.GONE);
                guideButtonsLayout.setVisibility(View.VISIBLE);
                ObjectAnimator guideViewShow = ObjectAnimator.ofFloat(guideButtonsLayout, "alpha", 0, 1);
                guideViewShow.setDuration(1000);
                guideViewShow.start();

                ObjectAnimator guideBackgroundShow = ObjectAnimator.ofFloat(guideBackground, "alpha", 0, 1);
                guideBackgroundShow.setDuration(1000);
                guideBackgroundShow.start();

                playGuideBackgroundAnimation();
            }
        });
    }

    /**
     * Plays the bundled raw resource through UrlAudioPlayer. The playback callbacks are left
     * empty, so completion and errors are not handled here.
     */
    private void playGuideVideo() { //播放新用户引导视频
        mediaPlayer = new UrlAudioPlayer(getContext());
        mediaPlayer.setCallback(new PlaybackCallback() {
            @Override
            public void onPlaybackStart() {

            }

            @Override
            public void onPlaybackComplete(int result) {

            }

            @Override
            public void onPlaybackError(int result) {

            }
        });
        // The android.resource scheme addresses a raw resource by package name and numeric
        // resource id.
        Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.game_guide_video);
        mediaPlayer.playUrlAndStart(uri);
    }


    /**
     * Stays true until markNotFirstLaunch writes false. It decides both whether the intro may run
     * and whether onResume treats leftover animators as an interrupted intro.
     */
    private boolean isFirstLaunch() {
        return (boolean) AgentPreferences.getDefaultValue("play_ground_first", true);
    }

    private void markNotFirstLaunch() {
        AgentPreferences.putDefaultValue("play_ground_first", false);
    }

    /**
     * Separate from the first-launch flag: it only controls whether a user who is not logged in
     * skips the login dialog on the start button.
     */
    private boolean isFirstPlay() {
        return (boolean) AgentPreferences.getDefaultValue("play_ground_first_play", true);
    }

    private void markFirstPlayed() {
        AgentPreferences.putDefaultValue("play_ground_first_play", false);
    }

    /**
     * Builds year, month and day without zero padding; the month gets 1 added because Calendar
     * months start at 0. The result is only compared for equality with the stored value in
     * bindViews.
     */
    private String getTodayDate() { //当天日期
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        String year = "" + calendar.get(Calendar.YEAR);
        String month = "" + (calendar.get(Calendar.MONTH) + 1);
        String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
        return year + month + day;
    }


    /**
     * The new_game extra is false when continuing and true otherwise. Start data is attached as
     * JSON only when present, and NEW_TASK is added before launching through the safe launcher.
     * The final report uses action code 13 for continue and 12 for a new game.
     */
    public void openPlayground(boolean isContinue) {
        Intent intent = new Intent(getActivity(), PlaygroundMainActivity.class);
        if (isContinue) {
            intent.putExtra(EXTRA_IS_NEW, false);
        } else {
            intent.putExtra(EXTRA_IS_NEW, true);
        }
        if (startData != null) {
            Gson gson = new Gson();
            String data = gson.toJson(startData);
            intent.putExtra(EXTRA_USER_DATA, data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(getContext(), intent);
        if (isContinue) {
            ActionStats.getInstance().reportAction(13);
        } else {
            ActionStats.getInstance().reportAction(12);
        }
    }

    /**
     * Default 100 matches the value initNotLoginUser seeds on first launch.
     */
    private int getLocalEnergy() {
        int energy = (int) AgentPreferences.getDefaultValue("my_energy", 100);
        LogUtils2.debug(TAG, "get local energy: " + energy);
        return energy;
    }

    private void saveLocalEnergy(int energy) {
        LogUtils2.debug(TAG, "put local energy: " + energy);
        AgentPreferences.putDefaultValue("my_energy", energy);
    }


    /**
     * Shows a long toast, then after 1000 ms posts the energy command through navigateToEnergy on
     * the main thread.
     */
    private void showEnergyNotEnough() { //提示玩伴能量不足
        if (startData != null) {
            LogUtils2.debug(TAG, "energy is not enough: " + startData.toString());
        } else {
            LogUtils2.debug(TAG, "energy is not enough, isLogin:  " + loggedIn);
        }
        Toast.makeText(getContext(), getResources().getString(R.string.game_energy_not_enough), Toast.LENGTH_LONG).show();
        new Handler().postDelayed(() -> navigateToEnergy(), 1000);
    }

    /**
     * Opens the energy page through the same errorMessage command the energy button uses, but
     * reports the continue source.
     */
    private void navigateToEnergy() { //跳转到玩伴能量值
        viewModel.errorMessage.postValue("energy");
        Map<String, String> map = new HashMap<>();
        map.put("source", REPORT_LOCATION_CONTINUE);
        DataReportUtil.getInstance().scheduleReport("105|001|02|032", map);
    }

    /**
     * Reuses the existing dialog if there is one and replaces its content with a freshly inflated
     * layout each time. The dialog cannot be cancelled, so it closes only through the listeners
     * passed in, and each of those must dismiss it.
     */
    private void showRemindDialog(String remind, String negativeText, String positiveText, OnClickListener negativeListener, OnClickListener positiveListener) {
        if (remindDialog == null) {
            remindDialog = new Dialog(getActivity(), R.style.Translucent_NoTitle);
        }
        remindDialog.getWindow().setGravity(Gravity.CENTER);
        remindDialog.getWindow().setWindowAnimations(R.style.game_remind_dialog_anim);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.game_guide_dialog, null);

        remindDialog.setCancelable(false);
        remindDialog.setContentView(layout);
        remindDialog.show();

        TextView remindTextView = layout.findViewById(R.id.remind_text);
        TextView negativeTextView = layout.findViewById(R.id.negative_text);
        TextView positiveTextView = layout.findViewById(R.id.positive_text);

        // In night mode the positive button's background is drawn at half opacity.
        if (getResources().getBoolean(R.bool.night_mode)) {
            layout.findViewById(R.id.positive_text_background).setAlpha(0.5f);
        }

        remindTextView.setText(remind);
        negativeTextView.setText(negativeText);
        positiveTextView.setText(positiveText);
        negativeTextView.setOnClickListener(negativeListener);
        positiveTextView.setOnClickListener(positiveListener);
        // The listener stays registered, so it runs on every layout pass. Once the text wraps past
        // one line it is shrunk to 16 and stays that size.
        remindTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (remindTextView.getLineCount() > 1) { //改变文字大小
                    remindTextView.setTextSize(16);
                }
            }
        });
    }


    /**
     * Sends the "play" or "stop" action as a broadcast aimed at PlaygroundBgmService. Nothing is
     * sent when the fragment is detached from its activity.
     */
    private void controlBgmService(String action) {
        Intent intent = new Intent();
        intent.putExtra("action", action);
        if (getActivity() != null) {
            intent.setClass(getActivity(), PlaygroundBgmService.class);
            ActivityLauncher.sendBroadcastSafely(getActivity(), intent);
        }
    }

    /**
     * Recomputes the background width whenever the screen configuration changes, such as switching
     * a foldable's screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBlurBackground();
    }

    /**
     * Applies only to foldable devices: on the outer screen the background is 360 dp wide, and on
     * the inner screen it fills its parent.
     */
    private void updateBlurBackground() {
        LogUtils2.info(TAG, "setBlurBackground");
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
}
