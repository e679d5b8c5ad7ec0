package com.vivo.agent.view.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.vivo.agent.base.handler.MainHandler;
import com.vivo.agent.executor.screen.ScreenExecutorController;
import com.vivo.agent.executor.screen.viewmodel.ScreenTtsViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen-reading floating window (button and panel). It owns the reading list's view model
 * and is the lifecycle its observers run in: started while shown, destroyed when released.
 * ScreenManager drives it: the floating button is added as an overlay window on show, the panel
 * (catalogue, timer, speed and voice) opens from the button and folds back into it, the batch mask
 * is shown while a batch adds pages, and the playback state is kept here and shown on the panel.
 */
public class ScreenFloatWindow implements LifecycleOwner, ViewModelStoreOwner {
    private final Context mContext;
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private final ViewModelStore mViewModelStore = new ViewModelStore();

    private ScreenExecutorController mController;
    private ScreenFloatButton mButton;
    private ScreenFloatPanel mPanel;
    private ScreenMaskWindow mMask;
    private String mFrom;
    private boolean mCollapsed = true;
    private boolean mPlaying;
    private boolean mLoading;
    private boolean mEntryEnabled;
    private boolean mPageSupported;
    private boolean mHeadReached;
    private boolean mTailReached;
    private int mSpeed;
    private String mSpeaker;
    private String mDefaultSpeaker;
    private List<String> mSpeakers = new ArrayList<>();
    private int mProgress;
    private int mTotal;
    private int mDuration;
    private int mBufferProgress;
    private int mPlayIndex;
    private int mCatchCount;

    public ScreenFloatWindow(Context context) {
        mContext = context;
        mLifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return mViewModelStore;
    }

    /** Adds the floating button; expanded shows the panel state at once. */
    public void show(boolean expanded, String from, ScreenExecutorController controller) {
        mController = controller;
        mFrom = from;
        mCollapsed = !expanded;
        if (mButton == null) {
            mButton = ScreenFloatButton.createFromContext(mContext);
        }
        mButton.show(true, controller);
        if (mPanel == null) {
            mPanel = ScreenFloatPanel.createPanel(mContext);
            mPanel.viewModel = new ViewModelProvider(this).get(ScreenTtsViewModel.class);
            mPanel.viewModel.getTtsBeans().observe(this, list -> mPanel.updateTtsList(list));
        }
        // The panel's window is added hidden; the button opens it.
        mPanel.showPanel(false, from, controller);
        if (expanded) {
            mCollapsed = true;
            expand();
        }
    }

    /** The button was tapped: the panel grows out of it while the button hides. */
    public void expand() {
        if (mPanel == null || !mCollapsed) {
            return;
        }
        mCollapsed = false;
        mButton.hideWithAnimation(null);
        mPanel.showFromEdge(null, mButton.isOnLeftSide());
    }

    public void dismiss() {
        if (mPanel != null) {
            mPanel.dismissAllDialogs();
            mPanel.release();
            mPanel = null;
        }
        if (mButton != null) {
            mButton.release();
            mButton = null;
        }
        cancelMask();
        mLifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        mViewModelStore.clear();
    }

