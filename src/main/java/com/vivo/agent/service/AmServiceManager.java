package com.vivo.agent.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.vivo.actor.IActorManagerService;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.IAgentCallback;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.CommandManagerService;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant's link to its :amservice process, where the screen actors run: it binds the actor
 * manager service (CommandManagerService) when a call needs it and runs the calls on it, in order,
 * once it is connected; commands for the actors, dictation, and whether the float window runs on
 * a virtual display go this way.
 */
public class AmServiceManager {
    private static final String TAG = "AmServiceManager";
    private static volatile AmServiceManager sInstance;

    private volatile boolean virtualDisplay;
    private volatile IActorManagerService service;
    private boolean binding;
    private final List<ServiceCall> pendingCalls = new ArrayList<>();

    /** One call on the actor manager service. */
    public interface ServiceCall {
        void run(IActorManagerService service) throws RemoteException;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<ServiceCall> calls;
            synchronized (AmServiceManager.this) {
                service = IActorManagerService.Stub.asInterface(binder);
                binding = false;
                calls = new ArrayList<>(pendingCalls);
                pendingCalls.clear();
            }
            LogUtils2.i(TAG, "actor service connected: " + service);
            // First, so that what the actors report comes back to this process.
            run(s -> s.setCallback(new AgentEvents()));
            for (ServiceCall call : calls) {
                run(call);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The agent's side of the actor manager service's callback: what the actors report goes to
     * EventDispatcher in the process that made it.
     */
    public static class AgentEvents extends IAgentCallback.AgentCallbackStub {
        @Override
        public void setPushSwitchResult(boolean on) {
            LogUtils2.i(TAG, "push switch on: " + on);
        }

        @Override
        public void onEvent(String result) {
            EventDispatcher.getInstance().onRespone(result);
        }

        @Override
        public void requestAsk(String text) {
            EventDispatcher.getInstance().requestAsk(text);
        }

        @Override
        public void requestDisplay(String text) {
            EventDispatcher.getInstance().requestDisplay(text);
        }

        @Override
        public void requestNlg(String text, boolean autoStop) {
            EventDispatcher.getInstance().requestNlg(text, autoStop);
        }

        @Override
        public void notifyAgent(int event) {
            EventDispatcher.getInstance().notifyAgent(event);
        }
    }

    public static AmServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (AmServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new AmServiceManager();
                }
            }
        }
        return sInstance;
    }

    /** Runs the call on the actor manager service, binding it first when it is not connected. */
    public void call(ServiceCall call) {
        synchronized (this) {
            if (service == null) {
                pendingCalls.add(call);
                if (!binding) {
                    Context context = AgentApplication.getContext();
                    binding = context.bindService(new Intent(context, CommandManagerService.class), connection,
                            Context.BIND_AUTO_CREATE);
                }
                return;
            }
        }
        run(call);
    }

    private void run(ServiceCall call) {
        IActorManagerService s = service;
        try {
            if (s != null) {
                call.run(s);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils2.e(TAG, "actor service call failed", e);
        }
    }

    /** Sends an intent command to the actors. */
    public void sendIntentCommand(IntentCommand command) {
        String json = new Gson().toJson(command);
        call(s -> s.sendCommand(json));
    }

    /** Keeps the state, and tells a connected actor service to switch its virtual display. */
    public void setVirtualDisplay(boolean virtualDisplay) {
        this.virtualDisplay = virtualDisplay;
        if (service != null) {
            call(s -> s.switchVirtualDisplay(virtualDisplay));
        }
    }

    public boolean isVirtualDisplay() {
        return virtualDisplay;
    }

    /** The online data has changed: the state kept for the actors starts again. */
    public void refresh(Context context) {
        virtualDisplay = false;
    }

    /** The agent stops: the actor manager service is let go. */
    public synchronized void release(Context context) {
        virtualDisplay = false;
        pendingCalls.clear();
        if (service != null || binding) {
            service = null;
            binding = false;
            context.unbindService(connection);
        }
    }
}
