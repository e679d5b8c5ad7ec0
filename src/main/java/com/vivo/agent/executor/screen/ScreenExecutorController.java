package com.vivo.agent.executor.screen;

import android.animation.Animator;
import android.content.res.Configuration;

import java.util.Map;

/**
 * What the screen-reading float views (button, panel, mask, list, catalogue) ask of the reader:
 * ScreenManager implements it and hands it to the views when it shows them.
 */
public interface ScreenExecutorController {

    /** The play position of the given progress value (seek bar). */
    int resolveCode(int code);

    /** A seek starts from this progress value. */
    void setOverlayMode(int code);

    /** Seek to this progress value. */
    void updateProgress(int progress);

    /** Play or pause; catchNew catches the current page first. */
    void setPlaying(boolean play, boolean catchNew);

    /** Adds the current page to the list and plays it. */
    void addSingle();

    /** Adds a batch of articles, checking the list has room. */
    void addList();

    /** The panel's close button: the float window goes. */
    void closePanel();

    /** The float button was tapped: shows the panel. */
    void onFloatButtonClick(boolean forceStart, boolean reportRespond);

    /** The panel was shown, from the given entry. */
    void onPanelShow(boolean forceStart, boolean reportRespond, String via);

    /** The panel collapses to the float button. */
    void hidePanel(boolean animate, boolean byUser);

    /** Speaks a failure tip. */
    void speakTips(String tips);

    /** Speaks the sleep-timer finish tip. */
    void showTimerFinishTips(String tips);

    /** The sleep timer was set and runs. */
    void onTimerRunning();

    /** Reports an entry that was unavailable when tapped. */
    void reportUnavailable(String type);

    /** Stops the item at this index and selects it. */
    void setIconRes(int index);

    /** The chosen speed index. */
    void setSpeed(int speed);

    /** The chosen speaker; returns whether reading is paused. */
    boolean isPackageSupported(String speaker);

    /** "previous", "next", "rewind" or "forward". */
    void control(String operation);

    /** A batch event from the mask (0 retry, 1-3 end); returns a tip to show, or null. */
    String handleAction(int event, String error);

    /** The float window animates in (true) or out; listener runs at the end. */
    void animateFloatWindow(boolean show, Animator.AnimatorListener listener);

    /** Sends a data report. */
    void reportTaskEvent(String eventId, Map<String, String> params, int type);

    /** The panel came back to its main page: page support is read again. */
    void onBackToMain();

    /** The batch mask has been shown: the batch starts. */
    void onMaskShown();

    /** The catalogue dialog is about to show over the list. */
    void prepareScreen();

    /** Pauses the list. */
    void onPause();

    /** Pauses playback. */
    void hideOverlay();

    /** Reports the end of reading with its reason. */
    void recordName(String reason);

    void onConfigurationChanged(Configuration newConfig, boolean densityChanged);

    /** Refreshes the panel's speed, speakers and play state. */
    void setLayoutMode(int layoutMode);

    void onFloatButtonDetached(int reason);
}
