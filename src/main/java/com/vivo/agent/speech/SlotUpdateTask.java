/*
 * Carries one hotword slot update: a type code plus slot and extra word arrays, handed back
 * unchanged through the UpdateSlotTask getters, and a host string. The arrays are stored as the
 * references passed in, without copies.
 */
package com.vivo.agent.speech;

import com.vivo.agent.asr.recognizeprocess.UpdateSlotTask;

public class SlotUpdateTask extends UpdateSlotTask {

    private int type;
    private String[] slot;
    private String[] extras;
    private String host;

    public SlotUpdateTask(int type, String[] slot, String[] extras) {
        this.type = type;
        this.slot = slot;
        this.extras = extras;
    }

    /** The hotword server host this update goes to. */
    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String[] getExtra() {
        return extras;
    }

    @Override
    public String[] getSlot() {
        return slot;
    }

    @Override
    public void release() {
        // After release, getSlot and getExtra return null, while type and host keep their values.
        slot = null;
        extras = null;
    }

}
