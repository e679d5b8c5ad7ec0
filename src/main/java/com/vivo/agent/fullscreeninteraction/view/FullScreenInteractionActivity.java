/*
 * Hosts the full-screen voice interaction screen and keeps one content view at a time in a central
 * frame: either the hot command view or the card view, with the edit view, controller, picture
 * preview, festival animation and a loading overlay layered around it. Backgrounds come from
 * CardBackgroundManager callbacks and are cross-faded through two overlay ImageViews before being
 * set on the window and the root layout. Control arrives through EventBus subscriptions and
 * through the listener interfaces that onCreate registers with the float window, event engine and
 * background singletons; onDestroy removes them. State shared with other screens lives in the
 * FullScreenStateHolder singleton. IME insets and their animation drive the bottom margin of the
 * content parent, and the first onResume after each intent schedules setAnimating to choose and
 * attach the content view.
 */
package com.vivo.agent.fullscreeninteraction.view;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.dialog.DialogActionListener;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.AnimeModel;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.AudioConfigUtil;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.base.util.NavBarManager;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.base.util.VigourThemeUtil;
import com.vivo.agent.business.festivalanime.FestivalAnimView;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundListener;
import com.vivo.agent.commonbusiness.floatfullscreen.background.CardBackgroundManager;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.NoBaseCardDataEvent;
import com.vivo.agent.event.OpenSecondPageEvent;
import com.vivo.agent.event.SecondPageRenderFinshEvent;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.animation.FullScreenAnimationUtil;
import com.vivo.agent.fullscreeninteraction.event.FullScreenEventEngine;
import com.vivo.agent.fullscreeninteraction.callback.FestivalAnimListener;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenActionListener;
import com.vivo.agent.fullscreeninteraction.fullscreencard.view.CommonPageView;
import com.vivo.agent.fullscreeninteraction.fullscreencard.view.FullScreenCardView;
import com.vivo.agent.fullscreeninteraction.fullscreencontroller.view.FullScreenControllerView;
import com.vivo.agent.fullscreeninteraction.fullscreenedit.view.FullScreenEditView;
import com.vivo.agent.fullscreeninteraction.fullscreenhotcommand.view.FullScreenHotCommandView;
import com.vivo.agent.fullscreeninteraction.fullscreenpicture.view.FullScreenPictureView;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenViewCallback;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;
import com.vivo.agent.fullscreeninteraction.viewmodel.FullScreenInteractionViewModel;
import com.vivo.agent.model.ChatViewStatusManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.FlipCardData;
import com.vivo.agent.model.carddata.JoviVolumeCardData;
import com.vivo.agent.privacy.VaPermissionActivity;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechRecognizerHolder;
import com.vivo.agent.userprivacybusiness.PrivacyDialogHelper;
import com.vivo.agent.util.AppLauncher;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.AudioHelper;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.InsetsAnimationUtils;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.WindowInsetsUtils;
import com.vivo.agent.view.activities.JoviFloatViewBaseActivity;
import com.vivo.common.BbkTitleView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callbacks that the card views, float window manager, background manager, festival
 * animation and privacy dialog invoke on it, so one instance answers all of them on the main
 * thread.
 */
