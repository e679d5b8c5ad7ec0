package com.vivo.agent.executor.skill;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.actor.sdk.AccessibilityServiceAPI;
import com.vivo.actor.sdk.AccessibilityUtil;
import com.vivo.actor.sdk.ActionHandler;
import com.vivo.actor.sdk.ActorEventListener;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.model.bean.skill.ListViewInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.util.LogUtils2;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clicks a node in the active window described by viewId, className, viewText, contentDesc,
 * localPath, viewTexts and an optional list position. intentUri is a fallback that launches an
 * activity when no click worked.
 */
public class ClickActionHandler extends ActionHandler {
    private final String logTag = "ClickHandler";
    public List<String> viewTexts;
    /**
     * Setters may store null here. Every check uses TextUtils.isEmpty, so null and "" are treated
     * alike.
     */
    public String viewId = "";
    public String className = "";
    public String viewText = "";
    public String contentDesc = "";
    public String localPath = "";
    public String intentUri = "";
    public ListViewInfo listPosition;

    public ClickActionHandler(AccessibilityServiceAPI accessibilityApi, ActorEventListener listener) {
        super(accessibilityApi, listener);
    }

    /**
     * Blocks the calling thread with sleeps and always ends with exactly one "success" or
     * "failure" response. Without intentUri the worst case is about 10 attempts × (5 × 300 ms list
     * waits + 300 ms) = 18 s.
     */
    @Override
    public void doAction(String instruction) {
        LogUtils2.debug("ClickHandler", "doAction : " + viewId + " ; viewText : " + viewText + " ; contentDesc : " + contentDesc + " ; intentUri : " + intentUri + " ; viewtexts : " + viewTexts);
        if (mAccessibilityApi == null) {
            reponseEvent("failure");
            return;
        }

        // Fewer attempts when intentUri is set, since launching it is the fallback after the loop.
        int trycount = 10;
        if (!TextUtils.isEmpty(intentUri)) {
            trycount = 6;
        }

        for (int i = 0; i < trycount; i++) {
            AccessibilityNodeInfo rootInfo = null;
            //判断是否是滑动到详细item的动作
            boolean isActiveWindowLastItemClick = false;
            if (listPosition != null) {
                // Needs a non-negative item index. The list is looked up at most five times, and
                // each try that finds no list waits 300 ms.
                if (listPosition.isListView && listPosition.item >= 0) {
                    LogUtils2.debug("ClickHandler", "lvmb : " + listPosition);
                    for (int j = 0; j < 5; j++) {
                        //查找AbsListView
                        AccessibilityNodeInfo currentInfo = AccessibilityUtil.findNodeInfoByIdAndTextAndTypeReal(mAccessibilityApi.getRootInActiveWindowSafe(), listPosition.lvId, listPosition.lvClassName, listPosition.lvText, listPosition.lvContentDesc);
                        LogUtils2.debug("ClickHandler", "listview : " + currentInfo);
                        if (currentInfo != null) {
                            // Only a scrollable list whose reported row count exceeds
                            // clickedRowIndex is scrolled. Otherwise the child at
                            // listPosition.item is used directly below.
                            if (listPosition.isScrollable() && currentInfo.getCollectionInfo().getRowCount() > listPosition.clickedRowIndex) {
                                int childCount = currentInfo.getChildCount();
                                if (childCount > 0) {
                                    //是否包含要查找的文本
                                    boolean isContainTargetText = false;
                                    if (listPosition.item < childCount) {
                                        AccessibilityNodeInfo itemNodeInfo = currentInfo.getChild(listPosition.item);
                                        if (hasTextTarget()) {
                                            if (findUnclickableTarget(itemNodeInfo) != null) {
                                                isContainTargetText = true;
                                                LogUtils2.debug("ClickHandler", "find ViewText");
                                            }

                                        }
                                    }
                                    if (!isContainTargetText) {
                                        //需要滑动, sleep 300ms
                                        AccessibilityNodeInfo itemNodeInfo = currentInfo.getChild(0);
                                        if (itemNodeInfo != null) {
                                            AccessibilityNodeInfo.CollectionItemInfo itemNodeInfoInfo = currentInfo.getChild(0).getCollectionItemInfo();
                                            // Visible rows run from start to start + childCount -
                                            // 1, and a visible clicked row maps to child
                                            // clickedRowIndex - start. For example, start 12 with
                                            // 6 children and row 15 gives child 3. Breaking here
                                            // leaves isActiveWindowLastItemClick false.
                                            int start = itemNodeInfoInfo.getRowIndex();
                                            if (listPosition.clickedRowIndex >= start && listPosition.clickedRowIndex < start + childCount) {
                                                int indexInChildren;
                                                if (listPosition.clickedRowIndex == start) {
                                                    indexInChildren = 0;
                                                } else {
                                                    indexInChildren = listPosition.clickedRowIndex - start;
                                                }
                                                rootInfo = currentInfo.getChild(indexInChildren);
                                                LogUtils2.debug("ClickHandler", "cliced itemNodeInfo is " + itemNodeInfoInfo);
                                                break;
                                            } else {
                                                // When the row is not visible, scroll to it, wait
                                                // 300 ms and look the list up again. This uses one
                                                // of the five tries.
                                                Bundle bundle = new Bundle();
                                                bundle.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_ROW_INT, listPosition.clickedRowIndex);
                                                bundle.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_COLUMN_INT, listPosition.clickedColumnIndex);
                                                currentInfo.performAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION.getId(), bundle);
                                                try {
                                                    Thread.sleep(300);
                                                } catch (InterruptedException e) {
                                                    LogUtils2.error("ClickHandler", "e", e);
                                                }
                                                continue;
                                            }
                                        }
                                    } else {
                                        // target text is already in the item, search from the window root
                                        break;
                                    }
                                }
                            }
                            // The fallback root is the child at listPosition.item. When it is
                            // found, the item itself becomes the click target if nothing inside it
                            // matches.
                            if (listPosition.item < currentInfo.getChildCount()) {
                                LogUtils2.debug("ClickHandler", "listview getchild : " + currentInfo.getChildCount());
                                rootInfo = currentInfo.getChild(listPosition.item);
                                LogUtils2.debug("ClickHandler", "listview getchild end");
                                if (rootInfo != null) {
                                    isActiveWindowLastItemClick = true;
                                }
                                break;
                            }
                        } else {
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                LogUtils2.error("ClickHandler", "e", e);
                            }
                        }
                    }
                    LogUtils2.debug("ClickHandler", "windowRoot : " + rootInfo);
                }
            }

            // Without a list item root, the search covers the whole active window.
            if (rootInfo == null) {
                rootInfo = mAccessibilityApi.getRootInActiveWindowSafe();
            }

            AccessibilityNodeInfo node = null;
            // Lookups go from most to least specific and stop at the first hit: all four fields,
            // id alone, class with text and description, class with text, then class with
            // description.
            if (!TextUtils.isEmpty(viewText) || !TextUtils.isEmpty(contentDesc)) {
                //用 viewId className viewText contentDesc 一起查找
                node = SkillUtil.findNode(rootInfo, viewId, className, viewText, contentDesc);
                LogUtils2.debug("ClickHandler", "find by id type text desc: " + node);

                //只使用viewid找一下
                if (node == null) {
                    //id不为空, text 为空
                    if (!TextUtils.isEmpty(viewId) && TextUtils.isEmpty(viewText)) {
                        // Skipped when viewText is set, so the text still constrains this step.
                        node = SkillUtil.findNode(rootInfo, viewId, null, null, null);
                        LogUtils2.debug("ClickHandler", "find by id and text: " + node);
                    }
                }

                //只用className  viewText contentDesc 找一下
                if (node == null) {
                    node = SkillUtil.findNode(rootInfo, null, className, viewText, contentDesc);
                    LogUtils2.debug("ClickHandler", "find type text desc: " + node);
                }

                if (node == null) {
                    //viewtext不为空的情况
                    if (!TextUtils.isEmpty(viewText)) {
                        node = SkillUtil.findNode(rootInfo, null, className, viewText, null);
                        LogUtils2.debug("ClickHandler", "node by text: " + node);
                    }
                }

                if (node == null) {
                    //desc不为空
                    if (!TextUtils.isEmpty(contentDesc)) {
                        node = SkillUtil.findNode(rootInfo, null, className, null, contentDesc);
                        LogUtils2.debug("ClickHandler", "node by desc: " + node);
                    }
                }

            }

            if (node == null) {
                //按照元素查找一下
                if (!TextUtils.isEmpty(localPath)) {
                    node = AccessibilityUtil.findNodeInfoByLocalPath(rootInfo, localPath);
                    LogUtils2.debug("ClickHandler", "layout path node : " + node);
                }
            }

            //再使用viewId 找一次
            if (node == null || !TextUtils.equals(node.getClassName(), className)) {
                // Also runs when the found node's class differs from className. A viewId matching
                // several nodes is ignored and the current node kept; a single match replaces it.
                if (!TextUtils.isEmpty(viewId)) {
                    List<AccessibilityNodeInfo> lstViews = rootInfo.findAccessibilityNodeInfosByViewId(viewId);
                    if (lstViews != null && lstViews.size() > 1) {
                        //有多个, 先不用
                        LogUtils2.debug("ClickHandler", "multi id node ");
                    } else {
                        node = SkillUtil.findNode(rootInfo, viewId, null, null, null);
                    }
                }
            }

            LogUtils2.debug("ClickHandler", "find node : " + node);
            // Nothing inside the list item matched, so the item itself is clicked.
            if (node == null && isActiveWindowLastItemClick) {
                node = rootInfo;
            }
            LogUtils2.debug("ClickHandler", "final node : " + node);

            // As a last resort, use the first viewTexts entry, in list order, that has a node
            // matching by text.
            if (node == null && this.viewTexts != null && this.viewTexts.size() > 0) {
                for (String viewText : this.viewTexts) {
                    node = AccessibilityUtil.findUnClickableNodeInfoByText(rootInfo, viewText);
                    if (node != null) {
                        break;
                    }
                }
            }

            if (node != null) {
                LogUtils2.debug("ClickHandler", "click node : " + node);
                // A node without text or description that sits in a list is swapped for the
                // sibling row whose collected texts share an entry with viewTexts. Failing that,
                // the first text match under the list is used; if neither exists, the node is
                // kept.
                if (this.viewTexts != null && this.viewTexts.size() > 0 && TextUtils.isEmpty(node.getText()) && TextUtils.isEmpty(node.getContentDescription()) && node.getParent() != null && AccessibilityUtil.isListView(node.getParent().getClassName())) {
                    AccessibilityNodeInfo nodeInfoInList = null;
                    AccessibilityNodeInfo tempNodeInfo = node.getParent();
                    boolean inListview = false;
                    for (int j = 0; j < tempNodeInfo.getChildCount(); j++) {
                        List<String> texts = new ArrayList<>();
                        PayloadBuilder.collectNodeTexts(tempNodeInfo.getChild(j), texts);
                        LogUtils2.debug("ClickHandler", "texts : " + texts);
                        LogUtils2.debug("ClickHandler", "node in list : " + tempNodeInfo.getChild(j));
                        if (CollectionUtils.containsAny(this.viewTexts, texts)) {
                            inListview = true;
                            nodeInfoInList = tempNodeInfo.getChild(j);
                            break;
                        }
                    }
                    if (!inListview) {
                        for (int k = 0; k < this.viewTexts.size(); k++) {
                            List<AccessibilityNodeInfo> lstNodes = tempNodeInfo.findAccessibilityNodeInfosByText(String.valueOf(this.viewTexts.get(k)));
                            if (lstNodes != null && lstNodes.size() > 0) {
                                nodeInfoInList = lstNodes.get(0);
                                LogUtils2.debug("ClickHandler", "find item in listview : " + nodeInfoInList);
                                break;
                            }
                        }
                    }
                    if (nodeInfoInList != null) {
                        node = nodeInfoInList;
                    }

                }

                // The copy is taken before clicking for the web view check. Both the copy and node
                // are recycled before the attempt ends.
                AccessibilityNodeInfo textNodeInfo = AccessibilityNodeInfo.obtain(node);
                LogUtils2.debug("ClickHandler", "click node : " + node);

                boolean bCLickSuccess = false;
                //优先点击可点击控件
                if (mAccessibilityApi.performClick(node)) {
                    bCLickSuccess = true;
                    LogUtils2.debug("ClickHandler", "is click");
                } else if (!TextUtils.isEmpty(this.intentUri) && i == trycount) {
                    //最后尝试点击intenturi指定的界面
                    LogUtils2.debug("ClickHandler", "click to start Activity : " + intentUri);
                    try {
                        Intent intent = Intent.parseUri(this.intentUri, 0);
                        if (intent.getComponent() != null && !"com.greenpoint.android.mc10086.activity".equals(intent.getComponent().getPackageName())) {
                            if (ActivityFlagUtil.needNewTaskFlag()) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            intent.setSelector(null);
                            intent.setComponent(null);
                            ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                            bCLickSuccess = true;
                        }
                    } catch (URISyntaxException e) {
                        LogUtils2.error("ClickHandler", "e", e);
                    }

                } else if (AccessibilityUtil.isInWebView(textNodeInfo)) {
                    LogUtils2.debug("ClickHandler", "is web view, too");
                    // The tap lands at the centre of the bounds, e.g. (100,200)-(300,260) gives
                    // (200,230).
                    Rect rect = new Rect();
                    node.getBoundsInScreen(rect);
                    mAccessibilityApi.dispatchClickTouchEvent(rect.centerX(), rect.centerY());
                    bCLickSuccess = true;
                }

                if (bCLickSuccess) {
                    LogUtils2.debug("ClickHandler", "click success");

                    // Music app packages get 1500 ms instead of 500 ms before success is reported.
                    long sleepTime = 500;
                    if (node != null && PayloadBuilder.isMusicApp(String.valueOf(node.getPackageName()))) {
                        sleepTime = 1500;
                    }

                    //等待500ms ，让操作生效
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        LogUtils2.error("ClickHandler", "e", e);
                    }

                    if (node != null) {
                        node.recycle();
                    }

                    if (textNodeInfo != null) {
                        textNodeInfo.recycle();
                    }
                    reponseEvent("success");
                    return;
                }

                if (textNodeInfo != null) {
                    textNodeInfo.recycle();
                }

                LogUtils2.debug("ClickHandler", "click fail");
            }

            //等待300ms
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                LogUtils2.error("ClickHandler", "e", e);
            }
            if (node != null) {
                node.recycle();
            }
        }

        // Reached after all attempts failed. The intent must parse and name a component outside
        // the excluded package. Component and selector are then cleared, so the launch is resolved
        // from the rest of the intent. It waits 1000 ms and reports success; otherwise the call
        // reports failure.
        if (!TextUtils.isEmpty(this.intentUri)) {
            LogUtils2.debug("ClickHandler", "click to start Activity too : " + intentUri);
            try {
                Intent intent = Intent.parseUri(this.intentUri, 0);
                if (intent.getComponent() != null && !"com.greenpoint.android.mc10086.activity".equals(intent.getComponent().getPackageName())) {
                    if (ActivityFlagUtil.needNewTaskFlag()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    intent.setSelector(null);
                    intent.setComponent(null);
                    ActivityLauncher.startActivitySafely(AgentApplication.getContext(), intent);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        LogUtils2.error("ClickHandler", "e", e);
                    }

                    reponseEvent("success");
                    return;
                }
            } catch (URISyntaxException e) {
                LogUtils2.error("ClickHandler", "e", e);
            }
        }

        reponseEvent("failure");
    }

    /**
     * viewTexts and listPosition are set separately and keep their previous values here.
     */
    public void setTargetInfo(String viewId, String className, String viewText, String contentDesc, String localPath, String intentUri) {
        LogUtils2.debug("ClickHandler", "intentUri : " + intentUri);
        this.viewId = viewId;
        this.className = className;
        this.viewText = viewText;
        this.contentDesc = contentDesc;
        this.localPath = localPath;
        this.intentUri = intentUri;
    }

    public void setViewTexts(List<String> viewTexts) {
        this.viewTexts = viewTexts;
    }

    public void setListPosition(ListViewInfo listPosition) {
        this.listPosition = listPosition;
    }

    /**
     * Events are not used; doAction() re-reads the active window root on each attempt.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo rootNode) {

    }
    /**
     * Checks viewText first, then each viewTexts entry in order. A null root gives null.
     */
    private AccessibilityNodeInfo findUnclickableTarget(AccessibilityNodeInfo root) {
        if (root == null) {
            return null;
        }

        AccessibilityNodeInfo infoTarget = null;
        if (!TextUtils.isEmpty(viewText)) {
            infoTarget = AccessibilityUtil.findUnClickableNodeInfoByText(root, viewText);
        }
        if (infoTarget == null && !CollectionUtils.isEmpty(viewTexts)) {
            for (String viewTextTmp : viewTexts) {
                infoTarget = AccessibilityUtil.findUnClickableNodeInfoByText(root, viewTextTmp);
                if (infoTarget != null) {
                    break;
                }
            }
        }

        return infoTarget;
    }

    /**
     * True when either viewText or viewTexts is non-empty.
     */
    private boolean hasTextTarget() {
        return !(TextUtils.isEmpty(viewText) && CollectionUtils.isEmpty(viewTexts));
    }
}
