/*
 * Combines an online TTS engine and an IPC engine, both fetched from ModuleManager, behind one
 * ITTSService and forwards each call to whichever is active. init moves a small state machine,
 * guarded by lock, from idle through initializing to ready, and may prepare both engines. start
 * picks the engine from engineMode or, failing that, the network signal, and initializes that
 * engine on demand if init left it unready. pause, resume and stop act on activeService and track
 * running and paused so that stop works after a pause.
 */
package com.vivo.speechsdk.module.ttsmixer;

import android.os.Bundle;
import android.os.Looper;

import com.vivo.speechsdk.common.module.ModuleManager;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.INetFactory;
import com.vivo.speechsdk.module.api.net.INetworkState;
import com.vivo.speechsdk.module.api.tts.ITTSService;
import com.vivo.speechsdk.module.api.tts.TTSServiceListener;

public class MixerTTSService implements ITTSService {
    private static final String TAG = "Mixer_TTSService";
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_READY = 2;
    /**
     * Written under lock: IDLE to INITIALIZING to READY in init, back to IDLE when init fails or
     * on destroy.
     */
    private int state = STATE_IDLE;
    private final Object lock = new Object();
    private ITTSService onlineService;
    private ITTSService ipcService;
    private ITTSService activeService;
    private INetworkState networkState;
    private boolean running = false;
    private boolean paused = false;
    /**
     * True only after that engine's init returned 0; start retries init with initBundle while it
     * is false.
     */
    private volatile boolean onlineReady = false;
    private volatile boolean ipcReady = false;
    private Bundle initBundle;

    // 1: online, 2: ipc, anything else: chosen by network state
    private int engineMode = 5;
    private Looper looper;

    public MixerTTSService(Looper looper) {
        this.looper = looper;
    }

    @Override
    public void connect() {
        // connect, getSupportSpeakers and uploadText always go to the online engine, whatever
        // engine is active.
        if (onlineService != null) {
            onlineService.connect();
        }
    }

    @Override
    public void destroy() {
        // Only engines whose init succeeded are destroyed.
        if (onlineReady && onlineService != null) {
            onlineService.destroy();
        }
        if (ipcReady && ipcService != null) {
            ipcService.destroy();
        }
        onlineReady = false;
        ipcReady = false;
        running = false;
        paused = false;
        synchronized (lock) {
            state = STATE_IDLE;
        }
    }

    @Override
    public String getSupportSpeakers() {
        if (onlineService != null) {
            return onlineService.getSupportSpeakers();
        }
        return null;
    }

    @Override
    public int init(Bundle bundle) {
        synchronized (lock) {

            // A second init while one is still running returns 40002 at once, and an init that
            // already succeeded returns 0 without running again.
            if (state == STATE_INITIALIZING) {
                LogUtil.w(TAG, "engine inviting !!!");
                return 40002;
            }
            if (state == STATE_READY) {
                return 0;
            }
            // The lock is released after this so the slow engine init below runs outside it.
            state = STATE_INITIALIZING;
        }

        this.initBundle = bundle;
        // Bundle.getInt returns 0 for a missing key, so an absent mode also means "choose by
        // network".
        engineMode = bundle.getInt("key_engine_mode");

        onlineService = (ITTSService) ModuleManager.getInstance().getService(
                "TTSOnline", bundle, looper);
        ipcService = (ITTSService) ModuleManager.getInstance().getService(
                "TTSIpc", bundle, looper);

        INetFactory netFactory = (INetFactory) ModuleManager.getInstance().getFactory("Net");
        if (netFactory != null) {
            networkState = netFactory.createNetworkState();
        }

        int code;

        int engineInitMode = bundle.getInt("key_engine_init_mode", 0);
        LogUtil.i(TAG, "engine init mode " + engineInitMode);
        // In init mode 0 the engine follows the signal. If online is chosen and fails, IPC is
        // tried and its code is returned: online nonzero and IPC 0 gives code 0, with ipcReady
        // true and onlineReady false.
        if (engineInitMode == 0) {
            if (networkState != null && networkState.isSignalStrengthGood()) {
                activeService = onlineService;
            } else {
                activeService = ipcService;
            }
            code = activeService.init(bundle);
            if (activeService == onlineService) {
                if (code != 0) {
                    code = ipcService.init(bundle);
                    if (code == 0) {
                        ipcReady = true;
                    }
                } else {
                    onlineReady = true;
                }
            } else {
                // ipc is active; the online engine is prepared as well, its result is not returned
                if (code == 0) {
                    ipcReady = true;
                }
                if (onlineService.init(bundle) == 0) {
                    onlineReady = true;
                }
            }
        } else {
            // Any other init mode prepares only the online engine; IPC stays unready until a start
            // selects it.
            activeService = onlineService;
            code = activeService.init(bundle);
            if (code == 0) {
                onlineReady = true;
            }
        }

        synchronized (lock) {
            // State moves only if it is still INITIALIZING, so a destroy that reset it to IDLE
            // during init is not overwritten with READY.
            if (code == 0 && state == STATE_INITIALIZING) {
                state = STATE_READY;
            } else if (state == STATE_INITIALIZING) {
                state = STATE_IDLE;
            }
        }

        return code;
    }

    @Override
    public boolean isSpeaking() {
        if (activeService != null) {
            return activeService.isSpeaking();
        }
        return false;
    }

    @Override
    public void pause() {
        if (running) {
            running = false;
            paused = true;
            activeService.pause();
        }
    }

    @Override
    public void resume() {
        if (!running) {
            running = true;
            paused = false;
            activeService.resume();
        }
    }

    @Override
    public int start(Bundle bundle, TTSServiceListener listener) {
        int code;
        if (state != STATE_READY) {
            return 40001;
        }

        // The override is stored in engineMode, so it also applies to later starts that carry no
        // mode.
        if (bundle.containsKey("key_engine_mode")) {
            engineMode = bundle.getInt("key_engine_mode");
        }

        LogUtil.i(TAG, "start engine mode " + engineMode);
        if (engineMode == 1) {
            activeService = onlineService;
        } else if (engineMode == 2) {
            activeService = ipcService;
        } else {
            if (networkState != null && networkState.isSignalStrengthGood()) {
                activeService = onlineService;
            } else {
                activeService = ipcService;
            }
        }

        if (activeService == onlineService) {
            // initBundle is set only by init, so this lazy init reuses the parameters of the first
            // init.
            if (!onlineReady && initBundle != null) {
                code = activeService.init(initBundle);
                onlineReady = code == 0;
            }

            if (!onlineReady) {
                return 40001;
            }
        } else {
            if (!ipcReady && initBundle != null) {
                code = activeService.init(initBundle);
                ipcReady = code == 0;
            }

            if (!ipcReady) {
                return 40001;
            }
        }

        code = activeService.start(bundle, listener);
        // running is set only when the engine accepted the start; a failed start leaves pause
        // doing nothing.
        running = code == 0;
        paused = false;
        return code;
    }

    @Override
    public void stop() {
        // Checking paused as well lets a paused session still be stopped, because pause clears
        // running.
        if (running || paused) {
            running = false;
            paused = false;
            activeService.stop();
        }
    }

    @Override
    public void uploadText(String params, long timeout) {
        if (onlineService != null) {
            onlineService.uploadText(params, timeout);
        }
    }

}
