package com.vivo.agent.util.action;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes actions between settings screens: a screen sends an action code with its values, and
 * every registered ScreenOverlayListener runs the matching callback.
 */
public class ActionManager {

    public static final int ACTION_FINISH = 1;
    public static final int ACTION_APPELLATION_CHANGED = 2;
    public static final int ACTION_ACCOUNT_LEVEL_BACK = 3;
    public static final int ACTION_REFRESH_ACCOUNT = 4;
    public static final int ACTION_HIDE_WAKEUP = 5;

    private static volatile ActionManager instance;

    private final List<ScreenOverlayListener> listeners = new CopyOnWriteArrayList<>();

    public static ActionManager getInstance() {
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ScreenOverlayListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScreenOverlayListener listener) {
        listeners.remove(listener);
    }

    public void notifyAction(int action, Map<String, Object> values) {
        for (ScreenOverlayListener listener : listeners) {
            switch (action) {
                case ACTION_FINISH:
                    listener.finishActivity();
                    break;
                case ACTION_APPELLATION_CHANGED:
                    listener.onAppellationChanged(values == null ? null : (String) values.get("appellation"));
                    break;
                case ACTION_ACCOUNT_LEVEL_BACK:
                    listener.onAccountLevelBack();
                    break;
                case ACTION_REFRESH_ACCOUNT:
                    listener.refreshAccount();
                    break;
                case ACTION_HIDE_WAKEUP:
                    listener.hideWakeupPreference();
                    break;
                default:
                    break;
            }
        }
    }

    public void handleAction(int action, Map<String, Object> values) {
        notifyAction(action, values);
    }

    public void notifyUpdate(int action, Map<String, Object> values) {
        notifyAction(action, values);
    }

    public void dispatch(int action, Map<String, Object> values) {
        notifyAction(action, values);
    }

    public void execute(int action, Map<String, Object> values) {
        notifyAction(action, values);
    }
}
