/*
 * Keeps a binding to the QQ Music third-party API service and turns assistant music intents into
 * commands on it. startRequest stores the intent slots, action and callback; when no live
 * connection exists it binds first, and the connection path (onServiceConnected, initAfterConnect,
 * sayHi) runs the stored request with handleIntent(false), while a live connection runs
 * handleIntent(true) at once, which first pauses playback under a 5.5 s countdown. handleIntent
 * picks a search, play-list, folder-list or play-mode command, and execute sends it synchronously
 * or asynchronously, passing success with NLG text, or the error code, to the QQMusicCallback.
 * checkResultCode screens every result and can start caller-identity verification, whose local
 * broadcast reply reruns the pending request. All of this state lives in one process-wide instance
 * and is overwritten by each new request.
 */
package com.vivo.agent.request.qqmusic.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.device.DeviceUtils;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.util.AppVersionUtils;
import com.vivo.agent.base.util.FrozenUtils;
import com.vivo.agent.base.util.IntentExtraUtil;
import com.vivo.agent.display.DisplayManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.fullscreeninteraction.FullScreenStateHolder;
import com.vivo.agent.intentparser.ScreenExcutorManager;
import com.vivo.agent.model.carddata.QQMusicCardData;
import com.vivo.agent.request.qqmusic.api.bean.QQMusicData;
import com.vivo.agent.request.qqmusic.api.crypto.RequestSigner;
import com.vivo.agent.request.qqmusic.tencent.qqmusic.third.api.contract.CommonCmd;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.util.ActionReportUtil;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.util.MusicSourceUtils;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Obtained through getInstance; callers share one connection, one pending request and one
 * listener.
 */
public class QQMusicManager {

    private final String TAG = "QQMusicRequestManager";
    private final String PackageName = "com.tencent.qqmusic";

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static QQMusicManager instance = null;

    /**
     * Replaced on every startRequest, so asynchronous replies from an earlier command are reported
     * to the most recent listener.
     */
    private QQMusicCallback resultListener;
    /**
     * Intent slots of the latest request; read by handleIntent, by every success branch (nlgtext,
     * nlgtype, isNeedSettingGuide) and by the timeout report, so startRequest must have run before
     * any command result arrives.
     */
    private Map<String, String> requestParams;
    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect or unbind; nearly every
     * call checks it together with isBound.
     */
    private IQQMusicApi qqmusicApi = null;
    /**
     * Becomes true as soon as the bind request is accepted, before the proxy exists, which is why
     * isConnected also tests qqmusicApi.
     */
    private boolean isBound = false;
    /**
     * Last play state read from an event bundle; song-change events also overwrite it, with 0 when
     * the bundle lacks the key.
     */
    private int playState;
    /**
     * Event names passed to registerEventListener; unregisterEventListener does nothing while this
     * is still null.
     */
    private List<String> registerListener = null;
    private String nlgText;
    private String nlgType;
    public static QQMusicCardData.QQMusicCardItemData cardItemData;
    /**
     * Flag stored and returned for outside callers; nothing in this class reads it.
     */
    private boolean isNeedRefresh;
    /**
     * In song requests, when this is false a search is made only if QQMusicData already holds an
     * earlier mid list and card list; otherwise the play list is fetched instead.
     */
    private boolean hasCardData;
    private int pendingIndex;
    /**
     * Result of parsePlayMode: 2 for "shuffle", 1 for "repeat", 0 for "order" and -1 for any other
     * value.
     */
    private int playMode;
    /**
     * Set just before requestFolderList: 100 for local or downloaded music, 1 for "my_favorite", 3
     * for "daily_recommendation" and for any other list name.
     */
    public static int playListType;
    // 请求是否已超时
    private boolean timedOut;
    //播放模式中当前播放的歌曲索引
    private int currentIndex = 0;
    //是否是搜索歌曲的情况
    private boolean isSongSearch;
    /**
     * True when a song title is given without a singer and the type is "song"; reset at the start
     * of each play request.
     */
    private boolean isSongNameOnly;
    /**
     * Null until the first successful handshake or auth registration; while null, play-state and
     * song-change events are not forwarded.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Monitor for the handshake in which handleIntent waits until startTimeoutCountdown has
     * created the timer.
     */
    private final Object obj = new Object();
    /**
     * Stays true for the daily recommendation and favourites lists and becomes false for any other
     * list name in a play_music_list request.
     */
    private boolean isPlayListMode = true;

    /**
     * Written by startTimeoutCountdown on the async executor and read by the request thread in
     * handleIntent, which clears it, waits for it and cancels it after the pause returns.
     */
    private CountDownTimer timeoutTimer;

    // 上次请求的音乐包名
    private String lastPackageName;

    // 记录服务是否在绑定中
    private AtomicBoolean bindingInProgress = new AtomicBoolean();

    /**
     * Last freeze state seen for QQ Music through the freeze broadcast.
     */
    private boolean isFrozen = false;

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock keeps two racing threads from building two managers.
     */
    public static QQMusicManager getInstance() {
        if (instance == null) {
            synchronized (QQMusicManager.class){
                if (instance == null) {
                    instance = new QQMusicManager();
                }
            }
        }
        return instance;
    }



