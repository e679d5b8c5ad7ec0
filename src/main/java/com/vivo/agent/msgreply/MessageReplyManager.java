/*
 * Queues incoming chat notifications, filters them against a stored list of accepted senders, and
 * feeds them one at a time into spoken reading and a reply prompt. Notifications enter through
 * addMessage on a single-thread executor, which merges repeats by notification key into an
 * existing ImMessage or appends a new key to a FIFO of ids. checkAndBroadcastMessage then runs on
 * a separate scheduler and, when no call, recording, dispatcher run or wait lock is active, turns
 * the head message into card data and hands it to the event dispatcher. The id queue, message map
 * and white list are shared between these threads under one lock object, while broadcastId and
 * currentCardData record which message is being read and which card is shown. init creates the
 * executor and scheduler, so it has to run before work can be queued.
 */
package com.vivo.agent.msgreply;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.business.autobroadcast.model.AutoBroadcastReceiveModel;
import com.vivo.agent.business.autobroadcast.model.ReceiveBean;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.report.ReportParams;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.intentparser.IntentParserManager;
import com.vivo.agent.model.carddata.MsgReplyCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.AppSettings;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MessageReplyManager {

    private static final String TAG = "IMReply:ImReplyManager";
    /**
     * Sentinel held in broadcastId whenever no message is being read; removeMessageInBroadcast and
     * removeDataHadBroadcast both reset to it.
     */
    private static final String BROADCAST_ID_EMPTY = "BROADCAST_ID_EMPTY";
    /**
     * volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private volatile static MessageReplyManager instance = null;
    private Context context = null;
    private volatile String broadcastId = BROADCAST_ID_EMPTY;
    /**
     * Notification keys in arrival order; the head is the message being read or the next one to
     * read, and each key is also a key of messageMap.
     */
    private Queue<String> messageIds = new LinkedBlockingQueue<>();
    /**
     * Maps a notification key to its ImMessage, which collects later notifications with the same
     * key so they can be read in turn.
     */
    private HashMap<String, ImMessage> messageMap = new HashMap<>();
    /**
     * Monitor object guarding the id queue, the message map and the white list across the executor
     * and scheduler threads.
     */
    private byte[] lock = new byte[0];
    private final int initialCount = 0;
    /**
     * Single thread for list changes (add, remove, white list reload), so these run strictly in
     * submission order.
     */
    private ExecutorService executor = null;
    /**
     * Separate single thread for delayed reading checks, so a wait before reading does not hold up
     * incoming notifications.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Card currently being read or shown; set by requestBroadcast and used by the reply, confirm
     * and jump methods.
     */
    private volatile MsgReplyCardData currentCardData = null;
    /**
     * Accepted senders loaded from AutoBroadcastReceiveModel; when it is empty every parsed
     * message is accepted.
     */
    private List<ReceiveBean> whiteList = new ArrayList<>();

    /**
     * Set by requestRebroadcast and cleared only by clearRebroadcast; a normal broadcast leaves it
     * unchanged.
     */
    private boolean rebroadcasting = false;
    private Handler handler;

    private MessageReplyManager() {
        // Bound to the main looper so the toast is shown on the UI thread; message 0 is posted
        // from the scheduler thread in checkAndBroadcastMessage.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    ToastUtils.showToastByVerticalRatio(AgentApplication.getContext().getString(R.string.jovi_unsupported_scene_mic_tip), Toast.LENGTH_SHORT, 0.2f);
                }
            }
        };
    }

    public static MessageReplyManager getInstance() {
        if (instance == null) {
            synchronized (MessageReplyManager.class) {
                if (instance == null) {
                    instance = new MessageReplyManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so this long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        executor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * The reload runs on the executor, so it is ordered after already submitted addMessage calls
     * and before later ones; the list is refilled in place under the lock.
     */
    public void updateWhiteList() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                AutoBroadcastReceiveModel model = new AutoBroadcastReceiveModel();
                List<ReceiveBean> list = model.queryAll();
                synchronized (lock) {
                    whiteList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        whiteList.addAll(list);
                    }
                    LogUtils2.d(TAG, "updateMsgWhiteList: " + whiteList);
                }
            }
        });
    }

    /**
     * Runs on the executor: a known key extends its existing message, a new one is parsed,
     * filtered against the white list and queued, and then a reading check is scheduled with no
     * delay.
     */
    public void addMessage(final StatusBarNotification notification) {
        if (executor != null && !executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.d(TAG, "addMessage: begin");
                    ImMessage message = null;
                    if (notification != null) {
                        try {
                            synchronized (lock) {
                                LogUtils2.d(TAG, "addMessage: get lock");
                                String messageKey = notification.getKey();
                                // For a repeated key message stays null, so no new reading check
                                // is scheduled for this notification.
                                if (messageMap.containsKey(messageKey)) {
                                    LogUtils2.d(TAG, "addMessage: already in message map");
                                    messageMap.get(messageKey).enqueueNotification(notification);
                                } else {
                                    LogUtils2.d(TAG, "addMessage: new");
                                    message = ImMessage.fromStatusBarNotification(notification);
                                    if (message != null) {
                                        boolean isIn = false;
                                        int qqInWhite = 0;
                                        int wxInWhite = 0;
                                        // qqInWhite and wxInWhite record whether each of the two
                                        // named packages has any entry at all, even if no entry
                                        // matches this message.
                                        if (!CollectionUtils.isEmpty(whiteList)) {
                                            for (ReceiveBean receiveBean : whiteList) {
                                                if (qqInWhite == 0 && "com.tencent.mobileqq".equals(receiveBean.getPackageName())) {
                                                    qqInWhite = 1;
                                                }
                                                if (wxInWhite == 0 && "com.tencent.mm".equals(receiveBean.getPackageName())) {
                                                    wxInWhite = 1;
                                                }
                                                LogUtils2.d(TAG, "addMessage: is in white:" + receiveBean);
                                                // A match needs the same package, a source equal to
                                                // the receive name, and agreeing group state: the
                                                // XOR is false when both sides are group or both are
                                                // not, e.g. a group message against a
                                                // "category_group" entry gives true ^ true = false
                                                // and matches, while a private message against it
                                                // gives true and does not.
                                                if (message.getPackageName().equals(receiveBean.getPackageName())
                                                        && message.getMsgSource().equals(receiveBean.getReceiveName())
                                                        && (message.isGroupChat() ^ "category_group".equals(receiveBean.getCategory())) != true) {
                                                    isIn = true;
                                                    LogUtils2.d(TAG, "addMessage: is in white:" + isIn);
                                                    break;
                                                }
                                            }
                                        } else {
                                            isIn = true;
                                        }

                                        // messages of an app without any white list entry are accepted
                                        if (!isIn && wxInWhite == 0 && "com.tencent.mm".equals(message.getPackageName())) {
                                            isIn = true;
                                        }
                                        if (!isIn && qqInWhite == 0 && "com.tencent.mobileqq".equals(message.getPackageName())) {
                                            isIn = true;
                                        }
                                        // A message from any other package, with a non-empty list
                                        // and no matching entry, stays rejected here and is
                                        // dropped.
                                        if (isIn) {
                                            messageMap.put(messageKey, message);
                                            messageIds.offer(messageKey);
                                        }
                                    }
                                }
                                LogUtils2.d(TAG, "addMessage: " + messageIds);
                                LogUtils2.d(TAG, "addMessage: " + messageMap);
                            }
                        } catch (Exception e) {
                            LogUtils2.e(TAG, "", e);
                        }
                        // This runs outside the lock and also for a parsed but rejected message,
                        // so a check is scheduled even when nothing new was queued.
                        if (message != null) {
                            MessageReplyManager.this.checkAndBroadcastMessage(false, false, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Drops the message of the shown card from both queue and map, even if it still holds unread
     * notifications, and clears the reading state.
     */
    public void removeMessageInBroadcast() {
        LogUtils2.d(TAG, "removeMessageInBroadcast: " + currentCardData);
        if (currentCardData != null && executor != null && !executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            LogUtils2.d(TAG, "removeMessageInBroadcast: get lock");
                            // Checked again because the card may have been cleared between submit
                            // and run.
                            if (currentCardData != null) {
                                messageIds.remove(currentCardData.getMsgId());
                                messageMap.remove(currentCardData.getMsgId());
                                broadcastId = BROADCAST_ID_EMPTY;
                                currentCardData = null;
                                LogUtils2.d(TAG, "removeMessageInBroadcast: " + messageMap);
                                LogUtils2.d(TAG, "removeMessageInBroadcast: " + messageIds);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils2.e(TAG, "", e);
                    }
                }
            });
        }
    }

    /**
     * Schedules a check after delay milliseconds; byTtsFinished marks a call made when speech
     * ended, and allowWhenTtsPlaying lets the check proceed while the agent is still running.
     */
    public void checkAndBroadcastMessage(final boolean byTtsFinished, final boolean allowWhenTtsPlaying, int delay) {
        LogUtils2.d(TAG, "checkAndBroadcastMessage:byTtsFinished:" + byTtsFinished + ";delay:" + delay);
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Outside the idle call state the check is dropped, not retried; a later
                    // caller has to schedule another.
                    if (SpecialStateBaseUtil.getPhoneState(AgentApplication.getContext()) != TelephonyManager
                            .CALL_STATE_IDLE) {
                        return;
                    }
                    try {
                        MsgReplyCardData msgDataInBroadcast = null;
                        synchronized (lock) {
                            LogUtils2.d(TAG, "checkAndBroadcastMessage:get lock");
                            LogUtils2.d(TAG, "checkAndBroadcastMessage: isOnRecording:" + SmartVoiceManager.getInstance
                                    ().isRecording() + ";ttsIsPlaying:" + SmartVoiceManager.getInstance().isAgentRunning()
                                    + ";isWaitLock:" + IntentParserManager.getInstance().isWaitLock()
                                    + ";getLastVerticalPayload:" + EventDispatcher.getInstance().getCurrentVerticalPayload());

                            if (!EventDispatcher.getInstance().isRuning()
                                    && !SmartVoiceManager.getInstance().isRecording()
                                    && (!SmartVoiceManager.getInstance().isAgentRunning() || allowWhenTtsPlaying)
                                    && !IntentParserManager.getInstance().isWaitLock()) {
                                // Only when the head is the message just read and speech has
                                // finished does the manager decide whether that message is done.
                                if (TextUtils.equals(broadcastId, messageIds.peek()) && byTtsFinished) {
                                    String messageId = messageIds.peek();
                                    LogUtils2.d(TAG, "checkAndBroadcastMessage: mBroadcastId equals:" + messageId);
                                    if (!TextUtils.isEmpty(messageId)) {
                                        ImMessage message = messageMap.get(messageId);
                                        LogUtils2.d(TAG, "checkAndBroadcastMessage: message equals:" + message);
                                        // An empty notification queue means all content was read:
                                        // with the light setting active a reply prompt follows,
                                        // otherwise a toast is shown and the message is removed;
                                        // the method then returns without reading the next
                                        // message.
                                        if (message != null && message.isQueueEmpty()) {
                                            LogUtils2.d(TAG, "checkAndBroadcastMessage: message real content " +
                                                    "already broadcast completed,ask whether to reply the message");
                                            if (AppSettings.getInstance().isLightActive()) {
                                                MessageReplyManager.this.requestMsgReplyCardView(message.getPackageName());
                                            } else {
                                                handler.sendEmptyMessage(0);
                                                removeDataHadBroadcast();
                                            }
                                            return;
                                        }
                                        LogUtils2.d(TAG, "checkAndBroadcastMessage: message real content not " +
                                                "broadcast completed");
                                        if (messageIds.isEmpty()) {
                                            messageMap.clear();
                                        }
                                    }
                                    LogUtils2.d(TAG, "checkAndBroadcastMessage: mBroadcastId equals end");
                                }

                                // When the head still has content, or no message was just
                                // finished, the head's next part becomes the card and broadcastId
                                // marks it.
                                msgDataInBroadcast = nextCardData();
                                if (msgDataInBroadcast != null) {
                                    broadcastId = msgDataInBroadcast.getMsgId();
                                }

                            }
                        }
                        // Called outside the lock; the card is null when the gate failed or
                        // nothing is queued, and then requestBroadcast only logs.
                        MessageReplyManager.this.requestBroadcast(msgDataInBroadcast);
                        LogUtils2.d(TAG, "checkAndBroadcastMessage: end");
                    } catch (Exception e) {
                        LogUtils2.e(TAG, "", e);
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Pops the head only when the message for broadcastId has no queued notifications left,
     * otherwise keeps it with its state set to "broadcast_state_beginning"; poll removes the head,
     * which in the call from checkAndBroadcastMessage is this message.
     */
    public void removeDataHadBroadcast() {
        ImMessage message = messageMap.get(broadcastId);
        LogUtils2.d(TAG, "removeDataHadBroadcast: " + message);
        if (message != null) {
            if (message.isQueueEmpty()) {
                messageIds.poll();
                messageMap.remove(broadcastId);
            } else {
                message.setBroadcastState("broadcast_state_beginning");
            }

        }
        broadcastId = BROADCAST_ID_EMPTY;
    }

    /**
     * Wakes the screen only when the device is both non-interactive and reports the screen off;
     * each of the two wake locks times out after 10000 ms, and ON_AFTER_RELEASE keeps the screen
     * lit briefly after that.
     */
    public void acquirePowerWakeUpIfNeed() {
        PowerManager powerManager = (PowerManager) AgentApplication.getContext().getSystemService(Context.POWER_SERVICE);
        boolean screenOn = false;
        if (powerManager != null) {
            screenOn = powerManager.isScreenOn();
            LogUtils2.d(TAG, "acquirePowerWakeUpIfNeed isScreenOn" + screenOn);
        }
        if (powerManager != null && !powerManager.isInteractive() && !screenOn) { //处于黑屏锁定状态
            //点亮屏幕
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "VivoAiAgent");
            wakeLock.acquire(10000);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.vivo.base.agent");
            wakeLock.acquire(10000);
        }
    }

    /**
     * Stops and resets recognition before requesting speech so listening does not overlap the
     * reading; currentCardData is set first so later reply and jump calls see this card.
     */
    private void requestBroadcast(MsgReplyCardData msgDataInBroadcast) {
        LogUtils2.d(TAG, "requestBroadcast: start:" + msgDataInBroadcast);
        if (msgDataInBroadcast != null) {
            if (SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                acquirePowerWakeUpIfNeed();
            }
            currentCardData = msgDataInBroadcast;
            EventDispatcher.getInstance().notifyAgent(4);
            EventDispatcher.getInstance().resetCommandExecutor(12);
            AgentServiceManager.getInstance().stopRecognize();
            AgentServiceManager.getInstance().resetRecognize();
            EventDispatcher.getInstance().requestNlg(msgDataInBroadcast.getNlgText(), true);
            EventDispatcher.getInstance().requestCardView(msgDataInBroadcast);
        }
        LogUtils2.d(TAG, "requestBroadcast: end");
    }

    /**
     * Reads the current card again; with no current card nothing is spoken, but the flag is still
     * set.
     */
    public void requestRebroadcast() {
        LogUtils2.d(TAG, "requestRebroadcast: ");
        rebroadcasting = true;
        MessageReplyManager.this.requestBroadcast(currentCardData);
    }

    public boolean isRebroadcast() {
        return rebroadcasting;
    }

    public void clearRebroadcast() {
        rebroadcasting = false;
    }

    /**
     * Builds a card from the head's next part; a head key missing from the map is dropped and null
     * returned, so each call clears at most one stale id.
     */
    private MsgReplyCardData nextCardData() {
        MsgReplyCardData cardData = null;
        ImMessage nap;
        String id = messageIds.peek();
        nap = messageMap.get(id);
        if (nap != null) {
            ImMessage.BroadcastResult result = nap.flushBroadcast();
            // A null result from flushBroadcast leaves the head queued and yields no card.
            if (result != null) {
                cardData = new MsgReplyCardData(result.getText(), result.getBeginningText(),
                        result.getContent(), nap.getNotificationKey(), nap.getMsgSource(), nap.getPackageName(),
                        nap.getContentIntent(), nap.isGroupChat(), ExecutorStatus.isDriveModeEnabled());
            }
        } else {
            messageIds.poll();
        }
        return cardData;
    }

    /**
     * Shows an ask card with the positive and negative answers, and when continuous dialogue is
     * on, duplex is off and nothing is recording, starts listening 500 ms later.
     */
    public void requestMsgReplyCardView(String sourceName) {
        LogUtils2.d(TAG, "requestMsgReplyCardView: " + sourceName);
        EventDispatcher.getInstance().notifyAgent(12);
        Map<String, String> data = ReportParams.CardParams.buildListCard("social.ask_input_content", sourceName + "",
                "", 0, this.context.getResources().getString(R.string.msg_send_confirm_positive),
                this.context.getResources().getString(R.string.msg_send_confirm_negative));
        EventDispatcher.getInstance().refreshNluSlot(data);
        EventDispatcher.getInstance().requestAsk(this.context.getString(R.string.request_message_reply), false, true);
        if (!SpeechManager.getInstance().isDuplexEnabled() && SpeechManager.getInstance().isContinuousDialogueEnabled()
                && !SmartVoiceManager.getInstance().isRecording()) {
            AgentServiceManager.getInstance().sendRecognizeTTSStart(500L);
        }
    }

    /**
     * Builds a reply-type card for the typed text that keeps the id, source, package and intent of
     * the current card; without a current card it reports a failure instead.
     */
    public void requestMsgReplyConfirm(String message) {
        LogUtils2.d(TAG, "requestMsgReplyConfirm: nlgText:" + message + ";mMsgDataInReply:" + currentCardData);
        if (currentCardData != null) {
            Map<String, String> data = ReportParams.CardParams.buildSelectionCard("social.ask_input_content",
                    currentCardData.getMsgPackage() + "", "",
                    0, context.getResources().getString(R.string.msg_send_confirm_positive),
                    context.getResources().getString(R.string.msg_reenter), 0, 4);
            String showText = context.getString(R.string.message_reply_confirm, message);
            String speechText = context.getString(R.string.message_reply_confirm_show_title);
            MsgReplyCardData cardData = new MsgReplyCardData(showText, speechText, message, currentCardData.getMsgId()
                    , currentCardData.getMsgSource()
                    , currentCardData.getMsgPackage(),
                    currentCardData.getPendingIntent(), MsgReplyCardData.SHOW_TYPE_REPLY,
                    data, false,
                    ExecutorStatus.isDriveModeEnabled());
            EventDispatcher.getInstance().notifyAgent(12);
            EventDispatcher.getInstance().requestNlg(showText, true);
            EventDispatcher.getInstance().notifyAgent(2);
            EventDispatcher.getInstance().requestCardView(cardData, data);
            EventDispatcher.getInstance().onRespone("userinteraction");
        } else {
            EventDispatcher.getInstance().onResponseForFailure("system_other");
        }
    }

    /**
     * On a car display the launch is handed as a runnable to appCanDisplayOnCar and sent to that
     * display; otherwise the intent is sent directly. success becomes true whenever no
     * CanceledException escapes this block, including the car path.
     */
    public boolean jumpToMsgSource() {
        LogUtils2.d(TAG, "jumpToMsgSource: " + currentCardData);
        boolean success = false;
        if (currentCardData != null && currentCardData.getPendingIntent() != null) {
            try {
                if (DisplayManager.getInstance().isCarDisplayOn()) {
                    if (DisplayManager.getInstance().appCanDisplayOnCar(currentCardData
                            .getMsgPackage(), false, new Runnable() {
                                @Override
                                public void run() {
                                    ActivityOptions options = ActivityOptions.makeBasic();
                                    options.setLaunchDisplayId(DisplayManager.getInstance().getDisplayId());
                                    try {
                                        currentCardData.getPendingIntent()
                                                .send(DisplayManager.getInstance()
                                                                .createCarContext(AgentApplication.getContext()),
                                                        0,
                                                        null,
                                                        null,
                                                        null,
                                                        null,
                                                        options == null ? null : options.toBundle());
                                    } catch (PendingIntent.CanceledException e1) {
                                        LogUtils2.e(TAG, "jumpToMsgSource", e1);
                                    }
                                }
                            })) {
                        LogUtils2.d(TAG, "start to car");
                    }
                } else {
                    currentCardData.getPendingIntent().send();
                }
                success = true;
            } catch (PendingIntent.CanceledException e) {
                LogUtils2.e(TAG, "", e);
            }
        }
        LogUtils2.d(TAG, "jumpToMsgSource: " + success);
        return success;
    }

    /**
     * Queued on the executor so it runs after pending adds; it leaves broadcastId and
     * currentCardData unchanged.
     */
    public void removeAllMessage() {
        if (executor != null && !executor.isShutdown()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        LogUtils2.d(TAG, "removeAllMessage: ");
                        messageIds.clear();
                        messageMap.clear();
                        LogUtils2.d(TAG, "removeAllMessage: " + messageMap);
                        LogUtils2.d(TAG, "removeAllMessage: " + messageIds);
                    }
                }
            });
        }
    }

    /**
     * Read without the lock; LinkedBlockingQueue's isEmpty is thread-safe on its own.
     */
    public boolean isMessageEmpty() {
        boolean isEmpty = messageIds.isEmpty();
        LogUtils2.d(TAG, "isMessageEmpty: " + isEmpty);
        return isEmpty;
    }

    /**
     * shutdown lets already queued list tasks finish, while shutdownNow cancels pending delayed
     * checks; queuing work again needs a new init.
     */
    public void release() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (executor != null && !scheduler.isShutdown()) {
            scheduler.shutdownNow();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        currentCardData = null;
        synchronized (lock) {
            messageIds.clear();
            messageMap.clear();
        }
    }

}
