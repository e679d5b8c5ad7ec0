/*
 * Runs the hybrid card SDK's work on one background HandlerThread. Public methods run on the
 * caller's thread: they take `lock`, recreate the thread if it is missing or dead, and queue a
 * message that CardTaskHandler dispatches to a do* method, so service calls run one at a time in
 * send order. Shared static state holds the host context, id and version, the lazily loaded
 * CardService, initState (set by init) and serviceState (set to SUCCESS or FAIL by resume, and
 * back to NONE by pause, destroy and update). init must succeed before createCard, install or
 * uninstall do anything, and resume binds the service that createCard needs. Created cards are
 * recorded in CardManager so destroy can tear them down.
 */
package org.brivirel.card.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.EngineStatusListener;
import org.brivirel.card.api.InstallListener;
import org.brivirel.card.api.KeyguardListener;
import org.brivirel.card.api.StatisticsListener;
import org.brivirel.card.api.VirtualCardListener;
import org.brivirel.card.sdk.utils.CardConfig;
import org.brivirel.card.sdk.utils.CardServiceLoader;
import org.brivirel.card.sdk.utils.CardUtils;
import org.brivirel.card.sdk.utils.LogUtils;

public class CardClient {

    private static final String TAG = "CardClient";

    /**
     * Bundle keys written by install and uninstall and read back by doInstall and doUninstall, so
     * both sides must use these same constants.
     */
    private static final String KEY_PKG = "pkg";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_URI = "uri";
    private static final String KEY_PATH = "path";

    /**
     * Delay before a queued update runs; destroyForUpdate calls made within this window collapse
     * into one update.
     */
    private static final int TIMEOUT_MS = 3000;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile CardClient instance;

    /**
     * Host settings written only by the first successful init; later init calls return early and
     * leave them unchanged.
     */
    private static Context context;
    private static String hostAppId;
    private static int hostVersion = -1;
    /**
     * Default theme used by createCard when the caller passes null or an empty theme; set by
     * setTheme.
     */
    private static String theme;

    /**
     * Loaded lazily by ensureCardService and set to null by doDestroy and doUpdate, so the next
     * use loads a new one.
     */
    private static CardService cardService;

    /**
     * Becomes SUCCESS on the first init with a non-null context; nothing in this class sets it
     * back.
     */
    private volatile static ClientState initState = ClientState.NONE;
    /**
     * Bind state of the service: NONE until doResume runs, then SUCCESS or FAIL; doPause,
     * doDestroy and doUpdate reset it to NONE.
     */
    private volatile static ClientState serviceState = ClientState.NONE;

    /**
     * Replaced under `lock` whenever it is null or no longer alive; doDestroy and doUpdate set it
     * to null under the same lock after quitting the looper.
     */
    private static CardTaskThread taskThread;

    /**
     * Guards init and every create-or-reuse-then-send step on taskThread, so two callers never
     * start two threads.
     */
    private static final Object lock = new Object();
    /**
     * Written on the task thread and handed to each newly loaded service through
     * transferKeyguardListener.
     */
    private KeyguardListener keyguardListener;

    /**
     * Passed to the service only in doResume, so a change takes effect at the next bind.
     */
    private static boolean useProxyV8 = true;

    /**
     * Passed to the service in doResume, so it applies at the next bind.
     */
    private static int jsEnvMode = 0;

    /**
     * Starts at 1; each createCard takes the next value as its request id.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(1);

    /**
     * Cleared for good after the first IncompatibleClassChangeError, so later calls throw at once
     * without calling the service again.
     */
    private boolean statisticsListenerSupported = true;

    static int getJsEnvMode() {
        return jsEnvMode;
    }
    static int getHostVersion() {
        return hostVersion;
    }

    private CardClient() {
    }

    public static void init(Context context, String hostAppId,
                            int hostVersion, int mode) {
        // The mode is stored even if the client is already initialized, because the assignment
        // comes before init's early return.
        LogUtils.i(TAG, "Initialized with mode : " + mode);
        jsEnvMode = mode;
        init(context, hostAppId, hostVersion);
    }

