/*
 * Decides, when run, whether the Jovi egg float window should be removed or shown over a given
 * activity. It combines the activity's own need for the float, whether the app is showing, whether
 * the egg or full-screen view is already visible, and the egg's position, all read from
 * FloatWindowManager and related holders. JoviHomeNewActivity gets its own rules: a flag gate, and
 * no allowed-activity or push-page check. Other activities must pass those checks, or the egg is
 * removed. Showing also needs the activity to be resumed. On every path that gets past the gates,
 * the manager's pending show task is reset at the end.
 */
package com.vivo.agent.floatwindow.egg;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.pushview.view.PushViewActivity;
import com.vivo.agent.util.LogUtils2;

import java.lang.ref.WeakReference;

public class JoviEggShowTask implements Runnable {

    /**
     * Holding the activity weakly lets it be collected while the task waits; run then logs and
     * returns.
     */
    private final WeakReference<Activity> activityRef;
    private final String tag = "JoviEggShowTask";
    /**
     * Captured at construction so the log still names the activity after it has been collected.
     */
    private final String activityName;

    public JoviEggShowTask(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.activityName = activity.getClass().getSimpleName();
    }

    @Override
    public void run() {
        Activity activity = activityRef.get();
        if (activity == null) {
            LogUtils2.d(tag, "jovi egg show task, but " + activityName + " acticity is null, invoke failed!!!");
            return;
        }

        if (SpecialStateBaseUtil.isMenuActivityInFoldableOpen(activity)) {
            LogUtils2.d(tag, "MenuActivity don't deal JoviEgg Task");
            return;
        }
        LogUtils2.d(tag, "execute JoviEggShowTask run mActivityName: " + activityName);
        // The value is read when the task runs, not when the task is created.
        boolean showFlag = AgentApplication.resumed;
        boolean pushPageShowFloat = true;
        // Only PushViewActivity can veto the float; for any other activity this stays true.
        if (activity.getClass() == PushViewActivity.class) {
            pushPageShowFloat = ((PushViewActivity) activity).canShowFloat();
        }
        boolean activityNeedShowFloat = SpecialStateBaseUtil.isActivityNeedShowJoviFloat(activity);
        boolean appNeedShowFloat = FloatWindowManager.getInstance().isAppShowing();
        boolean joviVisible = FloatWindowManager.getInstance().isMinFloatViewAttached() || FullScreenStateHolder.getInstance().getKeepAlive();
        boolean isJoviEggInCenter = FloatWindowManager.getInstance().isJoviEggInScreenCenter();
        // Matched by substring of the class description, so any class whose name contains this
        // text takes this branch.
        if (activity.getClass().toString().contains("JoviHomeNewActivity")) {
            LogUtils2.d(tag, activityNeedShowFloat + " , " + appNeedShowFloat + " , " + joviVisible
                    + ", isHideFragmentShow: " + FloatWindowManager.getInstance().isHideFragmentShow()
                    + ", isJoviEggInScreenCenter: " + isJoviEggInCenter);
            // Returning here also skips resetJoviEggShowTask at the end of run.
            if (!AgentFlags.enabled && !SpecialStateBaseUtil.isMultiWindowFlag()) return;
            if (!activityNeedShowFloat && appNeedShowFloat) {
                // remove jovi egg
                FloatWindowManager.getInstance().removeJoviFloatView();
            } else if (!appNeedShowFloat && activityNeedShowFloat && !joviVisible && !FloatWindowManager.getInstance().isHideFragmentShow()) {
                // show jovi egg
                tryShowJoviEgg(activity, showFlag);
            } else if (activityNeedShowFloat && appNeedShowFloat && !joviVisible && !isJoviEggInCenter) {
                // show jovi egg
                tryShowJoviEgg(activity, showFlag);
            }
        } else {
            // Activities outside the manager's allowed list always get the egg removed, whatever
            // the other flags say.
            boolean isTargetActivity = FloatWindowManager.getInstance().isAllowedActivity(activity.getComponentName().getClassName());
            LogUtils2.d(tag, activityNeedShowFloat + " , " + appNeedShowFloat + " , " + joviVisible + " , " + isTargetActivity
                    + ", isHideFragmentShow: " + FloatWindowManager.getInstance().isHideFragmentShow());
            if ((!activityNeedShowFloat && appNeedShowFloat) || !isTargetActivity) {
                // remove jovi egg
                FloatWindowManager.getInstance().removeJoviFloatView();
            } else if (!appNeedShowFloat && activityNeedShowFloat && !joviVisible && pushPageShowFloat && !FloatWindowManager.getInstance().isHideFragmentShow()) {
                // show jovi egg
                tryShowJoviEgg(activity, showFlag);
            } else if (activityNeedShowFloat && appNeedShowFloat && !joviVisible && !isJoviEggInCenter) {
                // show jovi egg
                tryShowJoviEgg(activity, showFlag);
            }
        }
        FloatWindowManager.getInstance().resetJoviEggShowTask();
    }

    /**
     * 显示前检查当前页面是否处于resume状态
     */
    private void tryShowJoviEgg(Activity activity, boolean showFlag) {
        // The manager's remove-task handling runs before the resume check, so it happens even when
        // the egg is then not shown.
        FloatWindowManager.getInstance().disposeJoviEggRemoveTask();
        if (isActivityResumed(activity)) {
            FloatWindowManager.getInstance().showJoviEgg(showFlag);
        }
    }

    /**
     * 检查页面是否处于resume生命周期中
     */
    private boolean isActivityResumed(Activity activity) {
        // Activities that are not LifecycleOwners are treated as resumed.
        boolean isResumed = true;
        if (activity instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            isResumed = Lifecycle.State.RESUMED == lifecycle.getCurrentState();
        }
        LogUtils2.d(tag, "isActivityInResumed: " + isResumed);
        return isResumed;
    }
}
