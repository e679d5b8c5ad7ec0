package com.vivo.actor.sdk;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finding views in the accessibility tree: by a recorded path, by id, type and text, or by the
 * place the user touched. A path is the child index at each level from the root, joined by "/"
 * ("0/2/1").
 */
public final class AccessibilityUtil {
    private static final String SEPARATOR = "/";

    private AccessibilityUtil() {
    }

    /**
     * The node's path from its root; "" when it can not be read.
     */
    public static String getLocalPathSafe(AccessibilityNodeInfo node) {
        if (node == null) {
            return "";
        }
        try {
            List<String> indexes = new ArrayList<>();
            AccessibilityNodeInfo current = node;
            AccessibilityNodeInfo parent = current.getParent();
            while (parent != null) {
                int index = -1;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (current.equals(parent.getChild(i))) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return "";
                }
                indexes.add(0, String.valueOf(index));
                current = parent;
                parent = current.getParent();
            }
            return TextUtils.join(SEPARATOR, indexes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The node at the path below root; null when the path leads nowhere.
     */
    public static AccessibilityNodeInfo findNodeInfoByLocalPath(AccessibilityNodeInfo root, String path) {
        if (root == null || path == null) {
            return null;
        }
        AccessibilityNodeInfo current = root;
        if (path.isEmpty()) {
            return current;
        }
        for (String part : path.split(SEPARATOR)) {
            int index;
            try {
                index = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return null;
            }
            if (index < 0 || index >= current.getChildCount()) {
                return null;
            }
            current = current.getChild(index);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    private static boolean matches(CharSequence actual, String expected) {
        return TextUtils.isEmpty(expected) || (actual != null && expected.contentEquals(actual));
    }

    /**
     * The first node (depth first) whose id, class, text and description all equal the given
     * non-empty values.
     */
    public static AccessibilityNodeInfo findNodeInfoByIdAndTextAndTypeReal(AccessibilityNodeInfo root, String viewId,
                                                                          String className, String text, String contentDesc) {
        if (root == null) {
            return null;
        }
        if (matches(root.getViewIdResourceName(), viewId) && matches(root.getClassName(), className)
                && matches(root.getText(), text) && matches(root.getContentDescription(), contentDesc)) {
            return root;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNodeInfoByIdAndTextAndTypeReal(root.getChild(i), viewId, className, text, contentDesc);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A node showing exactly this text (or with it as description), clickable or not.
     */
    public static AccessibilityNodeInfo findUnClickableNodeInfoByText(AccessibilityNodeInfo root, String text) {
        if (root == null || TextUtils.isEmpty(text)) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes == null) {
            return null;
        }
        for (AccessibilityNodeInfo node : nodes) {
            if (node != null && (text.contentEquals(node.getText() == null ? "" : node.getText())
                    || text.contentEquals(node.getContentDescription() == null ? "" : node.getContentDescription()))) {
                return node;
            }
        }
        return null;
    }

    private static boolean contains(AccessibilityNodeInfo node, float x, float y) {
        Rect rect = new Rect();
        node.getBoundsInScreen(rect);
        return rect.contains((int) x, (int) y);
    }

    /**
     * Adds every node under root whose screen bounds hold x, y, outer ones first.
     */
    public static void getNodeListByPosition(List<AccessibilityNodeInfo> out, AccessibilityNodeInfo root, float x, float y) {
        if (out == null || root == null || !contains(root, x, y)) {
            return;
        }
        out.add(root);
        for (int i = 0; i < root.getChildCount(); i++) {
            getNodeListByPosition(out, root.getChild(i), x, y);
        }
    }

    /**
     * Of the nodes, the innermost (last) that has an id and a text and holds x, y.
     */
    public static AccessibilityNodeInfo getChildWithIdAndTextWithXY(List<AccessibilityNodeInfo> nodes, float x, float y) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AccessibilityNodeInfo node = nodes.get(i);
            if (node != null && !TextUtils.isEmpty(node.getViewIdResourceName()) && !TextUtils.isEmpty(node.getText())
                    && contains(node, x, y)) {
                return node;
            }
        }
        return null;
    }

    public static AccessibilityNodeInfo getChildWithIdAndViewText(List<AccessibilityNodeInfo> nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AccessibilityNodeInfo node = nodes.get(i);
            if (node != null && !TextUtils.isEmpty(node.getViewIdResourceName()) && !TextUtils.isEmpty(node.getText())) {
                return node;
            }
        }
        return null;
    }

    public static AccessibilityNodeInfo getChildWithIdAndContentDesc(List<AccessibilityNodeInfo> nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AccessibilityNodeInfo node = nodes.get(i);
            if (node != null && !TextUtils.isEmpty(node.getViewIdResourceName())
                    && !TextUtils.isEmpty(node.getContentDescription())) {
                return node;
            }
        }
        return null;
    }

    public static AccessibilityNodeInfo getChildWithViewText(List<AccessibilityNodeInfo> nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AccessibilityNodeInfo node = nodes.get(i);
            if (node != null && !TextUtils.isEmpty(node.getText())) {
                return node;
            }
        }
        return null;
    }

    public static AccessibilityNodeInfo getChildWithContentDesc(List<AccessibilityNodeInfo> nodes) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            AccessibilityNodeInfo node = nodes.get(i);
            if (node != null && !TextUtils.isEmpty(node.getContentDescription())) {
                return node;
            }
        }
        return null;
    }

    /**
     * The innermost node under source at x, y that shows a text or description; source itself
     * when there is none.
     */
    public static AccessibilityNodeInfo getOptimalChild(AccessibilityNodeInfo source, float x, float y) {
        if (source == null) {
            return null;
        }
        List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        getNodeListByPosition(nodes, source, x, y);
        AccessibilityNodeInfo best = getChildWithViewText(nodes);
        if (best == null) {
            best = getChildWithContentDesc(nodes);
        }
        return best == null ? source : best;
    }

    public static boolean isWebView(CharSequence className) {
        return className != null && className.toString().contains("WebView");
    }

    public static boolean isListView(CharSequence className) {
        if (className == null) {
            return false;
        }
        String name = className.toString();
        return name.contains("ListView") || name.contains("RecyclerView") || name.contains("GridView");
    }

    /**
     * The node or one of its ancestors is a web view.
     */
    public static boolean isInWebView(AccessibilityNodeInfo node) {
        AccessibilityNodeInfo current = node;
        while (current != null) {
            if (isWebView(current.getClassName())) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }
}
