package com.vivo.agent.asr.recognizeprocess;

/**
 * A vocabulary (slot) update for the recognizer: its type and words, with optional extras.
 */
public abstract class UpdateSlotTask {

    public static final int TYPE_HOTWORD = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_APP = 3;

    public abstract int getType();

    public abstract String[] getSlot();

    public abstract String[] getExtra();

    public abstract void release();
}
