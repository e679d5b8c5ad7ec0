/*
 * Invisible placeholder activity that takes no input. It registers itself with AgentApplication as
 * the pending-finish activity and in the static shared with EmptyLockActivity, then finishes
 * itself 200 ms later. onDestroy clears both only if no newer placeholder has registered since.
 */
package com.vivo.agent.view.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.util.LogUtils2;

public class EmptyActivity extends Activity {
    private final String tag = "EmptyActivity";
    // Shared with EmptyLockActivity: the placeholder that registered last.
    static Activity sRegisteredInstance;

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
        // Window features and flags are set before super.onCreate, since requestFeature must be
        // called before content is added.
        super.onCreate(savedInstanceState);
        AgentApplication.setPendingFinishActivity(this);
        sRegisteredInstance = this;
        LogUtils2.d(tag, "empty create");
        // Posted on a Handler of the creating thread, so finish runs on the UI thread after 200
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200l);
    }

    @Override
    protected void onDestroy() {
        LogUtils2.d(tag, "empty onDestroy");
        super.onDestroy();
        // Clears the pending-finish reference once destroyed, if this instance is still the
        // registered one, so it is not held.
        if (sRegisteredInstance == this) {
            sRegisteredInstance = null;
            AgentApplication.setPendingFinishActivity(null);
        }
    }
}