    /** Collapsing folds the panel back into the button; expanding opens it. */
    public void setCollapsed(boolean collapsed) {
        if (!collapsed) {
            expand();
        } else if (!mCollapsed) {
            mCollapsed = true;
            if (mPanel != null && mButton != null) {
                mPanel.hideToEdge(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mButton != null) {
                            mButton.showWithAnimation(null);
                        }
                    }
                }, mButton.isOnLeftSide());
            }
        }
    }

    public boolean isCollapsed() {
        return mCollapsed;
    }

    public boolean isExpanded() {
        return !mCollapsed;
    }

    public void toggleBall(boolean show, int reason) {
        if (mButton != null) {
            mButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The button's ball and the panel's play button change on the main thread, whichever thread calls. */
    public void setPlayButtonStatus(boolean playing) {
        mPlaying = playing;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MainHandler.get().post(() -> setPlayButtonStatus(playing));
            return;
        }
        if (mButton != null) {
            mButton.setActive(playing);
        }
        if (mPanel != null) {
            mPanel.setPlayBtnStatus(playing);
        }
    }

    /** Whether the page in front can be added as a batch: the panel shows its add-list entry. */
    public void setPanelPlaying(boolean batchSupported) {
        if (mPanel != null) {
            mPanel.setListAddVisible(batchSupported);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void onPlayComplete() {
        setPlayButtonStatus(false);
    }

    public void onInCall() {
        setPlayButtonStatus(false);
    }

    public void showLoading() {
        mLoading = true;
        if (mPanel != null) {
            mPanel.setLoading(true);
        }
    }

    public void hideLoading() {
        mLoading = false;
        if (mPanel != null) {
            mPanel.setLoading(false);
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setEntryEnabled(boolean enabled) {
        mEntryEnabled = enabled;
    }

    public void setPageSupported(boolean supported) {
        mPageSupported = supported;
        if (mPanel != null) {
            mPanel.setReadThisEnabled(supported);
            mPanel.setAddSingleEnabled(supported);
        }
    }

    public void setHeadReached(boolean reached) {
        mHeadReached = reached;
    }

    public void setTailReached(boolean reached) {
        mTailReached = reached;
    }

    public void updateSpeedAndSpeaker(boolean changed, int speed, String speaker) {
        mSpeed = speed;
        mSpeaker = speaker;
        if (mPanel != null) {
            mPanel.updatePlayerState(mPlaying, speed, speaker);
        }
    }

    /** Shows the speed, kept within the panel's five levels (0..4); returns the speed shown. */
    public int applySpeed(int speed) {
        mSpeed = Math.max(0, Math.min(4, speed));
        if (mPanel != null) {
            mPanel.setSpeedIndex(mSpeed);
        }
        return mSpeed;
    }

    public void setSpeaker(String speaker) {
        mSpeaker = speaker;
        if (mPanel != null) {
            mPanel.setSpeakerType(speaker);
        }
    }

    public void setSpeakers(List<String> speakers, String current, String defaultSpeaker) {
        mSpeakers = speakers != null ? speakers : new ArrayList<String>();
        mSpeaker = current;
        mDefaultSpeaker = defaultSpeaker;
    }

    /** The speaker choice opens expanded. */
    public void showSpeakerPanel() {
        mCollapsed = false;
    }

    /** Progress in characters and the seconds played. */
    public void updateProgress(int progress, int total) {
        mProgress = progress;
        mTotal = total;
        if (mPanel != null) {
            mPanel.updateSeekProgress(progress, total);
        }
    }

    public void postUpdateProgress(int progress, int total) {
        updateProgress(progress, total);
    }

    public void setDuration(int duration) {
        mDuration = duration;
        if (mPanel != null) {
            mPanel.setTotalTime(duration);
        }
    }

    /** The length of the text being read: the progress bar's end. */
    public void setBufferProgress(int progress) {
        mBufferProgress = progress;
        if (mPanel != null) {
            mPanel.setMax(progress);
        }
    }

    public void setPlayIndex(int index) {
        mPlayIndex = index;
    }

    public void onDeleteResult(boolean deleted, boolean reading, boolean deleteAll) {
        if (deleteAll) {
            mProgress = 0;
            mDuration = 0;
            setPlayButtonStatus(false);
        }
    }

    public String getTitle() {
        return new ViewModelProvider(this).get(ScreenTtsViewModel.class).getTitle().getValue();
    }

    public Map<String, String> getReportMap() {
        Map<String, String> map = new HashMap<>();
        map.put("from", mFrom);
        return map;
    }

    /** "1" while playing over bluetooth, else "0". */
    public String getBluetoothStatusCode() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isBluetoothA2dpOn() ? "1" : "0";
    }

    public int getCatchCount() {
        return mCatchCount;
    }

    /** Starts a batch: the mask covers the screen while pages are added. */
    public void startBatch() {
        mCatchCount = 0;
        showBatchMask();
    }

    public void showBatchMask() {
        if (mMask == null) {
            mMask = ScreenMaskWindow.createInstance(mContext);
            mMask.attachToWindow(mController);
        }
        mMask.show();
    }

    public void setMaxNum(int num) {
        if (mMask != null) {
            mMask.setMaxNum(num);
        }
    }

    public void setMaskIndex(int index) {
        mCatchCount = index;
        if (mMask != null) {
            mMask.setProgress(index);
        }
    }

    public void showMaskNext() {
        if (mMask != null) {
            mMask.showContent();
        }
    }

    public void hideMaskDialog() {
        if (mMask != null) {
            mMask.forceHide();
        }
    }

    public void resetMaskDialog() {
        if (mMask != null) {
            mMask.resetAnimators();
        }
    }

    public void resetMask() {
        mCatchCount = 0;
        hideMaskDialog();
    }

    public void cancelMask() {
        if (mMask != null) {
            mMask.dismiss();
            mMask = null;
        }
    }
}
