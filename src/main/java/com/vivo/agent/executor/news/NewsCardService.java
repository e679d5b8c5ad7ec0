/*
 * Bound service that keeps a playing news card in step with a status-bar notification and with the
 * expand listeners on screen. The manager passes in card data through setCardData. That stores the
 * item list, registers the broadcast receivers, posts the notification and starts the player, with
 * this service bound to the player as its IntPairCallback. Player progress comes back through
 * onPositionChanged, which forwards it through a Handler, so listener updates and notification
 * refreshes run on the handler's thread. Voice commands (handleCommand) and notification button
 * taps (the receiver) move the card's current position and restart playback. onDestroy cancels the
 * notification, unregisters the receivers and clears the listeners.
 */
package com.vivo.agent.executor.news;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.vivo.agent.AgentFlags;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AgentSessionInfo;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.StatusBarUtils;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.common.animation2.MediaNotifChannel;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.FullScreenInteractionEvent;
import com.vivo.agent.event.LoadNewsEvent;
import com.vivo.agent.executor.handler.ExecutorStatus;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.fullscreeninteraction.view.FullScreenInteractionActivity;
import com.vivo.agent.commonbusiness.floatfullscreen.carddata.FloatFullscreenCardManager;
import com.vivo.agent.commonbusiness.floatview.FloatViewManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.NewsCardData;
import com.vivo.agent.service.AgentServiceManager;
import com.vivo.agent.speech.SpeechManager;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.view.card.CardNotificationManager;
import com.vivo.agent.view.card.callback.BooleanCallback;
import com.vivo.agent.view.card.callback.IntPairCallback;
import com.vivo.agent.web.json.NewsJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class NewsCardService extends Service implements IntPairCallback {
    /**
     * The manager casts the IBinder from onBind to this type and calls getService to reach the
     * running instance directly, so binding only works from the same process.
     */
    class NewsBinder extends Binder{
        public NewsCardService getService() {
            return NewsCardService.this;
        }
    }

    private String tag = "NewsCardService";
    /**
     * What codes handled by the handler below; each message carries the item position as an
     * Integer in obj, except MSG_EXIT.
     */
    private final int MSG_ITEM_LOADED = 1;
    private final int MSG_ITEM_CHANGED = 2;
    private final int MSG_EXIT = 3;


    /**
     * Holds the list returned by cardData.getNews() at the last setCardData. Every position check
     * and notification title reads from it.
     */
    private List<NewsJson> newsList = new ArrayList<>();
    private NewsCardData cardData;
    /**
     * Set to true by the notification's exit button and cleared by the next MSG_ITEM_LOADED. While
     * it is true, MSG_ITEM_CHANGED does not re-post the notification, so a late change event
     * cannot bring back a notification the user just dismissed.
     */
    private boolean notifying;
    
    /**
     * Null until setCallbacks is first called. After that it is a private list, refilled on every
     * setCallbacks call.
     */
    private List<BooleanCallback> callbacks = null;

    /**
     * Stops the receiver from being registered twice when setCardData is called again, and stops
     * it from being unregistered when it was never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils2.error(tag, "NewsCardService onBind");
        return new NewsBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils2.error(tag, "NewsCardService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils2.error(tag, "NewsCardService oncreate");
        createNotificationChannel();
        AgentSessionInfo.setWakeTime(-1L);
        AgentSessionInfo.setEndTime(-1L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is kept alive by the manager's binding, so it asks not to be recreated if
        // the system kills a started instance.
        return START_NOT_STICKY;
    }

    /**
     * A null card is ignored and the previous card stays active. Receivers are registered before
     * the notification is posted, so its content and button broadcasts have a handler. Playback
     * starts with argument 1, whereas every navigation path passes 5.
     */
    public void setCardData(NewsCardData cardData) {
        if(cardData == null) {
            return;
        }
        this.cardData = cardData;
        this.newsList = cardData.getNews();
        registerReceivers();
        showNotification();
        refreshPlayer(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils2.debug(tag, "NewsCardService onDestroy");
        // Cancels the notification first, so no button on it is left pointing at a receiver that
        // is about to be unregistered.
        CardNotificationManager.getInstance().cancelNotification(this);
        unregisterReceivers();
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    /**
     * Integer command codes are dispatched to the matching action, and unknown codes are ignored.
     * Only code 6 uses position, and it treats position as a 1-based item number. Exit is posted
     * to the handler instead of run inline, so it runs after the current call has returned.
     */
    public void handleCommand(int command, int position, NewsCardData data) {
        switch (command) {
            case 4:
                LogUtils2.debug(tag, "COMMAND_READ_NEXT_GROUP");
                readNextGroup();
                break;
            case 3:
                LogUtils2.debug(tag, "COMMAND_READ_PREVIOUS_GROUP");
                readPreviousGroup();
                break;
            case 2:
                LogUtils2.debug(tag, "COMMAND_READ_NEXT_ITEM");
                readNextItem();
                break;
            case 1:
                LogUtils2.debug(tag, "COMMAND_READ_PREVIOUS_ITEM");
                readPreviousItem();
                break;
            case 6:
                LogUtils2.debug(tag, "COMMAND_READ_ITEM num" + position);
                readItem(position);
                break;
            case 9:
                LogUtils2.debug(tag, "COMMAND_VIEW_DETAIL");
                viewDetail();
                break;
            case 7:
                LogUtils2.debug(tag, "COMMAND_READ_PAUSE");
                NewsCardServiceManager.getInstance().pausePlay();
                break;
            case 8:
                LogUtils2.debug(tag, "COMMAND_READ_PLAY");
                NewsCardServiceManager.getInstance().resumePlay();
                break;
            case 11:
                LogUtils2.debug(tag, "COMMAND_REPEAT ");
                repeatItem();
                break;
            case 10:
                LogUtils2.debug(tag, "COMMAND_READ_EXIT");
                handler.sendEmptyMessage(MSG_EXIT);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the entries into its own list instead of keeping the caller's list. Later changes to
     * the manager's list only reach this service when setCallbacks is called again. A null or
     * empty argument leaves an empty, non-null list.
     */
    public void setCallbacks(List<BooleanCallback> callbacks) {
        if (this.callbacks != null) {
            this.callbacks.clear();
        } else {
            this.callbacks = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(callbacks)) {
            this.callbacks.addAll(callbacks);
        }
    }

    /**
     * The only effect here is a toast once all pages are loaded.
     */
    public void readNextGroup() {
        if (cardData.isAllPageLoaded()) {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.last_group, Toast.LENGTH_SHORT);
        }
    }

    public void readPreviousGroup() {
        if (cardData.getCurrentPage() == 0) {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.toast_first_group, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Example: with 5 items and the current index at 3, the index moves to 4, then playback
     * restarts and the notification is updated. At index 4, if more pages remain, it reports state
     * 5 through onPositionChanged, which posts a load event. Otherwise the last-item toast is
     * shown.
     */
    public void readNextItem() {
        if (cardData.getCurrentPosition() < newsList.size() - 1) {
            cardData.setCurrentPosition(cardData.getCurrentPosition() + 1);
            refreshPlayer(5);
            showNotification();
        } else {
            if (!cardData.isAllPageLoaded()) {
                onPositionChanged(5, cardData.getCurrentPosition());
            } else {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.toast_last_item, Toast.LENGTH_SHORT);
            }
        }
    }
    
    /**
     * Mirrors readNextItem. At index 0 on page 0 it shows the first-item toast. At index 0 on a
     * later page it reports state 6, which asks for the previous page to be loaded.
     */
    public void readPreviousItem() {
        if (cardData.getCurrentPosition() > 0) {
            cardData.setCurrentPosition(cardData.getCurrentPosition() - 1);

            refreshPlayer(5);
            showNotification();
        } else {
            if (cardData.getCurrentPage() == 0) {
                ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.toast_first_item, Toast.LENGTH_SHORT);
            } else {
                onPositionChanged(6, cardData.getCurrentPosition());
            }
        }
    }

    /**
     * position is the spoken 1-based number, checked against NewsCardData.NEWS_GROUP_NUM rather
     * than the list size. For example, "3" selects index 2.
     */
    public void readItem(int position) {
        if (position >= 1 && position <= NewsCardData.NEWS_GROUP_NUM) {
            cardData.setCurrentPosition(position - 1);

            // If a recording is in progress and duplex speech is off, recognition is reset before
            // the item starts playing.
            if (SmartVoiceManager.getInstance().isRecording() && SpeechManager.getInstance().isDuplexEnabled() == false) {
                AgentServiceManager.getInstance().resetRecognize();
            }

            refreshPlayer(5);
            showNotification();
        } else {
            ToastUtils.showToast(BaseApplication.Companion.getAppContext(), R.string.toast_not_find, Toast.LENGTH_SHORT);
        }
    }

    public void repeatItem() {
        refreshPlayer(5);
    }

    /**
     * The state from the previous onPositionChanged call, stored for every state, unknown ones
     * included. It starts at -1.
     */
    private int lastState = -1;
    
    @Override
    public void onPositionChanged(int state, int position) {
        LogUtils2.debug(tag, " state == " + state + " position == " + position);
        String reportIdleStatus = "0";
        switch (state) {
            case 0:
            case 1:
            case 4:
                boolean completed = state == 4;
                // Posting through the handler moves listener and notification work off the
                // caller's thread.
                Message msg = Message.obtain();
                msg.what = MSG_ITEM_LOADED;
                msg.obj = position;
                handler.sendMessage(msg);
                if (!completed) {
                    reportIdleStatus = (lastState == 4 ? "1" : "0");
                    CardMediaPlayerUtil.getInstance().startNewsReport(reportIdleStatus);
                }
                break;
            case 2:
            case 3:
                Message msg1 = Message.obtain();
                msg1.what = MSG_ITEM_CHANGED;
                msg1.obj = position;
                handler.sendMessage(msg1);
                break;
            case 5:
                // States 5 and 6 only ask, through the event bus, for another page to be loaded.
                // The position is not used.
                EventBus.getDefault().post(new LoadNewsEvent(12));
                break;
            case 6:
                EventBus.getDefault().post(new LoadNewsEvent(13));
                break;
            default:
                break;
        }
        lastState = state;
    }

    public void viewDetail() {
        Uri uri = Uri.parse("hap://app/com.ifeng.fmquick/Index");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The activity is started from a service context, which is not an activity, so Android
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(this, intent);
    }

    /**
     * The card and this listener are bound again before every start, so the player always works
     * from the current cardData. The argument is passed straight to startPlay; here it is 1 on a
     * new card and 5 on navigation.
     */
    private void refreshPlayer(int position) {
        CardMediaPlayerUtil.getInstance().bindCard(cardData, this);
        CardMediaPlayerUtil.getInstance().startPlay(position);
    }

    private void showNotification() {
        // Does nothing when the current index is past the end of the list, for example when the
        // list is empty.
        if (cardData.getCurrentPosition() <= newsList.size() - 1) {
            String title = newsList.get(cardData.getCurrentPosition()).getTrackTitle();
            Intent intent = new Intent();
            // The tap intent is a broadcast limited to this package and handled by the receiver
            // below. Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse and update
            // one PendingIntent instead of creating new ones.
            intent.setAction("action.newscard.notif.content");
            intent.setPackage(getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            CardNotificationManager.getInstance().showNotification(this, title, pendingIntent);
        }
    }

    /**
     * One receiver handles all three actions: content taps and button taps from the notification,
     * and keyguard changes from the system.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Map<String, String> params = new HashMap<>();
            String action = intent.getAction();
            if (action == null) {
                LogUtils2.error(tag, "BroadcastReceiver action == null");
                return;
            }
            switch (action) {
                case "action.newscard.notif.content":
                    if(FullScreenStateHolder.getInstance().getKeepAlive()){
                        StatusBarUtils.collapseStatusBar(AgentApplication.getContext());
                    }
                    // With flip state 1, the float view is notified and the "nothing" control
                    // payload is sent 300 ms later on the IO executor with state "0". Otherwise it
                    // is sent at once with state "1".
                    if(DeviceUtils.getFlipState() == 1) {
                        Map<String, String> map = new HashMap<>(2);
                        map.put("systemContinue", "notify");
                        FloatViewManager.getInstance().notifyEvent(9, map);
                        TaskExecutor.getInstance().postIoDelayed(this::sendNothingZero, 300L, TimeUnit.MILLISECONDS);
                    } else {
                        NewsCardServiceManager.getInstance().sendControlPayload("nothing", "", "1");
                    }
                    break;
                case "action.newscard.button":
                    // The button click is reported before the null check, so a missing tag is
                    // still reported, with a null value.
                    String type = intent.getStringExtra("button_tag");
                    params.put("button", type);
                    DataReportUtil.getInstance().scheduleReport("030|001|01|032", params);
                    if(type == null){
                        LogUtils2.error(tag, "ACTION_CLICK_BUTTON type == null");
                    }else{
                        LogUtils2.debug(tag, "BUTTON_ID = "+ type);
                        switch (type) {
                            case "next":
                                readNextItem();
                                break;
                            case "play":
                                if (NewsCardServiceManager.getInstance().isPlaying()) {
                                    NewsCardServiceManager.getInstance().pausePlay();
                                } else {
                                    // Restart the current item when playback has stopped
                                    if(CardMediaPlayerUtil.getInstance().isPlayStoppedState()){
                                        refreshPlayer(5);
                                    } else {
                                        NewsCardServiceManager.getInstance().resumePlay();
                                    }
                                }
                                // The notification is re-posted after either branch of the play
                                // toggle.
                                showNotification();
                                break;
                            case "exit":
                                // Blocks change-driven notification refreshes until the next item
                                // loads, so the notification cancelled just below stays gone.
                                notifying = true;
                                NewsCardServiceManager.getInstance().stopPlay();
                                CardNotificationManager.getInstance().cancelNotification(NewsCardService.this);

                                BaseCardData data = FloatFullscreenCardManager.getInstance().getLastCard();
                                LogUtils2.debug(tag, "get now Data: " + data);
                                // Acts only when the full-screen view is showing a card and the
                                // last card is a news card. Inside the full-screen activity the
                                // exit text is displayed directly. Elsewhere an event asks the
                                // full-screen UI to react.
                                if (FullScreenStateHolder.getInstance().getShowingCard() && data instanceof NewsCardData) {
                                    if (AgentApplication.getCurrentActivity() instanceof FullScreenInteractionActivity) {
                                        EventDispatcher.getInstance().setmRecommendQuery(null);
                                        EventDispatcher.getInstance().requestContentDisplay(AgentApplication.getContext().getString(R.string.news_exit_play));
                                    } else {
                                        EventBus.getDefault().post(new FullScreenInteractionEvent(4, null));
                                    }
                                }
                                break;
                        }
                    }
                    break;
                case "com.vivo.action.KEYGUARD_STATE_CHANGED":
                    // When the screen locks during playback, the notification is posted again.
                    if(SpecialStateBaseUtil.checkLockScreen(AgentApplication.getContext())) {
                        LogUtils2.debug(tag, "Constant.LOCK_STATE_CHANGED lock");
                        if(NewsCardServiceManager.getInstance().isPlaying()) {
                            showNotification();
                            LogUtils2.debug(tag, "Constant.LOCK_STATE_CHANGED lock shownoti");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs on the IO executor after the 300 ms delay set above.
        private void sendNothingZero() {
            NewsCardServiceManager.getInstance().sendControlPayload("nothing", "", "0");
        }
    };

    /**
     * Built with a null Handler, so onChange arrives on a binder thread. Any change to the watched
     * setting triggers a recheck, and when the check fails, playback, the notification and the
     * card are all torn down.
     */
    private ContentObserver settingObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (!ExecutorStatus.isJoviUninstallAllowed()) {
                NewsCardServiceManager.getInstance().stopPlay();
                CardNotificationManager.getInstance().cancelNotification(NewsCardService.this);
                NewsCardServiceManager.getInstance().exitNewsCard(false);
            }
        }
    };

    /**
     * The notification actions are registered as not exported because only this package sends
     * them. The system keyguard broadcast needs an exported registration. Both registrations use
     * the same receiver object, so the single unregister call removes both. The observer is
     * registered whenever the flag is on, whether or not the receivers were already registered.
     */
    private void registerReceivers() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.newscard.button");
            filter.addAction("action.newscard.notif.content");
            ActivityLauncher.registerReceiverWithFlags(this, receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            IntentFilter keyguardFilter = new IntentFilter();
            keyguardFilter.addAction("com.vivo.action.KEYGUARD_STATE_CHANGED");
            ActivityLauncher.registerReceiverWithFlags(this, receiver, keyguardFilter, Context.RECEIVER_EXPORTED);
            receiverRegistered = true;
        }
        if (AgentFlags.enabled) {
            AgentApplication.getContext().getContentResolver().registerContentObserver(Settings.Secure.getUriFor("jovi_voice_uninstall_switch"), true, settingObserver);
        }
    }
    private void unregisterReceivers() {
        if(receiverRegistered){
            ActivityLauncher.unregisterReceiverSafely(this, receiver);
            receiverRegistered = false;
        }
        if (AgentFlags.enabled) {
            AgentApplication.getContext().getContentResolver().unregisterContentObserver(settingObserver);
        }
    }

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the service, which for Android services is the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ITEM_LOADED:
                    notifying = false;
                    // Position -1 skips the listeners, but the notification is still refreshed.
                    if (callbacks != null && (Integer) msg.obj != -1) {
                        for(int i = 0; i < callbacks.size(); i++) {
                            callbacks.get(i).onExpandChanged((Integer) msg.obj, true);
                        }
                    }
                    showNotification();
                    break;
                case MSG_ITEM_CHANGED:
                    if (callbacks != null && (Integer) msg.obj != -1) {
                        for(int i = 0; i < callbacks.size(); i++) {
                            callbacks.get(i).onExpandChanged((Integer) msg.obj, false);
                        }
                    }
                    // Suppressed while exit has set notifying. MSG_ITEM_LOADED is what clears it
                    // again.
                    if (!notifying) {
                        notifying = false;
                        showNotification();
                    }
                    break;
                case MSG_EXIT:
                    NewsCardServiceManager.getInstance().exitNewsCard(false);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; the base version does
            // nothing.
            return false;
        }
    });

    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel has low importance, with no vibration and no sound. Creating a channel with
        // an id that already exists keeps the existing channel, so calling this on every onCreate
        // is harmless.
        NotificationChannel channel = new NotificationChannel("com.vivo.agent.media", MediaNotifChannel.channelName, NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(false);
        channel.setSound(null, null);
        notificationManager.createNotificationChannel(channel);
    }
}
