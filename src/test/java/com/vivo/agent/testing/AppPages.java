package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.agent.executor.actor.ActorAccessibilityService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Another app's page, as the agent's accessibility service sees it once the system has connected it. */
public final class AppPages {
    private AppPages() {
    }

    /** A page of app pkg with an input (pkg:id/input) and a button with this text: returns {input, button}. */
    public static AccessibilityNodeInfo[] inputAndButton(String pkg, String buttonText) {
        ActorAccessibilityService service = Robolectric.buildService(ActorAccessibilityService.class).create().get();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName(pkg);
        AccessibilityNodeInfo input = AccessibilityNodeInfo.obtain();
        input.setViewIdResourceName(pkg + ":id/input");
        input.setEditable(true);
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setText(buttonText);
        button.setClickable(true);
        shadowOf(root).addChild(input);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return new AccessibilityNodeInfo[] {input, button};
    }
}
