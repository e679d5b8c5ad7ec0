package com.vivo.agent.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vivo.agent.AgentService;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.floatwindow.view.MinFloatWindowView;
import com.vivo.agent.model.carddata.AskCardData;
import com.vivo.agent.model.carddata.BaseCardData;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay windows the code under test added through the WindowManager. */
public final class Windows {

    private Windows() {
    }

    /** The added window of this class; fails when there is none. */
    public static <T extends View> T added(Class<T> type) {
        T view = find(type);
        if (view == null) {
            throw new AssertionError("no " + type.getSimpleName() + " window was added");
        }
        return view;
    }

    /** The added window of this class, or null. */
    public static <T extends View> T find(Class<T> type) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * The user's question: the first one is a wake that opens the mini window with it (the agent
     * service running); each one reaches the windows through the service like its answers.
     */
    public static MinFloatWindowView ask(String question) {
        AskCardData ask = new AskCardData(question);
        if (!FloatWindowManager.getInstance().isMinFloatViewAttached()) {
            Robolectric.buildService(AgentService.class).create();
            FloatWindowManager.getInstance().createFloatWindowView(-1, ask);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        answer(ask);
        return added(MinFloatWindowView.class);
    }

    /**
     * The user's typed query, sent as the keyboard sends it (source 35). With the mini window
     * closed, the agent service is started (AgentStart) and the window opens on the query once it
     * is sent (sending it turns the service to its text engine, which closes the voice session's
     * window); an open window shows the query first.
     */
    public static MinFloatWindowView type(String query) {
        AskCardData ask = new AskCardData(query);
        if (FloatWindowManager.getInstance().isMinFloatViewAttached()) {
            answer(ask);
            EventDispatcher.getInstance().sendCommand(query, 35);
            return added(MinFloatWindowView.class);
        }
        AgentStart.start();
        EventDispatcher.getInstance().sendCommand(query, 35);
        FloatWindowManager.getInstance().createFloatWindowView(-1, ask);
        MinFloatWindowView window = added(MinFloatWindowView.class);
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    /** A card the agent service hands on to the windows (EventDispatcher.requestCardView). */
    public static void answer(BaseCardData card) {
        EventDispatcher.getInstance().requestCardView(card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The first view of this class in the tree under root, or null. */
    public static <T extends View> T child(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = child(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