public class FullScreenInteractionActivity extends JoviFloatViewBaseActivity implements
        DialogActionListener, CardBackgroundListener, FloatWindowManager.FloatWindowListener,
        FullScreenActionListener, FestivalAnimListener, FullScreenWindowListener {

    private static final String TAG = "FullScreenInteractionActivity";
    /**
     * Set by onCreate and onNewIntent and consumed by the next onResume, which then schedules the
     * deferred content update; later resumes only clear transparency.
     */
    private boolean mFirstResume = false;
    /**
     * When true, setBottomMargin applies a top margin of 0 instead of the status bar height, and
     * the tablet background crop in updateBackground starts at row 0; setInputEnabled sets it.
     */
    private boolean mUseZeroTopMargin = false;

    /**
     * Starts at -1 and is replaced in onCreate, so onConfigurationChanged can tell a real rotation
     * from other configuration changes.
     */
    private int mOrientation = -1;
    /**
     * Guards the entry background so showCardBackgroundDelayedHelper applies it once; onNewIntent
     * clears it and onBitmapChanged sets it so a delivered bitmap is not overwritten.
     */
    private boolean mBackground;
    /**
     * Makes animShow run once per intent, whichever comes first of window focus or the end of the
     * float animation; onNewIntent resets it.
     */
    private boolean mAnimShowed;
    /**
     * Set by onBackPressed when the chosen path exits the screen; read on API 31 and above to call
     * finish() once more.
     */
    private boolean mFinishFlag;
    /**
     * Read from the "key_show_hot_command" extra; when true, setFullScreenEnterBg and
     * refreshBackgroundData use no last card for the background.
     */
    private boolean mShowHotCommandFirst;
    /**
     * Set by setCardExpanded when the IME has to close first; the IME animation's onStart and
     * onEnd read it to hide the edit view and start recognition, and setEditMode clears it.
     */
    private boolean mIsStartRecognize = false;
    /**
     * Night mode value retained across a configuration change, 1 or 0; -1 means nothing was
     * retained.
     */
    private int mLastNightMode = -1;
    private FullScreenCardView mFullScreenCardView;
    private FullScreenHotCommandView mFullScreenHotCommandView;
    private FullScreenControllerView mFullScreenControllerView;
    private FullScreenPictureView mPreviewPictureLayout;
    private ImageView mHideBackgroundView;
    private ImageView mShowBackgroundView;
    private FestivalAnimView mFestivalAnimView;
    private FullScreenEditView mFullScreenEditView;
    /**
     * The content view picked by setAnimating; realAddAndShowContent attaches this one to
     * mShowContentLayout.
     */
    private FullScreenViewCallback mCurrentView;
    private FullScreenInteractionViewModel presenter = new FullScreenInteractionViewModel(this);
    /**
     * Last value passed to setTouchEnabled; the picture preview branch of onEvent keeps it across
     * its own setTouchEnabled(false) call so the close branch can reapply it.
     */
    private boolean mImmersive;
    private AudioManager mAudioManager;
    /**
     * Message handler that holds the activity through a WeakReference, so queued messages do not
     * keep a destroyed activity reachable; onDestroy also clears its queue.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    private static class WeakHandler extends Handler {
        private WeakReference<FullScreenInteractionActivity> mActivityWeakReference;

        public WeakHandler(FullScreenInteractionActivity fullScreenInteractionActivity) {
            mActivityWeakReference = new WeakReference<>(fullScreenInteractionActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FullScreenInteractionActivity fullScreenInteractionActivity = mActivityWeakReference.get();
            // The activity can be collected between posting and handling, in which case the
            // message is dropped.
            if (fullScreenInteractionActivity == null) {
                LogUtils2.e(TAG, "activityWeakReference.get() == null");
                return;
            }
            switch (msg.what){
                case MESSAGE_ADD_VIEW:
                    fullScreenInteractionActivity.realAddAndShowContent();
                    break;
            }
        }
    }
    /**
     * Bitmap that arrived while the second-page loading overlay was up; the
     * SecondPageRenderFinshEvent handler applies it and clears it.
     */
    private Bitmap mCardBitmap;
    private View mRootLayout;
    /**
     * Hosts the current content view as its only child at index 0; its alpha is 0 from initViews
     * until animShow.
     */
    private FrameLayout mShowContentLayout;
    /**
     * Gets top margin from the status bar and bottom margin from the navigation bar or IME, since
     * the window draws edge to edge.
     */
    private RelativeLayout mParentViewNeedMargin;
    private ViewStub mPreviewPicViewStub;
    private ViewStub mFestivalAnimViewStub;
    /**
     * Becomes true only after the launch check in onCreate passes, so onDestroy skips all teardown
     * for an activity that finished right away.
     */
    private boolean mActivityAlive;
    private RelativeLayout mLoadingView;
    private ImageView mLoadingBgView;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingText;
    /**
     * True from OpenSecondPageEvent until the next SecondPageRenderFinshEvent; while true,
     * onBitmapChanged parks the bitmap in mCardBitmap instead of showing it.
     */
    private boolean mIsLoading;
    /**
     * Pending delayed insets check scheduled by the insets listener; disposed when an IME
     * animation starts or when the activity is destroyed.
     */
    private Disposable mIsImeVisibleChecker;
    /**
     * Debounce flag: while a delayed insets check is pending, further insets callbacks schedule
     * nothing.
     */
    private boolean mInsetsCallbackProcessing;
    /**
     * Last bottom margin set during IME animation progress; onEnd compares it with the measured
     * IME height to decide whether to reset the margin.
     */
    private int mImmHeight;
    private int mInsetNavigationBarHeight;
    /**
     * Starts false, so on a foldable the first configuration change seen on the inner screen also
     * counts as a screen switch.
     */
    private boolean mLastIsInnerScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils2.i(TAG, "onCreate");
        // Called before super.onCreate so the default open transition is suppressed for this
        // window.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // Only launches that ReflectionUnit accepts as coming from the system continue; any other
        // launch finishes and returns before mActivityAlive is set.
        if (!ReflectionUnit.isLaunchedFromSystem(this)) {
            try {
                finish();
            } catch (Exception ex) {
                LogUtils2.i(TAG, "onCreate finish ERROR!");
            }
            return;
        }
        mActivityAlive = true;

        // Services are bound before the first-use check, because that path calls
        // presenter.onPrivacyAccepted.
        presenter.bindServices();

        try {
            // On first use the screen never shows: the float window is removed, the "from" query
            // parameter of the data URI is stored as the last intent, and the presenter handles
            // privacy acceptance before finishing without setting a layout.
            if (presenter.isFirstUse(getIntent())) {
                overridePendingTransition(0, 0);
                FloatWindowManager.getInstance().removeFloatWindow();
                String from = null;
                if (getIntent() != null) {
                    Uri uri = getIntent().getData();
                    if (uri != null) {
                        from = uri.getQueryParameter("from");
                    }
                }
                AgentSessionInfo.setLastIntent(from);
                presenter.onPrivacyAccepted();
                finish();
                return;
            }
        } catch (Exception e) {
        }

        // Layout must be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_full_screen_interaction);
        mOrientation = this.getResources().getConfiguration().orientation;
        initViews();

        // Display style 4 when the night_mode resource is true, 3 otherwise; setDisplayMode
        // records it in FullScreenStateHolder.
        boolean nightModeEnabled = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
        if (nightModeEnabled) {
            setDisplayMode(4);
        } else {
            setDisplayMode(3);
        }

        final Intent intent = getIntent();
        mShowHotCommandFirst = IntentExtraUtil.getBooleanExtra(intent, "key_show_hot_command", false);
        // These three singleton registrations are undone in onDestroy; the float listener is set
        // again in onNewIntent.
        FloatWindowManager.getInstance().setFloatListener(this);
        FullScreenEventEngine.getInstance().addListener(this);
        CardBackgroundManager.getInstance().addListener(this);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initPrivacy();
        LogUtils2.i(TAG, "mIsToFullActivity = " + ChatViewStatusManager.getInstance().isToFullActivity());

        // Registration happens before presenter.startFromIntent, so events posted while the intent
        // is handled already reach this activity.
        EventBus.getDefault().register(this);
        FullScreenStateHolder.getInstance().setShowingCard(true);
        AgentSessionInfo.setWakeTime(-1);
        AgentSessionInfo.setEndTime(-1);
        // Arms the deferred view update in the first onResume.
        mFirstResume = true;
        presenter.startFromIntent(intent);
        // A null intent skips URL handling and background setup.
        if (intent == null) {
            LogUtils2.i(TAG, "onCreate intent is null");
            return;
        }

        // The "isFromMinFloat" extra becomes the tips-shown flag, which onBitmapChanged reads to
        // set the first background without a fade.
        AppSettings.getInstance().setTipsShown(IntentExtraUtil.getBooleanExtra(intent, "isFromMinFloat", false));
        // 将“从悬浮球至全屏态“设为false
        intent.putExtra("isFromMinFloat", false);
        // 处理URL
        presenter.handleUrlCommand(intent);
        setIntent(intent);
        LogUtils2.i(TAG, "onCreate intent action = " + intent.getAction());
        // Reads back the 1/0 night-mode value stored by onRetainCustomNonConfigurationInstance. It stays
        // -1 on a fresh launch.
        if (getLastCustomNonConfigurationInstance() != null) {
            mLastNightMode = (int) getLastCustomNonConfigurationInstance();
        }

        // Chooses the initial background card from the hot command flag and dialog count.
        refreshBackgroundData(mShowHotCommandFirst);
        LogUtils2.d(TAG, "onCreate getLastNonConfigurationInstance = " + getLastCustomNonConfigurationInstance());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reapplies the task bar bottom margin to the controller, which may have changed while
        // stopped.
        updateControllerMargin();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the app class loader for the saved bundle so custom Parcelable view state can be
        // unmarshalled; a BadParcelableException is logged and the saved view state is not
        // restored instead of crashing.
        ClassLoader dexClassLoader = getClass().getClassLoader();
        savedInstanceState.setClassLoader(dexClassLoader);
        LogUtils2.i(TAG, "FullScreenActivity onRestoreInstanceState Bundle classLoader(android boot classloader): " + savedInstanceState.getClass().getClassLoader()
                + ", dex path classLoader: " + dexClassLoader);
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (BadParcelableException e) {
            LogUtils2.e(TAG, "FullScreenActivity onRestoreInstanceState: " + e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a new launch: the background and show-animation guards are
        // reset so both run again for the new intent.
        overridePendingTransition(0, 0);
        super.onNewIntent(intent);
        mShowHotCommandFirst = IntentExtraUtil.getBooleanExtra(intent, "key_show_hot_command", false);
        mBackground = false;
        mAnimShowed = false;
        LogUtils2.i(TAG, "onNewIntent, mFirstShowHotCommand: " + mShowHotCommandFirst);
        FloatWindowManager.getInstance().setFloatListener(this);
        boolean nightModeEnabled = AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode);
        if (nightModeEnabled) {
            setDisplayMode(4);
        } else {
            setDisplayMode(3);
        }
        // Makes the next onResume schedule setAnimating again.
        mFirstResume = true;
        // initData2 returns early while this command flag is set.
        presenter.setCommandFlag(true);
        presenter.handleUrlCommand(intent);
        // Marks the card list visible before the URL command is handled and the background is
        // refreshed.
        FullScreenStateHolder.getInstance().setVisibleCardList(true);
        AppSettings.getInstance().setTipsShown(IntentExtraUtil.getBooleanExtra(intent, "isFromMinFloat", false));
        // 将“从悬浮球至全屏态“设为false
        intent.putExtra("isFromMinFloat", false);
        setIntent(intent);
        refreshBackgroundData(mShowHotCommandFirst);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils2.i(TAG, "onResume KeyboardModeManager.getInstance().getKeyboardMode() = "
                + SpeechRecognizerHolder.getInstance().isInKeyboardMode());
        // Bottom margin is reset to the navigation bar height on each resume, dropping any IME
        // height left from before.
        presenter.onResume();
        updateBottomMargin();

        // Both extras are one-shot: read here and written back as false, so a later resume of the
        // same intent does not repeat them.
        boolean showHotCommand = false;
        boolean isKeyBoardMode = false;
        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            showHotCommand = IntentExtraUtil.getBooleanExtra(sourceIntent, "key_show_hot_command", false);
            sourceIntent.putExtra("key_show_hot_command", false);
            isKeyBoardMode = IntentExtraUtil.getBooleanExtra(sourceIntent, "isKeyBoardMode", false);
            sourceIntent.putExtra("isKeyBoardMode", false);
        }
        // The presenter may hand back a replacement intent; if so it becomes the activity intent.
        Intent intent = presenter.handleRecognitionIntent(sourceIntent);
        boolean enterEditView = false;
        boolean exitFullScreenMode = false;
        String enterEditViewEntry = null;
        String source = null;
        if (intent != null) {
            // This action opens the edit view with exit-full-screen set; the action is cleared so
            // a later resume does not reopen it.
            if ("action_enter_edit_view".equals(intent.getAction())) {
                enterEditView = true;
                exitFullScreenMode = true;
                intent.setAction(null);
                enterEditViewEntry = IntentExtraUtil.getStringExtra(intent, "key_enter_edit_view");
                source = IntentExtraUtil.getStringExtra(intent, "key_enter_edit_view_source");
            }
            setIntent(intent);
        }

        // Keyboard mode from the recognizer or the intent opens the edit view, but only when
        // keyboard mode is available and voice recording is not running.
        boolean isKeyboardMode = SpeechRecognizerHolder.getInstance().isInKeyboardMode() || isKeyBoardMode;
        if (isKeyboardMode && SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable()
                && !SmartVoiceManager.getInstance().isRecording()) {
            enterEditView = true;
        }
        // An edit view that is already visible is reset and reopened, with the keyboard state
        // updated.
        if (mFullScreenEditView != null && mFullScreenEditView.getVisibility() == View.VISIBLE) {
            mFullScreenEditView.reset();
            SpeechRecognizerHolder.getInstance().setKeyboardState(2, true);
            enterEditView = true;
        }
        if (enterEditView) {
            String finalSource = source;
            String finalEnterEditViewEntry = enterEditViewEntry;
            boolean finalExitFullScreenMode = exitFullScreenMode;
            // Deferred by 300 ms; the lambda captures final copies because the locals are not
            // effectively final.
            TaskExecutor.getInstance().scheduleOnMainDelayed(() ->
                    FullScreenInteractionActivity.this.enterEditView(finalEnterEditViewEntry, finalSource, finalExitFullScreenMode), 300, TimeUnit.MILLISECONDS);
        }

        // First resume after an intent: transparency is kept only when the night mode retained
        // across a configuration change still matches. Example: retained 1 and night mode still
        // used gives true; a fresh launch keeps -1 and gives false.
        if (mFirstResume) {
            mFirstResume = false;
            int currentNightMode = SpecialStateBaseUtil.isNightModeUsed() ? 1 : 0;
            boolean lastNightMode = (mLastNightMode != -1)
                    && (mLastNightMode == currentNightMode);

            if (lastNightMode) {
                FullScreenStateHolder.getInstance().setTransparent(true);
            } else {
                FullScreenStateHolder.getInstance().setTransparent(false);
            }
            boolean finalShowHotCommand = showHotCommand;
            // setAnimating runs 300 ms later with the hot command extra read above, choosing and
            // attaching the content view.
            TaskExecutor.getInstance().scheduleOnMainDelayed(() ->
                    FullScreenInteractionActivity.this.updateCardViewDeferred(finalShowHotCommand), 300, TimeUnit.MILLISECONDS);
        } else {
            FullScreenStateHolder.getInstance().setTransparent(false);
        }
        LogUtils2.d(TAG, "FullScreenStatusManager.getInstance().getIsNightModeChanged() = " + FullScreenStateHolder.getInstance().getTransparent());

        if (mFullScreenHotCommandView != null) {
            mFullScreenHotCommandView.onResume();
        }
        if (mFullScreenCardView != null) {
            mFullScreenCardView.onResume();
        }
        // The controller does not resume when the edit view is about to open, since the edit view
        // replaces its controls.
        if (!enterEditView && mFullScreenControllerView != null) {
            mFullScreenControllerView.onResume();
        }

        // Registers this activity as current on every resume, not only on start.
        AgentApplication.setCurrentActivityRef(FullScreenInteractionActivity.this);
    }

    private void enterEditView(String entry, String source, boolean exitFullScreenMode) {
        showCard(entry, source, exitFullScreenMode);
    }

    /**
     * Passes the hot command flag as setAnimating's informPresenter argument, which forces the hot
     * command view when true.
     */
    private void updateCardViewDeferred(boolean showHotCommand) {
        setAnimating(showHotCommand);
    }

    @Override
    public boolean isEditMode() {
        // True only while the picture preview is visible; setEditViewVisible reads it to leave the
        // controller alone under the preview.
        return mPreviewPictureLayout != null && mPreviewPictureLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAnimating() {
        // Reports mHasRestoreMicView, which the onEvent branches for actions 36 and 37 set and
        // clear.
        return mHasRestoreMicView;
    }

    @Override
    public void restoreCard() {
        if (mFullScreenCardView != null) {
            mFullScreenCardView.restoreCard();
        }
    }

    @Override
    protected void onStart() {
        // The posted event also reaches this activity's own subscriber on the main thread, which
        // hides the loading views when no load is pending.
        super.onStart();
        if (mFullScreenControllerView != null) {
            mFullScreenControllerView.onWindowStart();
        }
        EventBus.getDefault().post(new SecondPageRenderFinshEvent("FullScreenInteractionActivity onStart"));
        AgentApplication.setCurrentActivityRef(FullScreenInteractionActivity.this);
        // setAnimating reads autoDismiss; onStop resets it to false.
        FullScreenStateHolder.getInstance().setAutoDismiss(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils2.i(TAG, "onPause");
        if (mFullScreenHotCommandView != null) {
            mFullScreenHotCommandView.onPause();
        }
        if (mFullScreenCardView != null) {
            mFullScreenCardView.onPause();
        }
        if (mFullScreenControllerView != null) {
            mFullScreenControllerView.onPause();
        }
        if (mFullScreenEditView != null && mFullScreenEditView.getVisibility() == View.VISIBLE) {
            mFullScreenEditView.onPause();
        }
        presenter.onPause();
        // The showing-card flag is cleared only when the activity is really finishing, not on a
        // plain pause.
        if (isFinishing()) {
            LogUtils2.d(TAG, "isFinishing, reset flags!");
            FullScreenStateHolder.getInstance().setShowingCard(false);
        }
        // May finish the activity when the pending scene asks for input content.
        hideBottomButtons();
        SpeechRecognizerHolder.getInstance().setKeyboardState(2, false);
        // Transparency is cleared on every pause, so only a first resume can set it again.
        FullScreenStateHolder.getInstance().setTransparent(false);
        EventBus.getDefault().post(new SecondPageRenderFinshEvent("FullScreenInteractionActivity onPause"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils2.d(TAG, "onStop");
        if (mFullScreenControllerView != null) {
            mFullScreenControllerView.onWindowStop();
        }
        presenter.reportSession();
        FullScreenStateHolder.getInstance().setAutoDismiss(false);
        // With the screen off and the keyguard active, the activity finishes instead of staying
        // behind the lock screen.
        PowerManager pm = (PowerManager) AgentApplication.getContext().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            LogUtils2.d(TAG, "the screen status is " + pm.isInteractive());
            if (!pm.isInteractive() && SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                FullScreenInteractionActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils2.d(TAG, "onDestroy");
        // An instance that finished in the launch check only calls super.
        if (!mActivityAlive) {
            super.onDestroy();
            return;
        }
        mActivityAlive = false;
        if (mFullScreenControllerView != null) {
            mFullScreenControllerView.releaseResources();
        }
        if (mFullScreenCardView != null) {
            mFullScreenCardView.release();
        }
        if (mFullScreenHotCommandView != null) {
            mFullScreenHotCommandView.onDestroy();
        }
        if (mPreviewPictureLayout != null) {
            mPreviewPictureLayout.onDestroy();
        }
        if (mFullScreenEditView != null) {
            mFullScreenEditView.onDestroy();
        }
        // EventBus is unregistered only when the presenter reports the activity as started.
        if (presenter.getActivityStarted()) {
            EventBus.getDefault().unregister(this);
        }
        // Drops queued handler messages so none reach realAddAndShowContent after teardown.
        mHandler.removeCallbacksAndMessages(null);
        presenter.releaseResources();
        FloatWindowManager.getInstance().setFloatListener(null);
        FullScreenEventEngine.getInstance().removeListener(this);
        CardBackgroundManager.getInstance().removeListener(this);
        FullScreenStateHolder.getInstance().setPendingRefresh(false);
        // Cancels a pending delayed insets check, which would otherwise run against destroyed
        // views.
        if (mIsImeVisibleChecker != null) {
            mIsImeVisibleChecker.dispose();
            mIsImeVisibleChecker = null;
        }
        AgentApplication.setCurrentActivityRef(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.i(TAG, "onConfigurationChanged");
        int orientation = newConfig.orientation;
        boolean refreshByOrientation = false;
        // Only a real orientation change recomputes the loading background and sets
        // refreshByOrientation for the content views.
        if (mOrientation != orientation) {
            mOrientation = orientation;
            refreshByOrientation = true;
            updateBackground();
        }
        // The pending refresh flag marks the card view as the current content, so only that view
        // gets the configuration; otherwise the hot command view does.
        if (mFullScreenCardView != null && FullScreenStateHolder.getInstance().getPendingRefresh()) {
            mFullScreenCardView.onConfigChanged(newConfig, refreshByOrientation);
        }

        if (mFullScreenHotCommandView != null && !FullScreenStateHolder.getInstance().getPendingRefresh()) {
            mFullScreenHotCommandView.updateConfiguration(newConfig, refreshByOrientation);
        }

        // A rotation with the edit view open hides the IME through setCardExpanded(false).
        if (refreshByOrientation && mFullScreenEditView != null
                && mFullScreenEditView.getVisibility() == View.VISIBLE) {
            setCardExpanded(false);
        }

        boolean isInnerScreen = DeviceUtils.isFoldInnerScreen();
        // On a foldable, switching between inner and outer screen reapplies the background: a
        // placeholder BaseCardData(-1) while FullScreenStateHolder is visible, otherwise the last
        // card, with -1 again if there is none.
        if (isInnerScreen != mLastIsInnerScreen && DeviceUtils.isFoldable()) {
            mLastIsInnerScreen = isInnerScreen;
            BaseCardData cardData;
            if (FullScreenStateHolder.getInstance().getVisible()) {
                cardData = new BaseCardData(-1);
            } else {
                cardData = FloatFullscreenCardManager.getInstance().getLastCard();
            }
            if (cardData == null) {
                cardData = new BaseCardData(-1);
            }
            cardData.setBySelf(true);
            CardBackgroundManager.getInstance().applyBackgroundByCard(cardData);
        }

        // 平板横竖屏切换
        if (refreshByOrientation && DeviceUtils.isTablet()) {
            BaseCardData cardData;
            if (FullScreenStateHolder.getInstance().getVisible()) {
                cardData = new BaseCardData(-1);
            } else {
                cardData = FloatFullscreenCardManager.getInstance().getLastCard();
            }
            if (cardData == null) {
                cardData = new BaseCardData(-1);
            }
            cardData.setBySelf(true);
            CardBackgroundManager.getInstance().applyBackgroundByCard(cardData);
        }
    }

    /**
     * Finishes the activity when the current vertical payload is an input-content prompt. Since &&
     * binds tighter than ||, it matches action "client.confirm" whose slot "intent" is
     * "social.ask_input_content", or action "social.ask_input_content" itself.
     */
    private void hideBottomButtons() {
        LocalSceneItem originalLocalSceneItem = EventDispatcher.getInstance().getCurrentVerticalPayload();
        LogUtils2.d(TAG, "finishActivityIfMsgBroadcast：" + originalLocalSceneItem);
        if (originalLocalSceneItem != null &&
                ("client.confirm".equals(originalLocalSceneItem.getAction())
                        && "social.ask_input_content".equals(originalLocalSceneItem.getSlot().get("intent"))
                        || "social.ask_input_content".equals(originalLocalSceneItem.getAction()))) {
            finish();
        }
    }

    private void initPrivacy() {
        // Shows the privacy dialog with this activity as its action listener, so a negative click
        // ends in exitWithAnim.
        PrivacyDialogHelper.INSTANCE.show(this, this, false, false);
    }

    @Override
    public void setDisplayMode(int style) {
        // Style 3 gets dark system bar icons, the controller day theme and festival source 2;
        // style 4 removes the light bar flags, applies the night theme and festival source 3; any
        // other value is only recorded.
        FullScreenStateHolder.getInstance().setWindowStyle(style);
        switch (style) {
            case 3:
                setTouchEnabled(true);
                if (mFullScreenCardView != null) {
                    mFullScreenCardView.onStateChanged(style, false);
                }
                if (mFullScreenControllerView != null) {
                    mFullScreenControllerView.applyDayTheme();
                }
                if (mFestivalAnimView != null) {
                    mFestivalAnimView.setSource(2);
                }
                break;
            case 4:
                setTouchEnabled(false);
                if (mFullScreenCardView != null) {
                    mFullScreenCardView.onStateChanged(style, false);
                }
                if (mFullScreenControllerView != null) {
                    mFullScreenControllerView.applyNightTheme();
                }
                if (mFestivalAnimView != null) {
                    mFestivalAnimView.setSource(3);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showToast(this, text, Toast.LENGTH_SHORT);
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        mImmersive = enabled;
        View decorView = getWindow().getDecorView();
        if (enabled) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int visibility = decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(visibility);
        } else {
            int visibility = decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(visibility);
        }
    }

    private void initViews() {
        mLoadingView = (RelativeLayout) findViewById(R.id.bkg);
        mLoadingBgView = (ImageView) findViewById(R.id.iv_bkg);
        LinearLayoutCompat toolbarLayout = findViewById(R.id.backLayout);
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)toolbarLayout.getLayoutParams();
        // The toolbar sits below the transparent status bar because the window is laid out edge to
        // edge.
        mp.topMargin = DensityUtils.getStatusBarHeight(AgentApplication.getContext());
        ImageView backIcon = findViewById(R.id.iv_back);
        setBackIcon(backIcon);
        mLoadingProgress = (ProgressBar) findViewById(R.id.progress);
        mLoadingText = (TextView)findViewById(R.id.tv_loading);
        try {
            // Looks up setVigourStyle by reflection; on a progress bar class that lacks it, the
            // exception is logged and the default style stays.
            Method m = mLoadingProgress.getClass().getDeclaredMethod("setVigourStyle", boolean.class);
            m.invoke(mLoadingProgress, true);
        } catch (Exception e) {
            LogUtils2.e(TAG, "mProgress Exception is ："+e);
        }

        // Inflated with no parent; it is attached only when realAddAndShowContent adds it to
        // mShowContentLayout.
        mFullScreenCardView = (FullScreenCardView) LayoutInflater.from(this).inflate(R.layout.full_screen_card_layout, null);
        mFullScreenCardView.setPageListener(this);
        mFullScreenCardView.init();

        mShowContentLayout = (FrameLayout) findViewById(R.id.show_content_layout);
        // Hidden until animShow sets alpha back to 1.
        mShowContentLayout.setAlpha(0.0f);

        mParentViewNeedMargin = (RelativeLayout) findViewById(R.id.parent_view_need_margin);

        mFullScreenControllerView = (FullScreenControllerView) findViewById(R.id.controller_layout);
        mFullScreenControllerView.setStateCallback(this);
        mFullScreenControllerView.initialize();
        updateControllerMargin();
        mPreviewPicViewStub = (ViewStub) findViewById(R.id.preview_picture_view_stub);

        mFullScreenEditView = (FullScreenEditView) findViewById(R.id.edit_view_layout);
        mFullScreenEditView.setCallback(this);
        mFullScreenEditView.initViews();

        // Also inflated detached, so setAnimating can swap it with the card view in the same
        // frame.
        mFullScreenHotCommandView = (FullScreenHotCommandView) LayoutInflater.from(this).inflate(R.layout.full_screen_hot_command_layout, null);
        mFullScreenHotCommandView.setCallback(this);
        mFullScreenHotCommandView.initView();

        mRootLayout = findViewById(R.id.full_screen_root_layout);
        mHideBackgroundView = (ImageView) findViewById(R.id.background_hide_view);
        mShowBackgroundView = (ImageView) findViewById(R.id.background_show_view);
        mFestivalAnimViewStub = (ViewStub) findViewById(R.id.festival_anim_view_stub);

        // Needs the loading, content, controller and festival views assigned above, because it
        // resizes them on a foldable outer screen.
        updateBackground();
        // Needs mRootLayout, which is looked up just above.
        setupWindowInsets();
        // 拦截加载页上的点击
        mLoadingView.setOnClickListener(v -> {
            onLoadingViewClick(v);
        });
    }

    private void setBackIcon(ImageView v) {
        // In night mode a custom back drawable is padded 15 dp horizontally and 10 dp vertically;
        // otherwise the theme back button resource is used.
        if (SpecialStateBaseUtil.isNightModeUsed()) {
            int padLeftRight = AppLauncher.dpToPx(15);
            int padTopBottom = AppLauncher.dpToPx(10);
            v.setPadding(padLeftRight, padTopBottom, padLeftRight, padTopBottom);
            v.setImageResource(R.drawable.full_screen_second_page_back);
        } else {
            v.setImageResource(VigourThemeUtil.getTitleButtonResId(BbkTitleView.TITLE_BTN_BACK));
        }
    }

    private void updateBackground() {
        // On a tablet by day, the default bitmap is cropped to the area between the bars. Its
        // height is screen height minus navigation bar, status bar and 82 dp, clamped to the rows
        // left below the top offset: with a 2000 px bitmap, offset 80 and 1950 requested, 2030
        // exceeds 2000, so 1920 rows are taken.
        if (DeviceUtils.isTablet()) {
            if (AgentApplication.getContext().getResources().getBoolean(R.bool.night_mode)) {
                mLoadingBgView.setImageResource(R.color.pad_fullscreen_bg_night_color);
            } else {
                int marginTop = mUseZeroTopMargin ? 0 : DensityUtils.getStatusBarHeight(FullScreenInteractionActivity.this);
                int bgWidth = DensityUtils.getRealScreenWidth(FullScreenInteractionActivity.this);
                int bgHeight = DensityUtils.getRealScreenHeight(FullScreenInteractionActivity.this)
                        - DensityUtils.getNavigationBarHeight(AgentApplication.getContext()) - DensityUtils.getStatusBarHeight(AgentApplication.getContext()) - AppLauncher.dpToPx(82);
                Bitmap middleBmp = CardBackgroundManager.getInstance().createDefaultBitmap(false);
                // 截取符合屏幕的区域
                Bitmap newBmp = Bitmap.createBitmap(middleBmp, 0, marginTop,
                        Math.min(bgWidth, middleBmp.getWidth()),
                        marginTop + bgHeight > middleBmp.getHeight() ? middleBmp.getHeight() - marginTop : bgHeight);
                mLoadingBgView.setImageBitmap(newBmp);
            }
        }
        else if (DeviceUtils.isFoldable() && !DeviceUtils.isFoldInnerScreen()) {
            // On a foldable's outer screen, the content frame, controller, festival stub and
            // loading view all take the same pad content width.
            mShowContentLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pad_full_screen_content_width);
            mFullScreenControllerView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pad_full_screen_content_width);
            mFestivalAnimViewStub.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pad_full_screen_content_width);
            mLoadingView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.pad_full_screen_content_width);
            mLoadingBgView.setImageResource(R.color.full_screen_second_bkg);
        }
        else {
            mLoadingBgView.setImageResource(R.color.full_screen_second_bkg);
        }
    }

    private void setupWindowInsets() {
        // Transparent bars plus setDecorFitsSystemWindows(false) make the app apply every system
        // inset itself through setBottomMargin.
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent, null));
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent, null));
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        // The starting bottom margin is the bottom bar height when the navigation bar is on, 0
        // when it is off.
        setBottomMargin(NavBarManager.getInstance().isNavBarOn()? NavBarManager.getInstance().getBottomBarHeight() : 0);
        updateContentLayoutParams(false, false);

        try {
            // Called by reflection to turn off the system contrast scrim behind the transparent
            // navigation bar; where the method does not exist, the exception is logged.
            Method m = Window.class.getDeclaredMethod("setNavigationBarContrastEnforced", boolean.class);
            m.invoke(getWindow(), false);
        } catch (Exception e) {
            LogUtils2.e(TAG, "setNavigationBarContrastEnforced : ", e);
        }

        ViewCompat.setOnApplyWindowInsetsListener(mRootLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The first insets callback schedules a check 200 ms later using those insets;
                // further callbacks in that window are ignored, and the insets are always passed
                // on unconsumed.
                if (!mInsetsCallbackProcessing) {
                    mInsetsCallbackProcessing = true;
                    mIsImeVisibleChecker = TaskExecutor.getInstance().scheduleOnMainDelayed(() ->
                            onApplyWindowInsets(insets), 200, TimeUnit.MILLISECONDS);
                }
                return insets;
            }

            private void onApplyWindowInsets(WindowInsetsCompat insets) {
                // Only a visible IME changes the margin here: navigation bar inset plus the IME
                // height read through ReflectionUnit. The flags are cleared either way so the next
                // callback can schedule again.
                if (WindowInsetsUtils.isImeVisible(mRootLayout)) {
                    int immRealHeight = getImmRealHeight();
                    mInsetNavigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                    int realHeight = mInsetNavigationBarHeight + immRealHeight;
                    setBottomMargin(realHeight);
                    LogUtils2.i(TAG, "onApplyWindowInsets, immRealHeight: "+ immRealHeight
                            + ", insetNavigationBarHeight: " + mInsetNavigationBarHeight);
                }
                mIsImeVisibleChecker = null;
                mInsetsCallbackProcessing = false;
            }
        });

        // DISPATCH_MODE_STOP keeps the IME animation from being dispatched to child views; this
        // callback alone handles it.
        InsetsAnimationUtils.setImeAnimationCallback(mRootLayout, new WindowInsetsAnimationCompat.Callback(
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
            @Override
            public WindowInsetsCompat onProgress(WindowInsetsCompat insets,
                                                 List<WindowInsetsAnimationCompat> runningAnimations) {
                // The margin follows the IME inset but never drops below the navigation inset: IME
                // 300 and nav 120 gives 300, IME 40 gives 120.
                int insetProgressImmHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                mInsetNavigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
                if(insetProgressImmHeight < mInsetNavigationBarHeight) {
                    insetProgressImmHeight = mInsetNavigationBarHeight;
                }
                setBottomMargin(insetProgressImmHeight);
                mImmHeight = insetProgressImmHeight;
                return insets;
            }

            @Override
            public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation,
                                                                    WindowInsetsAnimationCompat.BoundsCompat bounds) {

                boolean isImeVisible = WindowInsetsUtils.isImeVisible(mRootLayout);
                if (mFullScreenEditView == null) {
                    return bounds;
                }

                // A running IME animation now owns the margin, so the pending debounced insets
                // check is cancelled.
                if (mIsImeVisibleChecker != null) {
                    mIsImeVisibleChecker.dispose();
                    mIsImeVisibleChecker = null;
                    mInsetsCallbackProcessing = false;
                }
                LogUtils2.i(TAG, "onStart isImeVisible = " + isImeVisible
                        + ", mFullScreenEditView.getVisibility() = " + mFullScreenEditView.getVisibility());

                // When the IME shows, the controller is hidden and the edit view is animated in if
                // gone; when it hides with recognition pending, the edit view is animated out.
                if (isImeVisible) {
                    if (mFullScreenControllerView != null
                            && mFullScreenControllerView.getVisibility() == View.VISIBLE) {
                        mFullScreenControllerView.setVisibility(View.GONE);
                    }
                    if (mFullScreenEditView.getVisibility() == View.GONE) {
                        FullScreenAnimationUtil.showEditView(mFullScreenEditView);
                    }
                } else {
                    if (mIsStartRecognize) {
                        FullScreenAnimationUtil.hideEditView(mFullScreenEditView);
                    }
                }
                boolean isInputShow = WindowInsetsUtils.isImeVisible(mRootLayout);
                mFullScreenEditView.setShowInputMethod(isInputShow);

                return bounds;
            }

            @Override
            public void onEnd(WindowInsetsAnimationCompat animation) {
                super.onEnd(animation);
                LogUtils2.i(TAG, "onEnd mIsStartRecognize = " + mIsStartRecognize
                        + ", KeyboardModeManager.getInstance().getKeyboardModeKey() = " + SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable());
                boolean isImeVisible = WindowInsetsUtils.isImeVisible(mRootLayout);

                // When the IME stays up, the margin is reset only if the measured IME plus
                // navigation height differs from the last progress value; when it went away, the
                // margin falls back to the navigation bar height.
                if(isImeVisible) {
                    int immRealHeight = getImmRealHeight();
                    int realHeight = immRealHeight + mInsetNavigationBarHeight;
                    LogUtils2.i(TAG, "imm Animation onEnd, insetProgressImmHeight: " + mImmHeight
                            + "immRealHeight: " + immRealHeight
                            + ", insetNavigationBarHeight: " + mInsetNavigationBarHeight);
                    if(realHeight != mImmHeight) {
                        setBottomMargin(realHeight);
                    }
                }
                if(!isImeVisible){
                    updateBottomMargin();
                }

                // Recognition queued by setCardExpanded starts now that the keyboard is closed; a
                // recognition already running in keyboard mode keeps the current views; otherwise
                // a hidden IME leaves edit mode.
                if (mIsStartRecognize) {
                    setEditMode(true);
                    return;
                }
                if (SpeechRecognizerHolder.getInstance().isKeyboardModeAvailable() && AgentServiceManager.getInstance().isRecognizing()) {
                    return;
                }
                if (!isImeVisible) {
                    setEditMode(false);
                }
            }
        });
    }

    private void updateBottomMargin() {
        // Bottom margin equals the navigation bar height reported by DensityUtils, with no IME
        // part.
        int realHeight = DensityUtils.getNavigationBarHeight(AgentApplication.getContext());
        LogUtils2.d(TAG, "updateBottomMargin: " + realHeight);
        setBottomMargin(realHeight);
    }

    @Override
    protected void onInit() {
        LogUtils2.v(TAG, "onInit mFirstActivityFlag："+presenter.getFirstActivityFlag());
        // Nothing runs when the presenter holds the first-activity flag.
        if (presenter.getFirstActivityFlag()) {
            return;
        }
        Map<String, String> datas = new HashMap<>();
        try {
            // The report path is the "from" extra when present and "03" when there is no such
            // extra.
            if (getIntent().getExtras() != null && getIntent().getExtras().get("from") != null) {
                String from = getIntent().getExtras().get("from").toString();
                datas.put("path", from);
                if ("02".equals(from)) {

                }
            } else {
                datas.put("path", "03");
            }
        } catch (Exception e) {
        }
        initData2();
        // The report is sent only when updateInstructionDialog returns true.
        if (AppSettings.getInstance().updateInstructionDialog()) {
            DataReportUtil.getInstance().scheduleReport("021|001|02|032", datas);
        }
    }

    private void initData2() {
        LogUtils2.d(TAG, "initData()");

        // Skipped while the command flag set by onNewIntent is on; otherwise the float window's
        // show-full-card flag is cleared.
        if (presenter.getCommandFlag()) {
            return;
        }
        FloatWindowManager.getInstance().setShowFullCardFlag(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here unless the last card is a volume card, in which case
        // default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                        && !(FloatFullscreenCardManager.getInstance().getLastCard() instanceof JoviVolumeCardData)) {
            dispatchVolumeKey(keyCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isCardViewShowing() {
        if (mFullScreenCardView != null) {
            return mFullScreenCardView.isPageShowing();
        }
        return false;
    }

    private void dispatchVolumeKey(final int keyCode) {
        // Runs off the main thread through TaskExecutor.
        TaskExecutor.getInstance().scheduleOnAsync(() -> adjustVolume(keyCode));
    }

    private void adjustVolume(int keyCode) {
        // Uses the TTS stream from the audio config, or STREAM_MUSIC while news or music is
        // active; FLAG_SHOW_UI shows the system volume panel. Only the two volume keys reach this
        // method, so direction is set for every call.
        int streamType = AudioConfigUtil.getTtsStreamType(getApplicationContext());
        if (AudioHelper.isNewsOrMusicActive(mAudioManager)) {
            streamType = AudioManager.STREAM_MUSIC;
        }
        Integer direction = null;
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            direction = AudioManager.ADJUST_LOWER;
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            direction = AudioManager.ADJUST_RAISE;
        }
        if (direction != null) {
            mAudioManager.adjustStreamVolume(streamType, direction, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void showCard(String content, String source, boolean exitFullScreenMode) {
        LogUtils2.d(TAG, "enterFullScreenEditView");
        AgentServiceManager.getInstance().stopRecognize();
        if (mFullScreenEditView != null && mFullScreenEditView.getVisibility() == View.VISIBLE) {
            mFullScreenEditView.refresh(content, exitFullScreenMode);
        } else {
            setEditViewVisible(true);
            if (mFullScreenEditView != null) {
                mFullScreenEditView.enterEdit(content, exitFullScreenMode);
            }
            if (!TextUtils.isEmpty(source)) {
                Map<String, String> report = new HashMap<>();
                report.put("source", source);
                report.put("button", "1");
                DataReportUtil.getInstance().scheduleReport("063|001|01|032", report);
            }
        }
        // With a flip card showing, the render-finished event is posted so the loading overlay is
        // taken down.
        if (mFullScreenCardView != null && mFullScreenCardView.cardData != null && mFullScreenCardView.cardData instanceof FlipCardData) {
            EventBus.getDefault().post(new SecondPageRenderFinshEvent(TAG + " enterFullScreenEditView"));
        }
    }

    @Override
    public void setCardExpanded(boolean isStartRecognize) {
        LogUtils2.d(TAG, "hideInputMethod imeVis = " + WindowInsetsUtils.isImeVisible(mRootLayout) + ", isStartRecognize = " + isStartRecognize);
        if (null != mFullScreenEditView) {
            mFullScreenEditView.setShowInputMethod(false);
        }
        if (WindowInsetsUtils.isImeVisible(mRootLayout)) {
            WindowInsetsUtils.hideIme(mRootLayout);
            mIsStartRecognize = isStartRecognize;
        } else {
            if (isStartRecognize) {
                if (mFullScreenEditView != null && mFullScreenEditView.getVisibility() == View.VISIBLE) {
                    setEditMode(true);
                } else {
                    AgentServiceManager.getInstance().startRecognize("14_keyboard_voice");
                }
            }
        }
    }

    @Override
    public void setEditMode(boolean fromKeyboard) {
        if (mFullScreenEditView != null && mFullScreenEditView.getVisibility() != View.GONE) {
            mFullScreenEditView.setVisibility(View.GONE);
            mFullScreenEditView.reset();
        }
        if (mFullScreenControllerView != null && !mHasRestoreMicView
                && mFullScreenControllerView.getVisibility() != View.VISIBLE) {
            mFullScreenControllerView.showControls();
            int imeBottom = WindowInsetsUtils.getInsetsBottom(mRootLayout, WindowInsetsCompat.Type.ime());
            int naviBottom = WindowInsetsUtils.getInsetsBottom(mRootLayout, WindowInsetsCompat.Type.navigationBars());
            setBottomMargin(WindowInsetsUtils.isImeVisible(mRootLayout)? imeBottom : naviBottom);
            updateContentLayoutParams(false, false);
        }
        // From the keyboard, keyboard mode is enabled, recognition starts and the controller is
        // made visible, even when mHasRestoreMicView blocked showControls above.
        if (fromKeyboard) {
            SpeechRecognizerHolder.getInstance().setKeyboardModeEnabled(true);
            AgentServiceManager.getInstance().startRecognize("14_keyboard_voice");
            if (mFullScreenControllerView != null
                    && mFullScreenControllerView.getVisibility() == View.GONE) {
                mFullScreenControllerView.setVisibility(View.VISIBLE);
            }
        }
        // Always cleared, so a stale request cannot trigger a second recognition in a later IME
        // animation.
        mIsStartRecognize = false;
    }

    @Override
    public void setAnimating(boolean informPresenter) {
        boolean mIsFullScreenShow = FullScreenStateHolder.getInstance().getKeepAlive();
        boolean mISAutoDismiss = FullScreenStateHolder.getInstance().getAutoDismiss();
        LogUtils2.d(TAG, "isFullScreenShow = " + mIsFullScreenShow + " , FullScreenStatusManager.getInstance().getIsSetListCardShow() = "
                + FullScreenStateHolder.getInstance().getBlurred()
                + " , FullScreenStatusManager.getInstance().getIsLoadMore() = " + FullScreenStateHolder.getInstance().getDimmed());

        ComponentName componentName = EventDispatcher.getInstance().getCurrentActivity();
        String currentClassName = componentName != null ? componentName.getClassName() : null;
        boolean defaultstart = VaPermissionActivity.class.getName().equals(currentClassName);

        // Without keepAlive, the update proceeds only when the current activity is
        // VaPermissionActivity and autoDismiss is true; both blurred and dimmed also stop it.
        if (!mIsFullScreenShow && (!defaultstart || (!mISAutoDismiss && defaultstart))) {
            return;
        }

        if (FullScreenStateHolder.getInstance().getBlurred() && FullScreenStateHolder.getInstance().getDimmed()) {
            return;
        }

        // A visible card list selects the hot command view. Otherwise the card view is used only
        // when informPresenter is false and at least one dialog exists, which also sets the
        // pending refresh flag read by onConfigurationChanged.
        if (FullScreenStateHolder.getInstance().getVisible()) {
            FullScreenStateHolder.getInstance().setPendingRefresh(false);
            mCurrentView = mFullScreenHotCommandView;
            mFullScreenCardView.onBack();
        } else {
            boolean isHaveCardData = FloatFullscreenCardManager.getInstance().getDialogCount() > 0;
            LogUtils2.d(TAG, "updateCardView isHaveCardData = " + isHaveCardData + ", isShowHotCommand = " + informPresenter);
            if (!informPresenter && isHaveCardData) { // 有指令交互
                FullScreenStateHolder.getInstance().setPendingRefresh(true);
                mCurrentView = mFullScreenCardView;
                mFullScreenHotCommandView.onHide();
            } else { //热词卡片展示
                FullScreenStateHolder.getInstance().setPendingRefresh(false);
                mCurrentView = mFullScreenHotCommandView;
                mFullScreenCardView.onBack();
            }
        }

        // The frame holds at most one child: an empty frame gets the chosen view; a child of the
        // same kind is just refreshed; a child of the other kind is removed first. Each path ends
        // with onRefresh and setCardExpanded(false), which hides the IME.
        if (mShowContentLayout.getChildCount() == 0 ) {
            realAddAndShowContent();
        } else {
            View currentView = (View) mCurrentView;
            if (mShowContentLayout.getChildAt(0) instanceof FullScreenHotCommandView) {
                if (currentView instanceof FullScreenHotCommandView) {
                    mCurrentView.onRefresh();
                    setCardExpanded(false);
                } else {
                    mShowContentLayout.removeAllViews();
                    realAddAndShowContent();
                }
            } else {
                if (currentView instanceof FullScreenHotCommandView) {
                    mShowContentLayout.removeAllViews();
                    realAddAndShowContent();
                } else {
                    mCurrentView.onRefresh();
                    setCardExpanded(false);
                }
            }
        }
    }

    /**
     * Message code that WeakHandler answers by calling realAddAndShowContent.
     */
    private final static int MESSAGE_ADD_VIEW = 17;
    private void realAddAndShowContent() {
        LogUtils2.i(TAG, "realAddAndShowContent");
        // Callers empty the frame first, because adding a view that already has a parent throws
        // IllegalStateException.
        if (mShowContentLayout != null && mCurrentView != null) {
            mShowContentLayout.addView((View)mCurrentView);
        }
        if (mCurrentView != null) {
            mCurrentView.onRefresh();
            setCardExpanded(false);
        }
    }

    @Override
    public void expandCard() {
        // Hides the controller while the card covers it; hideCard calls the controller's second
        // hide method.
        mFullScreenControllerView.hideWhenCovered();
    }

    @Override
    public void hideCard() {
        mFullScreenControllerView.hideWhenCoveredAgain();
    }

    private void exitWithAnim() {
        // overridePendingTransition has to follow finish() to replace the exit transition of that
        // finish.
        finish();
        overridePendingTransition(0, R.anim.transition_fullscreen_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish marks the card list visible; in this activity that makes setAnimating pick
        // the hot command view and refreshBackgroundData use the placeholder card.
        FullScreenStateHolder.getInstance().setVisible(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils2.i(TAG, "onWindowFocusChanged mAnimShowed = " + mAnimShowed + ", hasFocus = " + hasFocus);

        // The first focus plays the show animation unless the float animation's end already did;
        // every focus regained reapplies the controller margin.
        if (hasFocus && !mAnimShowed) {
            animShow();
        }

        if(hasFocus){
            updateControllerMargin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps out one layer at a time: an open card page is restored; then the picture
        // preview closes; then a second-level card goes back; only after that does the screen
        // exit, through system back on the lock screen and exitWithAnim elsewhere.
        if (isCardViewShowing()) {
            restoreCard();
            return;
        }

        FullScreenStateHolder.getInstance().setInEditMode(false);
        if (mPreviewPictureLayout != null && mPreviewPictureLayout.getVisibility() == View.VISIBLE) {
            mPreviewPictureLayout.showPreview(null, null, 0);
            mFinishFlag = false;
        } else {
            if (FullScreenStateHolder.getInstance().getKeepAlive() && mFullScreenCardView.hasSecondLevelCard()) {
                mFullScreenCardView.onBackPressed();
                mFinishFlag = false;
            } else {
                EventDispatcher.getInstance().resetCommandExecutor(2);

                // 锁屏状态下直接走系统返回
                if (SpecialStateBaseUtil.checkLockScreen(this)) {
                    super.onBackPressed();
                    mFinishFlag = true;
                } else {
                    exitWithAnim();
                    mFinishFlag = true;
                }
            }
        }
        // On API 31 and above a flagged exit also calls finish() directly, so the lock-screen path
        // through super.onBackPressed() ends in finish as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mFinishFlag) {
                finish();
            }
        }
        // Posted on every back press so a pending loading overlay is taken down.
        EventBus.getDefault().post(new SecondPageRenderFinshEvent(TAG + " onBackPressed"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullScreenInteractionEvent event) {
        if (event == null) {
            return;
        }
        LogUtils2.i(TAG, "onEvent event.getAction() = " + event.getAction());
        // Action 4 finishes; 3 closes any preview and opens the edit view with the event's
        // content; 2 opens the picture preview; 15 closes it; 16 refreshes the content view; 36
        // and 37 hide and restore the controller.
        switch (event.getAction()) {
            case 4:
                finish();
                break;
            case 3:
                if (mPreviewPictureLayout != null && mPreviewPictureLayout.getVisibility() == View.VISIBLE) {
                    mPreviewPictureLayout.showPreview(null, null, 0);
                }
                showCard(event.getAskContent(), event.getSource(), true);
                break;
            case 2:
                // The preview is inflated from its stub on first use only; later events reuse the
                // inflated view.
                if (mPreviewPictureLayout == null && mPreviewPicViewStub !=null) {
                    mPreviewPictureLayout = (FullScreenPictureView) mPreviewPicViewStub.inflate().findViewById(R.id.preview_picture_layout);
                    mPreviewPictureLayout.setCallback(this);
                    mPreviewPictureLayout.initView();
                }

                if(mPreviewPictureLayout != null) {
                    mPreviewPictureLayout.showPreview(event.getData(), event.getmDataDescriptionMappingMap(), event.getClickImageIndex());
                }
                if (WindowInsetsUtils.isImeVisible(mRootLayout)) {
                    setCardExpanded(false);
                }
                if (mFullScreenControllerView != null) {
                    mFullScreenControllerView.hideControls();
                }
                // Light bar flags are removed for the preview while mImmersive keeps its earlier
                // value, so action 15 can reapply it; action 39 is then posted.
                boolean immersive = mImmersive;
                setTouchEnabled(false);
                mImmersive = immersive;
                EventBus.getDefault().post(new FullScreenInteractionEvent(39));
                break;
            case 15:
                if (mPreviewPictureLayout != null && mPreviewPictureLayout.getVisibility() == View.VISIBLE) {
                    mPreviewPictureLayout.showPreview(null, null, 0);
                }
                // Controls come back only when the edit view is not open, since the edit view
                // replaces them.
                if (mFullScreenEditView == null || mFullScreenEditView.getVisibility() != View.VISIBLE) {
                    if (mFullScreenControllerView != null) {
                        mFullScreenControllerView.showControls();
                    }
                }
                setTouchEnabled(mImmersive);
                if (WindowInsetsUtils.isImeVisible(mRootLayout)) {
                    setCardExpanded(false);
                }
                break;
            case 16:
                // With informPresenter true, setAnimating picks the hot command view whenever it
                // gets past its early exits.
                setAnimating(true);
                break;
            case 36:
                if (mFullScreenControllerView != null) {
                    // mHasRestoreMicView blocks setEditMode from showing the controller until
                    // action 37 clears it.
                    mHasRestoreMicView = true;
                    mFullScreenControllerView.setVisibility(View.GONE);
                }
                break;
            case 37:
                if (mFullScreenControllerView != null) {
                    mFullScreenControllerView.setVisibility(View.VISIBLE);
                    mFullScreenControllerView.showControls();
                    mHasRestoreMicView = false;
                }
                break;
            default:
                break;
        }
    }

    public void calculateShowLayout(boolean recommend) {
        LogUtils2.i(TAG, "calculateShowLayout imeVIs= " + WindowInsetsUtils.isImeVisible(mRootLayout));
        if (mShowContentLayout == null) {
            LogUtils2.i(TAG, "calculateShowLayout mShowContentLayout is null");
            return;
        }

        // The edit view's visibility decides which bottom margin the content frame gets.
        boolean editShow = mFullScreenEditView != null && mFullScreenEditView.getVisibility() == View.VISIBLE;
        updateContentLayoutParams(editShow, recommend);
    }

    private void updateContentLayoutParams( boolean editViewShow, boolean show) {
        if (mShowContentLayout == null) {
            return;
        }
        LogUtils2.i(TAG, "updateContentLayoutParams isEdit= " + editViewShow + ", hasRecommend: " + show);
        // Bottom margin of the content frame: the edit view height while editing; otherwise the
        // smaller no-recommend margin when there are two or more dialogs or no recommendation is
        // shown or listed, and the recommend margin when one is. The task bar height is added and
        // params are set only when the result changes.
        int margin = (int) getResources().getDimension(R.dimen.full_screen_edit_view_height);
        if (!editViewShow) {

            int dialogSize = FloatFullscreenCardManager.getInstance().getDialogCount();
            if (dialogSize > 1) {
                margin = getResources().getDimensionPixelSize(R.dimen.full_content_margin_bottom_without_recommend);
            } else {
                if (mFullScreenControllerView != null && mFullScreenControllerView.getmFullRecommendView() != null) {
                    // Example: one dialog, recommend view gone and show false gives the
                    // no-recommend margin; show true gives the recommend margin.
                    if (!show && mFullScreenControllerView.getmFullRecommendView().getVisibility() != View.VISIBLE) {
                        margin = getResources().getDimensionPixelSize(R.dimen.full_content_margin_bottom_without_recommend);
                    } else {
                        margin = getResources().getDimensionPixelSize(R.dimen.full_content_margin_bottom);
                    }
                } else {

                    // Without a controller recommend view, the recommend list from the card
                    // manager decides; an empty or null list counts as none.
                    List<String> mAppRecommendContent = FloatFullscreenCardManager.getInstance().getRecommendList();
                    if (mAppRecommendContent == null || mAppRecommendContent.size() == 0) {
                        margin = getResources().getDimensionPixelSize(R.dimen.full_content_margin_bottom_without_recommend);
                    } else {
                        margin = getResources().getDimensionPixelSize(R.dimen.full_content_margin_bottom);
                    }
                }
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mShowContentLayout.getLayoutParams());
        int finalMargin = margin + DensityUtils.getTaskBarHeight();
        if (layoutParams.bottomMargin != finalMargin) {
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.rightMargin, finalMargin);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mShowContentLayout.setLayoutParams(layoutParams);
        }
    }
    public void onSendCommand(String inputContent) {
        // Forwards typed text to the presenter as a voice command.
        presenter.sendVoiceCommand(inputContent);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned so onCreate can read it back, and the first onResume compares it with the
        // current night mode to decide transparency.
        return SpecialStateBaseUtil.isNightModeUsed() ? 1 : 0;
    }

    @Override
    public void onFloatAnimStart(boolean canceled) {
        LogUtils2.d(TAG, "onFloatAnimStart");
        // Each float animation callback makes the root opaque and applies the entry background
        // once per intent.
        showCardBackgroundDelayedHelper();
    }

    @Override
    public void onFloatAnimProgress(float progress) {
        showCardBackgroundDelayedHelper();
    }

    @Override
    public void onFloatAnimEnd(boolean canceled, boolean enterOrExit) {
        LogUtils2.d(TAG, "onFloatAnimEnd");
        showCardBackgroundDelayedHelper();
        LogUtils2.i(TAG, "onFloatAnimEnd mAnimShowed = " + mAnimShowed);
        // Plays the show animation here if window focus has not already done it.
        if (!mAnimShowed) {
            animShow();
        }
    }

    private void showCardBackgroundDelayedHelper() {
        LogUtils2.d(TAG, "setBackground, mBackground: " + mBackground);
        // Root alpha is forced to 1 here, so a root left faded becomes visible again.
        if (mRootLayout != null && mRootLayout.getAlpha() != 1.0f) {
            mRootLayout.setAlpha(1.0f);
        }
        if (!mBackground) {
            mBackground = true;
            setFullScreenEnterBg();
        }
    }


    private void animShow() {
        LogUtils2.d(TAG, "activity animShow");
        // Returns without setting mAnimShowed when views are missing, so a later focus or
        // animation end tries again.
        if (mRootLayout == null || mShowContentLayout == null) {
            return;
        }
        mAnimShowed = true;
        mRootLayout.setAlpha(1.0f);
        mShowContentLayout.setTranslationY(0f);
        mShowContentLayout.setAlpha(1.0f);
        LogUtils2.i(TAG, "activiey animshow, WindowStyle: " + FullScreenStateHolder.getInstance().getWindowStyle());
        // Only window style 3 also applies the entry background here.
        if (FullScreenStateHolder.getInstance().getWindowStyle() == 3) {
            setFullScreenEnterBg();
        }
    }

    private void setFullScreenEnterBg() {
        if (mRootLayout != null) {
            // Background choice: the cached bitmap for the last card (none when hot command comes
            // first); failing that a placeholder for that card while the card list is not visible;
            // failing that the float window's default background.
            BaseCardData lastCard = mShowHotCommandFirst ? null : FloatFullscreenCardManager.getInstance().getLastCard();
            Bitmap background = CardBackgroundManager.getInstance().getCachedBitmapFor(lastCard);
            LogUtils2.d(TAG, "setFullScreenEnterBg, lastCardData: " + lastCard + ", background is null? : " + (background == null));
            Drawable bitmapDrawable = null;
            if (background == null) {
                if (!FullScreenStateHolder.getInstance().getVisible()) {
                    bitmapDrawable = CardBackgroundManager.getInstance().getPlaceholderDrawable(lastCard);
                }
                if (bitmapDrawable == null) {
                    bitmapDrawable = FloatWindowManager.getInstance().getDefaultBackground();
                }
            } else {
                bitmapDrawable = new BitmapDrawable(getResources(), background);
            }
            mRootLayout.setBackground(bitmapDrawable);
        }
    }

    @Override
    public void onBitmapCleared(Bitmap bitmap) {
        LogUtils2.i(TAG, "hideCardBackground");
        // The window and root drop to the default background at once while the old bitmap, shown
        // on the hide overlay, fades out; at the end the overlay is emptied and gone.
        getWindow().setBackgroundDrawable(FloatWindowManager.getInstance().getDefaultBackground());
        mRootLayout.setBackground(FloatWindowManager.getInstance().getDefaultBackground());
        mHideBackgroundView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        Animation fade = FullScreenAnimationUtil.createFadeAnimation(false);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.i(TAG, "hideCardBackground onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.i(TAG, "hideCardBackground onAnimationEnd");
                mHideBackgroundView.setImageDrawable(null);
                mHideBackgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any running fade on the overlay is cleared before the new one starts.
        mHideBackgroundView.clearAnimation();
        mHideBackgroundView.setVisibility(View.VISIBLE);
        mHideBackgroundView.startAnimation(fade);
    }

    private void refreshBackgroundData(boolean showHotCommand) {
        // The last card is used only when the card list is not visible, hot command is not
        // requested and at least one dialog exists; every other case applies a BaseCardData(-1).
        boolean isHaveCardData = FloatFullscreenCardManager.getInstance().getDialogCount() > 0;
        // 设置背景
        BaseCardData lastCard = null;
        if (!FullScreenStateHolder.getInstance().getVisible()
                && !showHotCommand && isHaveCardData) {
            lastCard = FloatFullscreenCardManager.getInstance().getLastCard();
        }
        if (lastCard == null) {
            lastCard = new BaseCardData(-1);
        }
        lastCard.setBySelf(true);
        CardBackgroundManager.getInstance().applyBackgroundByCard(lastCard);
    }

    @Override
    public void onDrawableChangedWithAnimation(Drawable drawable, boolean animEnabled) {
        // Without animation the drawable goes straight to the window and the root; with it, the
        // overlay fade runs.
        if (animEnabled) {
            showCardBackgroundDelayed(drawable);
        } else {
            getWindow().setBackgroundDrawable(drawable);
            mRootLayout.setBackground(drawable);
        }
    }

    @Override
    public void onBitmapChanged(Bitmap bitmap) {
        LogUtils2.i(TAG, "showCardBackground");
        // Marking the background as set keeps the float animation helpers from overwriting it.
        mCardBitmap = bitmap;
        mBackground = true;
        // While the loading overlay is up, the bitmap waits in mCardBitmap for
        // SecondPageRenderFinshEvent.
        if (mIsLoading) {
            return;
        }
        // The tips-shown flag is used once: the first bitmap after a launch from the minimized
        // float is set without a fade and the flag is cleared.
        if (AppSettings.getInstance().isTipsShown()) {
            AppSettings.getInstance().setTipsShown(false);
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            mRootLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
        } else {
            showCardBackgroundDelayed(new BitmapDrawable(getResources(), bitmap));
        }
        // 重置
        mCardBitmap = null;
    }


    @Override
    public void onDrawableChanged(Drawable drawable) {
        showCardBackgroundDelayed(drawable);
    }

    private void showCardBackgroundDelayed(Drawable drawable) {
        // The fade is started on the main thread through TaskExecutor.
        TaskExecutor.getInstance().scheduleOnMain(() -> showCardBackgroundAnim(drawable));
    }

    private void showCardBackgroundAnim(Drawable drawable) {
        // The new drawable fades in on the show overlay; at the end it becomes the window and root
        // background, and the overlay is emptied 30 ms later, so for that time both show the same
        // drawable.
        mShowBackgroundView.setImageDrawable(drawable);
        Animation fade = FullScreenAnimationUtil.createFadeAnimation(true);
        fade.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LogUtils2.i(TAG, "showCardBackground onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils2.i(TAG, "showCardBackground onAnimationEnd");
                getWindow().setBackgroundDrawable(drawable);
                mRootLayout.setBackground(drawable);
                TaskExecutor.getInstance().scheduleOnMainDelayed(this::clearShowBg, 30, TimeUnit.MILLISECONDS);
            }

            private void clearShowBg() {
                mShowBackgroundView.setImageDrawable(null);
                mShowBackgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mShowBackgroundView.setVisibility(View.VISIBLE);
        mShowBackgroundView.startAnimation(fade);
    }

    @Override
    public void preShow() {

    }

    @Override
    public void onClickNegative() {
        // A negative privacy dialog choice exits with the exit animation.
        exitWithAnim();
    }

    @Override
    public void onClickPositive() {

    }

    @Override
    public boolean onKeyListener(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns false so the dialog keeps its own key handling.
        return false;
    }

    @Override
    public void onDismissListener() {

    }

    /** Status style: true gives dark status bar icons on a light page, false light icons. */
    @Override
    public void onToggle(boolean state) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(state ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onResult(Object data) {
        if (mFestivalAnimView == null) {
            // The festival view is inflated lazily. Its source follows the current window style
            // with the same 3/2 mapping that setDisplayMode uses.
            mFestivalAnimView = (FestivalAnimView) mFestivalAnimViewStub.inflate();
            if (FullScreenStateHolder.getInstance().getWindowStyle() == 4) {
                mFestivalAnimView.setSource(3);
            } else {
                mFestivalAnimView.setSource(2);
            }
        }
        // AnimeModel data plays the festival animation and BaseCardData plays the card animation;
        // anything else only causes the view to be inflated.
        if (data instanceof AnimeModel) {
            mFestivalAnimView.showAnim((AnimeModel) data);
        } else if (data instanceof BaseCardData) {
            mFestivalAnimView.showCardAnim((BaseCardData) data);
        }
    }

    @Override
    public void onCancel() {
        // Nothing to hide while the festival view has never been inflated.
        if (mFestivalAnimView != null) {
            mFestivalAnimView.hideAnim();
        }
    }

    @Override
    public void onTrigger() {
        // A festival trigger finishes the screen.
        finish();
    }

    private void setEditViewVisible(boolean visible) {
        // The content frame margin is updated before visibility changes; the controller is hidden
        // or shown to match, except while the picture preview is visible.
        updateContentLayoutParams(visible,false);

        if (mFullScreenEditView != null) {
            mFullScreenEditView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (mFullScreenControllerView != null && !isEditMode()) {
            if(visible) {
                mFullScreenControllerView.hideControls();
            }
            else {
                mFullScreenControllerView.showControls();
            }
        }
    }

    /**
     * Set by event 36 and cleared by 37; while true setEditMode does not show the controller, and
     * isAnimating reports it.
     */
    private boolean mHasRestoreMicView;

    @Override
    public void setInputEnabled(boolean enabled) {
        // Also reapplies the margins with the bottom bar height, or 0 when the navigation bar is
        // off, so the new top margin takes effect at once.
        mUseZeroTopMargin = enabled;
        setBottomMargin(NavBarManager.getInstance().isNavBarOn()? NavBarManager.getInstance().getBottomBarHeight() : 0);
    }

    private void setBottomMargin(int bottomMargin) {
        // Top margin is the status bar height unless mUseZeroTopMargin is set, and is reapplied
        // with every bottom margin change.
        setContentMargins(mUseZeroTopMargin ? 0 : DensityUtils.getStatusBarHeight(FullScreenInteractionActivity.this), bottomMargin);
    }

    private void setContentMargins(int topMargin, int bottomMargin) {
        if(null == mParentViewNeedMargin) {
            return;
        }
        // The params keep the view at the parent's bottom, centred horizontally, with the given
        // top and bottom margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mParentViewNeedMargin.getLayoutParams());
        layoutParams.setMargins(layoutParams.leftMargin, topMargin,         // top
                layoutParams.rightMargin, bottomMargin);    // bottom
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mParentViewNeedMargin.setLayoutParams(layoutParams);
    }

    private int getImmRealHeight() {
        // A negative height from ReflectionUnit is clamped to 0, for example -1 gives 0.
        int immHei = ReflectionUnit.getImeHeight();
        if(immHei < 0) {
            immHei = 0;
        }
        return immHei;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenSecondPageEvent event) {
        LogUtils2.d(TAG, "OpenSecondPageEvent ,isLoading is "+mIsLoading);
        // Opens the loading overlay for a second page: the last child of the card view, if it is a
        // visible CommonPageView, animates out, the root fades to alpha 0.7 and the loading view
        // slides in.
        mIsLoading = true;
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mLoadingBgView != null) {
            mLoadingBgView.setVisibility(View.VISIBLE);
        }
        CommonPageView rightPageView = null;
        int secCardLayoutCount = mFullScreenCardView.getChildCount();
        if (secCardLayoutCount >= 1) {
            View secCardLayout = mFullScreenCardView.getChildAt(secCardLayoutCount - 1);
            if (secCardLayout instanceof CommonPageView) {
                rightPageView = (CommonPageView) secCardLayout;
            }
        }
        if (rightPageView != null && rightPageView.getVisibility() == View.VISIBLE) {
            Animation animation = FullScreenAnimationUtil.createOutCardEnterSecondSet(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtils2.d(TAG, "hideFirPageAnim onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    LogUtils2.d(TAG, "hideFirPageAnim onAnimationRepeat");
                }
            });
            rightPageView.startAnimation(animation);
        }
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LogUtils2.i(TAG, "showSecPageAnim onAnimationStart start");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LogUtils2.i(TAG, "showSecPageAnim onAnimationStart end,isLoading is "+mIsLoading);
                if (mLoadingProgress != null) {
                    mLoadingProgress.setVisibility(View.VISIBLE);
                }
                if (mLoadingText != null) {
                    mLoadingText.setVisibility(View.VISIBLE);
                }
                // If rendering already finished during the slide, the loading view is hidden once
                // the slide ends.
                if (!mIsLoading) {
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        Animator.AnimatorListener animatorListener2 = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The root stays dimmed at 0.7 whether the fade ends or is cancelled;
                // SecondPageRenderFinshEvent and collapseCard restore it.
                mRootLayout.setAlpha(0.7f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mRootLayout.setAlpha(0.7f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        FullScreenAnimationUtil.fadeOutView(mRootLayout, animatorListener2);
        FullScreenAnimationUtil.slideInView(mLoadingView, animatorListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NoBaseCardDataEvent event) {
        // Any bitmap waiting for the loading overlay is dropped and the placeholder card
        // background is applied instead.
        mCardBitmap = null;
        BaseCardData lastCard = new BaseCardData(-1);
        lastCard.setBySelf(true);
        CardBackgroundManager.getInstance().applyBackgroundByCard(lastCard);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SecondPageRenderFinshEvent event) {
        LogUtils2.d(TAG, "SecondPageRenderFinshEvent action is " + event.getmAction()+",isLoading is "+mIsLoading);
        // The sticky OpenSecondPageEvent is removed and the root made opaque on every
        // render-finished event.
        EventBus.getDefault().removeStickyEvent(new OpenSecondPageEvent());
        mRootLayout.setAlpha(1.0f);
        // Many callers post this event with no load pending; then only the loading views are
        // hidden.
        if (!mIsLoading) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
            if (mLoadingProgress != null) {
                mLoadingProgress.setVisibility(View.GONE);
            }
            if (mLoadingText != null) {
                mLoadingText.setVisibility(View.GONE);
            }
            return;
        }
        mIsLoading = false;
        // A bitmap parked during loading is applied now, by the same tips-shown rule as
        // onBitmapChanged.
        if (mCardBitmap != null) {
            if (AppSettings.getInstance().isTipsShown()) {
                AppSettings.getInstance().setTipsShown(false);
                getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), mCardBitmap));
                mRootLayout.setBackground(new BitmapDrawable(getResources(), mCardBitmap));
            } else {
                showCardBackgroundDelayed(new BitmapDrawable(getResources(), mCardBitmap));
            }
            mCardBitmap = null;
        }
        if (mLoadingBgView != null) {
            mLoadingBgView.setVisibility(View.GONE);
        }
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.GONE);
        }
        if (mLoadingText != null) {
            mLoadingText.setVisibility(View.GONE);
        }
        CommonPageView rightPageView = null;
        int secCardLayoutCount = mFullScreenCardView.getChildCount();
        if (secCardLayoutCount >= 1) {
            View secCardLayout = mFullScreenCardView.getChildAt(secCardLayoutCount - 1);
            if (secCardLayout instanceof CommonPageView) {
                rightPageView = (CommonPageView) secCardLayout;
            }
        }
        // A visible right page fades in before the loading view is hidden; if it ends or is
        // cancelled, the view is hidden; with no such page it is hidden at once.
        if (rightPageView != null && rightPageView.getVisibility() == View.VISIBLE) {
            Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    LogUtils2.d(TAG, "loadingEndInNextCardEnterSecond onAnimationEnd");
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    LogUtils2.d(TAG, "loadingEndInNextCardEnterSecond onAnimationCancel");
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            };
            FullScreenAnimationUtil.fadeInWithUpdate(rightPageView, animatorListener);
        } else {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    }


    private void updateControllerMargin() {
        if (mFullScreenControllerView == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFullScreenControllerView.getLayoutParams();
        // The controller's bottom margin is set to the task bar height; onCreate, onRestart and
        // window focus call this.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.rightMargin, DensityUtils.getTaskBarHeight());
        mFullScreenControllerView.setLayoutParams(layoutParams);
    }

    @Override
    public void collapseCard() {
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mRootLayout.setAlpha(1.0f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mRootLayout.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        // Fades the root back in and sets alpha 1 on end or cancel, undoing the 0.7 dim from
        // OpenSecondPageEvent.
        FullScreenAnimationUtil.fadeInView(mRootLayout, listener);
    }

    /**
     * Empty on purpose; the listener's presence is what makes the loading overlay take taps.
     */
    private static void onLoadingViewClick(View view) {
    }

    @Override
    public void onFloatStateChanged(boolean z) {
    }

    @Override
    public void onFloatAnimUpdate(boolean z, boolean z1) {
    }

}
