/*
 * Manages the soft keyboard for a float window's EditText. showInputKeyboard focuses the field
 * and, if the first showSoftInput fails, retries every 100 ms. When the retries end, it schedules
 * a 300 ms check that dismisses the weakly held controller if that controller is still showing.
 * onWindowViewRemove disposes that pending check.
 */
package com.vivo.agent.floatwindow.viewmodel;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.floatwindow.view.callback.FloatWindowController;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class KeyBoardWindowViewModel {
    private static final String TAG = "KeyBoardWindowViewModel";
    private WeakReference<FloatWindowController> viewRef;
    private InputMethodManager inputMethodManager;
    private Disposable focusTask;

    public KeyBoardWindowViewModel(FloatWindowController floatWindowView) {
        viewRef = new WeakReference<>(floatWindowView);
    }

    public void onWindowViewShow() {
        LogUtils2.debug(TAG, "onWindowViewShow");
        // Stops the disappear engine's timer with source 9 while the keyboard window is shown.
        MinFloatDisappearEngine.getInstance().stopTimer(9);
    }

    public void onWindowViewRemove() {
        LogUtils2.debug(TAG, "onWindowViewRemove");
        if (focusTask != null && !focusTask.isDisposed()) {
            focusTask.dispose();
        }
    }

    /**
     * When the first showSoftInput succeeds, nothing more is scheduled. The retry runnable
     * compares tryCount before incrementing it: runs 1 to 9 re-post, and run 10 falls to the else
     * branch and logs 11. That makes at most 11 attempts, and the dismiss check runs after a
     * success or after the last attempt.
     */
    public void showInputKeyboard(final EditText editText) {
        LogUtils2.debug(TAG, "showInputKeyboard");
        editText.setFocusable(true);
        // post defers requestFocus to the view's message queue instead of calling it inline.
        editText.post(() -> requestEditFocus(editText));
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (!inputMethodManager.showSoftInput(editText, 0)) {
            editText.postDelayed(new Runnable() {
                int tryCount = 1;

                @Override
                public void run() {
                    LogUtils2.debug(TAG, "run: ");
                    editText.requestFocus();
                    if (!inputMethodManager.showSoftInput(editText, 0) && tryCount++ < 10) {
                        editText.postDelayed(this, 100);
                    } else {
                        LogUtils2.debug(TAG, "showInputKeyboard tryTimes: " + tryCount);
                        scheduleKeyboardCheck();
                    }
                }
            }, 100);
        }
    }

    private static void requestEditFocus(EditText editText) {
        editText.requestFocus();
    }

    /**
     * Replaces focusTask, so onWindowViewRemove can dispose only the latest check.
     */
    private void scheduleKeyboardCheck() {
        focusTask = TaskExecutor.getInstance().scheduleOnMainDelayed(this::dismissIfShowing, 300, TimeUnit.MILLISECONDS);
    }

    private void dismissIfShowing() {
        FloatWindowController view = viewRef.get();
        if (view != null && view.isShowing()) {
            view.dismiss();
        }
    }

    /**
     * A null EditText is ignored; the InputMethodManager is fetched lazily, as in
     * showInputKeyboard.
     */
    public void hideInputKeyBoard(EditText editText) {
        LogUtils2.debug(TAG, "hideInputKeyBoard editText= " + editText);
        if (editText != null) {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) AgentApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
