package com.vivo.agent.report;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.agent.base.handler.MainHandler;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aiservice.nlu.INLURequest;
import com.vivo.aiservice.nlu.INLUResponse;
import com.vivo.aiservice.nlu.NluInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends text queries to the AI service's NLU (INLURequest.parseTextAsync; the service is bound by
 * the action NLU_ACTION in the package NLU_PACKAGE) and hands each answer to the voice session's
 * engine as a VerticalsPayload, on the main thread. A request is a JSON object with the query
 * and, when given, its slots; the answer is a verticals payload in JSON, as the speech server's
 * NLU packet. Queries made while the service binds are sent once it is connected.
 */
public class NluClient {
    private static final String TAG = "NluClient";

    static final String NLU_ACTION = "com.vivo.aiservice.nlu.INLURequest";
    static final String NLU_PACKAGE = "com.vivo.aiservice";

    private final Context context;
    private final SmartVoiceManager session;
    private final List<NluInfo> pending = new ArrayList<>();
    private volatile INLURequest service;
    private boolean binding;

    public NluClient(Context context, SmartVoiceManager session) {
        this.context = context;
        this.session = session;
    }

    public void parse(String query, Map<String, String> slot) {
        JSONObject request = new JSONObject();
        try {
            request.put("query", query);
            if (slot != null) {
                request.put("slot", new JSONObject(slot));
            }
        } catch (JSONException e) {
            LogUtils2.w(TAG, "request " + query, e);
            return;
        }
        NluInfo info = new NluInfo(request.toString());
        synchronized (pending) {
            if (service == null) {
                pending.add(info);
                bind();
                return;
            }
        }
        // Sent after the work at hand: the query's ask card, which opens the mini window, is
        // handed on after the request (EventBus delivers it once the request's event is handled),
        // and the answer, however soon it comes, must come behind that card.
        MainHandler.get().post(() -> send(info));
    }

    private void bind() {
        if (binding) {
            return;
        }
        Intent intent = new Intent(NLU_ACTION).setPackage(NLU_PACKAGE);
        try {
            binding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtils2.w(TAG, "bind nlu service", e);
        }
        if (!binding) {
            LogUtils2.w(TAG, "no nlu service, " + pending.size() + " queries dropped");
            pending.clear();
        }
    }

    private void send(NluInfo info) {
        INLURequest nlu = service;
        try {
            if (nlu != null) {
                nlu.parseTextAsync(info, response);
            }
        } catch (RemoteException e) {
            LogUtils2.w(TAG, "parse " + info.getInfo(), e);
        }
    }

    private final INLUResponse.Stub response = new INLUResponse.Stub() {
        @Override
        public void onNlUResult(NluInfo result) {
            // The answer comes on a binder thread, or at once inside the request. The engine takes
            // it on the main thread, behind the query's ask card, which opens the mini window: the
            // answer's cards and command status then wait for the window's attach (its first
            // layout) instead of coming before it, where the window dropped them.
            MainHandler.get().post(() -> {
                VoiceEngine engine = session.getEngine();
                if (engine != null && result != null) {
                    engine.onVerticalsPayload(RecognizeResultListener.parsePayload(result.getInfo()), true, false);
                }
            });
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<NluInfo> waiting;
            synchronized (pending) {
                service = INLURequest.Stub.asInterface(binder);
                waiting = new ArrayList<>(pending);
                pending.clear();
            }
            for (NluInfo info : waiting) {
                send(info);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (pending) {
                service = null;
                binding = false;
            }
        }
    };
}
