package com.vivo.agent.executor.chat;

import android.os.Handler;
import android.os.Looper;

import com.vivo.agent.event.EventDispatcher;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Shows the answers of a chat turn one after another; isFinish() is true once all are shown (or
 * the display was stopped), and a {@link ChatEvent} of type 1 tells the chat screens that the
 * whole turn is out.
 */
public class ChatDisplayManger {
    public static final int CHAT_EVENT_ALL_SHOWN = 1;

    private static volatile ChatDisplayManger sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean finish = true;

    public static ChatDisplayManger getInstance() {
        if (sInstance == null) {
            synchronized (ChatDisplayManger.class) {
                if (sInstance == null) {
                    sInstance = new ChatDisplayManger();
                }
            }
        }
        return sInstance;
    }

    /** Shows the texts one by one, intervalMs apart. */
    public void startChatDisplay(final List<String> texts, final long intervalMs) {
        stopChatDisplay();
        if (texts == null || texts.isEmpty()) {
            return;
        }
        finish = false;
        for (int i = 0; i < texts.size(); i++) {
            final String text = texts.get(i);
            final boolean last = i == texts.size() - 1;
            handler.postDelayed(() -> {
                EventDispatcher.getInstance().requestDisplay(text);
                if (last) {
                    finish = true;
                    EventBus.getDefault().post(new ChatEvent(CHAT_EVENT_ALL_SHOWN));
                }
            }, intervalMs * i);
        }
    }

    public boolean isFinish() {
        return finish;
    }

    public void stopChatDisplay() {
        handler.removeCallbacksAndMessages(null);
        finish = true;
    }
}
