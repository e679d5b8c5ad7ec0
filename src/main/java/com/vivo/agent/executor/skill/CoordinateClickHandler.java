/*
 * Taps a point on screen scaled from a reference resolution, and may first wait for a target node
 * to appear. Callers fill the public fields with setTouchParams before doAction runs. doAction
 * either sleeps for a clamped time or polls the active window for a matching node, then computes
 * the point, dispatches the click and reports "success" or "failure" through reponseEvent.
 */
package com.vivo.agent.executor.skill;

import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vivo.actor.sdk.AccessibilityServiceAPI;
import com.vivo.actor.sdk.AccessibilityUtil;
import com.vivo.actor.sdk.ActionHandler;
import com.vivo.actor.sdk.ActorEventListener;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.DensityUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.util.LogUtils2;

public class CoordinateClickHandler extends ActionHandler {

    private final String tag = "TouchHandler";
    public String text = "";
    public String viewClassName = "";
    public String viewText = "";
    public String contentDesc = "";
    public String localPath = "";

    /**
     * Scaled by screen size over refWidth, so this holds a position in refWidth-by-refHeight units
     * rather than a 0..1 fraction.
     */
    public float xRatio;
    public float yRatio;
    public int refWidth;
    public int refHeight;
    /**
     * Milliseconds. It is clamped to 1200..6000 when no locator is set, and halved after a node is
     * found.
     */
    public int waitTime;

    public CoordinateClickHandler(AccessibilityServiceAPI accessibilityServiceAPI, ActorEventListener listener) {
        super(accessibilityServiceAPI, listener);
    }

    @Override
    public void doAction(String connection) {
        LogUtils2.debug(tag, "doAction : " + text + " ; viewText : " + viewText + " ; waitTime : " + waitTime);
        if (mAccessibilityApi != null) {
            // With no locator at all there is nothing to wait for, so only a fixed delay runs:
            // waitTime 500 sleeps 1200 ms, 9000 sleeps 6000 ms and 3000 sleeps 3000 ms.
            if (TextUtils.isEmpty(text) && TextUtils.isEmpty(viewText) && TextUtils.isEmpty(contentDesc) && TextUtils.isEmpty(localPath)) {
                try {
                    if (waitTime < 1200) {
                        Thread.sleep(1200);
                    } else if (waitTime > 6000) {
                        Thread.sleep(6000);
                    } else {
                        Thread.sleep(waitTime);
                    }
                } catch (InterruptedException ie) {
                    LogUtils2.error(tag, "e", ie);
                }
            } else {
                // 轮询查找目标节点，最多7次，每次间隔300ms
                for (int i = 0; i < 7; i++) {
                    // The root is fetched again on each attempt so that content drawn after the
                    // last try is seen.
                    AccessibilityNodeInfo node = mAccessibilityApi.getRootInActiveWindowSafe();
                    AccessibilityNodeInfo searchNode = null;
                    if (!TextUtils.isEmpty(viewText) || !TextUtils.isEmpty(contentDesc)) {
                        // Matching relaxes step by step: all criteria, then without text, then
                        // viewText alone, then contentDesc alone.
                        searchNode = SkillUtil.findNode(node, text, viewClassName, viewText, contentDesc);
                        if (searchNode == null) {
                            searchNode = SkillUtil.findNode(node, null, viewClassName, viewText, contentDesc);
                        }
                        if (searchNode == null && !TextUtils.isEmpty(viewText)) {
                            searchNode = SkillUtil.findNode(node, null, viewClassName, viewText, null);
                        }
                        if (searchNode == null && !TextUtils.isEmpty(contentDesc)) {
                            searchNode = SkillUtil.findNode(node, null, viewClassName, null, contentDesc);
                        }
                    }

                    if (searchNode == null && !TextUtils.isEmpty(localPath)) {
                        searchNode = AccessibilityUtil.findNodeInfoByLocalPath(node, localPath);
                    }

                    // This catches the case where only text was given, since the block above runs
                    // only when viewText or contentDesc is set.
                    if (searchNode == null && (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(viewText) || !TextUtils.isEmpty(contentDesc))) {
                        searchNode = SkillUtil.findNode(node, text, viewClassName, viewText, contentDesc);
                    }

                    if (searchNode == null) {
                        // As a last resort the match uses text alone, ignoring class, view text
                        // and description.
                        searchNode = SkillUtil.findNode(node, text, null, null, null);
                    }

                    if (searchNode != null) {
                        LogUtils2.debug(tag, "find node : " + searchNode);
                        // The node only signals that the screen is ready; the click still goes to
                        // the computed coordinates, so the node is released here.
                        searchNode.recycle();
                        try {
                            // A waitTime of 1000 gives a 500 ms settle delay before the tap.
                            Thread.sleep(waitTime / 2);
                        } catch (InterruptedException ie) {
                            LogUtils2.error(tag, "e", ie);
                        }
                        break;
                    }

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        LogUtils2.error(tag, "e", ie);
                    }
                }
            }
            // This point is reached even when seven attempts (about 2.1 s of polling) found
            // nothing, so the tap is made anyway.
            int screenWidth = DensityUtils.getScreenWidth(AgentApplication.getContext());
            int screenHeight = DensityUtils.getScreenHeight(AgentApplication.getContext());
            LogUtils2.debug(tag, "height : " + screenHeight + " ; width : " + screenWidth);
            float newX;
            float newY;
            // In portrait, a reference point x=540 with refWidth 1080 on a 1440-wide screen gives
            // newX 720; in landscape, x is scaled by screenHeight and y by screenWidth.
            if (SpecialStateBaseUtil.isPortrait()) {
                newX = xRatio * screenWidth / refWidth;
                newY = yRatio * screenHeight / refHeight;
            } else {
                newX = xRatio * screenHeight / refWidth;
                newY = yRatio * screenWidth / refHeight;
            }
            // The float results are truncated to whole pixels by the int casts.
            if (mAccessibilityApi.dispatchClickTouchEvent((int) newX, (int) newY)) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    LogUtils2.error(tag, "e", ie);
                }
                reponseEvent("success");
                return;
            } else {
                try {
                    Thread.sleep(400);
                } catch (InterruptedException ie) {
                    LogUtils2.error(tag, "e", ie);
                }
            }
        }
        // Failure is reported when mAccessibilityApi is null or the touch dispatch returns false.
        reponseEvent("failure");
    }

    /**
     * The width and height arguments become refWidth and refHeight, the reference frame that
     * xRatio and yRatio are measured in.
     */
    public void setTouchParams(String text, String viewClassName, String viewText, String contentDesc, String localPath, float xRatio, float yRatio, int width, int height, int waitTime) {
        this.text = text;
        this.viewClassName = viewClassName;
        this.viewText = viewText;
        this.contentDesc = contentDesc;
        this.localPath = localPath;
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.refHeight = height;
        this.refWidth = width;
        this.waitTime = waitTime;
    }

    /**
     * Left empty: this handler reacts to nothing event-driven and works only inside doAction.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo rootInActiveWindow) {
    }
}
