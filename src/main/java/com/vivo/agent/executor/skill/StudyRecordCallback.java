/*
 * Records a user's demonstration of a task in another app as a Skill and hands it back as JSON
 * through an ISkillCallback. startSkillLearning makes sure the accessibility service is on, then
 * prepareSkillLearning hooks raw input, accessibility events, an activity controller and system
 * broadcasts; stopLearningWithCode undoes all of that and reports the result with a status code.
 * Raw taps go through a GestureDetector and the saved touch-down nodes, accessibility clicks and
 * text changes go through SkillRecorder.buildAction, and activity starts become launch actions;
 * all of them end in SkillRecorder.addSkillAction, most after being posted to a private handler
 * thread. The flags isTouchDown and isScrolling, the last touch coordinates and the touch-down
 * node lists are shared between the input hook, that handler thread and the accessibility and
 * binder callbacks, and isTouchDown decides which of two competing click paths records a tap.
 */
package com.vivo.agent.executor.skill;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.vivo.actor.ISkillCallback;
import com.vivo.actor.sdk.AccessibilityUtil;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.handler.AsyncHandler;
import com.vivo.agent.base.model.bean.skill.ActionTypeAdapter;
import com.vivo.agent.base.model.bean.skill.ListViewInfo;
import com.vivo.agent.base.model.bean.skill.Skill;
import com.vivo.agent.base.model.bean.skill.Skill.SkillAction;
import com.vivo.agent.base.model.bean.skill.SkillStep;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.NavBarManager;
import com.vivo.agent.base.util.PackageConstants;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.executor.actor.ActorManager;
import com.vivo.agent.executor.softwarelock.SoftwareLockManager;
import com.vivo.agent.intentparser.appselector.DoubleAppUtils;
import com.vivo.agent.service.audio.AudioFocusManager;
import com.vivo.agent.util.AppLaunchUtil2;
import com.vivo.agent.util.AppStateUtils;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.custom.StudyToggleWindow;
import com.vivo.aiagent.aidl.IActivityControllerProxy;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance runs at most one recording at a time. isLearning is the guard, and the recorder,
 * the listeners and the handler thread are rebuilt for each session and released when the session
 * stops.
 */
public class StudyRecordCallback {
    private Context context;
    /**
     * Set only once accessibility is available and a new SkillRecorder exists, and cleared in
     * stopLearningWithCode. The broadcast receiver, the gesture listener and the activity
     * controller all check it before recording anything.
     */
    private boolean isLearning = false;

    private ISkillCallback skillCallback;
    private InputEventDispatcher inputHookManager;

    /**
     * Fed only with the touches that get past the toggle-window, input-method and launcher filters
     * in inputHookListener, so taps on those areas never reach gestureListener.
     */
    GestureDetector gestureDetector;
    /**
     * Read from the secure settings each time a session is prepared.
     */
    private String defaultInputMethod = "";

    /**
     * The "Executor" thread runs nearly all recording work. stopLearningWithCode quits it and sets
     * both fields to null, which is why the constructor, startSkillLearning, prepareSkillLearning
     * and onSingleTapUp each recreate it when either field is null.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private SkillRecorder recorder;
    private UserEventApi userEventApi;
    private Method getTargetUserIdMethod;
    private StudyToggleWindow toggleWindow;
    /**
     * A copy of the last ACTION_DOWN event, taken with MotionEvent.obtain so the start coordinates
     * and time are still available when the matching ACTION_UP arrives.
     */
    private MotionEvent scrollStartEvent;
    private InputMethodManager inputMethodManager;
    private String tag = "SkillManager";

    /**
     * Accessibility nodes found under the finger at ACTION_DOWN. The list is also the lock object
     * for itself and touchDownPaths, because it is filled on the input thread and read on the
     * handler thread.
     */
    private List<AccessibilityNodeInfo> touchDownNodes = new ArrayList<>();
    /**
     * Index-aligned with touchDownNodes: entry i is the layout path of node i, taken at touch-down
     * before the tap could change the screen.
     */
    private List<String> touchDownPaths = new ArrayList<>();

    /**
     * Package of the active window's root at the last ACTION_DOWN; onSingleTapUp tests it against
     * shouldIgnoreActivity.
     */
    private String touchDownPackageName = "";

    /**
     * True from an ACTION_DOWN until some path records or drops the tap. Whichever path clears it
     * first wins: an accessibility click, the delayed coordinate click in onSingleTapUp, or a
     * scroll.
     */
    private boolean isTouchDown = false;
    private boolean isScrolling = false;
    /**
     * Persisted under the preference "first_scroll_action", so the scroll tip in appendScrollEvent
     * appears only once on the device, not once per session.
     */
    private boolean firstScrollDone;
    /**
     * Set at ACTION_DOWN when the recorder already holds at least one action, and reset when
     * learning stops.
     */
    private boolean hasExistingActions = false;

    private float touchDownX = -1f;
    private float touchDownY = -1f;
    /**
     * Coordinates of the last ACTION_UP or ACTION_CANCEL. They pick which node a tap meant, both
     * in buildAction and in the delayed click of onSingleTapUp.
     */
    private float lastTouchX = -1f;
    private float lastTouchY = -1f;
    /**
     * Time of the last user action. Touch releases, resumes, text input and the handled broadcasts
     * all update it.
     */
    private long lastActionTime = 0;
    /**
     * Milliseconds between the last two touch releases, measured at each ACTION_UP or
     * ACTION_CANCEL; addSkillAction copies it into the wait time of type 4 actions.
     */
    private long actionTimeGap = 0;
    private long activityStartTime = 0;
    private int pressTimeoutMs = 1200;
    private int maxWaitTimeMs = 8000;
    /**
     * Real screen height in pixels, used by isTouchInInputMethod to measure a touch's distance
     * from the bottom edge.
     */
    private int screenHeight = 0;

    /**
     * Limit on counted actions per recording. Reaching it ends the session with code 4; see
     * addSkillAction for which actions count.
     */
    private final int maxSkillActions = 20;

    /**
     * Lets unregisterReceiver run only after registerReceiver has actually registered, so a stop
     * without a prepared session does not try to unregister.
     */
    private boolean receiverRegistered = false;

