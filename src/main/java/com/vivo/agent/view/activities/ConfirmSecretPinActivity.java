/*
 * Asks the system settings screen to choose a secret lock and then carries out a pending request
 * once the user succeeds. start packs the target intent and request code into a launch intent.
 * onCreate makes this window transparent, non-focusable and non-touchable, and opens the chooser
 * only on a fresh start. A RESULT_OK for request code 0 either shows a contact card or launches
 * the target intent, while a result that is not OK reports a "permission_box" failure. The
 * activity finishes after any result.
 */
package com.vivo.agent.view.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.model.carddata.ViewContactCardData;

import java.io.Serializable;

public class ConfirmSecretPinActivity extends Activity {
    private Intent targetIntent;
    private int requestCode;

    public static void start(Intent targetIntent, int requestCode) {
        Intent intent = new Intent(AgentApplication.getContext(), ConfirmSecretPinActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("intent", targetIntent);
        // Started from the application context, so the new-task flag is added whenever
        // ActivityFlagUtil asks for it.
        if (ActivityFlagUtil.needNewTaskFlag()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // requestFeature has to be called before content is added, so the window is set up before
        // super.onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(Color.TRANSPARENT);
        //设置导航栏透明
        window.setNavigationBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);

        requestCode = getIntent().getIntExtra("requestCode", -1);
        targetIntent = getIntent().getParcelableExtra("intent");
        // On recreation the chooser was already launched, so only a fresh start opens it.
        if (savedInstanceState == null) {
            launchSecretLockChooser();
        }
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
    }

    private void launchSecretLockChooser() {
        final ComponentName secretLockCN = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(secretLockCN);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.android.contacts");
        intent.putExtras(bundle);
        // The caller's request code is forwarded, so handleSuccess runs only for callers that
        // passed 0.
        ActivityLauncher.startActivityForResultSafely(this, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent value) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    handleSuccess();
                    break;
                default:
                    break;
            }
        } else {
            EventDispatcher.getInstance().onResponseForFailure("permission_box");
        }
        finish();
    }

    private void handleSuccess() {
        if (null != targetIntent) {
            Serializable obj = targetIntent.getSerializableExtra("cardDate");
            if (obj instanceof ViewContactCardData) {
                ViewContactCardData viewContactCardData = (ViewContactCardData) obj;
                // Show type 1 readies the float window for a new card; any other type flags the
                // full-screen view instead.
                if (viewContactCardData.getShowType() == 1) {
                    FloatWindowManager.getInstance().prepareForNewCard();
                } else {
                    FullScreenStateHolder.getInstance().setHasNewCard(true);
                }
                EventDispatcher.getInstance().requestNlg(targetIntent.getStringExtra("successNlg"), true);
                EventDispatcher.getInstance().requestCardView(viewContactCardData);
            } else if (isLaunchable(targetIntent)) {
                // URI permission grant flags are stripped before the target intent is launched.
                targetIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                ActivityLauncher.startActivitySafely(this, targetIntent);
                EventDispatcher.getInstance().requestDisplay(targetIntent.getStringExtra("successNlg"));
            }
            // Success is reported whenever a target intent exists, even when it was neither a
            // contact card nor launchable.
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    private boolean isLaunchable(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        // An intent counts as launchable when it resolves to nothing, to an exported activity or
        // to another package, so only a non-exported activity of this app is refused.
        return info == null || info.exported || !getPackageName().equals(info.packageName);
    }
}
