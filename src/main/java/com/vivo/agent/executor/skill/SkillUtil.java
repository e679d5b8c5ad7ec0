/*
 * Searches an accessibility node tree for the first node whose view id, class name, text and
 * content description equal the given values, checking each node before its children. findNode
 * runs the same search with a depth limit of 1000.
 */
package com.vivo.agent.executor.skill;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.agent.util.LogUtils2;

/**
 * 技能工具类.
 *
 */
public class SkillUtil {

    /**
     * 查找符合要求的node.
     *
     * @param parent     查找源
     * @param id         控件的viewiID
     * @param className  控件的类型
     * @param viewText   查找控件的文案
     * @param contentDes 查找控件的Cdes
     */
    public static AccessibilityNodeInfo findNode(AccessibilityNodeInfo parent, String id, String className, String viewText, String contentDes) {
        return findNodeWithRetry(parent, id, className, viewText, contentDes, 1000);
    }

    /**
     * 查找符合要求的node.
     *
     * @param parent     查找源
     * @param id         控件的viewiID
     * @param className  控件的类型
     * @param viewText   查找控件的文案
     * @param contentDes 查找控件的Cdes
     * @param retry      查找的深度
     */
    public static AccessibilityNodeInfo findNodeWithRetry(AccessibilityNodeInfo parent, String id, String className, String viewText, String contentDes, int retry) {
        // retry is a depth limit: each level down passes retry - 1, so 1 checks only parent and 2
        // also reaches its direct children. Null is returned when the limit is used up, when
        // parent is null, or when nothing below matches.
        LogUtils2.d("SkillUtil", "retry: " + retry + " id: " + id + " , type: " + className + " text: " + viewText + " desc: " + contentDes);
        if (retry > 0 && parent != null) {

            String OId = parent.getViewIdResourceName();
            String OCN = parent.getClassName() != null ? parent.getClassName().toString() : null;
            String OViewText = parent.getText() != null ? parent.getText().toString() : null;
            String OContentDes = parent.getContentDescription() != null ? parent.getContentDescription().toString() : null;

            // Every non-empty criterion must equal the node's value and empty criteria are
            // ignored, so with all four empty the first node given is returned. The ternaries bind
            // as (isTarget && equals) ? true : false, a plain AND.
            boolean isTarget = true;
            if (!TextUtils.isEmpty(id)) {
                isTarget = TextUtils.equals(id, OId);
            }

            if (!TextUtils.isEmpty(className)) {
                isTarget = isTarget && TextUtils.equals(className, OCN) ? true : false;
            }

            if (!TextUtils.isEmpty(viewText)) {
                isTarget = isTarget && TextUtils.equals(viewText, OViewText) ? true : false;
            }

            if (!TextUtils.isEmpty(contentDes)) {
                isTarget = isTarget && TextUtils.equals(contentDes, OContentDes) ? true : false;
            }

            if (isTarget) {
                return parent;
            }

            if (parent.getChildCount() > 0) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    AccessibilityNodeInfo node = parent.getChild(i);
                    // Null children are skipped, and the first match in child order ends the whole
                    // search.
                    if (node != null) {
                        AccessibilityNodeInfo result = findNodeWithRetry(node, id, className, viewText, contentDes, retry - 1);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }

        }
        // Logged on every path that finds nothing, including each subtree without a match during
        // recursion.
        LogUtils2.d("SkillUtil", "return null");
        return null;
    }
}
