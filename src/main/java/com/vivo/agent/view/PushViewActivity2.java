package com.vivo.agent.view;

import android.widget.RelativeLayout;

import com.vivo.agent.interact.InteractController;
import com.vivo.agent.interact.InteractRequest;
import com.vivo.agent.interact.InteractStateListener;
import com.vivo.agent.pushview.util.RequestSubmitListener;

/**
 * The H5 page host as its presenters and share view see it: scripts into the page, the page's
 * state, sharing, commands, and the voice interaction of the page.
 */
public interface PushViewActivity2 {

    /** Runs a script ("javascript:fn(...)") in the page. */
    void evaluateJs(String script);

    RelativeLayout getPushMainLayout();

    /** Shares the page to a channel ("wechat_friends", "wechat_moments"). */
    void share(String channel);

    void displayShareView();

    String getCurrentUrl();

    void reloadPage();

    /** Runs the share step that waited for the share view to close. */
    void performPendingShare();

    boolean isPageResumed();

    /** "0": dark status bar text, "1": light. */
    void setStatusBarStyle(String style);

    /** Whether leaving asks first, and the question's text. */
    void setExitTip(boolean hidden, String message);

    /** Reports a click of a page button (share buttons: "1", "2"). */
    void dispatchMessage(String message);

    /** Runs a voice command as if spoken; flag: show it in the float window. */
    void runCommand(String command, boolean flag);

    InteractController getInteraction();

    int getInteractionState();

    void submitRequest(InteractRequest request, RequestSubmitListener listener);

    void submitPendingRequest();

    /** Listens to the page's voice interaction, starting it if needed. */
    InteractController addStateListener(InteractStateListener listener);

    void setEggVisible(boolean visible);

    boolean isEggVisible();
}
