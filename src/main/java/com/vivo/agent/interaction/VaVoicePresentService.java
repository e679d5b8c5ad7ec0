package com.vivo.agent.interaction;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.agent.interact.CommandCallback;
import com.vivo.agent.interact.InteractLog;
import com.vivo.agent.interact.InteractionCallback;
import com.vivo.agent.interact.InteractionListener;
import com.vivo.agent.interact.InteractionSession;
import com.vivo.agent.interact.Option;
import com.vivo.agent.interact.Prompt;
import com.vivo.agent.interact.VaVoiceInteractor;

import java.util.HashMap;
import java.util.Map;

/**
 * The voice skill service (action com.vivo.agent.action.VOICE_SKILL) that other apps bind with
 * InteractController: an app registers with its app id (checked by AppIdRegister, its state
 * goes back to the app's CommandCallback), then starts interactions shown by PresentWindow.
 */
public class VaVoicePresentService extends Service implements PresentContext {

    /** A view a presenter shows for a request; destroyed when the presenter lets it go. */
    public abstract static class BaseRequest {
        public abstract void destroy();
    }

    private final Map<Class<?>, InteractionController> controllers = new HashMap<>();
    private final Map<String, String> appIds = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final VaVoiceInteractor.VaVoiceInteractorStub binder = new VaVoiceInteractor.VaVoiceInteractorStub() {
        @Override
        public void register(String packageName, CommandCallback callback, Bundle extras) {
            final int privacyMode = extras != null ? extras.getInt("extra_key_privacy") : 0;
            final String appId = extras != null ? extras.getString("extra_key_appid") : null;
            handler.post(() -> findController(AppIdRegister.class).register(packageName, privacyMode, appId,
                    new AppIdRegister.RegisterCallback() {
                        @Override
                        public void onStatus(int statusCode) {
                            try {
                                callback.onStateChanged(statusCode);
                            } catch (RemoteException e) {
                                InteractLog.warn("client died", e);
                            }
                        }

                        @Override
                        public void onAppIdReceived(String pkg, String id) {
                            appIds.put(packageName, id);
                        }
                    }));
        }

        @Override
        public void unregister(String packageName) {
            handler.post(() -> appIds.remove(packageName));
        }

        @Override
        public InteractionSession startInteractionWithListener(String packageName, InteractionCallback callback,
                InteractionListener listener, Bundle extras) {
            return startInteractionWithListenerAndOptions(packageName, callback, listener, null, null, extras);
        }

        @Override
        public InteractionSession startInteractionWithListenerAndOptions(String packageName,
                InteractionCallback callback, InteractionListener listener, Prompt prompt, Option[] options,
                Bundle extras) {
            PresentWindow window = findController(PresentWindow.class);
            // The prompt is the ask card the window shows first; the options are the commands it offers.
            PresentWindowBuilder builder = new PresentWindowBuilder(prompt != null);
            if (prompt != null && prompt.getVisualPrompt() != null) {
                builder.addStringCommand(prompt.getVisualPrompt().toString());
            }
            for (Option option : options != null ? options : new Option[0]) {
                builder.addStringCommand(String.valueOf(option.getLabel()));
            }
            InteractionSession session = new InteractionSession.Stub() {
                @Override
                public void cancel() {
                    handler.post(window::stopInteraction);
                }
            };
            // What the session hears goes back to the app: its start to the listener, the final text as the result.
            com.vivo.agent.report.InteractionCallback result = new com.vivo.agent.report.InteractionCallback() {
                @Override
                public void onUnshowMessage(String message, int code) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result_key_asr", message);
                    try {
                        if (listener != null) {
                            listener.onResults(bundle);
                        }
                        callback.onRecognizeResult(session, true, bundle);
                    } catch (RemoteException e) {
                        InteractLog.warn("client died", e);
                    }
                }

                @Override
                public void onSpeechingStart(int status) {
                    try {
                        if (listener != null) {
                            listener.onBeginOfSpeech();
                        }
                    } catch (RemoteException e) {
                        InteractLog.warn("client died", e);
                    }
                }

                @Override
                public void onCardShown(int status) {
                }
            };
            handler.post(() -> window.showDialog(appIds.get(packageName), 0, builder, result));
            return session;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        controllers.put(PresentWindow.class, new PresentWindow(this, this));
        controllers.put(AppIdRegister.class, new AppIdRegister(this, this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        for (InteractionController controller : controllers.values()) {
            controller.release();
        }
        controllers.clear();
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends InteractionController> T findController(Class<T> type) {
        return (T) controllers.get(type);
    }
}
