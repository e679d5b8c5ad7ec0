package com.vivo.agent.executor.skill;

import android.view.InputEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the phone's key and touch events to the app's windows while they are shown (the back key
 * closes a float window, volume keys reach the volume card). A window makes its own dispatcher and
 * adds its listeners (or one hook); {@link #dispatchInputEvent} gives an event to every dispatcher
 * that has one, hook first; true means a listener consumed it.
 */
public class InputEventDispatcher {

    public interface InputEventListener {
        boolean onInputEvent(InputEvent event);
    }

    public interface AgentInputHook {
        boolean onInputEvent(InputEvent event);
    }

    private static final List<InputEventDispatcher> sActive = new CopyOnWriteArrayList<>();

    private final List<InputEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile AgentInputHook hook;

    /** Gives the event to the windows listening now; true when one consumed it. */
    public static boolean dispatchInputEvent(InputEvent event) {
        boolean consumed = false;
        for (InputEventDispatcher dispatcher : sActive) {
            consumed |= dispatcher.onInputEvent(event);
        }
        return consumed;
    }

    private boolean onInputEvent(InputEvent event) {
        boolean consumed = false;
        AgentInputHook h = hook;
        if (h != null) {
            consumed = h.onInputEvent(event);
        }
        for (InputEventListener listener : listeners) {
            consumed |= listener.onInputEvent(event);
        }
        return consumed;
    }

    private void updateActive() {
        if (hook != null || !listeners.isEmpty()) {
            if (!sActive.contains(this)) {
                sActive.add(this);
            }
        } else {
            sActive.remove(this);
        }
    }

    public void addInputListener(InputEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        updateActive();
    }

    public void addInputEventListener(InputEventListener listener) {
        addInputListener(listener);
    }

    /** Replaces the listeners by this one. */
    public void setInputEventListener(InputEventListener listener) {
        listeners.clear();
        addInputListener(listener);
    }

    public void register(InputEventListener listener) {
        addInputListener(listener);
    }

    public void unregister() {
        removeAllListeners();
    }

    public void registerListener(InputEventListener listener) {
        addInputListener(listener);
    }

    public void unregisterListener() {
        removeAllListeners();
    }

    public void removeAllListeners() {
        listeners.clear();
        updateActive();
    }

    public void registerInputHook(AgentInputHook inputHook) {
        hook = inputHook;
        updateActive();
    }

    public void unregisterInputHook() {
        hook = null;
        updateActive();
    }

    public void release() {
        listeners.clear();
        hook = null;
        updateActive();
    }
}
