/*
 * Receives NLU initialization, connection and status callbacks, plus vertical payloads and quick
 * commands when no speech listener takes them.
 */
package com.vivo.agent.report;

import com.vivo.agent.base.model.bean.QuickCommandBean;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

public interface NetSdkInitListener {

    void onNluInit(int status, String result);

    void onNluConnected();

    void onNluStatus(int status);

    void onVerticalsPayload(VerticalsPayload payload, boolean needExecute, boolean needResponse);

    void onQuickCommand(QuickCommandBean quickCommand);
}
