package com.vivo.agent.executor.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vivo.actor.IActorManagerService;
import com.vivo.actor.ISkillCallback;
import com.vivo.actor.ISkillTestCallback;
import com.vivo.agent.R;
import com.vivo.agent.base.model.bean.skill.Skill;
import com.vivo.agent.executor.skill.InputEventDispatcher;
import com.vivo.agent.service.AmServiceManager;
import com.vivo.agent.testing.BindRealServices;
import com.vivo.agent.testing.Windows;
import com.vivo.aiagent.aidl.IActivityControllerProxy;
import com.vivo.aiagent.aidl.ISoftwareLockService;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Skill learning: through the actor manager service that the agent binds, learning
 * switches the agent's accessibility service on; once the system has connected it, the app the
 * user opens (reported by the system's activity controller) and what the user then types and taps
 * are recorded, and stopping hands the skill as JSON to the caller's ISkillCallback. Testing the
 * skill replays it on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SkillLearningTest {
    private static final String PKG = "com.example.notes";
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".MainActivity");

    private static AccessibilityNodeInfo node(String className, String text) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setPackageName(PKG);
        n.setClassName(className);
        n.setText(text);
        return n;
    }

    private static AccessibilityEvent event(int type, String className, AccessibilityNodeInfo source) {
        AccessibilityEvent e = AccessibilityEvent.obtain(type);
        e.setPackageName(PKG);
        e.setClassName(className);
        e.getText().add(source.getText());
        ((ShadowAccessibilityRecord) Shadow.extract(e)).setSourceNode(source);
        return e;
    }

    @Rule
    public final BindRealServices systemBindsTheAppsOwnServices = new BindRealServices();

    /** Lets ms pass and runs what the recorder's worker thread and the main thread have due. */
    private static void waitFor(int ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "Executor".equals(t.getName())) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOpenedAppTypedTextAndATapAreRecordedAndTheSkillReplaysThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo notes = new PackageInfo();
        notes.packageName = PKG;
        notes.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(notes);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(MAIN);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(MAIN, launcher);
        // The system's app lock service, which reports activity starts to the controller it is given.
        IActivityControllerProxy[] controller = new IActivityControllerProxy[1];
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.iqoosecure.action.SOFTWARE_LOCK_SERVICE").setPackage("com.vivo.daemonService"),
                new ComponentName("com.vivo.daemonService", "LockService"),
                new ISoftwareLockService.Stub() {
                    @Override
                    public void setActivityControllerProxy(IActivityControllerProxy proxy) {
                        controller[0] = proxy;
                    }
                });
        String[] recorded = new String[1];
        ISkillCallback callback = new ISkillCallback.SkillCallbackStub() {
            @Override
            public void onSkillLearning(String skill, int code) {
                recorded[0] = skill;
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        };
        AmServiceManager.getInstance().call(s -> s.startSkillLearning(callback));
        shadowOf(Looper.getMainLooper()).idle();
        String service = app.getPackageName() + "/" + ActorAccessibilityService.class.getName();
        assertTrue(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(service));

        // The system connects the switched-on service.
        ActorAccessibilityService aas = Robolectric.buildService(ActorAccessibilityService.class).create().get();
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null);
        AccessibilityNodeInfo input = node("android.widget.EditText", "milk");
        AccessibilityNodeInfo add = node("android.widget.Button", "Add");
        add.setClickable(true);
        shadowOf(root).addChild(input);
        shadowOf(root).addChild(add);
        shadowOf(aas).setRootInActiveWindow(root);
        aas.onServiceConnected();
        waitFor(400);
        assertTrue(stopWindowShown());

        // The user opens the app, types and taps.
        assertNotNull(controller[0]);
        assertFalse(controller[0].activityStarting(new Intent(Intent.ACTION_MAIN).setComponent(MAIN), PKG));
        waitFor(200);
        aas.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "android.widget.EditText", input));
        waitFor(0);
        InputEventDispatcher.dispatchInputEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        InputEventDispatcher.dispatchInputEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
        aas.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED, "android.widget.Button", add));
        waitFor(800);
        assertEquals(app.getString(R.string.study_record_click_success), stopWindowTip());
        AmServiceManager.getInstance().call(IActorManagerService::stopSkillLearning);

        assertNotNull(recorded[0]);
        Skill skill = new Gson().fromJson(recorded[0], Skill.class);
        assertEquals(recorded[0], 3, skill.getActions().size());
        assertEquals(MAIN.getClassName(), skill.getActions().get(0).activityName);
        assertEquals("milk", skill.getActions().get(1).inputText);
        assertEquals("Add", skill.getActions().get(2).viewText);
        assertEquals(PKG, skill.getActions().get(2).packageName);
        assertFalse(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(service));
        // The system unbinds the switched-off service.
        aas.onUnbind(new Intent());
        shadowOf(app).clearNextStartedActivities();

        // Testing the skill on a fresh page types the text and taps the button again.
        AccessibilityNodeInfo page = node("android.widget.FrameLayout", null);
        AccessibilityNodeInfo field = node("android.widget.EditText", null);
        AccessibilityNodeInfo save = node("android.widget.Button", "Add");
        save.setClickable(true);
        shadowOf(page).addChild(field);
        shadowOf(page).addChild(save);
        shadowOf(aas).setRootInActiveWindow(page);
        int[] result = {-1};
        CountDownLatch replayed = new CountDownLatch(1);
        AmServiceManager.getInstance().call(s -> s.testSkill(recorded[0], new ISkillTestCallback.SkillTestCallbackStub() {
            @Override
            public void onFinishSkillTest(int code) {
                result[0] = code;
                replayed.countDown();
            }

            @Override
            public IBinder asBinder() {
                return this;
            }
        }));
        // Testing switches the service on again, and the system connects it.
        assertTrue(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES).contains(service));
        aas.onServiceConnected();
        assertTrue(replayed.await(10, TimeUnit.SECONDS));
        assertEquals(0, result[0]);
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getPackage());
        assertEquals("milk", shadowOf(field).getPerformedActionsWithArgs().get(0).second
                .getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString());
        assertEquals(Integer.valueOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(save).getPerformedActions().get(0));

        // A second learning session shows its stop window again, without the first one's tip, and stopping removes it.
        AmServiceManager.getInstance().call(s -> s.startSkillLearning(callback));
        aas.onServiceConnected();
        waitFor(400);
        assertTrue(stopWindowShown());
        assertEquals("", stopWindowTip());
        AmServiceManager.getInstance().call(IActorManagerService::stopSkillLearning);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopWindowShown());
    }

    /** Whether the learning's stop window is on screen. */
    private static boolean stopWindowShown() {
        return stopWindow() != null;
    }

    /** The tip line of the learning's stop window on screen. */
    private static String stopWindowTip() {
        return Windows.child(stopWindow(), TextView.class).getText().toString();
    }

    /** The learning's stop window on screen, or null. */
    private static View stopWindow() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        String stop = RuntimeEnvironment.getApplication().getString(R.string.study_toggle_stop);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            Button button = Windows.child(window, Button.class);
            if (button != null && stop.contentEquals(button.getText()) && window.isAttachedToWindow()) {
                return window;
            }
        }
        return null;
    }
}