    /**
     * Builds the parts that outlive a single session: the gesture detector, the toggle window
     * wired back to this object, the input method manager, the screen height and the first handler
     * thread.
     */
    public StudyRecordCallback(Context ctx) {
        gestureDetector = new GestureDetector(AgentApplication.getContext(), gestureListener);
        this.context = ctx;
        this.toggleWindow = new StudyToggleWindow(ctx);
        toggleWindow.setCallback(this);
        inputMethodManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Loads the installed input methods up front; addLauncherAction later asks
        // PayloadBuilder.isInstalledInputMethod about a package before it force-stops it.
        PayloadBuilder.loadInputMethodList(ctx);
        screenHeight = DensityUtils.getRealScreenHeight(ctx);
        if (handler == null || handlerThread == null) {
            handlerThread = new HandlerThread("Executor");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // Restores whether the one-time scroll tip has already been shown on this device.
        firstScrollDone = (boolean) AgentPreferences.getDefaultValue("first_scroll_action", false);
    }

    /**
     * Reads the intent's target user through the reflected method Intent.getTargetUserId, caching
     * the Method after the first lookup. It returns -1 for a null intent or when reflection fails;
     * addLauncherAction compares the result with PackageConstants.maxCount to set the clone flag.
     */
    private int getTargetUserId(Intent intent) {
        if (intent == null) {
            return -1;
        }
        try {
            if (getTargetUserIdMethod == null) {
                getTargetUserIdMethod = Intent.class.getDeclaredMethod("getTargetUserId");
            }
            return (Integer) getTargetUserIdMethod.invoke(intent);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils2.error(tag, "", e);
            return -1;
        }
    }

    private void setToggleWindowShown(boolean shown) {
        if (toggleWindow != null) {
            if (shown) {
                toggleWindow.show();
            } else {
                toggleWindow.hide();
            }
        }
    }

    private void showTip(String msg) {
        showTipSticky(msg, false);
    }

    /**
     * The flag is passed through to the toggle window as is; only the max-skill tip in
     * addSkillAction passes true.
     */
    private void showTipSticky(String msg, boolean refreshImageOnly) {
        if (toggleWindow != null) {
            toggleWindow.showTip(msg, refreshImageOnly);
        }
    }

    private void showMessage(String msg) {
        if (toggleWindow != null) {
            toggleWindow.showToast(msg);
        }
    }

    /**
     * Does nothing while a session is running. The Home screen is opened first so the
     * demonstration starts from the launcher. If the accessibility service is already on, state is
     * set at once and the controller and listeners are installed 300 ms later; otherwise the same
     * setup waits for the service to bind.
     */
    public void startSkillLearning(ISkillCallback callback) {
        LogUtils2.info(tag, "startSkillLearning : " + isLearning);
        if (!isLearning) {
            if (handler == null || handlerThread == null) {
                handlerThread = new HandlerThread("Executor");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
            handler.removeCallbacks(null);
            AppLaunchUtil2.goToHome();
            if (ActorManager.getInstance().isAccessibilityEnable()) {
                skillCallback = callback;
                isLearning = true;
                isTouchDown = false;
                recorder = new SkillRecorder();
                userEventApi = ActorManager.getInstance().getUserEventApi();
                // The 300 ms delay runs on the Executor thread, so the activity controller and the
                // input hook go in only after the Home screen has had time to open.
                handler.postDelayed(() -> {
                    SoftwareLockManager.getInstance().setActivityController(activityController);
                    prepareSkillLearning();
                }, 300L);
            } else {
                // The listener repeats the setup from the enabled branch, but only when binding
                // succeeds; if it fails, no session starts and isLearning stays false.
                ActorManager.getInstance().registerAasListener(new ActorManager.AasServiceListener() {
                    @Override
                    public void onBind(boolean result) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            AsyncHandler.getHandler().removeCallbacks(reToggleRunnable);
                        }
                        if (result) {
                            skillCallback = callback;
                            isLearning = true;
                            isTouchDown = false;
                            recorder = new SkillRecorder();
                            userEventApi = ActorManager.getInstance().getUserEventApi();
                            SoftwareLockManager.getInstance().setActivityController(activityController);
                            handler.postDelayed(() -> prepareSkillLearning(), 300L);
                        }

                    }
                });
                // Turning the service on is what makes onBind fire. On Android R and later,
                // reToggleRunnable runs 2000 ms later unless onBind removes it first.
                ActorManager.getInstance().toggleActorAccessiblitySettings(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    AsyncHandler.getHandler().removeCallbacks(reToggleRunnable);
                    AsyncHandler.postDelayed(reToggleRunnable, 2000);
                }
            }
        }
    }

