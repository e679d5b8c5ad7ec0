package com.vivo.agent.fullscreeninteraction.event;

import android.app.Activity;

import com.vivo.agent.fullscreeninteraction.callback.FestivalAnimListener;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenActionListener;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenBusinessListener;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenEventListener;
import com.vivo.agent.fullscreeninteraction.callback.FullScreenStateListener;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenViewCallback;
import com.vivo.agent.fullscreeninteraction.view2.FullScreenWindowListener;
import com.vivo.agent.fullscreeninteraction.callback.RecommendListListener;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the events of the full-screen interaction page to its registered parts, each by the
 * listener type that handles the event.
 */
public class FullScreenEventEngine {
    private static final String TAG = "FullScreenEventEngine";

    public static final int EVENT_EDIT_VIEW = 3;
    public static final int EVENT_BACK = 5;
    public static final int EVENT_CARD_QUERY = 18;
    public static final int EVENT_RECOMMEND_RESET = 14;
    public static final int EVENT_RESET = 22;
    public static final int EVENT_FESTIVAL_ANIM = 24;
    public static final int EVENT_FESTIVAL_ANIM_CANCEL = 25;
    public static final int EVENT_DISMISS_PANELS = 26;
    public static final int EVENT_WINDOW_STYLE = 27;
    public static final int EVENT_REFRESH = 28;
    public static final int EVENT_RECOMMEND_LIST = 29;
    public static final int EVENT_STATUS_STYLE = 38;

    public static final String KEY_EDIT_VIEW_SOURCE = "key_enter_edit_view_source";
    public static final String KEY_FESTIVAL_ANIM = "key_event_engine_festival_anim";
    public static final String KEY_REC_LIST = "key_event_engine_rec_list";
    public static final String KEY_WINDOW_STYLE = "full_screen_business_window_style";
    public static final String KEY_STATUS_STYLE = "change_status_style";

    private static volatile FullScreenEventEngine sInstance;

    private final CopyOnWriteArrayList<FullScreenEventListener> listeners = new CopyOnWriteArrayList<>();

    public static FullScreenEventEngine getInstance() {
        if (sInstance == null) {
            synchronized (FullScreenEventEngine.class) {
                if (sInstance == null) {
                    sInstance = new FullScreenEventEngine();
                }
            }
        }
        return sInstance;
    }

    public void addListener(FullScreenEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FullScreenEventListener listener) {
        listeners.remove(listener);
    }

    /** True while more than one full-screen page (activity) is registered. */
    public boolean hasMultipleInteractionActivities() {
        int count = 0;
        for (FullScreenEventListener listener : listeners) {
            if (listener instanceof Activity) {
                count++;
            }
        }
        return count > 1;
    }

    public void dispatch(int event, Map<String, Object> params) {
        dispatchEvent(event, params);
    }

    public void dispatchEvent(int event, Map<String, Object> params) {
        LogUtils2.d(TAG, "dispatchEvent " + event + ", " + params);
        for (FullScreenEventListener listener : listeners) {
            switch (event) {
                case EVENT_EDIT_VIEW:
                    // The keyboard button: the page opens its edit view with the keyboard up.
                    if (listener instanceof FullScreenWindowListener) {
                        Object source = params == null ? null : params.get(KEY_EDIT_VIEW_SOURCE);
                        ((FullScreenWindowListener) listener).showCard(null,
                                source == null ? null : source.toString(), true);
                    }
                    break;
                case EVENT_BACK:
                    if (listener instanceof FullScreenViewCallback) {
                        ((FullScreenViewCallback) listener).onBack();
                    }
                    break;
                case EVENT_REFRESH:
                    // A card came: the page updates its content (setAnimating is its
                    // updateCardView), which puts in the card view and refreshes it.
                    if (listener instanceof FullScreenWindowListener) {
                        ((FullScreenWindowListener) listener).setAnimating(false);
                    }
                    break;
                case EVENT_WINDOW_STYLE:
                    Object style = params == null ? null : params.get(KEY_WINDOW_STYLE);
                    if (listener instanceof FullScreenBusinessListener && style instanceof Integer) {
                        ((FullScreenBusinessListener) listener).onStateChanged((Integer) style, true);
                    }
                    break;
                case EVENT_RESET:
                    // The page's default background came back: the recommendations are reset.
                    // The cards stay; they are the ones the page shows next (EVENT_REFRESH).
                    if (listener instanceof RecommendListListener) {
                        ((RecommendListListener) listener).onReset();
                    }
                    break;
                case EVENT_CARD_QUERY:
                    if (listener instanceof FullScreenActionListener) {
                        ((FullScreenActionListener) listener).onTrigger();
                    }
                    break;
                case EVENT_DISMISS_PANELS:
                    if (listener instanceof FullScreenStateListener) {
                        ((FullScreenStateListener) listener).onDismiss();
                    }
                    break;
                case EVENT_RECOMMEND_RESET:
                    if (listener instanceof RecommendListListener) {
                        ((RecommendListListener) listener).onReset();
                    }
                    break;
                case EVENT_RECOMMEND_LIST:
                    if (listener instanceof RecommendListListener) {
                        Object list = params == null ? null : params.get(KEY_REC_LIST);
                        ((RecommendListListener) listener).onText(list == null ? null : list.toString());
                    }
                    break;
                case EVENT_FESTIVAL_ANIM:
                    if (listener instanceof FestivalAnimListener) {
                        ((FestivalAnimListener) listener).onResult(params == null ? null : params.get(KEY_FESTIVAL_ANIM));
                    }
                    break;
                case EVENT_FESTIVAL_ANIM_CANCEL:
                    if (listener instanceof FestivalAnimListener) {
                        ((FestivalAnimListener) listener).onCancel();
                    }
                    break;
                case EVENT_STATUS_STYLE:
                    Object state = params == null ? null : params.get(KEY_STATUS_STYLE);
                    if (listener instanceof FestivalAnimListener && state instanceof Boolean) {
                        ((FestivalAnimListener) listener).onToggle((Boolean) state);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
