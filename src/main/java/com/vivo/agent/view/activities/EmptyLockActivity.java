/*
 * Lock-screen variant of EmptyActivity that can show over the keyguard on API 27 and above and
 * finishes itself after 50 ms. It writes to EmptyActivity.sRegisteredInstance, so of the two
 * placeholders, only the one created last stays registered. A destroyed older instance therefore
 * does not clear a newer one's registration.
 */
package com.vivo.agent.view.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;

public class EmptyLockActivity extends Activity {
    private final String tag = "EmptyLockActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // full-screen window with transparent system bars that takes no input
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // setShowWhenLocked exists from API 27 (O_MR1); on older versions the call is skipped and
        // the window is not marked to show over the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
        super.onCreate(savedInstanceState);
        AgentApplication.setPendingFinishActivity(this);
        // Uses EmptyActivity's static so both placeholder types share one registration slot.
        EmptyActivity.sRegisteredInstance = this;
        LogUtils2.d(tag, "emptyLock create");
        // Finishes 50 ms after creation, on the creating thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        LogUtils2.d(tag, "emptyLock onDestroy");
        super.onDestroy();
        // Clears the pending-finish reference once destroyed, if this instance is still the
        // registered one, so it is not held.
        if (EmptyActivity.sRegisteredInstance == this) {
            EmptyActivity.sRegisteredInstance = null;
            AgentApplication.setPendingFinishActivity(null);
        }
    }
}
