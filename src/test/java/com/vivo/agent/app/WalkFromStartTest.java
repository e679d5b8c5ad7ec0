package com.vivo.agent.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * A user on a 360 by 740 dp phone walks in by touch from the start: agrees to the privacy dialog, opens each
 * settings page from the home list and touches each control there. Every control and text on the way must have a
 * size, lie on the screen and take the touch at its centre itself (not a view drawn over it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlWithinThreeTouchesOfTheStartIsSizedOnScreenAndTouchable() throws Exception {
        idle();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo home = app.getPackageManager().queryIntentActivities(launcher, PackageManager.MATCH_ALL).get(0);
        Activity activity = open(new Intent(launcher).setClassName(app, home.activityInfo.name));
        Dialog privacy = ShadowDialog.getLatestDialog();
        check("privacy dialog", privacy.getWindow().getDecorView());
        touch(privacy.getWindow().getDecorView(), privacy.findViewById(android.R.id.button1), "privacy dialog");
        assertTrue("privacy dialog stays after Agree", !privacy.isShowing());

        check("home", activity.getWindow().getDecorView());
        TreeSet<String> reached = new TreeSet<>();
        AbsListView list = activity.findViewById(android.R.id.list);
        for (int position = list.getCount() - 1; position >= 0 && !activity.isFinishing(); position--) {
            list.setSelection(position);
            idle();
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            Activity page = follow(activity, row, "home > " + label(row));
            if (page != null) {
                reached.add(page.getClass().getSimpleName());
                for (int k = controls(page.getWindow().getDecorView()).size() - 1; k >= 0 && !page.isFinishing(); k--) {
                    List<View> now = controls(page.getWindow().getDecorView());
                    Activity third = k < now.size() ? follow(page, now.get(k), page.getClass().getSimpleName() + " > " + label(now.get(k))) : null;
                    if (third != null) {
                        third.finish();
                    }
                }
                page.finish();
                idle();
            }
        }
        faults.add(0, "reached " + reached);
        assertEquals("reached [EditCustomAppellationActivity, FeedbackActivity, KeySettingsActivity, MusicSourceSettingActivity, "
                + "ScreenUnlockSettingsActivity, SettingsOtherActivity, SpeakerSettingsActivity]", String.join("\n", faults));
    }

    /** Touches the control; checks the page or dialog it opens, and returns the page (a dialog is closed). */
    private Activity follow(Activity from, View control, String path) {
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        Dialog before = ShadowDialog.getLatestDialog();
        touch(from.getWindow().getDecorView(), control, path);
        Intent next = shadowOf(app).getNextStartedActivity();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != before && dialog != null && dialog.isShowing()) {
            check(path, dialog.getWindow().getDecorView());
            dialog.dismiss();
            idle();
        }
        if (next == null || next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
            return null;
        }
        try {
            Activity page = open(next);
            check(path, page.getWindow().getDecorView());
            return page;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    /** A touch as a finger gives it, at the control's centre once it is scrolled into view. */
    private void touch(View root, View control, String path) {
        if (control.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) control.getParent();
            int position = list.getPositionForView(control);
            list.setSelection(position);
            idle();
            control = list.getChildAt(position - list.getFirstVisiblePosition());
        } else {
            control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
            idle();
        }
        int[] at = new int[2];
        control.getLocationInWindow(at);
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        View top = topmost(root, x, y);
        if (top == null || !isInside(top, control)) {
            faults.add(path + ": not reached by a touch: " + label(control) + " under " + (top == null ? "nothing" : label(top)));
            return;
        }
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The clickable view drawn on top at (x, y) in the window. */
    private static View topmost(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = topmost(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.getParent() instanceof AdapterView ? view : null;
    }

    private static boolean isInside(View view, View control) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == control) {
                return true;
            }
        }
        return false;
    }

    /** Each visible control and text is more than 0 px and on the screen (a scrolled one within its scroller). */
    private void check(String where, View root) {
        int[] screen = {root.getResources().getDisplayMetrics().widthPixels, root.getResources().getDisplayMetrics().heightPixels};
        for (View view : all(root, new ArrayList<>())) {
            boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
            if (!text && !view.isClickable()) {
                continue;
            }
            Rect shown = new Rect();
            boolean visible = view.getGlobalVisibleRect(shown);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(where + ": 0 px " + label(view));
            } else if (!visible && !scrolls(view) || at[0] < 0 || at[0] + view.getWidth() > screen[0]
                    || !scrolls(view) && (at[1] < 0 || at[1] + view.getHeight() > screen[1])) {
                faults.add(where + ": off the screen " + label(view) + " at " + Arrays.toString(at));
            }
        }
    }

    private static boolean scrolls(View view) {
        for (Object v = view.getParent(); v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).canScrollVertically(1) || ((View) v).canScrollVertically(-1) || v instanceof AbsListView) {
                return true;
            }
        }
        return false;
    }

    private static List<View> all(View view, List<View> out) {
        if (view.getVisibility() == View.VISIBLE) {
            out.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    all(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    private static List<View> controls(View root) {
        List<View> out = new ArrayList<>();
        for (View view : all(root, new ArrayList<>())) {
            if (view.getParent() instanceof AdapterView || view.isClickable() && view.isEnabled() && !(view instanceof AdapterView)) {
                out.add(view);
            }
        }
        return out;
    }

    private static String label(View view) {
        String id = view.getId() > 0x00ffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
        View named = view;
        while (!(named instanceof TextView) && named instanceof ViewGroup && ((ViewGroup) named).getChildCount() > 0) {
            named = ((ViewGroup) named).getChildAt(0);
        }
        String text = named instanceof TextView ? " '" + ((TextView) named).getText() + "'" : "";
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