    /**
     * Entry point for each voice request; the "app" slot names the package that is bound, so any
     * package that answers the QQ Music API service action can be targeted.
     */
    public void startRequest(Map<String, String> intentParams, String request,
                             QQMusicCallback qqMusicCallback) {
        this.resultListener = qqMusicCallback;
        this.requestParams = intentParams;
        this.requestAction = request;
        lastPackageName = intentParams.get("app");
        nlgType = intentParams.get("nlgtype");

        // check the music service is bound, if not bind it
        LogUtils2.debug(TAG, "service is bind: " + isBound + ", qqMusicApi is null: " + (qqmusicApi == null));
        // When not connected, the request is not run here: it waits for the connection and is then
        // run from sayHi through handleIntent(false), which skips the pause and timeout step.
        if (!isBound || qqmusicApi == null) {
            bindService(AgentApplication.getContext(), lastPackageName);
        } else {
            handleIntent(true);
        }
    }

    /**
     * <p> Description:rebind Service </p>
     */
    private void rebindService(){
        // Called from the getters and from execute when the connection is missing; it binds again
        // only if no bind is under way and an earlier startRequest recorded a package name, and
        // otherwise does nothing.
        LogUtils2.debug(TAG, "rebindCommandManagerService isbind: " + isBound + ", mBindingFlag: " + bindingInProgress + ", mLastPackageName: " + lastPackageName);
        if (!isBound || qqmusicApi == null) {
            if (!bindingInProgress.get()) {
                if (!TextUtils.isEmpty(lastPackageName)) {
                    bindService(AgentApplication.getContext(), lastPackageName);
                }
            }
        }
    }

    /**
     * Skipped while isBound is true, so a second startRequest that arrives before
     * onServiceConnected does not start a second bind; its request is picked up by sayHi once the
     * connection arrives.
     */
    private void bindService(Context context, String packageName) {
        LogUtils2.debug(TAG, "bindCommandManagerService: " + isBound+" packagename: "+packageName);
        if (!isBound) {
            Intent intent = new Intent();
            intent.setAction("com.tencent.qqmusic.third.api.QQMusicApiService");
            intent.setPackage(packageName);

            // Raised before the bind so rebindService cannot start a parallel one; lowered again
            // in onServiceConnected or right below when the bind is refused.
            bindingInProgress.set(true);
            // The boolean from bindServiceSafely only says the bind was accepted; the proxy
            // arrives later in onServiceConnected.
            isBound = ActivityLauncher.bindServiceSafely(context, intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!isBound){
                LogUtils2.debug(TAG, "bind service failed,maybe doesn't have permission to bind to it");
                // A refused bind is reported as "failconnect", so the request ends without any
                // QQMusicCallback call.
                EventDispatcher.getInstance().onRespone("failconnect");
                bindingInProgress.set(false);
                unbindService(AgentApplication.getContext());
            }

        }
    }