    public static void init(Context context, String hostAppId, int hostVersion) {
        // On the first call with a non-null context this stores the host data, makes sure the task
        // thread exists and queues MSG_INIT. A null context leaves initState unchanged, so a later
        // call can still succeed.
        synchronized (lock) {
            if (initState == ClientState.SUCCESS) {
                LogUtils.i(TAG, "Initialized !");
                return;
            }
            LogUtils.i(TAG, "hybrid card sdk version is: 2.1.5");
            LogUtils.i(TAG, "init context:" + context);

            if (context != null) {
                CardClient.context = context;
                CardClient.hostAppId = hostAppId;
                CardClient.hostVersion = hostVersion;

                if (taskThread == null || !taskThread.isAlive()) {
                    taskThread = new CardTaskThread();
                }
                taskThread.sendInitMessage();
                // Set before doInit runs on the task thread; messages queued after this call see
                // the client as initialized whatever doInit does.
                initState = ClientState.SUCCESS;
            } else {
                LogUtils.i(TAG, "Parameter context is null");
            }
        }
    }

    public static CardClient getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (CardClient.class) {
                if (instance == null) {
                    instance = new CardClient();
                } else {
                    LogUtils.d(TAG, "CardClient instance has been created by another thread");
                }
            }
        } else {
            LogUtils.d(TAG, "CardClient instance already exists");
        }
        return instance;
    }

    public void resume() {
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when resume, recreate it");
                taskThread = new CardTaskThread();
            }
            // doResume registers the status receiver and loads and binds the service when cards
            // are supported.
            taskThread.sendResumeMessage();
        }
    }

    public void createCard(String packageName, String path, String theme, CardListener listener) {
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when createCard, recreate it");
                taskThread = new CardTaskThread();
            }

            // The id is taken under `lock`, so ids increase in the order the requests are queued.
            // Example: a null or "" theme falls back to the value from setTheme, which may itself
            // be null.
            CardRequest request = new CardRequest(
                    requestCounter.getAndIncrement(),
                    packageName,
                    path,
                    theme == null || "".equals(theme) ? CardClient.theme : theme,
                    listener);

            taskThread.sendCreateCardMessage(request);
        }
    }

    public void destroy() {
        // Cards are destroyed on the caller's thread before MSG_DESTROY is queued; the service
        // itself is torn down later on the task thread.
        removeAllCards();
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when destroy, recreate it");
                taskThread = new CardTaskThread();
            }
            taskThread.sendDestroyMessage();
        }
    }

    /**
     * 移除所有卡片
     */
    public static void removeAllCards() {
        // Holds the same monitor as CardManager's add, remove and clear, so they wait while the
        // cards are being destroyed.
        synchronized (CardManager.class) {
            for (Card card : CardManager.getAllCards()) {
                card.destroy();
            }
        }
        CardManager.clear();
    }

    public void pause() {
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when pause, recreate it");
                taskThread = new CardTaskThread();
            }
            // doPause unbinds and resets serviceState to NONE, so the next resume binds again.
            taskThread.sendPauseMessage();
        }
    }

    public void setTheme(String theme) {
        // Not synchronized; the value is read when createCard builds its request.
        CardClient.theme = theme;
    }

    public void install(String packageName, String uri, int versionCode,
                        InstallListener installListener) {
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.i(TAG, "Thread does not exist or has died when install, recreate it");
                taskThread = new CardTaskThread();
            }
            // Arguments travel in the Bundle and the listener in msg.obj; doInstall reports every
            // failure to that listener with code 997.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PKG, packageName);
            bundle.putString(KEY_URI, uri);
            bundle.putInt(KEY_VERSION_CODE, versionCode);
            msg.setData(bundle);
            msg.obj = installListener;
            taskThread.sendInstallMessage(msg);
        }
    }

    public void uninstall(String packageName, String path) {
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.i(TAG, "Thread does not exist or has died when uninstall, recreate it");
                taskThread = new CardTaskThread();
            }
            // No listener is passed, so doUninstall only logs failures.
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PKG, packageName);
            bundle.putString(KEY_PATH, path);
            msg.setData(bundle);
            taskThread.sendUninstallMessage(msg);
        }
    }

    public void setUseProxyV8(boolean useProxyV8) {
        LogUtils.i(TAG, "Set use proxy v8Service = " + useProxyV8);
        // Takes effect only at the next doResume bind.
        CardClient.useProxyV8 = useProxyV8;
    }

    public boolean isSupportCard() {
        return StatusControl.isSupportCard;
    }

    public void setEngineStatusListener(EngineStatusListener listener) {
        StatusControl.setEngineStatusListener(listener);
    }

    public void setKeyguardListener(final KeyguardListener listener) {
        if (taskThread != null && taskThread.isAlive()) {
            // The field is written on the task thread, and the hand-off to the service is posted
            // again from there. If the thread is not alive, the listener is not stored.
            taskThread.post2(new Runnable() {
                @Override
                public void run() {
                    keyguardListener = listener;
                    transferKeyguardListener(cardService);
                }
            });
        } else {
            LogUtils.e(TAG, "setKeyguardListener  mThread null ");
        }
    }

    public void notifyKeyguardResult(final int result) {
        if (taskThread != null && taskThread.isAlive()) {
            // Runs on the task thread; the result is ignored while no service is loaded.
            taskThread.post2(new Runnable() {
                @Override
                public void run() {
                    LogUtils.w(TAG, "notifyKeyguardResult :" + result);
                    if (cardService != null) {
                        cardService.notifyKeyguardResult(result);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "notifyKeyguardResult  mThread null ");
        }
    }

    private void transferKeyguardListener(final CardService service) {
        if (taskThread != null && taskThread.isAlive()) {
            // Always posted, even from the task thread, so when ensureCardService calls this the
            // hand-off runs only after the current message has finished loading and starting the
            // service.
            taskThread.post2(new Runnable() {
                @Override
                public void run() {
                    LogUtils.w(
                            TAG,
                            "transferKeyguardListener "
                                    + " service:"
                                    + service
                                    + " mKeyguardListener:"
                                    + keyguardListener);
                    if (service != null) {
                        service.setKeyguardListener(keyguardListener);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "transferKeyguardListener  mThread null ");
        }
    }

    void destroyForUpdate(final EngineStatusListener listener) {
        // Cards are destroyed now; sendUpdateMessage delays the service teardown by TIMEOUT_MS.
        removeAllCards();
        synchronized (lock) {
            if (taskThread == null || !taskThread.isAlive()) {
                LogUtils.w(TAG, "Thread does not exist or has died when destroyForUpdate, recreate it");
                taskThread = new CardTaskThread();
            }
            taskThread.sendUpdateMessage(listener);
        }
    }

    private static boolean isInitialized() {
        if (initState != ClientState.SUCCESS) {
            LogUtils.e(TAG, "Initialization failed");
            return false;
        }
        return true;
    }

    /**
     * Runs on the task thread from doResume. It returns early when already bound and never sets
     * SUCCESS itself; doResume does that after bindService.
     */
    private void initInternal(Context context) {
        if (context == null) {
            return;
        }
        synchronized (CardClient.class) {
            if (serviceState == ClientState.SUCCESS) {
                LogUtils.w(TAG, "client has init");
                return;
            } else {
                LogUtils.d(TAG, "Init client");
            }

            // The application context is passed to the loader instead of the caller's context.
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                serviceState = ClientState.FAIL;
                LogUtils.e(TAG, "InitInternal failed! context's applicationContext is null");
                return;
            } else {
                if (!ensureCardService(applicationContext)) {
                    LogUtils.e(TAG, "InitInternal failed! cardService loaded is null");
                    return;
                } else {
                    LogUtils.d(TAG, "InitInternal success!");
                }
            }
        }
    }

    /**
     * 拿到service
     */
    private static boolean ensureCardService(Context context) {
        // Loads the service only while none is held. A new service gets the host id and version
        // before init, and the keyguard hand-off is queued even when the load returned null. A
        // failed load sets FAIL and leaves cardService null, so each later call tries to load
        // again.
        if (cardService == null) {
            cardService = CardServiceLoader.load(context);
            if (cardService != null) {
                cardService.setHostAppId(hostAppId);
                cardService.setHostVersion(hostVersion);
                cardService.init(context, CardConfig.getPlatform());
            }
            getInstance().transferKeyguardListener(cardService);
        }
        if (cardService != null) {
            return true;
        } else {
            serviceState = ClientState.FAIL;
            return false;
        }
    }

    public void setStatisticsListener(StatisticsListener listener) {
        try {
            // Same as the throwing variant, but an unsupported or not yet loaded service is only
            // logged.
            setStatisticsListenerOrThrow(listener);
        } catch (IncompatibleException e) {
            LogUtils.w(TAG, "setStatisticsListener: ", e);
        }
    }

    public void setStatisticsListenerOrThrow(StatisticsListener listener)
            throws IncompatibleException {
        IncompatibleClassChangeError cause = null;
        // Read once into a local because this runs on the caller's thread while the task thread
        // may set the field to null.
        CardService service = cardService;
        if (statisticsListenerSupported && service != null) {
            try {
                service.setStatisticsListener(listener);
                return;
            } catch (IncompatibleClassChangeError e) {
                cause = e;
                statisticsListenerSupported = false;
            }
        }
        // Reached when no service is loaded, when an earlier call found the method unsupported, or
        // right after this call's error, which is attached as the cause.
        throw new IncompatibleException("setStatisticsListener not supported", cause);
    }
    /**
     * The constructor starts the thread itself; getLooper waits until the looper exists, so the
     * handler is ready once the constructor returns. The name uses hostAppId as it is at
     * construction time.
     */
    private static class CardTaskThread extends HandlerThread {
        private CardTaskHandler handler;
        public CardTaskThread() {
            super("CardSdkTaskThread-" + hostAppId);
            start();
            handler = new CardTaskHandler(getLooper());
        }
        public void post2(Runnable r) {
            // A null runnable is ignored.
            if (r == null) {
                return;
            }
            handler.post(r);
        }
        public void sendInstallMessage(Message msg) {
            // Reuses the Message built by the caller and sets only its type.
            msg.what = CardTaskHandler.MSG_INSTALL;
            handler.sendMessage(msg);
        }

        public void sendUninstallMessage(Message msg) {
            msg.what = CardTaskHandler.MSG_UNINSTALL;
            handler.sendMessage(msg);
        }

        public void sendInitMessage() {
            Message.obtain(handler, CardTaskHandler.MSG_INIT).sendToTarget();
        }

        public void sendCreateCardMessage(CardRequest request) {
            Message.obtain(handler, CardTaskHandler.MSG_CREATE_CARD, request).sendToTarget();
        }

        public void sendResumeMessage() {
            Message.obtain(handler, CardTaskHandler.MSG_RESUME).sendToTarget();
        }

        public void sendPauseMessage() {
            Message.obtain(handler, CardTaskHandler.MSG_PAUSE).sendToTarget();
        }

        public void sendDestroyMessage() {
            Message.obtain(handler, CardTaskHandler.MSG_DESTROY).sendToTarget();
        }

        public void sendUpdateMessage(EngineStatusListener listener) {
            // Drops any update still waiting, so repeated calls coalesce. Example: calls at 0 ms
            // and 1000 ms give a single doUpdate at about 4000 ms, run with the second listener.
            handler.removeMessages(CardTaskHandler.MSG_UPDATE);

            Message msg = Message.obtain(handler, CardTaskHandler.MSG_UPDATE, listener);
            handler.sendMessageDelayed(msg, TIMEOUT_MS);
        }

        /**
         * Checks run in order: not initialized gives onFailed(3), no card support gives
         * onFailed(0), then serviceState decides whether to create, retry or fail.
         */
        private void doCreateCard(CardRequest request) {
            LogUtils.d(TAG, "doCreateCard  :" + StatusControl.isSupportCard);
            if (!isInitialized()) {
                LogUtils.e(TAG, "Check init failed when createCard");
                request.listener.onFailed(3);
            } else {
                LogUtils.d(TAG, "Check init succeeded when createCard");
                if (!StatusControl.isSupportCard) {
                    LogUtils.e(TAG, "Card not supported");
                    request.listener.onFailed(0);
                } else {
                    // When the service is not yet bound, a resume is queued and then this same
                    // request again. The handler runs them in order, so the retry sees SUCCESS or
                    // FAIL. In FAIL or any other state the listener gets onFailed(0).
                    if (CardClient.serviceState == ClientState.NONE) {
                        sendResumeMessage();
                        sendCreateCardMessage(request);
                    } else if (CardClient.serviceState == ClientState.SUCCESS) {
                        LogUtils.d(TAG, "Try to create No." + request.requestId + " card");
                        // The adapter records the card in CardManager as soon as it is created.
                        cardService.createCard(request.packageName, request.path, request.theme,
                                new VirtualCardListenerAdapter(request.listener));
                    } else {
                        LogUtils.e(TAG, "Check resume failed when createCard");
                        request.listener.onFailed(0);
                    }
                }
            }

        }

        private void doResume() {
            LogUtils.d(TAG, "doResume  :" + StatusControl.isSupportCard);
            // If the client is not initialized or cards are not supported, serviceState is forced
            // back to NONE.
            if (isInitialized() && StatusControl.isSupportCard) {
                StatusControl.registerStatusChangeReceiver();
                if (CardClient.serviceState == ClientState.NONE) {
                    try {
                        // Loads the service if needed; binding happens only when a service came
                        // back.
                        getInstance().initInternal(context);
                        if (cardService != null) {
                            // Proxy and JS mode are set before bindService, so the bound service
                            // uses the latest values.
                            cardService.useProxyV8(useProxyV8);
                            cardService.setJsEnvMode(getJsEnvMode());
                            cardService.bindService();
                            CardClient.serviceState = ClientState.SUCCESS;
                        } else {
                            CardClient.serviceState = ClientState.FAIL;
                            LogUtils.e(TAG, "CardService is null when resume");
                        }
                    } catch (Exception e) {
                        // Any exception during load or bind leaves FAIL. createCard then fails with 0
                        // until something resets the state.
                        CardClient.serviceState = ClientState.FAIL;
                        LogUtils.e(TAG, "An exception occurred while executing resume!" + e);
                    }
                } else if (CardClient.serviceState == ClientState.SUCCESS) {
                    LogUtils.i(TAG, "Resume has been successfully executed");
                }
            } else {
                CardClient.serviceState = ClientState.NONE;
                LogUtils.e(TAG, "Check init failed or not support card.");
            }
        }

        /**
         * Keeps the loaded service and only unbinds it. On the next resume, initInternal finds
         * cardService still set and ensureCardService returns true without reloading.
         */
        private void doPause() {
            LogUtils.d(TAG, "doPause  :" + cardService);
            if (cardService != null) {
                cardService.unbindService();
            } else {
                LogUtils.w(TAG, "CardService is null when pause");
            }
            CardClient.serviceState = ClientState.NONE;
        }

        private void doDestroy() {
            // Unlike doPause, this drops the service and clears the class loader and the loader's
            // cache, so the next resume loads the service from scratch.
            LogUtils.d(TAG, "doDestroy  :" + cardService);
            if (cardService != null) {
                cardService.destroy();
                cardService = null;
            } else {
                LogUtils.w(TAG, "Service is empty!");
            }
            CardUtils.clearClassLoader();
            CardServiceLoader.clearsService();
            CardClient.serviceState = ClientState.NONE;
            // Stops the looper unless a call made after destroy is already queued, which then runs
            // here in order. Once stopped, the thread is cleared under the lock, so the next public
            // call starts a new one, which loads a new service.
            synchronized (lock) {
                if (getLooper().getQueue().isIdle()) {
                    quit();
                    taskThread = null;
                }
            }
        }

        /**
         * Same teardown as doDestroy, except that destroyForUpdate is used when StatusControl
         * reports update support. After that the cloud control flag is computed again from the
         * stored host data.
         */
        private void doUpdate(final EngineStatusListener listener) {
            if (cardService != null) {
                boolean supportUpdate = StatusControl.isSupportUpdate();
                LogUtils.i(TAG, "doUpdate: isSupportUpdate: " + supportUpdate);
                if (supportUpdate) {
                    cardService.destroyForUpdate();
                } else {
                    cardService.destroy();
                }
                cardService = null;
            } else {
                LogUtils.w(TAG, "doUpdate: Service is empty!");
            }
            CardUtils.clearClassLoader();
            CardServiceLoader.clearsService();
            CardClient.serviceState = ClientState.NONE;
            StatusControl.setCloudControlFlag(CardClient.hostAppId, CardClient.getHostVersion(), CardClient.context);
            if (listener != null) {
                // Posted to the main looper, so the listener runs on the UI thread and not on this
                // thread, which may quit just afterwards.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "doUpdate: onEngineUpdated");
                        listener.onEngineUpdated();
                    }
                });
            }
            // As in doDestroy, a call made meanwhile keeps the looper running. Cleared so the next
            // call that recreates the thread starts a fresh one. Keyguard calls only log an error
            // until then.
            synchronized (lock) {
                if (getLooper().getQueue().isIdle()) {
                    quit();
                    taskThread = null;
                }
            }
        }

        /**
         * Each failure reports code 997, with "" as the package when the bundle is missing. Unlike
         * createCard, this needs no bound service: ensureCardService loads the service directly
         * with the stored context.
         */
        private void doInstall(Bundle data, final InstallListener installListener) {
            if (data == null) {
                LogUtils.i(TAG, "install failed ! bundle is empty");
                installListener.onInstallResult("", 997);
                return;
            }
            String pkg = data.getString(KEY_PKG);
            String fileUri = data.getString(KEY_URI);
            // Bundle.getInt returns 0 when the key is absent.
            int versionCode = data.getInt(KEY_VERSION_CODE);

            if (!isInitialized()) {
                LogUtils.i(TAG, "Check init failed when doInstall");
                installListener.onInstallResult(pkg, 997);
                return;
            }

            if (!StatusControl.isSupportCard) {
                LogUtils.i(TAG, "Card not supported");
                installListener.onInstallResult(pkg, 997);
                return;
            }

            LogUtils.i(TAG, "install for host request ! pkg = " + pkg +
                    " uri = " + fileUri);
            // TextUtils.isEmpty treats null and "" alike.
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(fileUri)) {
                LogUtils.e(TAG,
                        "install failed ! param pkg and fileUri must not be null.");
                installListener.onInstallResult(pkg, 997);
            } else {
                if (!ensureCardService(context)) {
                    LogUtils.w(TAG, "Service is empty!");
                    installListener.onInstallResult(pkg, 997);
                } else {
                    cardService.install(pkg, versionCode, fileUri, installListener);
                }
            }
        }

        /**
         * Runs the same checks as doInstall, but with no listener every failure is only logged.
         */
        private void doUninstall(Bundle data) {
            if (data == null) {
                LogUtils.i(TAG, "uninstall failed ! bundle is empty");
                return;
            }
            String pkg = data.getString(KEY_PKG);
            String path = data.getString(KEY_PATH);
            if (!isInitialized()) {
                LogUtils.i(TAG, "Check init failed when doUninstall");
                return;
            }

            if (!StatusControl.isSupportCard) {
                LogUtils.i(TAG, "Card not supported");
                return;
            }

            LogUtils.i(TAG, "uninstall for host request ! pkg = " + pkg +
                    " path = " + path);
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(path)) {
                LogUtils.e(TAG,
                        "uninstall failed ! param pkg and path must not be null.");
            } else {
                if (!ensureCardService(context)) {
                    LogUtils.w(TAG, "Service is empty!");
                } else {
                    cardService.uninstall(pkg, path);
                }
            }
        }

        /**
         * Runs once for each successful init: the cloud control flag is set from the host data
         * before the status receiver is registered.
         */
        private void doInit() {
            StatusControl.setCloudControlFlag(CardClient.hostAppId, CardClient.getHostVersion(), CardClient.context);
            StatusControl.registerStatusChangeReceiver();
        }

        /**
         * An inner class, so handleMessage can call the enclosing thread's do* methods directly;
         * MSG_NOOP is accepted and ignored.
         */
        class CardTaskHandler extends Handler {
            private static final int MSG_NOOP = 0;
            private static final int MSG_CREATE_CARD = 1;
            private static final int MSG_RESUME = 2;
            private static final int MSG_PAUSE = 3;
            private static final int MSG_DESTROY = 4;
            private static final int MSG_INSTALL = 5;
            private static final int MSG_INIT = 6;
            private static final int MSG_UNINSTALL = 7;
            private static final int MSG_UPDATE = 8;

            public CardTaskHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // The casts of msg.obj depend on each send* method putting the matching type
                // there.
                switch (msg.what) {
                    case MSG_NOOP:
                        break;
                    case MSG_CREATE_CARD:
                        doCreateCard((CardRequest) msg.obj);
                        break;
                    case MSG_RESUME:
                        doResume();
                        break;
                    case MSG_PAUSE:
                        doPause();
                        break;
                    case MSG_DESTROY:
                        doDestroy();
                        break;
                    case MSG_INSTALL:
                        doInstall(msg.getData(), (InstallListener) msg.obj);
                        break;
                    case MSG_INIT:
                        doInit();
                        break;
                    case MSG_UNINSTALL:
                        doUninstall(msg.getData());
                        break;
                    case MSG_UPDATE:
                        doUpdate((EngineStatusListener) msg.obj);
                        break;
                    default:
                        LogUtils.w(TAG, "Undefined message");
                }
            }
        }
    }


    /**
     * Carries one createCard call; doCreateCard re-queues the same object when it retries, so the
     * id stays the same.
     */
    private class CardRequest {
        int requestId;
        String packageName;
        String path;
        String theme;

        CardListener listener;

        public CardRequest(int requestId, String packageName, String path, String theme, CardListener listener) {
            this.requestId = requestId;
            this.packageName = packageName;
            this.path = path;
            this.theme = theme;
            this.listener = listener;
        }
    }

    private enum ClientState {
        NONE,
        PROCESSING,
        DONE,
        FAIL,
        SUCCESS;
    }

    /**
     * Passes service callbacks on to the host's listener; onCreated records the card in
     * CardManager before the host sees it, so removeAllCards can destroy it later.
     */
    static class VirtualCardListenerAdapter implements VirtualCardListener {

        CardListener listener;

        public VirtualCardListenerAdapter(CardListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCreated(Card card) {
            CardManager.addCard(card);
            listener.onCreated(card);
        }

        @Override
        public boolean onUpdate() {
            return listener.onUpdate();
        }

        @Override
        public void onFailed(int errorCode) {
            listener.onFailed(errorCode);
        }

        @Override
        public void onReloadStart() {
            listener.onReloadStart();
        }

        @Override
        public void onReloadEnd() {
            listener.onReloadEnd();
        }
    }

}
