package com.vivo.agent.view.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.vivo.agent.R;
import com.vivo.agent.base.handler.MainHandler;
import com.vivo.agent.util.PhoneFinder;

/**
 * The find-phone page, shown over the lock screen while the phone rings, vibrates and blinks.
 * PhoneFinder ignores stops while this page runs, so ringing goes on until the user taps
 * "found" (or leaves the page), or until the 59 s PhoneFinder gives the ringing have passed, when
 * the page ends; then the page lets the stop through.
 */
public class FindPhoneActivity extends Activity {
    /** True from creation until the page ends. */
    public static volatile boolean isRunning;
    /** True while the page is in the foreground. */
    public static volatile boolean isShowing;
    /** True while the page has the phone ringing. */
    public static volatile boolean isFindingPhone;

    /** The ringing's end at 59 s, which PhoneFinder's own stop can't give while the page runs. */
    private final Runnable timeLimit = () -> {
        stopFinding();
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_find_phone);
        View found = findViewById(R.id.find_phone_found);
        found.setOnClickListener(v -> finish());
        isRunning = true;
        isFindingPhone = true;
        PhoneFinder.getInstance(this).startFinding();
        MainHandler.get().postDelayed(timeLimit, 59000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onPause() {
        isShowing = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MainHandler.get().removeCallbacks(timeLimit);
        stopFinding();
        super.onDestroy();
    }

    private void stopFinding() {
        if (isRunning) {
            isRunning = false;
            isFindingPhone = false;
            PhoneFinder.getInstance(this).stopFinding();
        }
    }
}
