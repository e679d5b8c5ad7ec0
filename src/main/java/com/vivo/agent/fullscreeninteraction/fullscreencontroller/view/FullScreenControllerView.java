/*
 * Bottom controller of the full-screen interaction window, holding the record view, the keyboard
 * and home-page buttons, a recommendation list and an ask-text line. After inflation, initialize
 * must run: it binds the child views, then registers with the event engine and the record-state
 * manager and creates the view model. releaseResources undoes those registrations. Record-state
 * callbacks hide the bottom buttons while speech or processing is active and show them again
 * afterwards. The host window must supply a FullScreenWindowListener through setStateCallback
 * before onResume, hideWhenCovered, clearCards or a home-page click run, because those call it
 * without a null check.
 */
package com.vivo.agent.fullscreeninteraction.fullscreencontroller.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.business.recordview.RecordStatusManager;
import com.vivo.agent.base.f.RecordNormalStateListener;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatfullscreen.view.controller.CommonControllerView;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.floatwindow.custom.AnimTextView;
import com.vivo.agent.floatwindow.custom.FloatRecommendRV;
import com.vivo.agent.floatwindow.custom.JoviHomePageBtn;
import com.vivo.agent.floatwindow.custom.JoviKeyboardBtn;
import com.vivo.agent.floatwindow.custom.JoviRecordView;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.callback.RecommendListListener;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.fullscreencontroller.view2.FullScreenControllerView2;
import com.vivo.agent.fullscreeninteraction.fullscreencontroller.viewmodel.FullScreenControllerViewModel;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;
import com.vivo.agent.recordstate.RecordStateManager;
import com.vivo.agent.intentparser.CommandFactory;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.BackgroundUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.base.agent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenControllerView extends ConstraintLayout implements RecommendListListener,
      FullScreenControllerView2 {
  private final String TAG = "FullScreenControllerView";
  /**
   * Debounce window for the keyboard button: a keyboard tap within 400 ms of the previous one
   * skips opening the edit view. For example, taps at 1000 and 1300 ms differ by 300, so the
   * second is ignored.
   */
  private final int CLICK_INTERVAL_MS = 400;
  private final int WAKE_UP_INTERVAL_MS = 5000;
  /**
   * Delay after registration before the split-screen flag is cleared, which blocks both button
   * handlers until then.
   */
  private final int TIMER_DELAY_MS = 1000;
  /**
   * The only message code handled by wakeUpHandler.
   */
  private final int MSG_KEEP_WAKE_UP = 0;
  private final int MODE_ONE = 1;
  private final int DEFAULT_SOURCE_VALUE = 5;
  private final int DEFAULT_VISIBILITY_VALUE = 7;
  /**
   * Created in registerListeners, so it is null until initialize has run; onResume, onPause,
   * releaseResources and the window start/stop hooks dereference it.
   */
  private FullScreenControllerViewModel presenter;
  private Space foldStartSpace;
  private Space foldEndSpace;
  private JoviKeyboardBtn keyboardBtn;
  private JoviHomePageBtn homePageBtn;
  private JoviRecordView recordView;
  private FloatRecommendRV recommendView;
  private AnimTextView inputText;
  private BaseCardData cardData;
  private FullScreenWindowListener callback;
  private CommonControllerView commonControllerView;
  private long lastKeyboardClickTime;
  private long lastHomePageClickTime;
  /**
   * Compared by reference in addCard, so an equal but distinct card object is still dispatched.
   */
  private BaseCardData lastCardData;
  /**
   * Hash of the last recommendation string passed to onText, or -1 before the first call.
   * showControls compares it with the current list to avoid re-rendering.
   */
  private int lastRecommendHash = -1;

  /**
   * Hides the bottom buttons when speech, recording or processing starts and shows them when
   * recording ends, is cancelled, errors or processing ends. Result, reset and volume callbacks
   * are ignored.
   */
  private RecordNormalStateListener mRecordNormalStateListener =
         new RecordNormalStateListener.Stub() {
          @Override
          public void onSpeechStart() {
              hideBottomButtons();
          }

          @Override
          public void onRecordEnd() {
              showBottomButtons();
          }

          @Override
          public void onRecordCancel() {
              showBottomButtons();
          }

          @Override
          public void onRecordError() {
              showBottomButtons();
          }

          @Override
          public void onRecordStart() {
              hideBottomButtons();
          }

          @Override
          public void onProcessingStart() {
              hideBottomButtons();
          }

          @Override
          public void onFinalResult() {}

          @Override
          public void onPartialResult() {}

          @Override
          public void onStateReset() { }

          @Override
          public void onVolumeChanged() {}

          @Override
          public void onProcessingEnd() {
              showBottomButtons();
          }
      };

  public FloatRecommendRV getmFullRecommendView() {
    return recommendView;
  }

  public FullScreenControllerView(Context context) {
    super(context);
  }

  public FullScreenControllerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  /**
   * Binding comes first, so callbacks arriving from the event engine or the record manager after
   * registration find the child views already set.
   */
  public void initialize() {
    bindViews();
    registerListeners();
  }

  /**
   * Looks up the children and configures the record and recommendation views. On a foldable's
   * inner screen it removes the two spacer views. When isProductMatch(0) holds, it replaces the
   * buttons' outer margins: with the standard horizontal dimension if isProductMatch(2) also
   * holds, otherwise with the pad_one dimension.
   */
  public void bindViews() {
    inputText = findViewById(R.id.record_input);
    recommendView = findViewById(com.vivo.agent.R.id.full_recommend_view);
    recommendView.updateLayout(true);
    recordView = findViewById(com.vivo.agent.R.id.jovi_record_view);
    recordView.setTAG("Full_JoviRecordView");
    recordView.setFrom(2);
    keyboardBtn = findViewById(com.vivo.agent.R.id.float_keyboard);
    homePageBtn = findViewById(com.vivo.agent.R.id.float_homepage);
    keyboardBtn.setOnClickListener(keyboardClickListener);
    homePageBtn.setOnClickListener(homePageClickListener);
    foldStartSpace = findViewById(com.vivo.agent.R.id.fold_start_space);
    foldEndSpace = findViewById(com.vivo.agent.R.id.fold_end_space);
    int visibility = DeviceUtils.isFoldInnerScreen() ?  GONE : VISIBLE;
    foldStartSpace.setVisibility(visibility);
    foldEndSpace.setVisibility(visibility);
    if (DeviceUtils.isProductMatch(0)) {
      ConstraintLayout.LayoutParams keyboardParams =
            (ConstraintLayout.LayoutParams) keyboardBtn.getLayoutParams();
      ConstraintLayout.LayoutParams homePageParams =
            (ConstraintLayout.LayoutParams) homePageBtn.getLayoutParams();
      if (DeviceUtils.isProductMatch(2)) {
        keyboardParams.leftMargin = getContext().getResources()
                .getDimensionPixelSize(com.vivo.agent.R.dimen.full_bottom_operation_btn_margin_horizontal);
        homePageParams.rightMargin = getContext().getResources()
                .getDimensionPixelSize(com.vivo.agent.R.dimen.full_bottom_operation_btn_margin_horizontal);
      } else {
        keyboardParams.leftMargin = getContext().getResources()
                .getDimensionPixelSize(com.vivo.agent.R.dimen.full_bottom_operation_btn_margin_horizontal_pad_one);
        homePageParams.rightMargin = getContext().getResources()
                .getDimensionPixelSize(com.vivo.agent.R.dimen.full_bottom_operation_btn_margin_horizontal_pad_one);
      }
      // Reassigning the params is what makes the edited margins take effect in layout.
      keyboardBtn.setLayoutParams(keyboardParams);
      homePageBtn.setLayoutParams(homePageParams);
    }
  }

  /**
   * Sets the split-screen flag, which makes both click handlers return early, and schedules
   * clearing it on the main thread 1000 ms later. Button taps during the first second are
   * therefore dropped.
   */
  private void registerListeners() {
    FullScreenEventEngine.getInstance().addListener(this);
    RecordStateManager.getInstance().addRecordListener(mRecordNormalStateListener);
    presenter = new FullScreenControllerViewModel(this);
    hideAskCard();
    FullScreenStateHolder.getInstance().setSplitScreen(true);
    // Cleared again after a short delay
    TaskExecutor.getInstance().scheduleOnMainDelayed(
          () -> releaseTemporaryLock(), TIMER_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  private static void releaseTemporaryLock() {
    FullScreenStateHolder.getInstance().setSplitScreen(false);
  }

  /**
   * Day and night themes differ in text colour and button drawables. Day also pauses the
   * recommendation adapter, while night resumes it.
   */
  public void applyDayTheme() {
    inputText.setTextColor(AgentApplication.getContext().getResources().getColor(com.vivo.agent.R.color.color_black));
    keyboardBtn.setImageResource(com.vivo.agent.R.drawable.full_screen_keyboard_btn);
    homePageBtn.setImageResource(com.vivo.agent.R.drawable.full_screen_homepage_btn);
    recommendView.pauseAdapter();
  }

  public void applyNightTheme() {
    inputText.setTextColor(AgentApplication.getContext().getResources().getColor(com.vivo.agent.R.color.color_white));
    keyboardBtn.setImageResource(com.vivo.agent.R.drawable.full_screen_keyboard_btn_night);
    homePageBtn.setImageResource(com.vivo.agent.R.drawable.full_screen_homepage_btn_night);
    recommendView.resumeAdapter();
  }

  /**
   * Shows the record view and buttons, then decides whether the recommendation list must be
   * rebuilt. This happens only when a refresh is pending and a list exists. Both paths end with
   * setVisibility(VISIBLE), which also re-registers the record view's state listeners.
   */
  public void showControls() {
    SpeechRecognizerHolder.getInstance().setKeyboardState(2, false);
    recordView.setVisibility(VISIBLE);
    keyboardBtn.setVisibility(VISIBLE);
    homePageBtn.setVisibility(VISIBLE);
    if (FullScreenStateHolder.getInstance().getPendingRefresh()
            && FloatFullscreenCardManager.getInstance().getRecommendList() != null) {
      String recommend = FloatFullscreenCardManager.getInstance().getRecommendList().toString();
      // True when the hash matches the last rendered list, i.e. the content is unchanged. The list
      // is rebuilt through onText only if it changed or the recommendation view isn't currently
      // visible.
      boolean isListUpdated = (recommend.hashCode() == lastRecommendHash);
      if (!isListUpdated || recommendView.getVisibility() != VISIBLE) {
        onText(recommend);
      } else {
        LogUtils2.info(TAG, "mFullRecommendView is showing, don't repeat show");
        setVisibility(VISIBLE);
        return;
      }
    }
    setVisibility(VISIBLE);
  }

  /**
   * The final setVisibility(GONE) also unregisters the record view's listeners and resets it to
   * idle through the override below.
   */
  public void hideControls() {
    recordView.setVisibility(GONE);
    keyboardBtn.setVisibility(GONE);
    homePageBtn.setVisibility(GONE);
    recommendView.setVisibility(GONE);
	setVisibility(GONE);
  }

  public void setStateCallback(FullScreenWindowListener callback) {
    this.callback = callback;
  }

  @Override
  public CommonControllerView getCommonControllerView() {
    return commonControllerView;
  }

  /**
   * Restores visibility only when the host is neither in edit mode nor animating. The ask text is
   * cleared in every case before the view model is told the ask card may show.
   */
  public void onResume() {
    LogUtils2.debug(TAG, "onResume");
    if (!callback.isEditMode() && !callback.isAnimating()) {
      setVisibility(VISIBLE);
      recordView.setVisibility(VISIBLE);
      recordView.registerStateListeners();
    }
    inputText.setText(null);
    hideAskCard();
    presenter.setAskCardVisible();
  }

  /**
   * Listeners are unregistered first so the reset below produces no state callbacks. The
   * processing-preserving reset applies only if the controller was visible.
   */
  public void onPause() {
    recordView.unregisterStateListeners();
    if (getVisibility() == VISIBLE) {
      recordView.resetAndKeepProcessing(VISIBLE);
    }
    LogUtils2.debug(TAG, "onPause");
    inputText.setText(null);
    presenter.setAskCardHidden();
  }

  /**
   * Acts only while visible: it resets the record view to idle and pauses its surface. It switches
   * to INVISIBLE, keeping the layout space, unless the host is editing or animating. The override
   * then resets the record view a second time with INVISIBLE.
   */
  public void hideWhenCovered() {
    if (getVisibility() == VISIBLE) {
      recordView.resetAndEnterIdle(GONE);
      recordView.pauseSurface();
      if (!callback.isEditMode() && !callback.isAnimating()) {
        setVisibility(INVISIBLE);
      }
    }
  }

  /**
   * Same steps as hideWhenCovered.
   */
  public void hideWhenCoveredAgain() {
    if (getVisibility() == VISIBLE) {
      recordView.resetAndEnterIdle(GONE);
      recordView.pauseSurface();
      if (!callback.isEditMode() && !callback.isAnimating()) {
        setVisibility(INVISIBLE);
      }
    }
  }

  /**
   * Reverses registerListeners and clears both click timestamps. It also stops the agent session
   * and destroys the record view and the view model. It needs initialize to have run, since the
   * presenter is dereferenced.
   */
  public void releaseResources() {
    LogUtils2.verbose(TAG, "onDetachedFromWindow");
    FullScreenEventEngine.getInstance().removeListener(this);
    RecordStateManager.getInstance().removeRecordListener(mRecordNormalStateListener);
    BackgroundUtils.getInstance().onFloatWindowBackground();
    recordView.setVisibility(View.VISIBLE);
    lastKeyboardClickTime = 0;
    lastHomePageClickTime = 0;
    // A null token removes every pending message, which ends the self-rescheduling wake-up loop.
    wakeUpHandler.removeCallbacksAndMessages(null);
    AgentApplication.finishPendingActivity();
    AgentServiceManager.getInstance().stopAgentSession();
    recordView.onDestroy();
    presenter.onDestroy();
  }

  public void onWindowStart() {
    presenter.resetCommandState();
  }

  public void onWindowStop() {
    presenter.onExit();
  }

  /**
   * Ignores null and the very same instance as the previous call. Otherwise it remembers the card
   * and forwards it through event 24 under the festival-animation key.
   */
  @Override
  public void addCard(final BaseCardData data) {
    if (data == null) {
      return;
    }
    if (lastCardData == data) {
      LogUtils2.debug(TAG, "the predata and now data equals");
      return;
    }
    LogUtils2.debug(TAG, "addCardMessage: " + data);
    lastCardData = data;
    HashMap<String, Object> param = new HashMap<>();
    param.put("key_event_engine_festival_anim", data);
    FullScreenEventEngine.getInstance().dispatchEvent(24, param);
  }

  private void hideBottomButtons() {
    LogUtils2.debug(TAG, "hideBottomBtn");
    keyboardBtn.hideWithAnim();
    homePageBtn.hideWithAnim();
  }

  private void showBottomButtons() {
    LogUtils2.debug(TAG, "showBottomBtn");
    keyboardBtn.showWithAnim();
    homePageBtn.showWithAnim();
  }

  /**
   * Passes only the score to the record view. The record state moves to state_bonus only from
   * state_idle; every other state is left unchanged.
   */
  @Override
  public void onBonusStatusChange(long bonus, int score) {
    LogUtils2.info(TAG + "-BonusFromServer", "MinFloatWinView bonusFromNewIntent!");
    if (recordView != null) {
      recordView.setBonusFrom("from_new_intent");
      recordView.setScore(score);
      if ("state_idle".equals(RecordStateManager.getInstance().getRecordState())) {
        RecordStateManager.getInstance().updateRecordState("state_bonus");
      } else if ("state_processing".equals(
              RecordStateManager.getInstance().getRecordState())) {
        // do nothing
      }
    }
  }

  @Override
  public void setCardData(BaseCardData cardData) {
    this.cardData = cardData;
  }

  public BaseCardData getBaseCardData() {
    return cardData;
  }

  /**
   * Null-guarded so it does nothing if the views haven't been bound yet.
   */
  @Override
  public void hideAskCard() {
    if (inputText != null) {
      inputText.setAnimatedText(null);
      inputText.setVisibility(GONE);
    }
  }

  /**
   * Non-empty text dispatches event 11 even when the method then returns early because
   * RecordStatusManager reports playback. Null clears the line. Any other text hides the
   * recommendations: it is set directly when the line is empty and animated in otherwise. For
   * example, an empty string dispatches nothing but still hides the recommendations and sets empty
   * text.
   */
  @Override
  public void setAskText(String text) {
    if (!TextUtils.isEmpty(text)) {
      FullScreenEventEngine.getInstance().dispatchEvent(11, null);
    }
    if (RecordStatusManager.getInstance().isPlaying()) {
      return;
    }

    if (inputText.getVisibility() != VISIBLE) {
      inputText.setVisibility(VISIBLE);
    }
    LogUtils2.debug(TAG, "updateAskText: " + text + ", rawtext: " + inputText.getText());
    if (text == null) {
      inputText.setText(null);
    } else {
      recommendView.hide();
      if (TextUtils.isEmpty(inputText.getText())) {
        inputText.setText(text);
      } else {
        inputText.setAnimatedText(text);
      }
    }
  }

  /**
   * Cancelling the animation leaves the full text displayed. It is skipped when the line is
   * hidden.
   */
  @Override
  public void finishAskCard() {
    LogUtils2.debug(TAG, "showAllInputText!");
    if (inputText != null && inputText.getVisibility() == VISIBLE) {
      inputText.cancelAnimation();
    }
  }

  /**
   * The host window restores the cards, so callback must be set.
   */
  @Override
  public void clearCards() {
    callback.restoreCard();
  }

  private OnClickListener keyboardClickListener = v -> onKeyboardClick(v);

  /**
   * Returns early while the split-screen flag is set. Otherwise a non-debounced tap either shows a
   * lock-screen toast for 2000 ms or clears the session and command builder before opening the
   * edit view. The broadcast below is sent even for debounced or locked taps.
   */
  private void onKeyboardClick(View v) {
    if (FullScreenStateHolder.getInstance().getSplitScreen()) {
      LogUtils2.info(TAG, "mKeyboardClickListener forbidden Bt");
      return;
    }
    FullScreenStateHolder.getInstance().setAnimating(false);
    lastKeyboardClickTime = System.currentTimeMillis();
    if (lastKeyboardClickTime - lastHomePageClickTime > CLICK_INTERVAL_MS) {
      if (SpecialStateBaseUtil.isKeyguardLocked2(AgentApplication.getContext())) {
        ToastUtils.showToastByLockScreen(AgentApplication.getContext(),
                AgentApplication.getContext().getString(com.vivo.agent.R.string.lock_screen_forbidden_tips),
                2000);
      } else {
        AgentServiceManager.getInstance().clearSession();
        CommandFactory.clearMessageBuilder();
        enterFullScreenEditView();
      }
    }
    // The keyboard handler stamps this field itself, so the next keyboard tap's debounce check
    // measures against this tap.
    lastHomePageClickTime = System.currentTimeMillis();
    Intent editViewClickIntent = new Intent();
    editViewClickIntent.setAction("action.edit.view.click");
    LocalBroadcastManager.getInstance(AgentApplication.getContext())
          .sendBroadcast(editViewClickIntent);
  }

  /** 拉起全屏通用键盘（输入框). */
  private void enterFullScreenEditView() {
    // Only dispatches event 3 with source "2"; the engine's listeners do the actual opening.
    LogUtils2.info(TAG, "enterFullScreenEditView");
    HashMap<String, Object> param = new HashMap<>();
    param.put("key_enter_edit_view_source", "2");
    FullScreenEventEngine.getInstance().dispatchEvent(3, param);
  }

  private OnClickListener homePageClickListener = v -> onHomePageClick(v);

  /**
   * Returns early while the split-screen flag is set. With AgentFlags.enabled it dispatches an
   * app-open payload. Otherwise it either finishes the window, when the last component is already
   * the home activity, or launches the home deep link and posts event 4. Every click past the flag
   * check ends with the same usage report.
   */
  private void onHomePageClick(View v) {
    if (FullScreenStateHolder.getInstance().getSplitScreen()) {
      LogUtils2.info(TAG, "mHomePageClickListener forbidden Bt");
      return;
    }
    FloatViewManager.getInstance().notifyAction(3, null);
    FullScreenStateHolder.getInstance().setAnimating(false);
    LogUtils2.debug(TAG, "mHomePageClickListener");
    if (AgentFlags.enabled) {
      PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppOpenWithName(
            "com.vivo.agent", AgentApplication.getContext()
                  .getString(com.vivo.agent.R.string.user_privacy_policy_dialog_title), null));
    } else {
      ComponentName cn = AgentApplication.getLastComponent();
      LogUtils2.debug(TAG, "mHomePageClickListener:" + cn);
      // Both the package and the full class name must match; a null component goes to the launch
      // branch.
      if (cn != null
            && "com.vivo.base.agent".equals(cn.getPackageName())
            && "com.vivo.agent.desktop.view.activities.JoviHomeNewActivity".equals(cn.getClassName())) {
        callback.finish();
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("agent://homeviewpager/home"));
        intent.putExtra("source", "fullbottom");
        intent.putExtra("page_position", 0);
        // NEW_TASK is required because the intent is started from the application context rather
        // than an Activity. CLEAR_TOP removes activities above an existing home instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
        EventBus.getDefault().post(new FullScreenInteractionEvent(4));
      }
    }
    Map<String,String> params = new HashMap<>();
    params.put("source", "2");
    params.put("button", "2");
    DataReportUtil.getInstance().scheduleReport("063|001|01|032", params);
  }

  /**
   * Runs on the main looper. Each MSG_KEEP_WAKE_UP handled while the view is attached wakes the
   * screen and posts the same message again 5000 ms later, so the loop continues until detachment
   * or releaseResources.
   */
  private Handler wakeUpHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == MSG_KEEP_WAKE_UP && isAttachedToWindow()) {
        LogUtils2.info(TAG, "keepScreenWakeUp");
        AppLaunchUtil2.wakeScreenAt(AgentApplication.getContext(),
                SystemClock.uptimeMillis());
        wakeUpHandler.sendEmptyMessageDelayed(MSG_KEEP_WAKE_UP, 5000);
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Ties the record view to this controller's visibility: VISIBLE registers its state listeners,
   * and any other value unregisters them and resets it to idle with that value. The null check
   * covers calls made before bindViews.
   */
  @Override
  public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    if (recordView != null) {
      if (visibility == VISIBLE) {
        recordView.registerStateListeners();
      } else {
        recordView.unregisterStateListeners();
        recordView.resetAndEnterIdle(visibility);
      }
    }
  }

  /**
   * Skipped when more than one dialog is on screen. The hash is stored before parsing, so text
   * that fails to parse still counts as rendered for showControls.
   */
  @Override
  public void onText(String recList) {
    LogUtils2.info(TAG, "showRecommendCommand recList = " + recList);
    if (FloatFullscreenCardManager.getInstance().getDialogCount() > 1) {
      return;
    }
    lastRecommendHash = recList.hashCode();
    List<String> recommendList = new ArrayList<>();
    // Each array element is re-serialized as one entry. An element that isn't an object raises
    // ClassCastException and falls back to parsing the whole string as a single object. For
    // example, [{"a":1},"x"] keeps the first entry, since it was added before the cast failed, and
    // the fallback then fails.
    try {
      JSONArray jsonArray = new JSONArray(recList);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
        recommendList.add(jsonObject.toString());
      }
    } catch (JSONException e) {
      LogUtils2.info(TAG, "showRecommendCommand JSONException");
    } catch (ClassCastException e) {
      LogUtils2.info(TAG, "showRecommendCommand ClassCastException");
      try {
        JSONObject jsonObject = new JSONObject(recList);
        recommendList.add(jsonObject.toString());
      } catch (JSONException jsonException) {
        LogUtils2.info(TAG, "showRecommendCommand ClassCastException JSONException");
      }
    }

    // A non-empty list replaces the ask card with the recommendations and dispatches event 21. An
    // empty result hides the recommendation view.
    if (recommendList.size() > 0) {
      recommendView.setmRecommendList(recommendList);
      recommendView.show2(true, true);
      FullScreenEventEngine.getInstance().dispatchEvent(21, null);
      hideAskCard();
    } else {
      recommendView.hide();
    }
  }

  @Override
  public void onReset() {
    recommendView.hide();
  }

  /**
   * Returns null whenever the view's context isn't itself an Activity, including a wrapper around
   * one.
   */
  @Override
  public Activity getActivity() {
    Context context = getContext();
    if (context instanceof Activity) {
      return (Activity) context;
    }
    return null;
  }
}
