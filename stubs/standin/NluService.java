package standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.vivo.aiservice.nlu.INLURequest;
import com.vivo.aiservice.nlu.INLUResponse;
import com.vivo.aiservice.nlu.NluInfo;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AI service's NLU (com.vivo.aiservice.nlu.INLURequest, which the app binds by
 * that action in the package com.vivo.aiservice; the service is not part of this build). It
 * understands no language: it answers each query with the verticals payload (JSON) the run gave
 * for that query, or with no scene, and keeps every query it was asked.
 */
public class NluService extends INLURequest.Stub {

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile long latency;

    /** The answer for a query. */
    public void answer(String query, String verticalsPayload) {
        answers.put(query, verticalsPayload);
    }

    /**
     * Answers come back this many milliseconds (of the main looper's clock) after the query, as a
     * server takes its time; by default at once.
     */
    public NluService answerAfter(long millis) {
        latency = millis;
        return this;
    }

    /** The queries asked so far, in order. */
    public List<String> getQueries() {
        return queries;
    }

    @Override
    public Bundle getServiceInfo() {
        return new Bundle();
    }

    @Override
    public NluInfo parseTextSyn(NluInfo requestInfo) {
        String query = "";
        try {
            query = new JSONObject(requestInfo.getInfo()).optString("query");
        } catch (Exception e) {
            // not a query
        }
        queries.add(query);
        return new NluInfo(answers.getOrDefault(query, "{\"sceneList\":[]}"));
    }

    @Override
    public void parseTextAsync(NluInfo requestInfo, INLUResponse response) throws RemoteException {
        NluInfo answer = parseTextSyn(requestInfo);
        if (latency <= 0) {
            response.onNlUResult(answer);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                response.onNlUResult(answer);
            } catch (RemoteException e) {
                // the app is gone
            }
        }, latency);
    }
}
