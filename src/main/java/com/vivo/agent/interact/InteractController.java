/*
 * Connects to a remote voice service through Android's bound-service mechanism. It registers this
 * client with its appId and privacy mode, then routes each interaction's results back to the
 * request that started it. start() binds. VoiceServiceConnection then posts a state change and a
 * register message, the service reports further states through serviceListener, and
 * startInteraction is accepted only once the state is 1. The binder-thread callbacks in
 * serviceListener, interactionListener and deathRecipient only post to handler, so
 * messageCallback, changeState and register run on the looper given at creation, which checkThread
 * enforces. activeInteractions, keyed by each session's binder, is the shared state that links a
 * started request to its later callbacks.
 */
package com.vivo.agent.interact;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.agent.speech.BaseRecognizeRequest;

public final class InteractController {
    /**
     * Set at creation and cleared by destroy; releaseService only unbinds while it is non-null.
     */
    public Context context;
    /**
     * May be null; start then only warns, and changeState skips the notification.
     */
    public InteractStateListener stateCallback;
    /**
     * Built on looper in the constructor, so every message posted to it runs on the same thread
     * that checkThread requires.
     */
    public final Handler handler;
    public final Looper looper;
    // -1: 未初始化; 10: 绑定中; 11: 已连接; 12: 注册中; 1: 已注册
    public int state = -1;
    /**
     * Assigned from the binder in onServiceConnected and cleared when releaseService unbinds. Null
     * counts as disconnected for startInteraction, register and cancelAllInteractions.
     */
    public VaVoiceInteractor voiceService;
    /**
     * Non-null from start until unbinding; start only binds while it is null, so no second bind is
     * issued while one is pending.
     */
    public VoiceServiceConnection serviceConnection;
    /**
     * appId and privacyMode are sent to the service by register; an empty appId makes start return
     * without binding.
     */
    public final String appId;
    public final int privacyMode;

    /**
     * Maps each session's binder to its request. startInteraction and takeInteraction lock it, and
     * startInteraction adds an entry only while it is empty.
     */
    public final ArrayMap<IBinder, InteractRequest> activeInteractions = new ArrayMap<>();

    public static final InteractRequest[] EMPTY_INTERACTIONS = new InteractRequest[0];

    /**
     * Recognize service died message
     */
    private static final int MSG_UNREGISTER = 3;
    /**
     * Control messages use codes 1 to 3 and dialog messages 10 to 16; the values only need to be
     * distinct within this handler.
     */
    private static final int MSG_REGISTER = 1;
    private static final int MSG_STATE_CHANGE = 2;

    /**
     * Each dialog code carries a DialogParams in obj. Streamed results also carry isFinal as 1 or
     * 0 in arg1.
     */
    private static final int MSG_DIALOG_DISAPPEAR = 15;
    private static final int MSG_DIALOG_IDLE = 12;
    private static final int MSG_DIALOG_LISTENING = 16;
    private static final int MSG_DIALOG_SPEAKING = 14;
    private static final int MSG_DIALOG_THINKING = 13;
    private static final int MSG_DIALOG_UPDATE = 10;
    private static final int MSG_DIALOG_WARNING = 11;
    /**
     * Handles every message posted to handler on the looper thread. It returns true, so the
     * Handler's own handleMessage is never reached.
     */
    public final Handler.Callback messageCallback = new Handler.Callback() {
        public boolean handleMessage(Message message) {
            // Control messages carry no obj, so params is null; casting null succeeds, and those
            // cases never read params.
            DialogParams params = (DialogParams)message.obj;
            switch (message.what) {
                case MSG_DIALOG_UPDATE: {
                    final boolean isFinal = message.arg1 != 0;
                    // Start results always remove and finish the request, even when arg1 marks
                    // them non-final, so only the first one reaches the request.
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, true);
                    if (request != null) {
                        ((StartRequest) request).onStartResult(isFinal, (Bundle) params.data);
                        request.finish();
                    }
                    break;
                }

                case MSG_DIALOG_WARNING: {
                    final boolean isFinal = message.arg1 != 0;
                    // Streamed results remove the request only when final, so partial results
                    // leave it mapped for the next callback. Example: two partials with arg1 0 and
                    // then one with arg1 1 give three onOptionsResult calls and one finish.
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, isFinal);
                    if (request != null) {
                        ((OptionsRequest) request).onOptionsResult(isFinal, (Option[]) params.data, (Bundle)params.extras);
                        if (isFinal) {
                            request.finish();
                        }
                    }
                    break;
                }

                case MSG_DIALOG_LISTENING: {
                    final boolean isFinal = message.arg1 != 0;
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, isFinal);
                    if (request != null) {
                        ((BaseRecognizeRequest)request).onRequestResult(isFinal, (Bundle)params.data);
                        if (isFinal) {
                            request.finish();
                        }
                    }
                    break;
                }

