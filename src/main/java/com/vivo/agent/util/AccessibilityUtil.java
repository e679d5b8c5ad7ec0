/*
 * Attaches accessibility delegates to views so that screen readers get a chosen content
 * description and role description, a chosen set of actions, or a view marked as not clickable.
 * Every setter builds a new AccessibilityDelegateCompat that captures its arguments. The delegate
 * applies them each time the framework initializes the view's node info, after the defaults from
 * super. Installing a delegate replaces any one set before, so the last of these calls on a view
 * wins. isTouchExplorationOn reports whether touch exploration is currently enabled in the system.
 */
package com.vivo.agent.util;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.agent.app.AgentApplication;

public class AccessibilityUtil {
    /**
     * 系统设备预期是否开启屏幕阅读
     */
    public static boolean isTouchExplorationOn() {
        // ACCESSIBILITY_SERVICE is a static constant of Context read through the instance. The
        // manager is fetched fresh on each call, so the answer follows the current setting.
        AccessibilityManager am = (AccessibilityManager) AgentApplication.getContext().getSystemService(AgentApplication.getContext().ACCESSIBILITY_SERVICE);
        return am.isTouchExplorationEnabled();
    }

    /**
     * 给View设置无障碍描述和角色描述
     * @param view 设置内容的View
     * @param accessContentDescription 针对视障或者屏幕阅读时，上下文获取焦点的内容描述
     * @param accessRoleDescription 针对视障或者屏幕阅读时，上下文获取焦点的角色描述
     */
    public static void setDescriptions(View view, String accessContentDescription, String accessRoleDescription) {
        // Passes a null action name, so setCustomAction adds no custom action and the ACTION_CLICK
        // id goes unused. Only the two descriptions take effect.
        setCustomAction(view, accessContentDescription, accessRoleDescription, AccessibilityNodeInfoCompat.ACTION_CLICK, null);
    }

    /**
     * 给View设置无障碍描述和角色描述
     * @param view 设置内容的View
     * @param accessContentDescription 针对视障或者屏幕阅读时，上下文获取焦点的内容描述
     * @param accessRoleDescription 针对视障或者屏幕阅读时，上下文获取焦点的角色描述
     * @param accessibilityAction 自定义，针对视障或者屏幕阅读时，上下文获取焦点自定义行为内容id
     * @param actionName 针对视障或者屏幕阅读时，上下文获取焦点自定义行为内容名称
     */
    public static void setCustomAction(View view, String accessContentDescription, String accessRoleDescription, int accessibilityAction, String actionName) {
        // A null view is ignored silently and no delegate is installed.
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // super fills the default node info first, so the fields set below overwrite those
                // defaults rather than being overwritten by them.
                super.onInitializeAccessibilityNodeInfo(host, info);
                // A null or empty description leaves the view's own default in place instead of
                // clearing it.
                if (!TextUtils.isEmpty(accessContentDescription)) {
                    info.setContentDescription(accessContentDescription);
                }
                if (!TextUtils.isEmpty(accessRoleDescription)) {
                    info.setRoleDescription(accessRoleDescription);
                }
                // The action is added only when it has a label. For example, setCustomAction(v,
                // "Play", null, ACTION_CLICK, "open") announces the click action with the label
                // "open".
                if (!TextUtils.isEmpty(actionName)) {
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(accessibilityAction, actionName));
                }
            }
        });
    }

    public static void setActions(View view, String accessContentDescription, String accessRoleDescription, AccessibilityNodeInfoCompat.AccessibilityActionCompat... accessibilityActions) {
        // Shorthand that keeps the node enabled while removing the given actions.
        setActionsWithEnabled(view, accessContentDescription, accessRoleDescription, true, accessibilityActions);
    }

    public static void setActionsWithEnabled(View view, String accessContentDescription, String accessRoleDescription, boolean enabled, AccessibilityNodeInfoCompat.AccessibilityActionCompat... accessibilityActions) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (!TextUtils.isEmpty(accessContentDescription)) {
                    info.setContentDescription(accessContentDescription);
                }
                if (!TextUtils.isEmpty(accessRoleDescription)) {
                    info.setRoleDescription(accessRoleDescription);
                }
                // Each listed action is removed from the node, not added. An empty list removes
                // nothing, so only the enabled flag below is applied.
                for (AccessibilityNodeInfoCompat.AccessibilityActionCompat action : accessibilityActions) {
                    // Compared by identity with the shared constants. Only the ACTION_CLICK and
                    // ACTION_LONG_CLICK instances also clear the matching clickable flag; any
                    // other action is just removed.
                    if (action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK) {
                        info.setClickable(false);
                    } else if (action == AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK) {
                        info.setLongClickable(false);
                    }
                    info.removeAction(action);
                }
                // Applied after the removals and independent of them, so setActionsWithEnabled(v,
                // d, r, false) with no actions still reports the view as disabled.
                info.setEnabled(enabled);
            }
        });
    }

    /**
     * 设置View为不可点击
     */
    public static void setNonClickable(View view, String accessContentDescription, String accessRoleDescription) {
        if (view == null) {
            return;
        }
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // Hover enter and exit are resent as a focus event, so touch exploration over the
                // view reports focus instead of hover. All other event types pass through
                // unchanged.
                if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
                    eventType = AccessibilityEvent.TYPE_VIEW_FOCUSED;
                }
                super.sendAccessibilityEvent(host, eventType);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (!TextUtils.isEmpty(accessContentDescription)) {
                    info.setContentDescription(accessContentDescription);
                }
                if (!TextUtils.isEmpty(accessRoleDescription)) {
                    info.setRoleDescription(accessRoleDescription);
                }
                // Both the flags and the actions are cleared, so the node neither reports itself
                // clickable nor offers a click or long-click action.
                info.setClickable(false);
                info.setLongClickable(false);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK);
            }
        });
    }
}
