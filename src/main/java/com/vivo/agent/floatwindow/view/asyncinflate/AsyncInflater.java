package com.vivo.agent.floatwindow.view.asyncinflate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.agent.util.LogUtils2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Inflates layouts on one background thread and hands each view to its listener on that thread,
 * so a main-thread caller waiting for the view is released as soon as it exists. A layout that
 * cannot be inflated off the main thread is not handed over; waiters then inflate it themselves.
 */
public class AsyncInflater {
    private static final String TAG = "AsyncInflater";

    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resid, ViewGroup parent);
    }

    private final LayoutInflater inflater;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public AsyncInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void inflate(int resid, ViewGroup parent, OnInflateFinishedListener listener) {
        executor.execute(() -> {
            try {
                View view = inflater.inflate(resid, parent, false);
                listener.onInflateFinished(view, resid, parent);
            } catch (RuntimeException e) {
                LogUtils2.w(TAG, "async inflate failed", e);
            }
        });
    }
}
