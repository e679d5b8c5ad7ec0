package com.vivo.actor.sdk;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * One kind of action the actor runs through the accessibility service; it reports exactly one
 * result to its listener.
 */
public abstract class ActionHandler implements AccessibilityEventListener {
    protected final AccessibilityServiceAPI mAccessibilityApi;
    protected final ActorEventListener mActorEventListener;

    public ActionHandler(AccessibilityServiceAPI accessibilityApi, ActorEventListener listener) {
        this.mAccessibilityApi = accessibilityApi;
        this.mActorEventListener = listener;
    }

    public abstract void doAction(String instruction);

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event, AccessibilityNodeInfo rootNode) {
    }

    /**
     * Tells the listener the result, when there is one.
     */
    protected void reponseEvent(String res) {
        if (mActorEventListener != null) {
            mActorEventListener.onEvent(res);
        }
    }
}
