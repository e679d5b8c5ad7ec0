/*
 * Receives each response the engine gets, before it builds cards.
 */
package com.vivo.agent.report;

import com.vivo.actor.sdk.Response;

public interface TtsStatusListener {
    void onResponse(Response response);
}
