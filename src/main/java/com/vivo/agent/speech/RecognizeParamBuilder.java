/*
 * Builds a RecognizeParam whose slot map the setters fill. The param object is created once in the
 * constructor with session id 0 and key_audio_focus "0", and build returns that same object after
 * attaching the current map.
 */
package com.vivo.agent.speech;

import java.util.HashMap;
import java.util.Map;

public class RecognizeParamBuilder {

    private RecognizeParam param;
    private Map<String, String> slot = new HashMap<String, String>();

    public RecognizeParamBuilder() {
        param = new RecognizeParam(0, slot);
        resetDefaults();
    }

    private void resetDefaults() {
        this.setSessionId(0);
        this.setAudioFocus(false);
        this.setReserved(false);
    }


    public RecognizeParam build() {
        param.setSlot(slot);
        return param;
    }

    public RecognizeParamBuilder setSessionId(int sessionId) {
        param.setSessionID(sessionId);
        return this;
    }

    public RecognizeParamBuilder setAudioFocus(boolean audioFocus) {
        slot.put("key_audio_focus", audioFocus ? "1" : "0");
        return this;
    }

    /**
     * Replaces the map reference, so later setAudioFocus and addSlots calls write into the
     * supplied map rather than the default one.
     */
    public RecognizeParamBuilder setSlot(Map slot) {
        this.slot = slot;
        return this;
    }

    public RecognizeParamBuilder addSlots(Map moreSlot) {
        slot.putAll(moreSlot);
        return this;
    }

    public RecognizeParamBuilder setReserved(boolean reserved) {
        return this;
    }
}
