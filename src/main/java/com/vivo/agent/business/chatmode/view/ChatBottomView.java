/*
 * Runs the bottom bar of a chat screen, which switches between voice mode, built around a round
 * record button, and keyboard mode, built around a text field, and can expand a non-scrolling grid
 * of skills above the buttons. initViews has to run before the other methods because they read the
 * child views it finds, and skillAdapter has to be set before bindListeners hands it to the list.
 * The voiceMode and skillExpanded flags, along with whether the skill list or text field is
 * visible, decide heights and constraints, backgrounds, navigation bar colour and which icon
 * drawables are set. Record button changes are integer statuses passed to updateStatus. While the
 * button reports forbidOperation, they are deferred as messages on a Handler that holds only a
 * weak reference to this view; the same Handler runs a repeating keep-screen-awake loop and an
 * idle timeout.
 */
package com.vivo.agent.business.chatmode.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.chat.ChatSkill;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.business.chatmode.ChatModeReporter;
import com.vivo.agent.business.chatmode.activity.ActivityHandler;
import com.vivo.agent.business.chatmode.activity.ChatInteractionActivity;
import com.vivo.agent.business.chatmode.activity.ChatSkillViewModel;
import com.vivo.agent.business.chatmode.adapter.ChatCardAdapter;
import com.vivo.agent.business.chatmode.adapter.ChatSkillAdapter;
import com.vivo.agent.business.chatmode.model.ChatCatGameViewModel;
import com.vivo.agent.business.chatmode.model.ModelPlaceholder;
import com.vivo.agent.business.chatmode.util.KeyboardUtil;
import com.vivo.agent.business.chatmode.util.ScreenHeightAdjuster;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.AppIdManager;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.PhoneFinder;
import com.vivo.agent.util.SpeechPlaybackManager;
import com.vivo.agent.view.activities.FindPhoneActivity;
import com.vivo.agent.view.card.setlist.GridItemDecoration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ChatBottomView extends ConstraintLayout implements View.OnClickListener {
    private static final String TAG = "ChatBottomView";
    /**
     * Delay after pauseRecordingOnIdle moves the button to status 6 before message 8 calls
     * switchToIdle; cancelIdleTimeout and onPageResume remove that pending message.
     */
    private final int idleTimeoutMs = 7000;//循环动效，显示idle，7s
    private ConstraintLayout bottomGroup;
    private ImageView switchInputBtn; // 键盘/麦克风图标切换按钮
    private ImageView fullSkillBtn; // 技能图标和动效按钮
    private View inputTopShadow; // 键盘输入模式上面的阴影
    private View inputBottomShadow; // 键盘输入模式下面的阴影
    private ChatFullJoviRecordView fullRecordBtn; // 圆球式录音按钮
    private RecordingRoundView recordingRoundView; // 触摸圆环
    private EditText inputEditText; // 文本输入栏
    private ImageView skillNewIcon; // 技能属性新角标
    // 周边技能
    private RecyclerView skillList;
    private View skillListTopLine; // 技能列表上面固定分割线
    private GridLayoutManager skillLayoutManager;
    private ChatCardAdapter cardAdapter;
    private ChatSkillAdapter skillAdapter;
    private ChatSkillViewModel skillViewModel;
    private ChatCatGameViewModel catGameViewModel;
    private Context viewContext;
    /**
     * Kept in step with the skill list's visibility by toggleSkillPanel and onInputTouch;
     * updateLayoutParams reads it to choose an 86dp or 80dp bar, and it sets the sign of the image
     * state given to the skill button.
     */
    private boolean skillExpanded = false; // 技能中心是否展开
    /**
     * Message codes handled here: 0 keeps the screen awake, 1 and 8 return the button to idle, 2
     * starts recording, 5 and 6 show toasts.
     */
    private Handler uiHandler = new ChatBottomHandler(this);
    private InputMethodManager inputMethodManager;
    /**
     * True while the record button is shown and false while the text field is shown; only
     * switchToVoiceMode and switchToKeyboardMode change it.
     */
    private boolean voiceMode = true;
    /**
     * Interval at which handleKeepScreenOn re-posts message 0 while the keep-awake loop continues.
     */
    private final int keepScreenOnDelayMs = 5000;
    private ActivityHandler interactionHandler;
    /**
     * isAutoRecognizeEnabled returns the inverse of this flag, and voice mode copies that result
     * into the Jovi icon and animation permissions.
     */
    private boolean forbiddenAutoRecognize; // 禁止自动开启录音
    /**
     * Sends the typed text when the keyboard action is unspecified or done. It returns true for
     * every action id, so the keyboard's default action is consumed even when nothing is sent.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = true;
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                //发送输入的文本
                String textAsk = inputEditText.getText().toString();
                if (!TextUtils.isEmpty(textAsk)) {
                    // The field is cleared before the command goes out, so a second action fired
                    // right away finds it empty and sends nothing.
                    inputEditText.setText("");
                    EventBus.getDefault().post(new ModelPlaceholder());
                    // The animation flag is the inverse of the global disabled switch, and source
                    // 6 is passed unchanged to EventDispatcher.sendCommand.
                    sendTextCommand(textAsk, !ChatViewStatusManager.getInstance().isJoviAnimDisabled(), 6);
                }
            }
            return handled;
        }
    };

    public ChatBottomView(Context context) {
        super(context);
        // Kept for the short vibration triggered from the record click listener.
        this.viewContext = getContext();
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewContext = getContext();
    }

    public void setChatSkillViewModel(ChatSkillViewModel chatSkillViewModel) {
        skillViewModel = chatSkillViewModel;
    }

    public void setCatGameViewModel(ChatCatGameViewModel catGameViewModel) {
        this.catGameViewModel = catGameViewModel;
    }

    public void setChatInteractionHandler(ActivityHandler handler) {
        this.interactionHandler = handler;
    }

    /**
     * The flag is inverted: true hides the new badge as INVISIBLE, which keeps its space in the
     * layout, and false shows it.
     */
    public void setChatSkillNew(Boolean isShowed) {
        skillNewIcon.setVisibility(isShowed ? View.INVISIBLE : View.VISIBLE);
    }

    public void setChatSkillAdapter(ChatSkillAdapter chatSkillAdapter) {
        skillAdapter = chatSkillAdapter;
    }

    /**
     * Finds all child views, then builds the grid with 3 columns on a fold inner screen or 4
     * otherwise. Spacing, day or night icons, mode-dependent constraints and the accessibility
     * label are applied in that order, because each step reads the views found first.
     */
    public void initViews() {
        bottomGroup = findViewById(R.id.chat_controller_bottom_group);
        switchInputBtn = findViewById(R.id.chat_controller_switch_input_btn);
        fullSkillBtn = findViewById(R.id.chat_controller_full_skill_btn);
        inputTopShadow = findViewById(R.id.chat_controller_input_top_shadow);
        inputBottomShadow = findViewById(R.id.chat_controller_input_bottom_shadow);
        fullRecordBtn = findViewById(R.id.chat_controller_full_record_btn);
        inputEditText = findViewById(R.id.chat_controller_etInput);
        skillNewIcon = findViewById(R.id.iv_chat_skill_icon_new);
        skillList = findViewById(R.id.chat_controller_skill_list);
        skillListTopLine = findViewById(R.id.chat_controller_skill_list_top_line);

        int spanCount = DeviceUtils.isFoldInnerScreen() ? foldSpanCount : normalSpanCount;
        //禁止滑动
        skillLayoutManager = new GridLayoutManager(getContext(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        skillList.setLayoutManager(skillLayoutManager);
        updateSkillListDecoration();
        onNightModeChanged();
        updateLayoutParams();
        SpecialStateBaseUtil.forbidNightMode(fullRecordBtn);
        // While the list is collapsed, the accessibility click is announced with the unfold label.
        // toggleSkillPanel swaps this for the fold label when it expands the list, and back again
        // when it collapses it.
        ViewCompat.replaceAccessibilityAction(fullSkillBtn, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                getResources().getString(R.string.playground_skill_unfold), new AccessibilityViewCommand() {
                    @Override
                    public boolean perform(View view, CommandArguments arguments) {
                        fullSkillBtn.callOnClick();
                        return true;
                    }
                });
    }

    /**
     * Starts the skill icon's animation only when the current drawable implements Animatable2;
     * other drawables stay static. Icon changes in this class call it right after setImageDrawable
     * so that the newly set drawable starts animating.
     */
    private void startSkillIconAnimation() {
        if (fullSkillBtn.getDrawable() instanceof Animatable2) {
            ((Animatable2) fullSkillBtn.getDrawable()).start();
        }
    }

    /**
     * Chooses icons by checking night mode first, then whether the current activity is a
     * ChatInteractionActivity, then all other cases. In voice mode the keyboard icon is also
     * replaced; outside ChatInteractionActivity by day, it is black while the skill list is
     * visible and white otherwise. In keyboard mode the switch button keeps the icon set by
     * switchToKeyboardMode. Both backgrounds are refreshed at the end.
     */
    public void onNightModeChanged() {
        LogUtils2.debug(TAG, "nightChangedView");
        if (voiceMode) {
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_night));
                startSkillIconAnimation();
                switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
            } else if (AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black, null));
                startSkillIconAnimation();
                switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_black, null));
            } else {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_white));
                startSkillIconAnimation();
                if (skillList.getVisibility() == View.VISIBLE) {
                    switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_black));
                } else {
                    switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
                }
            }
        } else {
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_night));
                startSkillIconAnimation();
            } else if (AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black, null));
                startSkillIconAnimation();
            } else {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                startSkillIconAnimation();
            }
        }
        updateSkillListBackground();
    }

    /**
     * Refreshes the bottom group first, then colours the skill list with the night or white colour
     * while either panel is visible, and clears its background otherwise.
     */
    private void updateSkillListBackground() {
        updateBottomBackground();
        boolean showBg = isBottomPanelVisible();
        if (showBg) {
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                skillList.setBackgroundColor(getResources().getColor(R.color.chat_bottom_night));
            } else {
                skillList.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
        } else {
            skillList.setBackground(null);
        }
    }

    /**
     * True when the skill list or the text field is showing; backgrounds and the navigation bar
     * colour follow this value.
     */
    private boolean isBottomPanelVisible() {
        return skillList.getVisibility() == View.VISIBLE ||
                inputEditText.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds the column spacing and is skipped on tablets. Any existing decoration at index 0 is
     * removed first, so calling this again after a fold change does not stack spacings.
     */
    private void updateSkillListDecoration() {
        if (!DeviceUtils.isTablet()) {
            if (skillList != null) {
                int spanCount = DeviceUtils.isFoldInnerScreen() ? foldSpanCount : normalSpanCount;
                skillList.getLayoutParams();
                // 移除已有的 ItemDecoration
                if (skillList.getItemDecorationCount() > 0) {
                    skillList.removeItemDecoration(skillList.getItemDecorationAt(0));
                }
                if (!DeviceUtils.isFoldInnerScreen()) {
                    // 普通机型，居中显示，自适应
                    skillList.setPadding(AppLauncher.dpToPx(60.0F), skillList.getPaddingTop(), AppLauncher.dpToPx(60.0F), skillList.getPaddingBottom());

                    int availableWidth = DensityUtils.getRealScreenWidth(getContext())
                            - 2 * AppLauncher.dpToPx(60.0F) // 左右边距
                            - (spanCount * AppLauncher.dpToPx(80.0F)); // 图标宽度总和
                    // The spacing is the width left after the 60dp side paddings and one 80dp icon
                    // per column, shared across the spanCount - 1 gaps. For example, with a 1440px
                    // screen, dpToPx(60) = 180 and dpToPx(80) = 240, four columns leave 1440 - 360
                    // - 960 = 120px, giving 40px per gap.
                    int spacing = availableWidth / (spanCount - 1); // 计算列间距
                    skillList.addItemDecoration(new GridItemDecoration(spanCount, AppLauncher.dpToPx(18.0F), spacing));
                } else {
                    // On the fold inner screen the side padding shrinks to 15dp and the column
                    // spacing is 0, so the grid fills the width.
                    skillList.setPadding(AppLauncher.dpToPx(15.0F), skillList.getPaddingTop(), AppLauncher.dpToPx(15.0F), skillList.getPaddingBottom());
                    // 折叠屏，拉满左右边距
                    skillList.addItemDecoration(new GridItemDecoration(spanCount, AppLauncher.dpToPx(18.0F), 0));
                }
            }
        }
    }

    /**
     * In voice mode, the switch and skill buttons are pinned to either side of the record button,
     * and the bar is 80dp, or 86dp when the skill list is expanded. In keyboard mode, the bar is
     * 52dp, those side anchors are cleared and both buttons are tied to the parent's top. The bar
     * also gets the page margin as side padding.
     */
    private void updateLayoutParams() {
        ConstraintLayout.LayoutParams bottomGroupLayoutParams = (ConstraintLayout.LayoutParams) bottomGroup.getLayoutParams();
        ConstraintLayout.LayoutParams switchInputBtnLayoutParams = (ConstraintLayout.LayoutParams) switchInputBtn.getLayoutParams();
        ConstraintLayout.LayoutParams fullSkillBtnLayoutParams = (ConstraintLayout.LayoutParams) fullSkillBtn.getLayoutParams();
        if (voiceMode) {
            if (skillExpanded) {
                bottomGroupLayoutParams.height = AppLauncher.dpToPx(86.0F);
            } else {
                bottomGroupLayoutParams.height = AppLauncher.dpToPx(80.0F);
            }
            switchInputBtnLayoutParams.endToStart = fullRecordBtn.getId();
            fullSkillBtnLayoutParams.startToEnd = fullRecordBtn.getId();
            // -1 is ConstraintLayout's unset value, which drops the top constraint; 0 in keyboard
            // mode is the parent id.
            switchInputBtnLayoutParams.topToTop = -1;
            fullSkillBtnLayoutParams.topToTop = -1;
            bottomGroup.setPadding(0, 0, 0, 0);
        } else {
            bottomGroupLayoutParams.height = AppLauncher.dpToPx(52.0F);
            switchInputBtnLayoutParams.endToStart = -1;
            fullSkillBtnLayoutParams.startToEnd = -1;
            switchInputBtnLayoutParams.topToTop = 0;
            fullSkillBtnLayoutParams.topToTop = 0;
            int px8 = getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin);
            bottomGroup.setPadding(px8, 0, px8, 0);
        }
        switchInputBtn.setLayoutParams(switchInputBtnLayoutParams);
        fullSkillBtn.setLayoutParams(fullSkillBtnLayoutParams);
    }

    public void setSkillDrawable(Drawable drawable) {
        fullSkillBtn.setImageDrawable(drawable);
    }

    /**
     * setErInputDrawable and setKbDrawable both replace the image of the same switch button.
     */
    public void setErInputDrawable(Drawable drawable) {
        switchInputBtn.setImageDrawable(drawable);
    }

    public void setKbDrawable(Drawable drawable) {
        switchInputBtn.setImageDrawable(drawable);
    }

    /**
     * Wires the text field, both buttons and the skill list. The adapter is taken from
     * skillAdapter at this moment, so a later setChatSkillAdapter call does not reach the list.
     */
    public void bindListeners() {
        inputEditText.setOnTouchListener((v, event) -> onInputTouch(v, event));
        inputEditText.setOnEditorActionListener(editorActionListener);
        fullSkillBtn.setOnClickListener(this);
        fullRecordBtn.setOnClickListener(recordClickListener);
        skillList.setAdapter(skillAdapter);
        switchInputBtn.setOnClickListener(this);
    }

    /**
     * Touching the text field collapses an open skill list without the rest of toggleSkillPanel's
     * work. Returning false lets the field still handle the touch for focus and cursor placement.
     */
    private boolean onInputTouch(View view, MotionEvent motionEvent) {
        if (skillList.getVisibility() == View.VISIBLE) {
            skillExpanded = false;
            skillList.setVisibility(View.GONE);
            // The state value is positive when expanded and negated when collapsed; a negative
            // entry makes a state list drawable match the "not in this state" image.
            int[] iconState = {(skillExpanded ? 1 : -1) * 0x10100A0};
            fullSkillBtn.setImageState(iconState, true);
        }
        return false;
    }

    public void setRecordingRoundView(RecordingRoundView recordingRoundView) {
        this.recordingRoundView = recordingRoundView;
    }

    public void setRecordingTogetherView(ChatModeAnimationController recordingTogetherView) {
        fullRecordBtn.setRecordingTogetherView(recordingTogetherView);
    }

    /**
     * Does nothing in keyboard mode, so the record button cannot reappear over the text field.
     */
    public void showRecordView() {
        if (voiceMode) {
            fullRecordBtn.setVisibility(View.VISIBLE);
            fullRecordBtn.showIdleSurfaceInMode();
        }
    }

    public void hideRecordView() {
        fullRecordBtn.setVisibility(View.GONE);
        fullRecordBtn.hideIdleSurfaceInMode();
    }

    /**
     * Returns the button to idle unless it is already at status 0 or status 2.
     */
    public void resetRecordOnPause() {
        if (fullRecordBtn != null && (fullRecordBtn.getStatus() != 0 && fullRecordBtn.getStatus() != 2)) {
            setRecordViewToIdle();
        }
    }

    public void cancelIdleTimeout() {
        uiHandler.removeMessages(8);
    }

    /**
     * Unless the button is at status 5 or 6, it is reset to idle and any pending idle timeout is
     * dropped. Then, in voice mode with NLG pending and continuous dialogue not ready, the NLG is
     * requested through requestNlgByNoVoice.
     */
    public void onPageResume() {
        if (fullRecordBtn != null && fullRecordBtn.getStatus() != 6 && fullRecordBtn.getStatus() != 5) {
            setRecordViewToIdle();
            uiHandler.removeMessages(8);
        }
        if (ChatViewStatusManager.getInstance().isNlgPending() && voiceMode) {
            if (!SpeechManager.getInstance().isContinuousDialogueReady()) {
                ChatViewStatusManager.getInstance().requestNlgByNoVoice();
            }
        }
    }

    /**
     * Resets to idle from any status except 5, including status 2, which resetRecordOnPause leaves
     * alone.
     */
    public void resetRecordOnStop() {
        if (fullRecordBtn != null && fullRecordBtn.getStatus() != 5) {
            setRecordViewToIdle();
        }
    }

    /**
     * Acts only from status 2: it moves the button to status 6 and schedules message 8, which
     * calls switchToIdle after 7000 ms unless cancelIdleTimeout removes it first.
     */
    public void pauseRecordingOnIdle() {
        if (fullRecordBtn != null && fullRecordBtn.getStatus() == 2) {
            fullRecordBtn.updateStatus(6);
            uiHandler.sendEmptyMessageDelayed(8, idleTimeoutMs);
        }
    }

    /**
     * Acts only while the record button is visible, copying the inverse of forbiddenAutoRecognize
     * into the Jovi icon permission.
     */
    public void syncAutoRecognizeState() {
        if (fullRecordBtn.getVisibility() == View.VISIBLE) {
            boolean isAutoRecognize = isAutoRecognizeEnabled();
            ChatViewStatusManager.getInstance().setJoviIconAllowed(isAutoRecognize);
        }
    }

    private boolean isAutoRecognizeEnabled() {
        return !forbiddenAutoRecognize;
    }

    /**
     * Starts recording unless the button is already at status 2 while the recognizer is idle. It
     * then leaves keyboard mode if that mode is active.
     */
    public void startRecordingMode() {
        if (fullRecordBtn != null && (fullRecordBtn.getStatus() != 2 || SmartVoiceManager.getInstance().isRecording())) {
            switchIdleToRecording();
        }
        if (!voiceMode) {
            switchToVoiceMode();
        }
    }

    public void toggleSkillList() {
        toggleSkillPanel();
    }

    // The names the chat screens call these under.
    public void onSkillPanelRequested() {
        toggleSkillPanel();
    }

    public void onPagePause() {
        resetRecordOnPause();
    }

    /**
     * Sets status 2 without the forbidOperation deferral used by switchIdleToRecording.
     */
    public void refreshRecordState() {
        switchToRecording();
    }

    /** No speech came: recording waits in the idle state (status 6) until the idle timeout. */
    public void onSpeechNotDetected() {
        pauseRecordingOnIdle();
    }

    /**
     * Queues an analytics event with a fixed source and the current product id and app id; the
     * event id is passed exactly as written.
     */
    private void reportRecordClick() {
        Map<String, String> params = new HashMap<>();
        params.put("source", "19_talk_with_me");
        params.put("pro_id", AppIdManager.getInstance().getProId());
        params.put("app_id", DataReportUtil.APP_ID);
        DataReportUtil.getInstance().scheduleReport("000|001|49|032", params);
    }

    /**
     * Handles taps on the record button. A tap is accepted only if more than 400 ms have passed
     * since the last accepted tap and the button forbids neither operation nor touch. Pending
     * messages 1 and 2 are then removed, so a deferred transition cannot overwrite the status that
     * this tap sets.
     */
    private final View.OnClickListener recordClickListener = new View.OnClickListener() {

        private long clickTime;
        private long lastClickTime;
        private int clickDebounceMs = 400; //快速双击拖尾事件过滤

        @Override
        public void onClick(View view) {
            clickTime = System.currentTimeMillis();
            // Example: after an accepted tap at 1000 ms, a tap at 1300 ms gives a diff of 300,
            // which is ignored and leaves lastClickTime at 1000; a tap at 1500 ms gives 500 and is
            // accepted. The field starts at 0, so the first tap always passes the time check.
            long diff = clickTime - lastClickTime;
            LogUtils2.verbose(TAG, "mRecordViewOnTouchListener the diff time is " + diff + "operation flag " + fullRecordBtn.isForbidOperation());

            if (diff > clickDebounceMs && !fullRecordBtn.isForbidOperation() && !fullRecordBtn.isForbidTouch()) {
                Map<String, String> dataMap = new HashMap<>();
                String clickId = "5";
                dataMap.put("clickid", clickId);
                LogUtils2.verbose(TAG, "mRecordViewOnTouchListener get the status: " + fullRecordBtn.getStatus());

                // A running phone search and any playing ring are stopped before the status
                // changes.
                if (PhoneFinder.getInstance(AgentApplication.getContext()).isFinding()) {
                    PhoneFinder.getInstance(AgentApplication.getContext()).stopFinding();
                }
                boolean isRingFind = SpeechPlaybackManager.getInstance().isRinging();
                if (isRingFind) {
                    SpeechPlaybackManager.getInstance().stopRing();
                }
                //清除待处理的录音状态切换消息
                uiHandler.removeMessages(2);
                uiHandler.removeMessages(1);
                // When the button is not at status 2 and the recognizer is not recording, the
                // action depends on the status. At 4, the executor is reset and the button returns
                // to idle. At 0, a session starts. At 6, the button goes back to 0. Other statuses
                // change nothing here.
                if (fullRecordBtn.getStatus() != 2 && !SmartVoiceManager.getInstance().isRecording()) {
                    if (fullRecordBtn.getStatus() == 4) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("reason", "by_user");
                        DataReportUtil.getInstance().scheduleReport("005|003|01|032", params);
                        EventDispatcher.getInstance().resetCommandExecutor(3);
                        //思考动画时用户手动点击取消思考动画
                        setRecordViewToIdle();
                    } else if (fullRecordBtn.getStatus() == 0) {
                        // From status 0, push is enabled, a session is started with a client tag,
                        // a short vibration is posted off this call, and the click is reported.
                        EventBus.getDefault().post(new ModelPlaceholder());
                        AppSettings.getInstance().setPushEnabled(true);
                        AgentServiceManager.getInstance().startSessionWithTag("05_client");
                        TaskExecutor.getInstance().postNormal(this::vibrateShort);
                        reportRecordClick();
                    } else if (fullRecordBtn.getStatus() == 6) {
                        fullRecordBtn.updateStatus(0);
                    }
                } else {
                    // While recording, the button goes to status 6, the session is marked stopped
                    // and the Jovi icon is disallowed.
                    fullRecordBtn.updateStatus(6);
                    LogUtils2.error(TAG, "touch stop");
                    AgentServiceManager.getInstance().setSessionStopped(true);
                    ChatViewStatusManager.getInstance().setJoviIconAllowed(false);
                }
                // startListening is called on each accepted tap, whichever branch ran.
                SmartVoiceManager.getInstance().startListening();
                // Only accepted taps move the debounce reference, so rejected taps do not extend
                // the 400 ms window.
                lastClickTime = clickTime;
            }
        }

        private void vibrateShort() {
            AppLaunchUtil2.vibrateShort(viewContext);
        }
    };

    /**
     * Leaves Xiaoice mode if it is active, by resetting the button mode to 0 and removing its NLU
     * slot. It then re-enables auto trigger, and resets chat state only when needUpdateUI is true.
     */
    public void resetAllStatus(boolean needUpdateUI) {
        LogUtils2.debug(TAG, "resetAllStatus");
        if (ChatViewStatusManager.getInstance().isXiaoiceMode()) {
            LogUtils2.debug(TAG, "exit xiaoice mode");
            setModel(0);
            EventDispatcher.getInstance().removeNluSlot("xiaoice_mode");
        }
        AppSettings.getInstance().setAutoTrigger(true);
        if (needUpdateUI) {
            ChatViewStatusManager.getInstance().resetChatState(false, null);
        }
        if (uiHandler != null) {
            // Removing message 0 ends the keep-screen-awake loop that handleKeepScreenOn keeps
            // re-posting.
            uiHandler.removeMessages(4);
            uiHandler.removeMessages(0);
        }
        // The agent session is stopped and reset only when the minimised float view is not
        // attached and FindPhoneActivity is not showing.
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached()) {
            if (!FindPhoneActivity.isShowing) {
                AgentServiceManager.getInstance().stopAgentSession();
                AgentServiceManager.getInstance().resetSessionState();
            }
        }
    }

    /**
     * Holding the view weakly means queued messages do not keep a detached view alive.
     * View-dependent cases skip their work once the view is gone, while the toast cases 5 and 6
     * need no view.
     */
    private static class ChatBottomHandler extends Handler {
        private WeakReference<ChatBottomView> viewRef;

        public ChatBottomHandler(ChatBottomView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatBottomView view;
            if (viewRef == null) {
                LogUtils2.error(TAG, "WeakReference is Null");
                return;
            } else {
                view = viewRef.get();
            }

            switch (msg.what) {
                case 0:
                    if (null != view) {
                        view.handleKeepScreenOn(msg.arg1);
                    }
                    break;
                case 1:
                    if (null != view) {
                        view.switchToIdle();
                    }
                    break;
                case 2:
                    if (null != view) {
                        view.switchToRecording();
                    }
                    break;
                case 5:
                    // Case 5 takes its text from the message's data bundle under the "toasttext"
                    // key and shows nothing for empty text.
                    String text = msg.getData().get("toasttext").toString();
                    if (!TextUtils.isEmpty(text)) {
                        ToastUtils.showToast(AgentApplication.getContext(), text, Toast.LENGTH_SHORT);
                    }
                    break;
                case 6:
                    String message = AgentApplication.getContext().getResources().getString(R.string.download_image_failed);
                    ToastUtils.showToast(AgentApplication.getContext(), message, Toast.LENGTH_SHORT);
                    break;
                // Idle timeout posted by pauseRecordingOnIdle; like case 1, it goes through
                // switchToIdle, which leaves the button alone while the recognizer is recording.
                case 8:
                    if (view != null) {
                        view.switchToIdle();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pending message 0 is removed before sending, so only one keep-awake loop runs. The first
     * round is handled immediately, with delayMillis as arg1.
     */
    public void scheduleKeepScreenOn(int delayMillis) {
        LogUtils2.debug(TAG, "keepScreenOn:" + delayMillis);
        uiHandler.removeMessages(0);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = delayMillis;
        uiHandler.sendMessage(msg);
    }

    /**
     * Posts a wake-screen call to the TaskExecutor, then decides whether to schedule another round
     * 5000 ms later.
     */
    private void handleKeepScreenOn(int delayMillis) {
        LogUtils2.debug(TAG, "onKeepScreenOn:" + delayMillis);
        TaskExecutor.getInstance().postNormal(ChatBottomView::keepScreenAwake);
        // 录音中等情况下，延迟后继续唤醒屏幕
        if (fullRecordBtn != null && fullRecordBtn.getStatus() == 2
                || delayMillis > 0 || SmartVoiceManager.getInstance().isAgentRunning()) {
            // The condition groups as (button non-null and at status 2) or delayMillis > 0 or the
            // agent running. Re-posted messages carry arg1 0, so a positive delay adds only one
            // extra round; after that the loop continues only while status 2 holds or the agent
            // runs.
            uiHandler.sendEmptyMessageDelayed(0, keepScreenOnDelayMs);
        }
    }

    /**
     * Static, so the posted task holds no reference to this view.
     */
    private static void keepScreenAwake() {
        AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(), SystemClock.uptimeMillis());
    }

    /**
     * Sets status 2 through TaskExecutor.scheduleOnMain instead of directly, with no
     * forbidOperation check.
     */
    public void switchToRecording() {
        LogUtils2.verbose(TAG, "updateToRecording!!!");
        TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
            @Override
            public void run() {
                if (fullRecordBtn != null) {
                    fullRecordBtn.updateStatus(2);
                }
            }
        });
    }

    /**
     * Removing both pending transitions first makes the latest request win. For example, if
     * setRecordViewToIdle queued message 1 and this call follows, only message 2 remains. When
     * forbidOperation is set, status 2 is applied after getTransitionAnimationMaxTime through
     * message 2.
     */
    public void switchIdleToRecording() {
        LogUtils2.debug(TAG, "setIdleToRecording");
        if (fullRecordBtn != null) {
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(1);
            if (fullRecordBtn.isForbidOperation()) {
                uiHandler.sendEmptyMessageDelayed(2, fullRecordBtn.getTransitionAnimationMaxTime());
            } else {
                fullRecordBtn.updateStatus(2);
            }
        }
    }

    /**
     * Through scheduleOnMain, sets status 0 only if the recognizer is not recording at the time
     * the task runs, not when it was scheduled.
     */
    public void switchToIdle() {
        LogUtils2.verbose(TAG, "force updateToIdle!!!");
        TaskExecutor.getInstance().scheduleOnMain(new Runnable() {
            @Override
            public void run() {
                boolean isRecognizing = SmartVoiceManager.getInstance().isRecording();
                if (fullRecordBtn != null && !isRecognizing) {
                    fullRecordBtn.updateStatus(0);
                }
            }
        });
    }

    //临时播放灵动效果
    public void playRandomMotion() {
        // Skipped in Xiaoice mode or when voice broadcast is closed. Otherwise it sets status 9,
        // starts a randomly chosen motion resource and records that resource in
        // ChatViewStatusManager.
        if (fullRecordBtn != null && !ChatViewStatusManager.getInstance().isXiaoiceMode()
                && !ExecutorStatus.getInstance().isVoiceBroadcastClosed()) {
            fullRecordBtn.updateStatus(9);
            int internalAnimRes = fullRecordBtn.getRandomMotionRes();
            fullRecordBtn.startMotion(internalAnimRes);
            ChatViewStatusManager.getInstance().setJoviIconAnim(internalAnimRes);
        }
    }

    /**
     * Only the skill button and the switch button are routed here; the record button has its own
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_controller_full_skill_btn) {
            toggleSkillPanel();
            ChatModeReporter.INSTANCE.reportChatEntry();
        } else if (v.getId() == R.id.chat_controller_switch_input_btn) {
            toggleInputMode();
        }
    }

    /**
     * Flips the skill list between shown and hidden. Both ways, it resets the session if the
     * recognizer is recording, clears any open skill detail and hides the soft keyboard first. It
     * then sets the bar height, navigation bar colour, icons and accessibility label for the new
     * state, and finally the image state from skillExpanded.
     */
    public void toggleSkillPanel() {
        //录音过程中点击技能图标，重置会话状态
        if (SmartVoiceManager.getInstance().isRecording()) {
            AgentServiceManager.getInstance().resetSessionState();
        }
        if (skillViewModel != null) {
            // postValue delivers the cleared detail asynchronously to observers of the view model.
            skillViewModel.skillDetail.postValue(null);
            skillViewModel.skillDetailShown.postValue(false);
        }
        hideInputKeyboard();

        // Collapse path: the bar shrinks to 80dp and backgrounds are refreshed before
        // isBottomPanelVisible is checked, so the check reflects the hidden list.
        if (skillList.getVisibility() == View.VISIBLE) {
            skillExpanded = false;
            skillList.setVisibility(View.GONE);
            bottomGroup.getLayoutParams().height = DensityUtils.dpToPx(AgentApplication.getContext(), 80f);
            updateSkillListBackground();
            // With the list now hidden, this is true only while the text field is showing, which
            // keeps the navigation bar white under the input.
            if (isBottomPanelVisible()) {
                if (ScreenHeightAdjuster.hasNavigationBar(AgentApplication.getCurrentActivity())) {
                    AgentApplication.getCurrentActivity().getWindow().setNavigationBarColor(Color.WHITE);
                }
                if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity) && !SpecialStateBaseUtil.isNightModeUsed()) {
                    fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                    startSkillIconAnimation();
                } else if (AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity) {
                    fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                    startSkillIconAnimation();
                }
            } else {
                // With no panel showing, the navigation bar becomes transparent, and by day
                // outside ChatInteractionActivity both icons return to white.
                AgentApplication.getCurrentActivity().getWindow().setNavigationBarColor(Color.TRANSPARENT);
                if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity) && !SpecialStateBaseUtil.isNightModeUsed()) {
                    fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_white));
                    startSkillIconAnimation();
                    switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
                }
            }
            ViewCompat.replaceAccessibilityAction(fullSkillBtn, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                    getResources().getString(R.string.playground_skill_unfold), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            fullSkillBtn.callOnClick();
                            return true;
                        }
                    });
        } else {
            // Expand path: skill and cat game data are reloaded, and the bar grows to 86dp before
            // the list is shown.
            skillExpanded = true;
            if (skillViewModel != null) {
                skillViewModel.loadData(true);
            }
            if (catGameViewModel != null) {
                catGameViewModel.loadData(true);
            }
            bottomGroup.getLayoutParams().height = DensityUtils.dpToPx(AgentApplication.getContext(), 86f);
            // If the soft keyboard is still up (it was just asked to hide above), the list is
            // shown after 100 ms; otherwise it appears at once. Both paths apply the same
            // background and icon choices.
            if (KeyboardUtil.isKeyboardShowing(AgentApplication.getCurrentActivity())) {
                //周边能力列表展开，等输入法收起再展示。
                skillList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skillList.setVisibility(View.VISIBLE);
                        if (ScreenHeightAdjuster.hasNavigationBar(AgentApplication.getCurrentActivity())) {
                            AgentApplication.getCurrentActivity().getWindow().setNavigationBarColor(Color.WHITE);
                        }
                        updateSkillListBackground();
                        if (SpecialStateBaseUtil.isNightModeUsed()) {
                            fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_night));
                            startSkillIconAnimation();
                            if (inputEditText.getVisibility() != View.VISIBLE) {
                                switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
                            }
                        } else if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity)) {
                            if (inputEditText.getVisibility() == View.VISIBLE) {
                                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                                startSkillIconAnimation();
                            } else {
                                switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_black));
                                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_white));
                                startSkillIconAnimation();
                            }
                            startSkillIconAnimation();
                        }
                    }
                }, 100);
            } else {
                skillList.setVisibility(View.VISIBLE);
                if (ScreenHeightAdjuster.hasNavigationBar(AgentApplication.getCurrentActivity())) {
                    AgentApplication.getCurrentActivity().getWindow().setNavigationBarColor(Color.WHITE);
                }
                updateSkillListBackground();
                if (SpecialStateBaseUtil.isNightModeUsed()) {
                    fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_night));
                    startSkillIconAnimation();
                    if (inputEditText.getVisibility() != View.VISIBLE) {
                        switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
                    }
                } else if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity)) {
                    if (inputEditText.getVisibility() == View.VISIBLE) {
                        fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                        startSkillIconAnimation();
                    } else {
                        switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_black));
                        fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_white));
                        startSkillIconAnimation();
                    }
                    startSkillIconAnimation();
                }
            }
            // Once expanded, the accessibility click announces the fold label.
            ViewCompat.replaceAccessibilityAction(fullSkillBtn, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                    getResources().getString(R.string.playground_skill_fold), new AccessibilityViewCommand() {
                        @Override
                        public boolean perform(View view, CommandArguments arguments) {
                            fullSkillBtn.callOnClick();
                            return true;
                        }
                    });
        }
        // Applied after both paths, so the skill button's state follows skillExpanded even while
        // the delayed show is still pending.
        int[] iconState = {(skillExpanded ? 1 : -1) * 0x10100A0};
        fullSkillBtn.setImageState(iconState, true);
    }

    public boolean getSkillVectorStatus() {
        return skillExpanded;
    }

    /**
     * The input method manager is fetched lazily and shared with showInputKeyboard. Hiding is
     * requested only when the manager reports itself active.
     */
    public void hideInputKeyboard() {
        LogUtils2.debug(TAG, "hideInputKeyBoard editText= " + inputEditText);
        if (inputEditText != null) {
            if (null == inputMethodManager) {
                inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Clears any open skill detail, switches to the other mode, then picks the skill and keyboard
     * icons for the new mode by night mode, activity type and skill list visibility.
     */
    private void toggleInputMode() {
        if (skillViewModel != null) {
            skillViewModel.skillDetail.postValue(null);
            skillViewModel.skillDetailShown.postValue(false);
        }
        if (voiceMode) {
            switchToKeyboardMode();
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_night));
                startSkillIconAnimation();
            } else if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity)) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                startSkillIconAnimation();
            }
        } else {
            switchToVoiceMode();
            if (SpecialStateBaseUtil.isNightModeUsed()) {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_night));
                startSkillIconAnimation();
                switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
            } else if (!(AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity)) {
                if (skillList.getVisibility() == View.VISIBLE) {
                    fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                } else {
                    switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_white));
                    fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_white));
                }
                startSkillIconAnimation();
            } else {
                fullSkillBtn.setImageDrawable(getResources().getDrawable(R.drawable.chat_game_cat_btn_selector_black));
                startSkillIconAnimation();
                switchInputBtn.setImageDrawable(getResources().getDrawable(R.drawable.vector_chat_keyboard_black));
            }
        }
    }

    /**
     * Hides the text field and keyboard, shows the record button and restores the Jovi icon and
     * animation permissions from forbiddenAutoRecognize. Backgrounds, the navigation bar and
     * constraints are then updated for voice mode.
     */
    private void switchToVoiceMode() {
        voiceMode = true;
        inputEditText.setVisibility(View.GONE);
        skillListTopLine.setVisibility(View.GONE);
        fullRecordBtn.setVisibility(View.VISIBLE);
        hideInputKeyboard();
        boolean joviAllowed = isAutoRecognizeEnabled();
        ChatViewStatusManager.getInstance().setJoviIconAllowed(joviAllowed);
        ChatViewStatusManager.getInstance().setJoviAnimAllowed(joviAllowed);
        AgentServiceManager.getInstance().reportKeyboardVoice("14_keyboard_voice");
        updateBottomBackground();
        // The text field is hidden by now, so this is true when the skill list is not visible or a
        // navigation bar is present.
        if (!isBottomPanelVisible() || ScreenHeightAdjuster.hasNavigationBar(AgentApplication.getCurrentActivity())) {
            AgentApplication.getCurrentActivity().getWindow().setNavigationBarColor(Color.WHITE);
        }
        updateLayoutParams();
    }

    /**
     * Returns early on a locked keyguard with a 2000 ms toast, leaving voiceMode and all views
     * unchanged.
     */
    private void switchToKeyboardMode() {
        // 锁屏状态弹出键盘，直接拦截
        if (SpecialStateBaseUtil.isKeyguardLocked2(AgentApplication.getContext())) {
            ToastUtils.showToastByLockScreen(AgentApplication.getContext(),
                    AgentApplication.getContext().getString(R.string.lock_screen_forbidden_tips),
                    2000);
            return;
        }
        updateBottomBackground();
        // In keyboard mode the switch button shows the assistant's icon, either the Xiaoice or the
        // Jovi one, in place of the keyboard icon; in Xiaoice mode the record button's running
        // animations are also cancelled.
        if (ChatViewStatusManager.getInstance().isXiaoiceMode()) {
            switchInputBtn.setImageResource(R.drawable.xiaoice_icon);
            fullRecordBtn.cancelRunningAnimations();
        } else {
            switchInputBtn.setImageResource(R.drawable.chat_full_jovi_icon);
        }
        voiceMode = false;
        ChatViewStatusManager.getInstance().setJoviIconAllowed(false);
        // Cards are cleared only if the recognizer is recording at the moment of the switch.
        if (SmartVoiceManager.getInstance().isRecording()) {
            if (cardAdapter != null) {
                cardAdapter.clear();
            }
        }
        AgentServiceManager.getInstance().resetSessionState();
        inputEditText.setVisibility(View.VISIBLE);
        skillListTopLine.setVisibility(View.VISIBLE);
        fullRecordBtn.hideIdleSurfaceInMode();
        fullRecordBtn.setVisibility(View.GONE);
        recordingRoundView.setVisibility(View.GONE);
        setRecordViewToIdle();
        // The skill list is visible here, so toggleSkillPanel takes its collapse path.
        if (skillList.getVisibility() == View.VISIBLE) {
            toggleSkillPanel();
        }
        showInputKeyboard();
        // Runs again because the text field has just become visible, which changes
        // isBottomPanelVisible from the earlier call.
        updateBottomBackground();
        // The text field is visible now, so the first condition is false and the colour changes
        // only when a navigation bar is present.
        if (!isBottomPanelVisible() || ScreenHeightAdjuster.hasNavigationBar(AgentApplication.getCurrentActivity())) {
            AgentApplication.getCurrentActivity().getWindow().setNavigationBarColor(Color.WHITE);
        }
        updateLayoutParams();
    }

    /**
     * Has an effect only in keyboard mode, where the switch button shows the Xiaoice or Jovi icon
     * chosen as in switchToKeyboardMode.
     */
    public void refreshSwitchIcon() {
        if (voiceMode) {
            return;
        }
        // 键盘状态时，刷新图标
        if (ChatViewStatusManager.getInstance().isXiaoiceMode()) {
            switchInputBtn.setImageResource(R.drawable.xiaoice_icon);
        } else {
            switchInputBtn.setImageResource(R.drawable.chat_full_jovi_icon);
        }
    }

    public void setChatCardAdapter(ChatCardAdapter chatCardAdapter) {
        cardAdapter = chatCardAdapter;
    }

    /**
     * Ends the speech scene, makes the field focusable and requests focus on the next frame. If
     * showSoftInput refuses at once, it retries through interactionHandler; without that handler
     * no retry is made.
     */
    private void showInputKeyboard() {
        LogUtils2.debug(TAG, "showInputKeyboard");
        SpeechManager.getInstance().endScene();
        inputEditText.setFocusable(true);
        inputEditText.post(() -> ChatBottomView.this.requestInputFocus());
        if (null == inputMethodManager) {
            inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        boolean showSoftInput = inputMethodManager.showSoftInput(inputEditText, 0);
        if (!showSoftInput) {
            Runnable runnable = new Runnable() {
                // Starts at 1 and is incremented only after a failed attempt, because the &&
                // short-circuits on success.
                int tryTimes = 1;

                @Override
                public void run() {
                    LogUtils2.debug(TAG, "run: ");
                    inputEditText.requestFocus();
                    // 启动输入法，如果没有启动，每次延迟100ms，最多延迟10次
                    boolean result = inputMethodManager.showSoftInput(inputEditText, 0);
                    // Trace: failed runs with tryTimes 1 to 9 each re-post after 100 ms; the run
                    // at 10 fails the < 10 test and stops. That allows at most 10 retries over
                    // about one second, and the final log shows 11.
                    if (!result && tryTimes++ < 10 && interactionHandler != null) {
                        interactionHandler.postDelayed(this, 100);
                    } else {
                        LogUtils2.debug(TAG, "showInputKeyboard tryTimes: " + tryTimes);
                    }
                }
            };
            if (interactionHandler != null) {
                interactionHandler.postDelayed(runnable, 100);
            }
        }
    }

    private void requestInputFocus() {
        inputEditText.requestFocus();
    }

    /**
     * Clears both pending transitions, then either applies status 0 now or defers it through
     * message 1 by the button's longest transition time while forbidOperation is set.
     */
    public void setRecordViewToIdle() {
        LogUtils2.debug(TAG, "setRecordViewToIdle");
        if (fullRecordBtn != null) {
            uiHandler.removeMessages(2);
            uiHandler.removeMessages(1);
            if (fullRecordBtn.isForbidOperation()) {
                uiHandler.sendEmptyMessageDelayed(1, fullRecordBtn.getTransitionAnimationMaxTime());
            } else {
                fullRecordBtn.updateStatus(0);
            }
        }
    }

    /**
     * The mode is applied on the record button's own queue, not inside this call.
     */
    public void setModel(int model) {
        LogUtils2.debug(TAG, "setModel");
        if (fullRecordBtn != null) {
            fullRecordBtn.post(new Runnable() {
                @Override
                public void run() {
                    fullRecordBtn.setMode(model);
                }
            });
        }
    }

    /**
     * The animation permission is set even when the text is empty; only non-empty text re-enables
     * auto trigger and is dispatched with the given source.
     */
    public void sendTextCommand(String text, boolean joviAnimAllowed, int source) {
        ChatViewStatusManager.getInstance().setJoviAnimAllowed(joviAnimAllowed);
        if (!TextUtils.isEmpty(text)) {
            AppSettings.getInstance().setAutoTrigger(true);
            EventDispatcher.getInstance().sendCommand(text, source);
        }
    }

    /**
     * Acts only on ACTION_UP over the chat content list. It hides the keyboard in keyboard mode
     * and collapses an open skill list.
     */
    public void onContentTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.chat_content_rv && event.getAction() == MotionEvent.ACTION_UP) {
            if (!voiceMode) {
                LogUtils2.debug(TAG, "hideInputKeyBoard");
                hideInputKeyboard();
            }
            if (skillList.getVisibility() == View.VISIBLE) {
                LogUtils2.debug(TAG, "hide SkillCenter");
                toggleSkillPanel();
            }
        }
    }

    public void setForbiddenAutoRecognize(boolean forbiddenAutoRecognize) {
        this.forbiddenAutoRecognize = forbiddenAutoRecognize;
    }

    /**
     * At night the bar gets the night background while a panel shows and never the shadows. By day
     * in ChatInteractionActivity with a panel showing, the two shadows replace the background.
     * Otherwise the day background appears while a panel shows, and the shadows stay hidden.
     */
    private void updateBottomBackground() {
        boolean bgShow = isBottomPanelVisible();
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            if (bgShow) {
                bottomGroup.setBackground(getResources().getDrawable(R.drawable.chat_bottom_bg_night));
            } else {
                bottomGroup.setBackground(null);
            }
            inputTopShadow.setVisibility(View.GONE);
            inputBottomShadow.setVisibility(View.GONE);
        } else {
            if (AgentApplication.getCurrentActivity() instanceof ChatInteractionActivity && bgShow) {
                bottomGroup.setBackground(null);
                inputTopShadow.setVisibility(View.VISIBLE);
                inputBottomShadow.setVisibility(View.VISIBLE);
            } else {
                inputTopShadow.setVisibility(View.GONE);
                inputBottomShadow.setVisibility(View.GONE);
                if (bgShow) {
                    bottomGroup.setBackground(getResources().getDrawable(R.drawable.chat_bottom_bg));
                } else {
                    bottomGroup.setBackground(null);
                }
            }
        }
    }

    public static long defaultDelayMs = 1500L;
    /**
     * Column counts shared by initViews, updateSkillListDecoration and onFoldStateChanged: 4 on a
     * normal screen, 3 on a fold inner screen.
     */
    public static int normalSpanCount = 4;
    public static int foldSpanCount = 3;

    /**
     * Runs the normal configuration handling, then re-fits the skill grid when the device is
     * foldable and setMCurScreenNormal differs from isFoldInnerScreen(). Both the adapter and the
     * layout manager must exist, so nothing happens before initViews and setChatSkillAdapter.
     */
    public void onFoldStateChanged(Configuration newConfig, boolean setMCurScreenNormal, boolean isSkillCat, LifecycleOwner owner) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug(TAG, "onConfigurationChanged mCurScreenNormal = " + setMCurScreenNormal + " , ProductUtils.getFoldableState() = " + DeviceUtils.isFoldInnerScreen());
        // 根据当前屏幕状态适配技能列表的列数
        if (DeviceUtils.isFoldable() && setMCurScreenNormal != DeviceUtils.isFoldInnerScreen()) {
            if (skillAdapter != null && skillLayoutManager != null) {
                List<ChatSkill> data;
                // Off the inner screen the normal skill list and 4 columns are used; on it, the
                // folded list and 3 columns. isSkillCat picks the cat game view model over the
                // skill view model.
                if (!DeviceUtils.isFoldInnerScreen()) {
                    if (isSkillCat) {
                        data = catGameViewModel.normalSkills;
                    } else {
                        data = skillViewModel.normalSkills;
                    }
                    skillLayoutManager.setSpanCount(normalSpanCount);
                } else {
                    if (isSkillCat) {
                        data = catGameViewModel.foldedSkills;
                    } else {
                        data = skillViewModel.foldedSkills;
                    }
                    skillLayoutManager.setSpanCount(foldSpanCount);
                }
                // Spacing is rebuilt after the span count changes because
                // updateSkillListDecoration reads the fold state to choose padding and gaps.
                updateSkillListDecoration();
                // A null or empty list is not shown; the matching view model is observed again
                // with the given owner so that the data is loaded.
                if (data != null && data.size() > 0) {
                    skillAdapter.updateData(data);
                } else { // 数据为空时重新加载数据
                    if (isSkillCat) {
                        catGameViewModel.observeChatSkills(owner);
                    } else {
                        skillViewModel.observeSkills(owner);
                    }
                }
            }
        }
    }
}