    /**
     * Runs on the Executor thread after the start delay. It installs the raw input hook, registers
     * the recorder for accessibility events, registers the broadcast receiver, shows the toggle
     * window and sets the persist.sys.agent_skill_learning property to "yes".
     */
    private void prepareSkillLearning() {
        if (handler == null || handlerThread == null) {
            handlerThread = new HandlerThread("Executor");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        if (inputHookManager == null) {
            inputHookManager = new InputEventDispatcher();
        }
        inputHookManager.setInputEventListener(inputHookListener);
        defaultInputMethod = Settings.Secure.getString(AgentApplication.getContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        LogUtils2.info(tag, "perpareSkillLearning");
        // The recorder receives the accessibility clicks and text changes for the whole session
        // until resetUserEvents refreshes the windows on stop.
        addEventListener(recorder);

        registerReceiver();

        setToggleWindowShown(true);
        // Starts the gap clock so that the first back action gets its wait time measured from when
        // recording began.
        lastActionTime = System.currentTimeMillis();
        SystemProperties.set("persist.sys.agent_skill_learning", "yes");
    }

    public void stopSkillLearning() {
        stopLearningWithCode(0);
    }

    /**
     * Ends the session and always calls the callback, with an empty string when nothing was kept.
     * The codes used here are 0 for a user stop, 4 when the action limit is reached, 8 for
     * interruptions such as a lock, call, alarm, power key, password field or WebView, 16 for
     * switching apps, and -1 when a recorded launch fails. With -1 the recorded actions are thrown
     * away.
     */
    private void stopLearningWithCode(int code) {
        LogUtils2.info(tag, "stopSkillLearning : " + code + " ; isTouchDown : " + isTouchDown);
        // A touch that is still pending when the stop comes was never recorded, so the user is
        // told they tapped too fast.
        if (isTouchDown) {
            showMessage(AgentApplication.getContext().getString(R.string.study_record_click_fast));
        }
        SystemProperties.set("persist.sys.agent_skill_learning", "no");
        hasExistingActions = false;
        String skillStr = "";
        if (isLearning && recorder != null) {
            isLearning = false;
            // optimizeSkill runs only on a session that was still active, and JSON is produced
            // only if at least one action survives; an empty result gives an empty string.
            if (code != -1) {
                Skill skill = optimizeSkill(recorder.getSkill());
                if (skill != null && skill.getActions().size() > 0) {
                    skillStr = skillToJson(skill);
                }
            }
        }
        if (inputHookManager != null) {
            inputHookManager.release();
        }
        if (LogUtils2.DEBUG) {
            if (skillStr != null) {
                List<SkillStep> list = PayloadBuilder.parseSkillSteps(skillStr);
                if (list != null) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        LogUtils2.info(tag, "LIST : " + list.get(i).pos + " ; " + list.get(i).content);
                    }
                }
            }
        }
        // Teardown runs even when no session was active: input hook, accessibility listener,
        // receiver, activity controller, accessibility service and toggle window are all released
        // or turned off before the callback.
        resetUserEvents();
        unregisterReceiver();
        SoftwareLockManager.getInstance().setActivityController(null);
        ActorManager.getInstance().unregisterAasListener();
        ActorManager.getInstance().toggleActorAccessiblitySettings(false);
        setToggleWindowShown(false);
        isLearning = false;
        // A RemoteException from the remote callback is logged and not thrown, so the node and
        // handler cleanup below still runs.
        if (skillCallback != null) {
            try {
                skillCallback.onSkillLearning(skillStr, code);
            } catch (RemoteException e) {
                LogUtils2.error(tag, "", e);
            }
        }
        if (touchDownNodes != null) {
            synchronized (touchDownNodes) {
                touchDownNodes.clear();
            }
        }
        // Pending posts are removed and the thread is quit, then both fields are set to null.
        // Later code that needs the handler must rebuild it, as startSkillLearning and
        // onSingleTapUp do.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler != null && handlerThread != null) {
            handlerThread.interrupt();
            handlerThread.quit();
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * Listens for the dialog-close, keyguard, alarm, incoming-call and input-method enter
     * broadcasts that systemEventReceiver turns into actions or stops. It registers as exported,
     * since these broadcasts come from other apps.
     */
    private void registerReceiver() {
        if (context != null) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            filter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
            filter.addAction("com.cn.google.AlertClock.ALARM_ALERT_begin");
            filter.addAction("com.cn.google.AlertClock.ALARM_ALERT");
            filter.addAction("com.android.Phone.onNewRingingConnection");
            filter.addAction("android.inputmethodservice.enter_action");
            ActivityLauncher.registerReceiverWithFlags(context, systemEventReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    /**
     * Unregisters at most once per registration, because receiverRegistered is cleared first.
     */
    private void unregisterReceiver() {
        if (systemEventReceiver != null && context != null && receiverRegistered) {
            receiverRegistered = false;
            ActivityLauncher.unregisterReceiverSafely(context, systemEventReceiver);
        }
    }

    private void addEventListener(AccessibilityEventListener2 l) {
        if (userEventApi != null) {
            userEventApi.registerListener(l);
        }
    }

    private void resetUserEvents() {
        if (userEventApi != null) {
            userEventApi.refreshWindows();
        }
    }

    /**
     * True for this app, the launcher or any home app, system UI, the dual-app chooser and
     * password activities, the package installer, children mode, super power saving, the up-slide
     * panel and an empty package name. Those screens never give actions.
     */
    private boolean shouldIgnoreActivity(String pkgName, String className) {
        return AgentApplication.getContext().getPackageName().equals(pkgName) || "com.bbk.launcher2".equals(pkgName)
                || "com.android.systemui".equals(pkgName) || "com.android.internal.app.DoubleAppResolverActivity".equals(className)
                || "com.vivo.settings.secret.PasswordActivity".equals(className)
                || "com.vivo.settings.secret.PasswordActivityUD".equals(className)
                || TextUtils.isEmpty(pkgName) || "com.android.packageinstaller".equals(pkgName)
                || "com.vivo.childrenmode".equals(pkgName) || "com.bbk.SuperPowerSave".equals(pkgName)
                || AppLaunchUtil2.isHomeApp(pkgName, AgentApplication.getContext())
                || "com.vivo.upslide".equals(pkgName);
    }

    /**
     * Builds a new Skill from the recorded one in a single pass. Type 2 and type 1 actions equal
     * to the next action are dropped, so a run of equal ones keeps only its last. A type 8 action
     * followed by a type 0 action takes over the next one's view fields, and that next action is
     * skipped. Example: types [2a, 2a, 8, 0, 4] become [2a, 8 with the 0's resource id, class,
     * text, description and path, 4].
     */
    private Skill optimizeSkill(Skill skill) {
        Skill skillRet = new Skill();
        int size = skill.getActions().size();
        for (int i = 0; i < size; i++) {
            Skill.SkillAction skillAction = skill.getActions().get(i);
            Skill.SkillAction nextSkillAction = null;
            if (i < skill.getActions().size() - 1) {
                nextSkillAction = skill.getActions().get(i + 1);
            }
            // equalsTo is called with null for the last action, so a final type 2 action is always
            // kept unless equalsTo treats null as equal.
            if ((skillAction.actionType == 2 && skillAction.equalsTo(nextSkillAction))) {
                continue;
            } else if (skillAction.actionType == 8 && nextSkillAction != null && nextSkillAction.actionType == 0) {
                skillAction.setViewInfo(nextSkillAction.resourceId, nextSkillAction.className, nextSkillAction.viewText, nextSkillAction.contentDesc, nextSkillAction.layoutPath);
                skillRet.addAction(skillAction);
                // Skips the type 0 action whose view fields were just copied into the type 8
                // action.
                i++;
            } else if (skillAction.actionType == 1 && skillAction.equalsTo(nextSkillAction)) {
                continue;
            } else {
                LogUtils2.debug(tag, "action : " + skillAction);
                skillRet.addAction(skillAction);
            }
        }
        return skillRet;
    }

    /**
     * Integers are written through ActionTypeAdapter and Floats through FloatTypeAdapter, so every
     * float field equal to 0 is written as JSON null.
     */
    public String skillToJson(Skill skill) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class, new ActionTypeAdapter()).registerTypeAdapter(Float.class, new FloatTypeAdapter()).create();
        String json = gson.toJson(skill);
        LogUtils2.debug(tag, "skill json : " + json);
        return json;
    }

    public boolean isLearning() {
        return isLearning;
    }


    /**
     * Collects every node under (x, y) in the active window and records each node's layout path at
     * the same index. buildAction and the delayed tap in onSingleTapUp read both lists later,
     * after the screen may have changed. If the root node is null the lists are left as they were.
     */
    public void captureNodesAtPosition(float x, float y) {
        if (userEventApi != null) {
            AccessibilityNodeInfo rootNode = userEventApi.getRootNode();
            if (rootNode != null) {
                touchDownPackageName = rootNode.getPackageName() != null ? rootNode.getPackageName().toString() : "";
                synchronized (touchDownNodes) {
                    touchDownNodes.clear();
                    touchDownPaths.clear();
                    AccessibilityUtil.getNodeListByPosition(touchDownNodes, rootNode, x, y);
                    for (int i = 0, size = touchDownNodes.size(); i < size; i++) {
                        LogUtils2.info(tag, "mTouchDownNodeList : " + touchDownNodes.get(i));
                        touchDownPaths.add(AccessibilityUtil.getLocalPathSafe(touchDownNodes.get(i)));
                    }
                    LogUtils2.info(tag, "touch up : " + touchDownNodes.size() + " ; node : " + touchDownNodes.size());
                }
            }
        }
    }

    /**
     * Touch-hook scrolls, which are the only callers shown here and pass false, only trigger the
     * one-time scroll tip and are never recorded. When the flag is true, a scroll is recorded only
     * if it is mostly vertical, and only if isTouchDown is still set when the posted task runs.
     */
    public void appendScrollEvent(MotionEvent start, MotionEvent end, boolean isFromAccessibility) {
        if (start != null && end != null) {
            if (!isFromAccessibility) {
                if (!firstScrollDone) {
                    firstScrollDone = true;
                    AgentPreferences.putDefaultValue("first_scroll_action", true);
                    if (isLearning && toggleWindow != null && !toggleWindow.isPressed()) {
                        showMessage(context.getResources().getString(R.string.study_record_scroll_tips));
                    }
                }
                return;
            }
            float deltaX = Math.abs(end.getX() - start.getX());
            float deltaY = Math.abs(end.getY() - start.getY());
            LogUtils2.info(tag, "appendScrollEvent : " + deltaX + " ; deltaY : " + deltaY + " ; isTouchDown : " + isTouchDown);
            // Requires horizontal travel under a quarter of vertical travel. Example: dx 20, dy
            // 100 gives 0.2 and is recorded; dx 30, dy 100 gives 0.3 and is dropped. A purely
            // horizontal move with dy 0 is skipped before dividing.
            if (deltaY != 0 && (deltaX / deltaY) < 0.25f) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isTouchDown) {
                            isTouchDown = false;
                            recorder.addScrollAction(start.getX(), start.getY(), end.getX(), end.getY(), end.getEventTime() - start.getEventTime());
                        }
                    }
                });
            }
        }
    }

    /**
     * Treats a touch as inside the keyboard when its distance from the bottom edge is less than
     * the visible keyboard height plus the navigation bar height. Example: screen 2400, keyboard
     * 900, bar 100: y 1450 is 950 from the bottom and counts as inside, y 1300 is 1100 and does
     * not. With no keyboard shown, this is always false.
     */
    public boolean isTouchInInputMethod(MotionEvent ev) {
        if (inputMethodManager != null && ev != null) {
            int inputMethodHeight = inputMethodManager.getInputMethodWindowVisibleHeight();
            if (inputMethodHeight > 0) {
                float touchDistance = screenHeight - ev.getY();
                if (touchDistance < (inputMethodHeight + NavBarManager.getInstance().getBottomBarHeight())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the node has a resource id, text or content description; buildAction uses it to
     * decide whether a clickable parent can identify a click by itself.
     */
    private boolean hasIdentifiableContent(AccessibilityNodeInfo node) {
        if (node == null) {
            return false;
        }
        String idName = node.getViewIdResourceName();
        String text = node.getText() != null ? node.getText().toString() : "";
        String desc = node.getContentDescription() != null ? node.getContentDescription().toString() : "";
        return !TextUtils.isEmpty(idName) || !TextUtils.isEmpty(text) || !TextUtils.isEmpty(desc);
    }

    /**
     * Turns system broadcasts into recorded actions or stops. A dialog close adds a type 3 action,
     * and an input-method enter adds a type 66 action, both only while learning. A screen lock,
     * alarm or incoming call stops the session with code 8.
     */
    private BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    // Both recording cases post to the handler so the action is added in order
                    // with the other actions on the Executor thread.
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        String reason = intent.getStringExtra("reason");
                        LogUtils2.info(tag, "reason =" + reason);
                        if (isLearning()) {
                            lastActionTime = System.currentTimeMillis();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recorder.addSkillAction(new Skill.SkillAction(3));
                                }
                            });
                        }
                        break;
                    // The keyguard broadcast stops recording only when checkLockScreen reports the
                    // screen as locked, so an unlock does not end the session.
                    case "com.vivo.action.KEYGUARD_STATE_CHANGED":
                        if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                            stopLearningWithCode(8);
                        }
                        break;
                    // These three cases stop the session even when no session is running;
                    // stopLearningWithCode then only tears things down and calls the callback with
                    // an empty result.
                    case "com.cn.google.AlertClock.ALARM_ALERT":
                    case "com.cn.google.AlertClock.ALARM_ALERT_begin":
                    case "com.android.Phone.onNewRingingConnection":
                        stopLearningWithCode(8);
                        break;
                    case "android.inputmethodservice.enter_action":
                        LogUtils2.info(tag, "ACTION_ENTER_ACTION");
                        if (isLearning()) {
                            lastActionTime = System.currentTimeMillis();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    recorder.addSkillAction(new Skill.SkillAction(66));
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 无障碍失败后，打开失败 重新设置开关
     */
    private ActorManager.ReToggleAccessibilityRunnable reToggleRunnable = new ActorManager.ReToggleAccessibilityRunnable();

    /**
     * Sees every raw touch and key during a session and returns false on every path. The gap clock
     * is updated first, then touches on the toggle window, the keyboard or the launcher are
     * filtered out. Only the rest reach the gesture detector and update the touch-down state.
     */
    private InputEventDispatcher.InputEventListener inputHookListener = new InputEventDispatcher.InputEventListener() {
        @Override
        public boolean onInputEvent(InputEvent ev) {
            LogUtils2.debug(tag, "onInputEvent : " + ev);
            if (ev instanceof MotionEvent) {
                MotionEvent mv = (MotionEvent) ev;
                LogUtils2.debug(tag, "InputHookListener : " + mv.getToolType(0));
                // Measured before any filter, so releases on the toggle window or keyboard also
                // reset the gap used for back actions.
                if (MotionEvent.ACTION_UP == mv.getAction() ||
                        MotionEvent.ACTION_CANCEL == mv.getAction()) {
                    actionTimeGap = System.currentTimeMillis() - lastActionTime;
                    lastActionTime = System.currentTimeMillis();
                    LogUtils2.info(tag, "mActionTimeGap : " + actionTimeGap);
                }
                // Touches on the floating toggle window control the recording and are never
                // recorded.
                if (toggleWindow != null && toggleWindow.containsPoint((int) mv.getX(), (int) mv.getY())) {
                    LogUtils2.info(tag, "touch in toggle window");
                    return false;
                }

                // The home type must be refreshed at ACTION_DOWN before the launcher check below.
                // Otherwise a tap on the launcher would be judged by the window touched before it.
                if (mv.getAction() == MotionEvent.ACTION_DOWN && userEventApi != null) {
                    AccessibilityNodeInfo parent = userEventApi.getRootNode();
                    if (parent != null) {
                        touchDownPackageName = parent.getPackageName() != null ? parent.getPackageName().toString() : "";
                        LogUtils2.info(tag, "mTouchDownPackageName : " + touchDownPackageName);
                        recorder.updateHomeType(touchDownPackageName);
                    }
                }

                // Launcher touches are skipped here because app launches from the launcher are
                // recorded by the activity controller.
                if (isTouchInInputMethod(mv) || (recorder != null && recorder.isLauncherHome())) {
                    LogUtils2.info(tag, "touch in inputmethod window");
                    return false;
                }
                // Called before the switch, so isScrolling and the tap callbacks reflect this
                // event by the time ACTION_UP is handled below.
                gestureDetector.onTouchEvent(mv);
                switch (mv.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (recorder != null) {
                            if (recorder.getSkill() != null && recorder.getSkill().getActions() != null && recorder.getSkill().getActions().size() >= 1) {
                                hasExistingActions = true;
                            }
                            // A new touch drops any launch stored by addLauncherAction, so only a
                            // type 0 action added before the next touch inherits its intent URI.
                            recorder.pendingAction = null;
                            scrollStartEvent = MotionEvent.obtain(mv);
                            isScrolling = false;
                            isTouchDown = true;
                            touchDownX = mv.getX();
                            touchDownY = mv.getY();
                            LogUtils2.info(tag, "touch down : " + touchDownX + " ; " + touchDownY);
                            // Nodes are captured at touch-down because a click can change the
                            // screen before its accessibility event or the delayed tap handler
                            // reads them.
                            captureNodesAtPosition(touchDownX, touchDownY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils2.info(tag, "isScroll : " + isScrolling + " ;mScrollStartEvent : " + scrollStartEvent + " ; mv : " + mv);
                        // Scrolls are considered only after the first launch was recorded; with
                        // the false flag this only triggers the one-time tip.
                        if (isScrolling && recorder != null && recorder.isLaunchPending()) {
                            appendScrollEvent(scrollStartEvent, mv, false);
                        }
                        isScrolling = false;
                        // fall through
                    case MotionEvent.ACTION_CANCEL:
                        lastTouchX = mv.getX();
                        lastTouchY = mv.getY();
                        break;
                    default:
                        break;
                }
            } else if (ev instanceof KeyEvent) {
                KeyEvent keyEv = (KeyEvent) ev;
                if (keyEv.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (keyEv.getAction() == KeyEvent.ACTION_UP) {
                        final int keyCode = keyEv.getKeyCode();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (recorder != null && recorder.isLaunchPending()) {
                                    recorder.addGlobalAction(keyCode);
                                }
                            }
                        });
                    }
                }
            }
            return false;
        }
    };

    /**
     * Writes null for a null Float or one equal to 0f, and reads JSON null back as 0f, so zero and
     * missing values come back the same. Float.equals tells -0f from 0f, so -0f is written as a
     * number.
     */
    public class FloatTypeAdapter extends TypeAdapter {
        private Float defaultFloat = 0f;

        @Override
        public Object read(com.google.gson.stream.JsonReader jsonReader) throws IOException {
            return this.readFloat(jsonReader);
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter jsonWriter, Object o) throws IOException {
            this.writeFloat(jsonWriter, (Float) o);
        }

        /**
         * Reads the number as a double and narrows it to float.
         */
        public Float readFloat(JsonReader jsonReader) throws IOException {
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                return 0f;
            }
            return (float) jsonReader.nextDouble();
        }

        public void writeFloat(JsonWriter jsonWriter, Float value) throws IOException {
            if (value == null || value.equals(defaultFloat)) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(value.floatValue());
        }
    }

    /**
     * Owns the Skill being recorded and the launch state. Its methods run on the Executor thread,
     * except addLauncherAction, which the activity controller calls on a binder thread;
     * addSkillAction is synchronized because of that.
     */
    class SkillRecorder implements AccessibilityEventListener2 {
        private Skill skill = new Skill();
        /**
         * Package of the first recorded launch. While it is empty and the skill has no actions,
         * the next launch becomes the skill's first action.
         */
        private String launchPackage = "";
        /**
         * Counts only distinct, non-type-8, non-type-1 actions; see addSkillAction.
         */
        private int actionCount = 0;
        /**
         * A launch seen from inside an app, held until the next type 0 action takes its intent
         * URI. It is volatile because the input thread clears it while the Executor and binder
         * threads use it.
         */
        private volatile Skill.SkillAction pendingAction = null;
        /**
         * Becomes true once the first launch action is added. Taps, back keys and scrolls are
         * ignored until then.
         */
        private boolean launchPending = false;
        /**
         * Set just before the recorder starts an activity, so activityStarting does not record
         * that start again, and reset by activityStarting.
         */
        private boolean launchStarted = false;
        /**
         * Bit flags for the window type seen at the last touch-down: 1 launcher, 2 up-slide panel,
         * 4 system UI, 8 floating ball, 0 anything else. Only one bit is ever set.
         */
        private int homeType = 0;

        @Override
        public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo source, AccessibilityNodeInfo rootNode) {
            if (event != null) {
                String pkgName = event.getPackageName() == null ? "" : event.getPackageName().toString();
                if (shouldIgnoreActivity(pkgName, "")) {
                    return;
                }
                switch (event.getEventType()) {
                    case AccessibilityEvent.TYPE_VIEW_CLICKED:
                    case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                        LogUtils2.info(tag, "accessibilityEvent : " + event);
                        LogUtils2.info(tag, "accessibilityNodeInfo : " + source);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SkillAction action = buildAction(event, source, rootNode);
                                    if (action != null) {
                                        addSkillAction(action);
                                    }
                                }
                            });
                        }
                        break;
                }
            }
        }

        @Override
        public void onKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() != KeyEvent.KEYCODE_HOME) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isTouchDown = false;
                            stopLearningWithCode(8);
                        }
                    });
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Skill.SkillAction action = new Skill.SkillAction(4);
                            showTip(context.getResources().getString(R.string.study_record_success));
                            addSkillAction(action);
                        }
                    });
                }
            }
        }

        /**
         * Turns one accessibility event into a SkillAction, or null. It falls back to
         * event.getSource() when no node was passed, refreshes the node, and recycles it before
         * returning.
         */
        private Skill.SkillAction buildAction(AccessibilityEvent event, AccessibilityNodeInfo source, AccessibilityNodeInfo rootNode) {
            if (event == null) {
                return null;
            }
            Skill.SkillAction action = null;
            try {
                // getSource may throw, so any exception is only logged and the method continues
                // with a null source, which makes it return null.
                if (source == null) {
                    source = event.getSource();
                }
            } catch (Exception e) {
                LogUtils2.error(tag, "", e);
            }

            if (source != null) {
                // Refreshing updates the cached node so its text, id and bounds describe the view
                // as it is now, not as it was when the event was sent.
                source.refresh();
                CharSequence pkg = event.getPackageName();
                String pkgName = !TextUtils.isEmpty(pkg) ? pkg.toString() : "";
                CharSequence className = event.getClassName();
                String className1 = !TextUtils.isEmpty(className) ? className.toString() : "";
                String viewId = source != null ? source.getViewIdResourceName() : "";
                String className2 = source != null && source.getClassName() != null ? source.getClassName().toString() : className1;
                String viewText = event.getText() != null ? event.getText().toString() : "";
                String description = source != null && source.getContentDescription() != null ? source.getContentDescription().toString() : "";
                LogUtils2.info(tag, "onAccessibilityEvent : " + event);
                switch (event.getEventType()) {
                    // When given a window-state event for a real activity, the first one seen with
                    // at most one recorded action starts a new skill for that package and launches
                    // it. A later event from a different package ends the session with code 16.
                    case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                        if (PayloadBuilder.getActivityInfo2(new ComponentName(pkgName, className1)) != null) {
                            Intent intent = PayloadBuilder.getLaunchIntent(pkgName);
                            if (!launchPackage.equals(pkgName)) {
                                if (TextUtils.isEmpty(launchPackage) && skill.getActions().size() <= 1) {
                                    launchPackage = pkgName;
                                    skill.removeAll();
                                    skill.setPackageName(pkgName);
                                    PackageInfo packageInfo = PayloadBuilder.getPackageInfo2(pkgName);
                                    if (packageInfo != null) {
                                        skill.setVersion(packageInfo.versionCode);
                                    }
                                    if (intent != null) {
                                        LogUtils2.info(tag, "tryGetActivity : " + intent + " ; permission : " + intent.getComponent().getClassName());
                                        ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                                        action = new Skill.SkillAction(pkgName, intent.getComponent().getClassName());
                                    } else {
                                        showMessage(context.getResources().getString(R.string.study_record_error));
                                        Map<String, String> map = new HashMap<>();
                                        map.put("break_type", "view_error");
                                        DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
                                    }

                                } else {
                                    showMessage(context.getResources().getString(R.string.study_record_change_app));
                                    stopLearningWithCode(16);
                                }
                            }
                        }
                        break;
                    // Password fields are never recorded: the session stops with code 8. Otherwise
                    // the action keeps the text before and after the change along with the view's
                    // path, so it can be replayed as input.
                    case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                        if (!event.isPassword()) {
                            String layoutPath = AccessibilityUtil.getLocalPathSafe(source);
                            String value = source.getText() != null ? source.getText().toString() : "";
                            String beforeText = event.getBeforeText() != null ? event.getBeforeText().toString() : "";
                            LogUtils2.info(tag, "EDITTEXT viewText : " + beforeText + " ; inputText : " + value);
                            action = new Skill.SkillAction(viewId, className2, beforeText, description, value, pkgName, layoutPath);
                            lastActionTime = System.currentTimeMillis();
                        } else {
                            showMessage(context.getResources().getString(R.string.study_record_password));
                            Map<String, String> map = new HashMap<>();
                            map.put("break_type", "password");
                            DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
                            isTouchDown = false;
                            stopLearningWithCode(8);
                        }
                        break;
                    // A click is recorded only while isTouchDown is set, meaning the user's own
                    // touch caused it. If the touch was already consumed, for example by the
                    // delayed tap in onSingleTapUp, the click is ignored.
                    case AccessibilityEvent.TYPE_VIEW_CLICKED:
                        LogUtils2.info(tag, "root : " + source);
                        if (isTouchDown) {
                            // Clicks inside a WebView cannot be identified by views, so the
                            // session stops with code 8 instead of recording them.
                            if (AccessibilityUtil.isWebView(className1)) {
                                Map<String, String> map = new HashMap<>();
                                map.put("break_type", "webview");
                                DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
                                showMessage(context.getResources().getString(R.string.study_record_webview));
                                isTouchDown = false;
                                stopLearningWithCode(8);
                                return null;
                            }
                            ListViewInfo item = PayloadBuilder.findListItemTarget(source);
                            String path = "";
                            // If the clicked node is one of the nodes captured at touch-down, its
                            // path from that moment is used instead of the path read now.
                            if (source != null) {
                                path = AccessibilityUtil.getLocalPathSafe(source);
                                synchronized (touchDownNodes) {
                                    for (int i = 0, size = touchDownNodes.size(); i < size; i++) {
                                        if (source.equals(touchDownNodes.get(i))) {
                                            path = touchDownPaths.get(i);
                                            break;
                                        }
                                    }
                                }
                                viewText = source.getText() != null ? source.getText().toString() : "";
                            }
                            LogUtils2.info(tag, "list item : " + item);

                            // A resource id that matches exactly one node in the window is enough
                            // to find the view again, so the child search below is skipped.
                            boolean singeIdNode = false;
                            if (!TextUtils.isEmpty(viewId)) {
                                List<AccessibilityNodeInfo> idNodeList = rootNode.findAccessibilityNodeInfosByViewId(viewId);
                                if (idNodeList != null && idNodeList.size() == 1) {
                                    LogUtils2.info(tag, "single id node ");
                                    singeIdNode = true;
                                }
                            }
                            List<CharSequence> viewTexts = event.getText();
                            // Runs only when the node lacks a unique id, text and description. The
                            // event's texts are searched inside the node, and candidates are tried
                            // in order: id and text at the touch point, id and text, id and
                            // description, text, description.
                            if (!singeIdNode && TextUtils.isEmpty(viewText) && TextUtils.isEmpty(description)
                                    && source != null) {
                                AccessibilityNodeInfo tmpNode = null;
                                if (viewTexts != null && viewTexts.size() > 0) {
                                    int size = viewTexts.size();
                                    List<AccessibilityNodeInfo> nodeList = new ArrayList<>();
                                    for (int i = 0; i < size; i++) {
                                        nodeList.addAll(source.findAccessibilityNodeInfosByText(viewTexts.get(i).toString()));
                                    }
                                    if (nodeList.size() > 0) {
                                        tmpNode = AccessibilityUtil.getChildWithIdAndTextWithXY(nodeList, lastTouchX, lastTouchY);
                                        if (tmpNode == null) {
                                            tmpNode = AccessibilityUtil.getChildWithIdAndViewText(nodeList);
                                        }
                                        if (tmpNode == null) {
                                            tmpNode = AccessibilityUtil.getChildWithIdAndContentDesc(nodeList);
                                        }
                                        if (tmpNode == null) {
                                            tmpNode = AccessibilityUtil.getChildWithViewText(nodeList);
                                        }
                                        if (tmpNode == null) {
                                            tmpNode = AccessibilityUtil.getChildWithContentDesc(nodeList);
                                        }
                                    }
                                }
                                AccessibilityNodeInfo infoNodePrioritized = null;
                                Rect outBounds = new Rect();
                                // Bounds are read only for a clickable candidate. For any other
                                // candidate the Rect stays empty, contains() returns false, and
                                // getOptimalChild picks the node instead.
                                if (tmpNode != null && tmpNode.isClickable()) {
                                    tmpNode.getBoundsInScreen(outBounds);
                                }
                                if (tmpNode != null && outBounds.contains((int) lastTouchX, (int) lastTouchY)) {
                                    infoNodePrioritized = tmpNode;
                                } else {
                                    infoNodePrioritized = AccessibilityUtil.getOptimalChild(source, lastTouchX, lastTouchY);
                                }
                                // When the clicked node and the chosen child are both clickable,
                                // the clicked node's own fields win if it has id, text or
                                // description. Otherwise the child is dropped and the values read
                                // earlier are kept.
                                if (source.isClickable() && infoNodePrioritized != null && infoNodePrioritized.isClickable()) {
                                    if (hasIdentifiableContent(source)) {
                                        infoNodePrioritized = source;
                                    } else {
                                        infoNodePrioritized = null;
                                    }
                                }
                                if (infoNodePrioritized != null) {
                                    viewId = infoNodePrioritized.getViewIdResourceName();
                                    className2 = infoNodePrioritized.getClassName().toString();
                                    viewText = infoNodePrioritized.getText() != null ? infoNodePrioritized.getText().toString() : "";
                                    description = infoNodePrioritized.getContentDescription() != null ? infoNodePrioritized.getContentDescription().toString() : "";
                                    LogUtils2.info(tag, "click child : " + infoNodePrioritized);
                                }
                            }
                            LogUtils2.info(tag, "viewText : " + viewText + " ; path : " + path + " ; contentDesc : " + description + " ; viewId : " + viewId);
                            // An action needs at least one of id, text, description or path. A
                            // list item alone is also enough. With neither, nothing is recorded
                            // and a view_error break is reported.
                            if (!TextUtils.isEmpty(viewId) || !TextUtils.isEmpty(viewText) || !TextUtils.isEmpty(description) || !TextUtils.isEmpty(path)) {
                                action = new Skill.SkillAction(viewId, className2, viewText, description, pkgName, path);
                                if (viewTexts != null && viewTexts.size() > 0) {
                                    List<String> texts = new ArrayList<>();
                                    for (CharSequence text : viewTexts) {
                                        texts.add(text.toString());
                                    }
                                    action.setViewTexts(texts);
                                }
                                action.setListViewMaybe(item);
                            } else if (item != null) {
                                action = new Skill.SkillAction(viewId, className2, viewText, description, pkgName, path);
                                action.setListViewMaybe(item);
                            } else {
                                Map<String, String> map = new HashMap<>();
                                map.put("break_type", "view_error");
                                DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Recycling is wrapped in a try block because the node may already be recycled; a
                // failure is only logged.
                if (source != null) {
                    try {
                        source.recycle();
                    } catch (Exception exception) {
                        LogUtils2.debug(tag, "recyble exception" + exception.getMessage());
                    }
                }
                LogUtils2.info(tag, "action : " + action);
                return action;
            }
            return null;
        }

        public Skill getSkill() {
            return skill;
        }

        /**
         * Records the delayed single-tap fallback. With no id, text, description or path, it
         * stores a pure coordinate click tagged with the package. Otherwise it stores the view
         * fields together with the tap point. Both kinds carry the current screen size, and a
         * negative coordinate records nothing and reports view_error.
         */
        public void addClickActionByNode(AccessibilityNodeInfo nodeInfo, String path, float x, float y) {
            LogUtils2.info(tag, "addClickActionByNode : " + x + " ; y : " + y);
            isTouchDown = false;
            String packageName = nodeInfo != null ? nodeInfo.getPackageName().toString() : "";
            String viewId = nodeInfo != null ? nodeInfo.getViewIdResourceName() : "";
            String viewClass = nodeInfo != null ? nodeInfo.getClassName().toString() : "";
            String viewText = nodeInfo != null && nodeInfo.getText() != null ? nodeInfo.getText().toString() : "";
            String viewDesc = nodeInfo != null && nodeInfo.getContentDescription() != null ? nodeInfo.getContentDescription().toString() : "";

            if (x < 0 || y < 0) {
                Map<String, String> map = new HashMap<>();
                map.put("break_type", "view_error");
                DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
            } else {
                SkillAction action;
                if (TextUtils.isEmpty(viewId) && TextUtils.isEmpty(viewText) && TextUtils.isEmpty(viewDesc)
                        && TextUtils.isEmpty(path)) {
                    action = new Skill.SkillAction(x, y);
                    action.packageName = TextUtils.isEmpty(packageName) ? null : packageName;
                } else {
                    action = new Skill.SkillAction(viewId, viewClass, viewText, viewDesc, viewText, packageName, path, x, y);
                }
                action.setScreenInfo(DensityUtils.getScreenWidth(AgentApplication.getContext()), DensityUtils.getScreenHeight(AgentApplication.getContext()));
                addSkillAction(action);
            }
        }

        /**
         * Stores a global action whose type is the given key code; it clears isTouchDown so no
         * click fallback fires for the same gesture.
         */
        public void addGlobalAction(int type) {
            isTouchDown = false;
            Skill.SkillAction action = new Skill.SkillAction(type);
            addSkillAction(action);
        }

        /**
         * Called for each activity start or resume that is not ignored. The first one becomes the
         * skill's launch action, and the recorder then starts the app itself. Later starts from
         * inside an app are held in pendingAction. Later starts from a home-type window become
         * launch actions with a 400 ms wait. It returns true only when a launch action was added.
         */
        public boolean addLauncherAction(int targetUserId, Intent intent, String launchPkg) {
            LogUtils2.info(tag, "addLauncherAction start : " + launchPkg + " ; " + homeType + " uid:" + targetUserId);
            // A null intent, as from activityResuming, falls back to the package's launcher
            // intent.
            Intent launchIntent = intent;
            if (launchIntent == null) {
                launchIntent = AppLaunchUtil2.getLauncherIntent(launchPkg);
            }
            // Only the very first launch of a session lands here. removeAll clears anything
            // recorded earlier, and the skill takes this package and its version code.
            if (TextUtils.isEmpty(launchPackage) && skill.getActions().size() <= 0) {
                launchPackage = launchPkg;
                skill.removeAll();
                skill.setPackageName(launchPkg);
                PackageInfo packageInfo = PayloadBuilder.getPackageInfo2(launchPkg);
                if (packageInfo != null) {
                    skill.setVersion(packageInfo.versionCode);
                }
                if (launchIntent != null) {
                    SkillAction action = new SkillAction(launchPkg, launchIntent.getComponent().getClassName());
                    action.setWaitTime(0);
                    action.setClone(targetUserId == PackageConstants.maxCount);
                    if (null != packageInfo) {
                        String appName = AppLaunchUtil2.getAppName(AgentApplication.getContext(), launchPkg);
                        action.setVersion(packageInfo.versionName, packageInfo.versionCode, appName);
                    }
                    String intentAction = launchIntent.getAction();
                    LogUtils2.debug(tag, "addLauncherAction intentAction:" + intentAction);
                    // Only view, hybrid-launch and chat-shortcut intents keep their full URI,
                    // because their target depends on the data and not only on the component.
                    if (TextUtils.equals(intentAction, Intent.ACTION_VIEW)
                            || TextUtils.equals(intentAction, "com.vivo.hybrid.action.LAUNCH")
                            || TextUtils.equals(intentAction, "com.tencent.mm.action.WX_SHORTCUT")) {
                        action.intentUri = launchIntent.toUri(0);
                    }
                    // If addSkillAction refuses the action because the limit was reached, nothing
                    // is launched, false is returned, and the session is already set to stop with
                    // code 4.
                    if (addSkillAction(action)) {
                        launchPending = true;
                        isTouchDown = false;
                        PayloadBuilder.addNewTaskFlags(launchIntent);
                        // Input methods and music apps are not force-stopped. For every other app,
                        // the stop is posted before the 100 ms delayed launch on the same Executor
                        // thread, so it always runs first and the demonstration starts from a
                        // fresh process.
                        if (!PayloadBuilder.isInstalledInputMethod(launchPkg, AgentApplication.getContext())
                                && !PayloadBuilder.isMusicApp(launchPkg)) {
                            LogUtils2.info(tag, "no force stop");
                            if ("com.vivo.base.agent".equals(launchPkg)) {
                                AudioFocusManager.getInstance(AgentApplication.getContext()).abandonFocusDirect();
                            }
                            handler.post(() -> forceStopPackage(launchPkg));
                        }
                        final Intent clonedIntent = launchIntent;
                        // Any failure to start the app ends the session with code -1, which throws
                        // the recording away.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    launchStarted = true;
                                    if (action.isClone()) {
                                        startCloneActivity(clonedIntent);
                                    } else {
                                        AgentApplication.getContext().startActivity(clonedIntent);
                                    }
                                } catch (Exception e) {
                                    LogUtils2.error(tag, e.getMessage());
                                    isTouchDown = false;
                                    stopLearningWithCode(-1);
                                }
                            }
                        }, 100);
                        return true;
                    }
                } else {
                    showMessage(context.getResources().getString(R.string.study_record_error));
                    Map<String, String> map = new HashMap<>();
                    map.put("break_type", "view_error");
                    DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
                }
            } else if (!isSystemUiHome() && !isUpslideHome() && !isLauncherHome() && !isFloatingBallHome()) {
                if (intent != null && intent.getExtras() == null) {
                    pendingAction = new Skill.SkillAction(launchPkg, launchIntent.getComponent().getClassName(), launchIntent.toUri(0));
                }
            } else if (launchIntent != null) {
                SkillAction action = new SkillAction(launchPkg, launchIntent.getComponent().getClassName());
                action.intentUri = launchIntent.toUri(0);
                action.setWaitTime(400);
                action.setClone(targetUserId == PackageConstants.maxCount);
                PackageInfo packageInfo = PayloadBuilder.getPackageInfo2(launchPkg);
                if (packageInfo != null) {
                    String appName = AppLaunchUtil2.getAppName(AgentApplication.getContext(), launchPkg);
                    action.setVersion(packageInfo.versionName, packageInfo.versionCode, appName);
                }
                if (addSkillAction(action)) {
                    launchPending = true;
                    isTouchDown = false;
                    PayloadBuilder.addNewTaskFlags(launchIntent);
                    if (handler != null) {
                        final Intent intent1 = launchIntent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    launchStarted = true;
                                    if (action.isClone()) {
                                        startCloneActivity(intent1);
                                    } else {
                                        AgentApplication.getContext().startActivity(intent1);
                                    }
                                } catch (Exception e) {
                                    LogUtils2.error(tag, "", e);
                                    isTouchDown = false;
                                    stopLearningWithCode(-1);
                                }
                            }
                        });
                    }
                    return true;
                }
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("break_type", "view_error");
                DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
            }
            return false;
        }

        private static void forceStopPackage(String launchPkg) {
            AppStateUtils.forceStopPackage(AgentApplication.getContext(), launchPkg);
        }

        /**
         * Adds the clone extras to the intent and starts it for the dual-app user handle from
         * DoubleAppUtils.
         */
        private void startCloneActivity(Intent intent) {
            if (intent == null) return;
            DoubleAppUtils.assembleCloneIntentExtra(intent);
            UserHandle clonedUserHandle = DoubleAppUtils.getDoubleAppsUserHandle(AgentApplication.getContext());
            DoubleAppUtils.startActivity(intent, AgentApplication.getContext(), clonedUserHandle);
        }

        /**
         * The duration is cast from long to int, which limits it to about 24 days in milliseconds.
         */
        public void addScrollAction(float x1, float y1, float x2, float y2, long duration) {
            SkillAction action = new SkillAction(x1, y1, x2, y2, (int) duration);
            addSkillAction(action);
        }

        /**
         * The single entry point for all recorded actions. Every action given here clears
         * isTouchDown, which cancels the pending tap fallback. Below the limit the action is
         * always appended and a tip is shown; at the limit a sticky tip is shown and the session
         * stops with code 4 after 500 ms.
         */
        public synchronized boolean addSkillAction(SkillAction action) {
            LogUtils2.info(tag, "addSkillAction : " + action);
            if (action != null) {
                isTouchDown = false;
                LogUtils2.info(tag, "action : " + action.actionType + "time : " + actionTimeGap);
                // Type 4 actions, which onKeyEvent creates on a back-key release, wait for the gap
                // between the last two touch releases. Example: lastActionTime at 1000 ms and a
                // release at 3500 ms give a wait of 2500 ms.
                if (action.actionType == 4) {
                    action.setWaitTime((int) actionTimeGap);
                }
                if (actionCount < StudyRecordCallback.this.maxSkillActions) {
                    // && binds tighter than ||, so an action counts if the skill is empty, or if
                    // it differs from the last action and is not type 8 or type 1. Uncounted
                    // actions are still appended, so a skill can hold more than maxSkillActions
                    // entries.
                    if (skill.getActions().size() <= 0
                            || !action.equalsTo(skill.getActions().get(skill.getActions().size() - 1)) && action.actionType != 8 && action.actionType != 1) {
                        actionCount++;
                    }
                    if (action.actionType == 2) {
                        showTip(context.getResources().getString(R.string.study_record_input_success));
                    } else {
                        showTip(context.getResources().getString(R.string.study_record_click_success));
                    }
                    // A type 0 action inherits the URI of a launch held from inside an app, so
                    // replay can reach the same screen.
                    if (action.actionType == 0 && pendingAction != null) {
                        action.intentUri = pendingAction.intentUri;
                        skill.addAction(action);
                    } else {
                        skill.addAction(action);
                    }
                    // A held launch applies only to the very next accepted action, whatever its
                    // type.
                    pendingAction = null;
                    return true;
                } else {
                    showTipSticky(context.getResources().getString(R.string.study_record_max_skill), true);
                    if (actionCount == StudyRecordCallback.this.maxSkillActions) {
                        Map<String, String> map = new HashMap<>();
                        map.put("break_type", "max_skill");
                        DataReportUtil.getInstance().scheduleReport("003|000|57|032", map);
                    }
                    isTouchDown = false;
                    // The stop is delayed 500 ms so the sticky max-skill tip can be seen before
                    // the toggle window is hidden.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopLearningWithCode(4);
                        }
                    }, 500);
                }
            }
            return false;
        }

        public boolean isLaunchPending() {
            return launchPending;
        }

        /**
         * Replaces the whole mask with one bit, so the is*Home checks always describe only the
         * latest package.
         */
        public void updateHomeType(String pkgName) {
            boolean isLauncher = AppLaunchUtil2.isHomeApp(pkgName, AgentApplication.getContext());
            if (isLauncher) {
                homeType = 1 << 0;
            } else if ("com.android.systemui".equals(pkgName)) {
                homeType = 1 << 2;
            } else if ("com.vivo.upslide".equals(pkgName)) {
                homeType = 1 << 1;
            } else if ("com.vivo.floatingball".equals(pkgName)) {
                homeType = 1 << 3;
            } else {
                homeType = 0;
            }
            LogUtils2.info(tag, "mIsHomeActivity : " + pkgName + " ; " + isLauncher + " ; " + homeType);
        }

        /**
         * Each of these tests one bit of homeType; a launcher match sets only bit 0.
         */
        public boolean isLauncherHome() {
            return (homeType & 1 << 0) == (1 << 0);
        }

        public boolean isSystemUiHome() {
            return (homeType & 1 << 2) == (1 << 2);
        }

        public boolean isUpslideHome() {
            return (homeType & 1 << 1) == (1 << 1);
        }

        public boolean isFloatingBallHome() {
            return (homeType & 1 << 3) == (1 << 3);
        }

        /**
         * Read by activityStarting to tell the recorder's own launch from a user-made start.
         */
        public boolean isLaunchStarted() {
            return launchStarted;
        }

        public void setLaunchStarted(boolean launched) {
            launchStarted = launched;
        }
    }


    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        // Handles a confirmed tap only after the first launch, and only outside ignored packages
        // and non-application windows such as system bars or dialogs. The click is recorded 700 ms
        // later from the touch-down nodes, which gives the accessibility click event time to
        // record a richer action first and clear isTouchDown.
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            LogUtils2.info(tag, "onSingleTapUp : " + isTouchDown);
            isScrolling = false;
            if (isLearning && isTouchDown && recorder != null) {
                // Taps before the first launch or on ignored screens fall through and clear
                // isTouchDown, so any later accessibility click for them is dropped too.
                if (!shouldIgnoreActivity(touchDownPackageName, "") && recorder.isLaunchPending()) {
                    List<AccessibilityWindowInfo> windowList = userEventApi.getWindows();
                    for (int i = 0, size = windowList.size(); i < size; i++) {
                        AccessibilityWindowInfo windowInfo = windowList.get(i);
                        // Returns early without clearing isTouchDown, so a tap on an overlay
                        // window can still be recorded by its accessibility click event.
                        if (windowInfo != null && windowInfo.getType() != AccessibilityWindowInfo.TYPE_APPLICATION) {
                            Rect rect = new Rect();
                            windowInfo.getBoundsInScreen(rect);
                            if (rect.contains((int) event.getX(), (int) event.getY())) {
                                return false;
                            }
                        }
                    }

                    LogUtils2.info(tag, "onSingleTapUp send click : " + isTouchDown);
                    if (handler == null || handlerThread == null) {
                        handlerThread = new HandlerThread("Executor");
                        handlerThread.start();
                        handler = new Handler(handlerThread.getLooper());
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If a click event or a scroll already cleared isTouchDown, this
                            // fallback does nothing, so each tap is recorded at most once.
                            if (isTouchDown && recorder.isLaunchPending()) {
                                isTouchDown = false;
                                AccessibilityNodeInfo nodeInfo = null;
                                synchronized (touchDownNodes) {
                                    // The same candidate order as in buildAction, applied to the
                                    // nodes captured at touch-down and the last release point.
                                    // With no candidate, a pure coordinate click is recorded.
                                    if (touchDownNodes != null && touchDownNodes.size() > 0) {
                                        nodeInfo = AccessibilityUtil.getChildWithIdAndTextWithXY(touchDownNodes, lastTouchX, lastTouchY);
                                        if (nodeInfo == null) {
                                            nodeInfo = AccessibilityUtil.getChildWithIdAndViewText(touchDownNodes);
                                        }
                                        if (nodeInfo == null) {
                                            nodeInfo = AccessibilityUtil.getChildWithIdAndContentDesc(touchDownNodes);
                                        }
                                        if (nodeInfo == null) {
                                            nodeInfo = AccessibilityUtil.getChildWithViewText(touchDownNodes);
                                        }
                                        if (nodeInfo == null) {
                                            nodeInfo = AccessibilityUtil.getChildWithContentDesc(touchDownNodes);
                                        }
                                    }
                                }
                                String path = nodeInfo != null ? AccessibilityUtil.getLocalPathSafe(nodeInfo) : "";
                                recorder.addClickActionByNode(nodeInfo, path, event.getX(), event.getY());
                            }
                        }
                    }, 700);
                    return false;
                }
            }
            isTouchDown = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            LogUtils2.info(tag, "onScroll");
            isScrolling = true;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            LogUtils2.info(tag, "onLongPress");
            if (isLearning && toggleWindow != null && !toggleWindow.isPressed()) {
                showMessage(context.getResources().getString(R.string.study_record_other_skill));
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogUtils2.info(tag, "onFling");
            return false;
        }

    };


    /**
     * Sees activity starts and resumes while installed by startSkillLearning, and is removed in
     * stopLearningWithCode. The crash and not-responding callbacks return fixed values and do not
     * touch the recording.
     */
    private IActivityControllerProxy activityController = new IActivityControllerProxy.Stub() {
        @Override
        public boolean activityStarting(Intent intent, String pkgName) throws RemoteException {
            LogUtils2.info(tag, "activityStarting : " + intent);
            // Returns false when the recorder took over the start as a launch action, or when the
            // target is children mode or super power saving, which also shows a cannot-learn
            // message. Otherwise it returns true.
            if (isLearning && recorder != null && !shouldIgnoreActivity(pkgName, intent.getComponent().getClassName())) {
                // While launchStarted is set, this start is the recorder's own launch. It is let
                // through without being recorded again, and the flag is cleared below.
                if (!recorder.isLaunchStarted()) {
                    if (recorder.addLauncherAction(getTargetUserId(intent), intent, pkgName)) {
                        LogUtils2.info(tag, "activityStarting to add skill");
                        recorder.updateHomeType(pkgName);
                        return false;
                    }
                }
                activityStartTime = System.currentTimeMillis();
            } else if (isLearning && ("com.vivo.childrenmode".equals(pkgName) || "com.bbk.SuperPowerSave".equals(pkgName))) {
                //disable skill learning when childrenmode or superpowersaving
                if (recorder != null) {
                    recorder.updateHomeType(pkgName);
                }
                showMessage(AgentApplication.getContext().getString(R.string.skill_cant_learning));
                return false;
            }

            // Every start that is let through resets launchStarted, so only one start is exempt
            // for each launch the recorder makes.
            if (recorder != null) {
                recorder.setLaunchStarted(false);
            }
            return true;
        }

        @Override
        public boolean activityResuming(String pkgName) throws RemoteException {
            LogUtils2.info(tag, "activityResuming : " + pkgName);
            lastActionTime = System.currentTimeMillis();
            if (isLearning && recorder != null && !shouldIgnoreActivity(pkgName, null)) {
                if (recorder.addLauncherAction(-1, null, pkgName)) {
                    recorder.updateHomeType(pkgName);
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) throws RemoteException {
            return false;
        }

        @Override
        public int appNotResponding(String processName, int pid, String processStats) throws RemoteException {
            return 0;
        }

        @Override
        public int appEarlyNotResponding(String processName, int pid, String annotation) throws RemoteException {
            return 0;
        }

        @Override
        public int systemNotResponding(String processName) throws RemoteException {
            return 0;
        }
    };

}