    /**
     * 回调函数，连接service时调用
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Delivered by the system after the bind is accepted; converts the binder into the API
        // proxy and, when that succeeds, hands the rest of the setup to TaskExecutor instead of
        // doing remote calls inside this callback.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils2.debug(TAG, "SdkHandler onServiceConnected");
            /**
             * 在连接service后初始化service对象
             */
            qqmusicApi = IQQMusicApi.Stub.asInterface(service);
            // Set to true before the null check so the flag matches a live binding, and reverted
            // below if no proxy could be made from the binder.
            isBound = true;
            bindingInProgress.set(false);
            if (qqmusicApi == null) {
                LogUtils2.debug(TAG, "qqmusicApi is null ");
                isBound = false;
            } else {
                // initAfterConnect ends by running the stored request, so this post is what
                // carries a request made before the connection to completion.
                TaskExecutor.getInstance().postNormal(() -> initAfterConnect());
            }
        }

        // Runs in a fixed order: the app is unfrozen first, CommonCmd is set up before the hi
        // command, sayHi runs the stored request, and only then are events registered and the
        // bind-success broadcast sent.
        private void initAfterConnect() {
            registerFreezeReceiver();
            /**
             * 初始化代理 platformType （手机是phone）
             */
            CommonCmd.init("phone");
            LogUtils2.debug(TAG, "say hi begin  ");
            /**
             * 先向QQ音乐发送 hi
             */
            sayHi();
            registerEventListener();
            localBroadcastManager = LocalBroadcastManager.getInstance(AgentApplication.getContext());
            sendBindSuccessBroadcast();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogUtils2.debug(TAG, "onServiceDisconnected : " + arg0);
            unregisterEventListener();
            unregisterFreezeReceiver();
            qqmusicApi = null;
            isBound = false;
            requestAction = null;
        }
    };

    /**
     * 当前请求的意图
     */
    private String requestAction;



    /**
     * Public teardown that does nothing unless a bind was accepted; the proxy and flag are cleared
     * before unbinding so no later call uses the old connection.
     */
    public void unbindService(Context context){
        LogUtils2.debug(TAG, "unbindCommandManagerService ");
        if (isBound) {
            // Android does not call onServiceDisconnected for an explicit unbind, so the event
            // listener and freeze receiver are unregistered here.
            unregisterEventListener();
            unregisterFreezeReceiver();
            qqmusicApi = null;
            isBound = false;
            try {
                // Caught because Context.unbindService throws IllegalArgumentException for a
                // connection the system no longer holds.
                context.unbindService(serviceConnection);
            } catch (Exception ex) {
                LogUtils2.error(TAG, "", ex);
            }
        }
    }

    /**
     * Local broadcast for other parts of the app, sent after the hi handshake and event
     * registration on every new connection.
     */
    private void sendBindSuccessBroadcast() {
        if (localBroadcastManager==null){
            localBroadcastManager = LocalBroadcastManager.getInstance(AgentApplication.getContext());
        }
        LogUtils2.error(TAG, "--send qq music service bind success broadcast--");
        Intent intent = new Intent("com.qqmusic.MUSIC_SERVICE_BIND_SUCCESS");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 向QQ音乐发送hi
     */
    private void sayHi() {
        try {
            Bundle bundle = new Bundle();
            // The hi bundle carries the SDK version code and the same platform type given to
            // CommonCmd.init.
            bundle.putInt("sdkVersionCode", 10000);
            bundle.putString("platformType", "phone");
            Bundle status = qqmusicApi.execute("hi", bundle);
            // checkResultCode returns true only for a non-null reply whose code is not 2, 5, 7 or
            // 12; for code 5 the request is run later by authReceiver instead of here.
            if (checkResultCode(status)) {
                handleIntent(false);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "sayHi e = " + e);
        }
    }

    /*能力转换*/
    private void handleIntent(boolean isRequestById) {
        // Dispatches on requestAction: play-mode and collect requests go straight out as
        // synchronous commands, while play requests may first pause the current song under a
        // timeout and then choose a search, play list or folder list.
        LogUtils2.debug(TAG, "init data: " + requestAction);
        try {
            Bundle bundle;
            // A missing "mode" slot makes the switch in parsePlayMode throw NullPointerException,
            // which the outer catch only logs, so no command is sent.
            if ("music.switch_mode".equals(requestAction)) {
                playMode = parsePlayMode(requestParams.get("mode"));
                bundle = new Bundle();
                bundle.putInt("playMode", playMode);
                /**
                 * 设置播放模式 PlayMode.LIST/PlayMode.SHUFFLE/PlayMode.SINGLE
                 */
                execute("setPlayMode", bundle, false);
            }
            else if ("music.collect_music".equals(requestAction)) {
                /**
                 * 获取当前播放的歌曲信息
                 */
                execute("getCurrentSong", null, false);
            }
            else {

                // Cleared for every play request so a timeout left over from an earlier request
                // cannot block this one.
                timedOut = false;
                boolean canPlay = true;
                // True for a request made on a live connection and for the retry after identity
                // verification; false when called from sayHi right after binding.
                if (isRequestById) {
                    // Cleared first so the null test below waits for this request's timer and not
                    // for a leftover one.
                    timeoutTimer = null;
                    TaskExecutor.getInstance().scheduleOnAsync(() -> {
                        startTimeoutCountdown();
                    });
                    // If the async task has already built the timer, the wait is skipped and no
                    // notify can be missed.
                    if (timeoutTimer == null) {
                        synchronized (obj) {
                            try {
                                LogUtils2.debug(TAG, "thread is block");
                                // Blocks the request thread until startTimeoutCountdown, running
                                // on the async executor, creates the timer and calls notifyAll.
                                // The 5000 ms cap lets the request go on even if that notify never
                                // comes. The wait happens only while timeoutTimer is still null,
                                // and it is set back to null before each countdown is scheduled.
                                obj.wait(5000);
                            } catch (InterruptedException e) {
                                LogUtils2.error(TAG, "", e);
                            }
                        }
                    }

                    LogUtils2.debug(TAG, "thread is run： " + Thread.currentThread());
                    /**
                     * 在播放新的音乐前先暂停当前的音乐
                     */
                    Bundle status = qqmusicApi.execute("pauseMusic", null);
                    // Sending pauseMusic is a blocking binder call; the countdown started above
                    // runs alongside it.
                    LogUtils2.debug(TAG, "pause music success");
                    // If the pause took longer than about 5.5 s, onFinish has already set timedOut
                    // and reported the failure, so the play step below is skipped.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    // A failing pause result stops the play step; for example code 5 sends the
                    // request into identity verification, and it runs again after the auth
                    // broadcast.
                    canPlay = checkResultCode(status);
                }
                // 是否精准搜索
                isSongNameOnly = false;
                isSongSearch = false;
                if (canPlay && !timedOut) {
                    if ("music.play_music".equals(requestAction)) {
                        String singer = requestParams.get("singer");
                        String song = requestParams.get("content");
                        String type = requestParams.get("type");
                        // Example: singer "A", content "B", type "song" gives isSongSearch;
                        // content "B" with type "song" and no singer gives isSongNameOnly; any
                        // other type clears both flags.
                        if (!TextUtils.isEmpty(singer) && !TextUtils.isEmpty(song)
                                && "song".equals(type)) {
                            isSongSearch = true;
                        }else if (!TextUtils.isEmpty(song) && "song".equals(type)){
                            isSongNameOnly = true;
                            isSongSearch = false;
                        } else {
                            isSongNameOnly = false;
                            isSongSearch = false;
                        }

                        if (isSongSearch || isSongNameOnly) {
                            // Without card data, the search is made only when an earlier song mid
                            // list and card list exist; otherwise the first page of the play list
                            // is requested.
                            if (!hasCardData) {
                                if (QQMusicData.getmOldSongMidList() != null && QQMusicData.getmOldCardlist() != null) {
                                    bundle = new Bundle();
                                    // The keyword is singer and song joined with no separator, for
                                    // example "A" and "B" give "AB"; the reply reaches the
                                    // callback as action "search".
                                    bundle.putString("keyword", singer + song);
                                    bundle.putInt("searchType", 0);
                                    bundle.putBoolean("firstPage", true);
                                    execute("search", bundle, true);
                                }else {
                                    bundle = new Bundle();
                                    bundle.putInt("page", 0);
                                    execute("getPlayList", bundle, true);
                                }
                            } else {
                                bundle = new Bundle();
                                bundle.putString("keyword", singer + song);
                                bundle.putInt("searchType", 0);
                                bundle.putBoolean("firstPage", true);
                                execute("search", bundle, true);
                            }
                        } else {
                            // With neither singer nor song, category_first picks the local folder
                            // list or the first page of the play list.
                            if (TextUtils.isEmpty(singer) && TextUtils.isEmpty(song)) {
                                // 播放音乐，如 "播放音乐" 请求播放默认列表；
                                String category_first = requestParams.get("category_first");
                                if ("local_music".equals(category_first) || "download".equals(category_first)) {
                                    /**
                                     * 本地音乐
                                     */
                                    playListType = 100;
                                    // playListType is set to 100 just before this folder list
                                    // request.
                                    requestFolderList();
                                } else {
                                    /**
                                     * 播放列表
                                     */
                                    bundle = new Bundle();
                                    bundle.putInt("page", 0);
                                    execute("getPlayList", bundle, true);
                                }
                            } else {
                                // 基本请求，搜索音乐，如"播放许巍的乐队"请求搜索歌名
                                bundle = new Bundle();
                                // Only singer or only a non-song content reaches this branch; both
                                // parts are joined into one keyword.
                                bundle.putString("keyword", singer + song);
                                bundle.putInt("searchType", 0);
                                bundle.putBoolean("firstPage", true);
                                execute("search", bundle, true);
                            }
                        }

                    }
                    else if ("music.play_music_list".equals(requestAction)) {
                        // Maps the list name to playListType and then asks for the same folder
                        // list in every case; only playListType and isPlayListMode tell the cases
                        // apart.
                        String type = requestParams.get("music_list");
                        isPlayListMode = true;

                        if ("daily_recommendation".equals(type)) {
                            playListType = 3;
                        } else if ("my_favorite".equals(type)) {
                            playListType = 1;
                        } else {
                            isPlayListMode = false;
                            // An unknown list name falls back to type 3 but marks the request as
                            // not in play-list mode.
                            playListType = 3;
                        }
                        requestFolderList();
                    }
                    else {
                        // Any other action is only logged, and no callback fires for it.
                        LogUtils2.debug(TAG, "intent = " + requestAction);
                    }
                }
            }
        } catch (Exception e) {
            // Catches remote failures and null slots alike; if the exception comes after the
            // countdown started and before it was cancelled, onFinish still reports the timeout.
            LogUtils2.error(TAG, "e = " + e);
        }
    }

    /**
     * Runs on the async executor: builds and starts the timer, clears timedOut, then wakes the
     * request thread waiting on obj in handleIntent.
     */
    private void startTimeoutCountdown() {
        // The 6000 ms interval is longer than the 5500 ms total, so onTick plays no part and the
        // timer fires onFinish once after about 5.5 s.
        timeoutTimer = new CountDownTimer(5500, 6000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Marks the request as timed out, releases the screen executor, offers to open QQ
                // Music with a timeout message, and reports "ask_data_error" to the event
                // dispatcher.
                LogUtils2.debug(TAG, "QQ music out time");
                // 上报音乐请求超时
                new vivo.app.a.a_2(10063, AppVersionUtils.getVersionName(AgentApplication.getContext()), 4, 1).b("com.vivo.agent").c("com.vivo.agent")
                        .a("10063_15")
                        .a(1, ActionReportUtil.getVersionName(AgentApplication.getContext(), "com.tencent.qqmusic"))
                        .a(2, requestAction)
                        .a(3, requestParams.toString())
                        .a();
                // Read by handleIntent after the pause returns; if the pause is still blocked,
                // this keeps the play command from being sent.
                timedOut = true;
                ScreenExcutorManager.getInstance(AgentApplication.getContext()).release();
                Intent launchIntent = AgentApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.tencent.qqmusic");
                // The app is opened only when a launch intent exists for the package and the car
                // display is off; the failure report below is sent in either case.
                if (launchIntent != null && !DisplayManager.getInstance().isCarDisplayOn()) {
                    PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildIntentOpen(launchIntent, AgentApplication.getContext().getString(R.string.music_out_time)));
                }
                EventDispatcher.getInstance().onResponseForFailure("ask_data_error");
            }
        };
        timeoutTimer.start();
        // Cleared again after start so a flag set by an earlier timer does not carry over.
        timedOut = false;
        synchronized (obj) {
            obj.notifyAll();
        }
    }

    /**
     * Requests page 0 of folder id "0" with folder type 0 asynchronously; the reply reaches the
     * callback as action "getFolderList".
     */
    public void requestFolderList() {
        /**
         * 根据 folderid 或 folderType 获取文件列表
         */
        Bundle bundle = new Bundle();
        bundle.putString("folderId", "0");
        bundle.putInt("folderType", 0);
        bundle.putInt("page", 0);
        execute("getFolderList", bundle, true);
    }

    /**
     * Binder callback from QQ Music; it rebroadcasts play-state and song-change events inside the
     * app through localBroadcastManager.
     */
    private IQQMusicApiEventListener eventListener = new IQQMusicApiEventListener.Stub() {

        @Override
        public void onEvent(String event, Bundle bundle) {
            LogUtils2.debug(TAG, "event = " + event + "bundle = " + bundle);
            if (bundle != null) {
                // Read before the event name is checked, so every event with a bundle updates
                // playState.
                playState = bundle.getInt("playState");
                // Only play-state values 4 and 5 are forwarded; other states just update the
                // field.
                if ("API_EVENT_PLAY_STATE_CHANGED".equals(event) && (4 == playState || 5 == playState)) {
                    LogUtils2.debug(TAG, "playState = " + playState);
                    Intent intent = new Intent("com.qqmusic.PLAY_STATE_CHANGED");
                    intent.putExtra("playState", playState);
                    if (localBroadcastManager != null) {
                        localBroadcastManager.sendBroadcast(intent);
                    }
                } else if ("API_EVENT_PLAY_SONG_CHANGED".equals(event)) {
                    String song = null;
                    song = bundle.getString("playSong");
                    if (song == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(song);
                        // A reply without "mid" throws JSONException, which is caught below, so no
                        // song-change broadcast is sent.
                        String songMid = json.getString("mid");

                        // Position of the new song in the earlier mid list; for list [m1, m2, m3]
                        // and mid m2 the index is 1, and it stays -1 when there is no list or the
                        // mid is not in it.
                        int index = -1;
                        if (QQMusicData.getmOldSongMidList() != null && QQMusicData.getmOldSongMidList().contains(songMid)) {
                            index = QQMusicData.getmOldSongMidList().indexOf(songMid);
                        }
                        LogUtils2.debug(TAG, "index from song change= " + index);
                        Intent intent = new Intent("com.qqmusic.PLAY_SONG_CHANGED");
                        intent.putExtra("index", index);
                        if (localBroadcastManager != null) {
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    } catch (Exception e){
                        LogUtils2.error(TAG, "e = " + e);
                    }
                }
            }
        }
    };

    /**
     * Builds a fresh list of the two event names on each call; authReceiver calls unregister then
     * register to renew the subscription after verification.
     */
    private void registerEventListener() {
        LogUtils2.debug(TAG, "registerListener");
        /**
         * 注册监听  "API_EVENT_PLAY_STATE_CHANGED", "API_EVENT_PLAY_SONG_CHANGED"
         */
        registerListener = new ArrayList<String>();
        registerListener.add("API_EVENT_PLAY_STATE_CHANGED");
        registerListener.add("API_EVENT_PLAY_SONG_CHANGED");
        try {
            if (null != qqmusicApi) {
                qqmusicApi.registerEventListener(registerListener, eventListener);
            }
        } catch (RemoteException e) {
            LogUtils2.error(TAG, "e = " + e);
        }
    }

    /**
     * Uses the list from the last registration, so it does nothing when registerEventListener
     * never ran.
     */
    private void unregisterEventListener() {
        LogUtils2.debug(TAG, "unRegisterListener");
        try {
            if (null != qqmusicApi && null != registerListener) {
                qqmusicApi.unregisterEventListener(registerListener, eventListener);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "e = " + e);
        }
    }

    /**
     * Also stores the result in the playMode field; a null mode throws NullPointerException from
     * the string switch.
     */
    private int parsePlayMode(String mode) {
        switch (mode) {
            case "shuffle":
                playMode = 2;
                break;
            case "repeat":
                playMode = 1;

                break;
            case "order":
                playMode = 0;
                break;

            default:
                playMode = -1;
                break;
        }
        return playMode;
    }

    /**
     * True only when a bind was accepted and the proxy has arrived.
     */
    public boolean isConnected() {
        return isBound && qqmusicApi != null;
    }

    /**
     * 获取总时长
     */
    public long getTotalTime() {
        // Returns -1 when not connected, when the reply is null or lacks "data", or on a remote
        // error; when disconnected it also starts a rebind, so a later call may succeed.
        long duration = -1;
        if (isBound && qqmusicApi != null) {
            Bundle baseBundle = null;
            try {
                /**
                 * 获取总时长 long
                 */
                baseBundle = qqmusicApi.execute("getTotalTime", null);
                if (baseBundle != null) {
                    duration = baseBundle.getLong("data", -1);
                }
            } catch (RemoteException e) {
                LogUtils2.error(TAG, "", e);
                LogUtils2.error(TAG, "qq music get duration failed: " + e);
            }
        } else {
            LogUtils2.debug(TAG, "qq music get duration isBind: " + isBound + ", qqmusicApi: " + qqmusicApi);
            rebindService();
        }
        return duration;
    }

    /**
     * 获取当前播放的时间
     */
    public long getCurrentTime() {
        // Returns -1 when not connected or on a remote error, but 0 when the reply exists without
        // "data".
        long currentTime = -1;
        if (isBound && qqmusicApi != null) {
            Bundle baseBundle = null;
            try {
                /**
                 * 获取当前进度 long
                 */
                baseBundle = qqmusicApi.execute("getCurrTime", null);
                if (baseBundle != null) {
                    currentTime = baseBundle.getLong("data",0);
                }
            } catch (RemoteException e) {
                LogUtils2.error(TAG, "", e);
                LogUtils2.error(TAG, "qq music get progress failed: " + e);
            }
        } else {
            LogUtils2.debug(TAG, "qq music get progress isBind: " + isBound + ", qqmusicApi: " + qqmusicApi);
            rebindService();
        }
        return currentTime;
    }

    /**
     * Synchronous command; the result goes to the listener of the latest request with that
     * request's NLG text.
     */
    public void skipToNext() {
        /**
         * 播放下一首
         */
        execute("skipToNext", null, false);
    }

    public void skipToPrevious() {
        /**
         * 播放上一首
         */
        execute("skipToPrevious", null, false);
    }

    private AtomicBoolean playSongBusy = new AtomicBoolean(false);
    private List<Bundle> cachedPlaySongParams = Collections.synchronizedList(new ArrayList<>());

    /**
     * Synchronized so the busy check and set happen as one step; example: with index 2 in flight,
     * calls for 5 and then 7 are cached, and when 2 returns only 7 is replayed while 5 is dropped.
     */
    public synchronized void playSongAtIndex(final Bundle params) {
        LogUtils2.debug(TAG, "playSongMidAtIndex  index = " + params.getInt("index"));
        if (isBound && qqmusicApi != null) {
            /**
             * 状态锁 如果播放音乐的Action执行中，缓存音乐Action传入的参数
             */
            if (playSongBusy.get()) {
                cachedPlaySongParams.add(params);
                LogUtils2.debug(TAG, "intercept index:" + params.getInt("index") + " : mPlaySongMidAtIndexTaskParamsCacheList unexecute size: " + cachedPlaySongParams.size());
                return;
            }
            playSongBusy.set(true);
            try {
                /**
                 * 使用 qqmusicApi 的executeAsync方法（注意不是execute） 执行 playSongMidAtIndex
                 */
                qqmusicApi.executeAsync("playSongMidAtIndex", params, new IQQMusicApiCallback.Stub() {
                    @Override
                    public void onReturn(Bundle bundle) throws RemoteException {
                        // Cleared before the cache is drained so new calls can go straight through
                        // from here on.
                        playSongBusy.set(false);
                        LogUtils2.debug(TAG, "result : mPlaySongMidAtIndexTaskParamsCacheList unexecute size: " + cachedPlaySongParams.size());
                        /**
                         * 如果产生了临时缓存，取最后一次缓存的参数继续执行并清空集合
                         */
                        Bundle lastParams = null;
                        synchronized (cachedPlaySongParams) {
                            if (cachedPlaySongParams.size() > 0) {
                                lastParams = cachedPlaySongParams.get(cachedPlaySongParams.size() - 1);
                                cachedPlaySongParams.clear();
                            }
                        }
                        if (lastParams != null) {
                            // The replay goes through execute, not playSongAtIndex, so it does not
                            // set the busy flag and its reply is handled by execute's callback.
                            execute("playSongMidAtIndex", lastParams, true);
                        }
                        if (bundle == null) {
                            LogUtils2.debug(TAG, "playSongMidAtIndex callback result is null");
                        } else {
                            checkResultCode(bundle);
                            int code = bundle.getInt("code");
                            // The asynchronous paths accept codes 0 and 1030 as success, while the
                            // synchronous path in execute accepts only 0.
                            if (code == 0 || code == 1030) {
                                LogUtils2.debug(TAG, "SdkHandler onReturn: success");
                                QQMusicData.setIsNeedSettingGuide(Boolean.parseBoolean(requestParams.get("isNeedSettingGuide")));
                                if (QQMusicData.isIsNeedSettingGuide()){
                                    nlgText = AgentApplication.getContext().getResources().getString(R.string.qqmusic_source_setting_guide);
                                }else {
                                    nlgText = requestParams.get("nlgtext");
                                }
                                nlgType = requestParams.get("nlgtype");
                                resultListener.notifyResult("playSongMidAtIndex", bundle, nlgText, nlgType);
                            } else {
                                LogUtils2.debug(TAG, "SdkHandler onReturn: error");
                                resultListener.notifyStatus("playSongMidAtIndex", code);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Cleared on failure so later calls are not cached while nothing is in flight.
                playSongBusy.set(false);
                LogUtils2.debug(TAG, "playSongMidAtIndex remoteException: " + e);
            }
        } else {
            LogUtils2.debug(TAG, "qq music isBind: " + isBound + ", qqmusicApi: " + qqmusicApi);
            rebindService();
        }
    }

    /**
     * Sends one command when connected; when not, the command is dropped after a rebind is started
     * and is not queued.
     */
    public void execute(String action, Bundle params, final Boolean isAsync) {
        LogUtils2.debug(TAG, "action = " + action + ";params = " + params);
        if (isBound && qqmusicApi != null) {
            try {
                if (isAsync) {
                    qqmusicApi.executeAsync(action, params, new IQQMusicApiCallback.Stub() {
                        @Override
                        public void onReturn(Bundle bundle) throws RemoteException {
                            if (bundle == null) {
                                LogUtils2.debug(TAG, "execute" + action + " callback result is null");
                            } else {
                                // checkResultCode runs first for its side effects, status notices
                                // or identity verification; the success decision below is made
                                // from the code alone.
                                checkResultCode(bundle);
                                int code = bundle.getInt("code");
                                if (code == 0 || code == 1030) {
                                    LogUtils2.debug(TAG, "SdkHandler onReturn: success");
                                    // Boolean.parseBoolean gives false for a missing slot, so the
                                    // guide string replaces the request's nlgtext only when the
                                    // slot is "true".
                                    QQMusicData.setIsNeedSettingGuide(Boolean.parseBoolean(requestParams.get("isNeedSettingGuide")));
                                    if (QQMusicData.isIsNeedSettingGuide()){
                                        nlgText = AgentApplication.getContext().getResources().getString(R.string.qqmusic_source_setting_guide);
                                    }else {
                                        nlgText = requestParams.get("nlgtext");
                                    }
                                    nlgType = requestParams.get("nlgtype");
                                    resultListener.notifyResult(action, bundle, nlgText, nlgType);
                                } else {
                                    LogUtils2.debug(TAG, "SdkHandler onReturn: error");
                                    resultListener.notifyStatus(action, code);
                                }
                            }
                        }
                    });
                } else {
                    // Blocking binder call; a null reply ends the method with no callback at all.
                    Bundle bundle = qqmusicApi.execute(action, params);
                    if (bundle == null) {
                        return;
                    }
                    checkResultCode(bundle);
                    int code = bundle.getInt("code");
                    // Only code 0 counts as success here; every other code, including those
                    // already handled in checkResultCode, goes to notifyStatus with the action
                    // name.
                    if (code == 0) {
                        QQMusicData.setIsNeedSettingGuide(Boolean.parseBoolean(requestParams.get("isNeedSettingGuide")));
                        if (QQMusicData.isIsNeedSettingGuide()){
                            nlgText = AgentApplication.getContext().getResources().getString(R.string.qqmusic_source_setting_guide);
                        }else {
                            nlgText = requestParams.get("nlgtext");
                        }
                        nlgType = requestParams.get("nlgtype");
                        resultListener.notifyResult(action, bundle, nlgText, nlgType);
                    } else {
                        LogUtils2.debug(TAG, "SdkHandler onReturn: error");
                        resultListener.notifyStatus(action, code);
                    }
                }
            } catch (Exception e) {
                LogUtils2.debug(TAG, "e = " + e);
            }
        } else {
            LogUtils2.debug(TAG, "qq music isBind: " + isBound + ", qqmusicApi: " + qqmusicApi);
            // No retry follows the rebind, so the caller must send the command again once
            // connected.
            rebindService();
        }
    }


    /**
     * 同步执行指令，失败时返回 null
     */
    public Bundle executeSync(String action, Bundle params) {
        // Callers must check isConnected first: the proxy is used without a null check, and only
        // RemoteException is caught.
        try {
            return qqmusicApi.execute(action, params);
        } catch (RemoteException e) {
            LogUtils2.debug(TAG,"execute sync ",e);
        }
        return null;
    }


    /**
     * 错误码处理
     */
    private boolean checkResultCode(Bundle resultBundle) {
        // Returns true only for a non-null bundle whose code is not 2, 5, 7 or 12; code 0 gives
        // true, code 7 gives false with no action, and a null bundle gives false.
        if (resultBundle != null) {
            final int code = resultBundle.getInt("code");
            LogUtils2.debug(TAG, "SdkHandler commonOpen: code = " + code);
            int mMusicVersion = MusicSourceUtils.getAppVersionCode(AgentApplication.getContext(), "com.tencent.qqmusic");
            // Code 5 either goes to the listener, when the flip state is 1 and the installed QQ
            // Music version code is below 4308, or starts identity verification with full-screen
            // interaction turned off.
            if (code == 5) {
                if (DeviceUtils.getFlipState() == 1 && mMusicVersion < 4308) {
                    resultListener.notifyStatus(null, code);
                } else {
                    // 关闭全面屏交互状态
                    FullScreenStateHolder.getInstance().setEnabled(false);
                    registerAuthReceiver();
                    verifyCallerIdentity();
                }
                return false;
            } else if (code == 7) {
                //不需要做任何事情
            } else if (code == 2) {
                resultListener.notifyStatus(null, code);
            }  else if (code == 12) {
                // requestAction is cleared on disconnect, so code 12 is passed on only while a
                // request is pending.
                if (requestAction != null) {
                    resultListener.notifyStatus(null, code);
                } else {
                    LogUtils2.debug(TAG, "common open intent is null");
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered again each time code 5 starts a verification; authReceiver removes itself only
     * after a "0" result.
     */
    private void registerAuthReceiver() {
        LogUtils2.debug(TAG, "registerAuthReceiver ");
        IntentFilter filter = new IntentFilter();
        filter.addAction("callback_verify_notify");
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(AgentApplication.getContext());
        }
        localBroadcastManager.registerReceiver(authReceiver, filter);
    }

    /**
     * Signs the current time in milliseconds with RequestSigner and passes it, with the app id,
     * key and callback URI, to CommonCmd; the receiver registered just before listens on
     * "callback_verify_notify" and reads its "ret" extra.
     */
    private void verifyCallerIdentity() {
        final String CALLBACK_URI = "callback://verify";
        final String timestamp = String.valueOf(System.currentTimeMillis());
        final String apiSign = RequestSigner.sign(timestamp);
        final String appid = "YOUR_APP_ID";
        final String appKey = "com.vivo.base.agent";
        CommonCmd.verifyCallerIdentity(AgentApplication.getContext(), appid, appKey, apiSign, CALLBACK_URI);
    }

    /**
     * On "ret" equal to "0", reruns the pending request with handleIntent(true), which pauses
     * first under a timeout, and renews the event subscription; any other value leaves the
     * receiver registered.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.debug(TAG, "authReceiver ");
            final String ret = (String) intent.getExtras().get("ret");
            LogUtils2.debug(TAG, "authReceiver ret = " + ret);
            if ("0".equals(ret)) {
                TaskExecutor.getInstance().postNormal(() -> {
                    handleIntent(true);
                    unregisterEventListener();
                    registerEventListener();
                });
                localBroadcastManager.unregisterReceiver(authReceiver);
            }
        }
    };

    /**
     * Created once by registerFreezeReceiver and cleared when the connection is dropped, so each
     * new connection registers it again.
     */
    private BroadcastReceiver freezeReceiver;

    /**
     * Registration happens once per connection, but the frozen check below runs on every call and
     * unfreezes QQ Music right away if needed.
     */
    public void registerFreezeReceiver() {
        if (freezeReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("vivo.intent.action.PACKAGE_FREEZE");
            intentFilter.addAction("vivo.intent.action.PACKAGE_UNFREEZE");

            freezeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        String packageName = IntentExtraUtil.getStringExtra(intent, "android.intent.extra.PACKAGE_NAME");
                        // Only broadcasts for the QQ Music package count; a freeze broadcast
                        // triggers an immediate forced unfreeze, while an unfreeze broadcast only
                        // updates isFrozen.
                        if ("com.tencent.qqmusic".equals(packageName)) {
                            if ("vivo.intent.action.PACKAGE_FREEZE".equals(action)) {
                                isFrozen = true;
                            } else {
                                isFrozen = false;
                            }
                            LogUtils2.debug(TAG, "onReceive  isFrozenQQMusic:" + isFrozen);
                            if (isFrozen) {
                                // QQ音乐被冻结后，解冻
                                FrozenUtils.forceUnfreezePackage(AgentApplication.getContext(), "com.tencent.qqmusic");
                            }
                        }
                    }
                }
            };
            ActivityLauncher.registerReceiverSafely(AgentApplication.getContext(), freezeReceiver, intentFilter);
        }
        if (FrozenUtils.isPackageFrozen(AgentApplication.getContext(), "com.tencent.qqmusic")) {
            // 查询QQ音乐是否被冻结，若被冻结，执行解冻操作
            FrozenUtils.forceUnfreezePackage(AgentApplication.getContext(), "com.tencent.qqmusic");
        }
    }

    /**
     * Nulling the field lets the next registerFreezeReceiver register a new receiver.
     */
    private void unregisterFreezeReceiver() {
        if (freezeReceiver != null) {
            ActivityLauncher.unregisterReceiverSafely(AgentApplication.getContext(), freezeReceiver);
            freezeReceiver = null;
        }
    }

    /**
     * Returns the index last stored through setCurrentIndex, starting at 0.
     */
    public int getLastIndex() {
        LogUtils2.debug(TAG, "get last index = " + currentIndex);
        return currentIndex;
    }

    /**
     * Logs and stores only when the index actually changes.
     */
    public void setCurrentIndex(int index) {
        if (currentIndex == index) return;
        LogUtils2.debug(TAG, "current index = " + index);
        currentIndex = index;
    }

    public boolean isSongSearch() {
        return isSongSearch;
    }

    public boolean isSongNameOnly() {
        return isSongNameOnly;
    }

    public boolean isNeedRefresh() {
        return isNeedRefresh;
    }

    public void setNeedRefresh(boolean needRefresh){
        isNeedRefresh = needRefresh;
    }

    /**
     * Read by handleIntent to choose between search and the play list for song requests.
     */
    public void setHasCardData(boolean hasCardData) {
        this.hasCardData = hasCardData;
    }

    public void setPendingIndex(int index) {
        pendingIndex = index;
    }

    /**
     * False after a play_music_list request that named a list other than daily recommendation or
     * favourites.
     */
    public boolean isPlayListMode() {
        return isPlayListMode;
    }
}