                case MSG_DIALOG_SPEAKING: {
                    final boolean isFinal = message.arg1 != 0;
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, isFinal);
                    if (request != null) {
                        ((UpdateRequest)request).onUpdate(isFinal, (Bundle)params.data);
                        if (isFinal) {
                            request.finish();
                        }
                    }
                    break;
                }

                case MSG_DIALOG_THINKING: {
                    // One-shot callbacks like this, the result and the cancellation remove and
                    // finish the request on first delivery.
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, true);
                    if (request != null) {
                        ((com.vivo.agent.interact.ContinueRequest)request).onContinue((Bundle)params.data);
                        request.finish();
                    }
                    break;
                }

                case MSG_DIALOG_IDLE: {
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, true);
                    if (request != null) {
                        ((ResultRequest)request).onResult((Bundle)params.data);
                        request.finish();
                    }
                    break;
                }

                case MSG_DIALOG_DISAPPEAR: {
                    final InteractRequest request = takeInteraction(InteractController.this, (InteractionSession) params.session, true);
                    if (request != null) {
                        request.onCancelled();
                        request.finish();
                    }
                    break;
                }

                case MSG_REGISTER:
                    // onServiceConnected queues state 11 before this message, so the state moves
                    // 11 and then 12 inside register.
                    InteractController.this.register();
                    break;

                case MSG_STATE_CHANGE:
                    InteractController.this.changeState(message.arg1);
                    break;

                case MSG_UNREGISTER:
                    // Posted by deathRecipient. changeState(-1) releases the service only if the
                    // state was not already -1.
                    InteractController.this.changeState(-1);
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Called on a binder thread. The state is posted so that changeState runs on the looper thread
     * and passes checkThread. Updates are posted whether or not a state callback is set.
     */
    public final CommandCallback.Listener serviceListener = new CommandCallback.Listener() {
        @Override // com.vivo.agent.interact.CommandCallback.Listener
        public void onStateChanged(int state) throws RemoteException {
            // arg1 carries the service's state value. This is the only path by which state 1,
            // which startInteraction requires, can arrive.
            handler.obtainMessage(MSG_STATE_CHANGE, state, 0).sendToTarget();
        }
    };

    /**
     * Called on binder threads. Each method wraps the session and its payload in DialogParams and
     * posts them, so the takeInteraction lookup and the request callback happen on the looper
     * thread.
     */
    public final InteractionCallback.Listener interactionListener = new InteractionCallback.Listener() {
        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onCancelled(final InteractionSession session) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            handler.obtainMessage(MSG_DIALOG_DISAPPEAR, dialogParams).sendToTarget();
        }

        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onResult(final InteractionSession session, final Bundle option) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            dialogParams.data = option;
            handler.obtainMessage(MSG_DIALOG_IDLE, dialogParams).sendToTarget();
        }

        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onStartResult(final InteractionSession session, final boolean isFinal, final Bundle option) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            dialogParams.data = option;
            // isFinal is sent as 1 or 0 in arg1 and read back as arg1 != 0.
            handler.obtainMessage(MSG_DIALOG_UPDATE, isFinal ? 1 : 0, 0, dialogParams).sendToTarget();
        }

        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onOptionsResult(final InteractionSession session, final boolean isFinal, final Option[] options, final Bundle nbfOption) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            dialogParams.data = options;
            dialogParams.extras = nbfOption;
            // Options go in data and the bundle goes in extras, matching the casts in the
            // MSG_DIALOG_WARNING case.
            handler.obtainMessage(MSG_DIALOG_WARNING, isFinal ? 1 : 0, 0, dialogParams).sendToTarget();
        }

        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onContinue(final InteractionSession session, final Bundle option) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            dialogParams.data = option;
            handler.obtainMessage(MSG_DIALOG_THINKING, dialogParams).sendToTarget();
        }

        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onUpdate(InteractionSession session, boolean isFinal, Bundle recognizeOption) {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            dialogParams.data = recognizeOption;
            handler.obtainMessage(MSG_DIALOG_SPEAKING, isFinal ? 1 : 0, 0, dialogParams).sendToTarget();
        }

        @Override // com.vivo.agent.interact.InteractionCallback.Listener
        public void onRecognizeResult(InteractionSession session, boolean isFinal, Bundle result) throws RemoteException {
            DialogParams dialogParams = new DialogParams();
            dialogParams.session = session;
            dialogParams.data = result;
            handler.obtainMessage(MSG_DIALOG_LISTENING, isFinal ? 1 : 0, 0, dialogParams).sendToTarget();
        }
    };

    /**
     * To clear resource once voice service died
     */
    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override // android.os.IBinder.DeathRecipient
        public void binderDied() {
            InteractLog.warn("Voice server died!");
            // Only posts the message; changeState(-1) and the resulting release then run on the
            // looper thread.
            handler.sendEmptyMessage(MSG_UNREGISTER);
        }
    };

    public InteractController(Context ctx, String appId, int privacyMode, Looper looper) {
        this.context = ctx;
        this.appId = appId;
        this.privacyMode = privacyMode;
        this.looper = looper;

        // Nothing is bound here; the controller stays at state -1 until start runs.
        this.handler = new Handler(looper, messageCallback);
    }

    public static InteractController create(Context ctx, String appId, int privacyMode) {
        // Uses the main looper, so every call that checkThread guards must then come from the main
        // thread.
        return create(ctx, appId, privacyMode, Looper.getMainLooper());
    }

    public static InteractController create(Context ctx, String appId, int privacyMode, Looper looper) {
        // Only the context is validated here; an empty appId is caught later by start.
        if (ctx == null) {
            throw new IllegalArgumentException("Context cannot be null)");
        }
        return new InteractController(ctx, appId, privacyMode, looper);
    }

    /**
     * Must run on the looper thread. It proceeds only from state -1, so calls made while binding,
     * connected or registered only log.
     */
    public void start() {
        checkThread();
        int curState = getState();

        if (curState != -1) {
            InteractLog.warn("VaVoice service is initializing");
            return;
        }

        // 检查输入有效性
        if (TextUtils.isEmpty(appId)) {
            InteractLog.error("appid cannot be null");
            return;
        }
        if (stateCallback == null) {
            InteractLog.warn("VoiceStateCallback is null");
        }

        if (serviceConnection == null) {
            // The state moves to 10 before bindService, so another start during binding returns at
            // the state check.
            changeState(10);
            serviceConnection = new VoiceServiceConnection();
            Intent intent = new Intent("com.vivo.agent.action.VOICE_SKILL");
            intent.setPackage("com.vivo.base.agent");
            // BIND_AUTO_CREATE starts the service if needed. On failure the fields are cleared
            // before changeState(-1), so the release that -1 triggers finds nothing to unbind.
            if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                InteractLog.error("bind to VaVoice service failed");
                serviceConnection = null;
                voiceService = null;
                changeState(-1);
            }
        }
    }

    public void setStateCallback(InteractStateListener callback) {
        this.stateCallback = callback;
    }

    public boolean startInteraction(InteractRequest request) {
        return startInteraction(request, null);
    }

    /**
     * Not checked against the looper thread. Returns false when disconnected, when the state is
     * not 1, or when another interaction is active. A request that already has a session throws
     * IllegalStateException, which is not caught here.
     */
    public boolean startInteraction(InteractRequest request, String description) {
        if (isServiceDisconnected()) {
            InteractLog.warn("Cannot interact with a destroyed voice interactor");
            return false;
        }
        int curState = getState();
        if (curState != 1) {
            InteractLog.warn("Cannot interact with a INACTIVE voice, initialize/register first!");
            return false;
        }

        try {
            if (request.session != null) {
                throw new IllegalStateException("Given " + request + " is already active");
            }
            if (!activeInteractions.isEmpty()) {
                InteractLog.warn("a Recognition is Running, you should cancel it first");
                return false;
            }
            // The service returns the session for this interaction; its binder becomes the key
            // that later callbacks use to find the request.
            final InteractionSession session = request.start(voiceService, context.getPackageName(), interactionListener);
            request.session = session;
            request.context = context;
            request.description = description;

            synchronized (activeInteractions) {
                // Locked because takeInteraction reads and removes entries under the same monitor.
                activeInteractions.put(session.asBinder(), request);
            }
        } catch (RemoteException e) {
            // A RemoteException from start leaves the map unchanged.
            InteractLog.warn("Remove voice interactor service died", e);
            return false;
        }
        return true;
    }

    /**
     * Reached through MSG_REGISTER after connection. It sets state 12 and sends appId and
     * privacyMode under their extra keys. If voiceService is null, the state stays at 12 and
     * nothing is sent, and a RemoteException is only printed. The move to 1 comes later from the
     * service via serviceListener.
     */
    public void register() {
        checkThread();
        changeState(12);
        Bundle bundle = new Bundle();
        bundle.putString("extra_key_appid", appId);
        bundle.putInt("extra_key_privacy", privacyMode);
        try {
            if (voiceService != null) {
                voiceService.register(context.getPackageName(), serviceListener, bundle);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        checkThread();
        // Interactions are cancelled while voiceService is still set, so cancel() can still reach
        // the service before it is unregistered and unbound.
        cancelAllInteractions();
        releaseService(false);

        // A non-main looper is quit, which ends all handler delivery. The main looper cannot be
        // quit, so only this handler's pending messages are removed.
        if (looper != Looper.getMainLooper()) {
            looper.quit();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        // Assigned directly rather than through changeState, so stateCallback is not told about
        // this final -1.
        state = -1;
        context = null;
        stateCallback = null;
    }

    public int getState() {
        return state;
    }

    /**
     * Walks from the end so removeAt(i) never shifts an index still to be visited; with size 2 it
     * visits 1 and then 0. Every entry is removed, but cancel() runs only while voiceService is
     * set and the request reports itself active.
     */
    public final void cancelAllInteractions() {
        int count = activeInteractions.size();
        for (int i = count - 1; i >= 0; i--) {
            final InteractRequest request = activeInteractions.valueAt(i);
            activeInteractions.removeAt(i);

            if (voiceService != null && request.isActive()) {
                request.cancel();
            }
        }
    }

    public boolean isServiceDisconnected() {
        return voiceService == null;
    }

    public class VoiceServiceConnection implements ServiceConnection {
        /**
         * ServiceConnection callbacks arrive on the app's main thread. The state change and
         * register are posted instead of called so that they run on looper.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            InteractController.this.voiceService = VaVoiceInteractor.VaVoiceInteractorStub.asInterface(service);
            handler.obtainMessage(MSG_STATE_CHANGE, 11, 0).sendToTarget();
            try {
                // A linkToDeath failure is only logged; registration still goes ahead.
                service.linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                InteractLog.warn("link watcher error", e);
            }
            handler.sendEmptyMessage(MSG_REGISTER);
        }

        /**
         * State is left unchanged here, but startInteraction still refuses once voiceService is
         * null.
         */
        public void onServiceDisconnected(ComponentName name) {
            InteractLog.info("Client - Voice server Disconnected!");
            // Passes true, so no unlink or unregister is tried on the lost binder. When unbinding
            // succeeds, voiceService is cleared first, and the following cancelAllInteractions
            // drops entries without calling cancel().
            releaseService(true);
            InteractController.this.cancelAllInteractions();
        }
    }

    /**
     * @param isFromDeath 是否因为Voice服务存挂可死而导致
     */
    public final void releaseService(boolean isFromDeath) {
        // With isFromDeath false the binder is still live, so the death link is removed first,
        // which stops a later death from posting MSG_UNREGISTER. The client is then unregistered.
        // Each step's failure is logged and does not block the next.
        if (!isFromDeath && this.voiceService != null) {
            try {
                this.voiceService.asBinder().unlinkToDeath(this.deathRecipient, 0);
            } catch (Exception e) {
                InteractLog.warn("unlink watcher error", e);
            }

            try {
                this.voiceService.unregister(context.getPackageName());
            } catch (Exception e) {
                InteractLog.warn("unregister error", e);
            }
        }
        try {
            // Unbinds only when both are set, then clears both fields. If unbindService throws,
            // the fields keep their values.
            if (this.context != null && this.serviceConnection != null) {
                this.context.unbindService(this.serviceConnection);
                this.serviceConnection = null;
                this.voiceService = null;
            }
        } catch (Exception e2) {
            InteractLog.error("unbindService error ", e2);
        }
    }

    /**
     * Must run on the looper thread. The state is stored only when it differs, and entering -1
     * also releases the service. stateCallback is notified on every call, so a repeated value,
     * such as the service reporting 1 twice, is delivered twice.
     */
    public final void changeState(int newState) {
        InteractLog.info("changeState state=" + newState + ", cur=" + this.state);
        checkThread();
        if (this.state != newState) {
            this.state = newState;
            if (newState == -1) {
                System.currentTimeMillis();
                releaseService(false);
            }
        }
        if (this.stateCallback != null) {
            this.stateCallback.onStateChanged(newState);
        }
    }

    /**
     * Finds the request by the session's binder under the map's lock. When remove is true, the
     * entry is dropped but still returned. An unknown session, such as one cleared by
     * cancelAllInteractions, yields null, and the handler then skips the callback.
     */
    public static InteractRequest takeInteraction(InteractController controller, IInterface session, boolean remove) {
        synchronized (controller.activeInteractions) {
            final InteractRequest request = controller.activeInteractions.get(session.asBinder());
            if (request != null && remove) {
                controller.activeInteractions.remove(session.asBinder());
            }
            return request;
        }
    }

    public final void checkThread() {
        // A thread without a looper gets null from myLooper and also fails this check.
        if (Looper.myLooper() != this.looper) {
            throw new RuntimeException("should be used only from the initialized thread");
        }
    }
}
