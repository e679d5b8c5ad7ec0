package com.vivo.agent.msgreply;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One chat (a contact or a group of an IM app) whose notifications wait to be read aloud. New
 * notifications of the same chat queue their text here; flushBroadcast takes all queued text for
 * one broadcast. The first broadcast of a chat starts by naming the sender.
 */
public class ImMessage {
    public static final String STATE_BEGINNING = "broadcast_state_beginning";
    public static final String STATE_CONTINUE = "broadcast_state_continue";

    // "[3条]" / "[3 messages]" count prefix that IM apps put before repeated messages
    private static final Pattern COUNT_PREFIX = Pattern.compile("^\\[[^\\]]*\\]\\s*");
    // "speaker: text" as group chats show it
    private static final Pattern SPEAKER = Pattern.compile("^([^:：]{1,32})[:：]\\s*(.+)$", Pattern.DOTALL);

    /** One broadcast: the spoken text, made of an opening (may be empty) and the content. */
    public static class BroadcastResult {
        private final String beginningText;
        private final String content;

        BroadcastResult(String beginningText, String content) {
            this.beginningText = beginningText;
            this.content = content;
        }

        public String getText() {
            return beginningText + content;
        }

        public String getBeginningText() {
            return beginningText;
        }

        public String getContent() {
            return content;
        }
    }

    private final String packageName;
    private final String msgSource;
    private final boolean groupChat;
    private final ArrayDeque<String> queue = new ArrayDeque<>();
    private String notificationKey;
    private PendingIntent contentIntent;
    private String broadcastState = STATE_BEGINNING;

    ImMessage(String packageName, String msgSource, boolean groupChat) {
        this.packageName = packageName;
        this.msgSource = msgSource;
        this.groupChat = groupChat;
    }

    /** The chat of a notification with a title and a text; null for any other notification. */
    public static ImMessage fromStatusBarNotification(StatusBarNotification sbn) {
        if (sbn == null || sbn.getNotification() == null) {
            return null;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return null;
        }
        String source = title.toString();
        String body = COUNT_PREFIX.matcher(text.toString()).replaceFirst("");
        Matcher speaker = SPEAKER.matcher(body);
        boolean group = speaker.matches() && !source.equals(speaker.group(1).trim());
        ImMessage message = new ImMessage(sbn.getPackageName(), source, group);
        message.enqueueNotification(sbn);
        return message;
    }

    /** Queues the text of a further notification of this chat. */
    public synchronized void enqueueNotification(StatusBarNotification sbn) {
        if (sbn == null || sbn.getNotification() == null) {
            return;
        }
        notificationKey = sbn.getKey();
        contentIntent = sbn.getNotification().contentIntent;
        Bundle extras = sbn.getNotification().extras;
        CharSequence text = extras == null ? null : extras.getCharSequence(Notification.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            queue.offer(COUNT_PREFIX.matcher(text.toString()).replaceFirst(""));
        }
    }

    /** Takes all queued text for one broadcast; null when nothing is queued. */
    public synchronized BroadcastResult flushBroadcast() {
        if (queue.isEmpty()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        while (!queue.isEmpty()) {
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append(queue.poll());
        }
        String beginning = "";
        if (STATE_BEGINNING.equals(broadcastState)) {
            beginning = AgentApplication.getContext().getString(
                    groupChat ? R.string.msg_broadcast_beginning_group : R.string.msg_broadcast_beginning, msgSource);
        }
        broadcastState = STATE_CONTINUE;
        return new BroadcastResult(beginning, content.toString());
    }

    public synchronized boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    public synchronized void setBroadcastState(String state) {
        broadcastState = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMsgSource() {
        return msgSource;
    }

    public boolean isGroupChat() {
        return groupChat;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    @Override
    public String toString() {
        return "ImMessage{" + packageName + ", group=" + groupChat + ", queued=" + queue.size() + '}';
    }
}
