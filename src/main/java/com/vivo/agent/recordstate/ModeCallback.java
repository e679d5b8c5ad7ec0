/*
 * Two callbacks for the start and stop of a mode change, each told whether to notify every
 * listener or only one.
 */
package com.vivo.agent.recordstate;

public interface ModeCallback {

    void onRecordStart(boolean isDispatchAll);

    void onRecordStop(boolean isDispatchAll);
}
