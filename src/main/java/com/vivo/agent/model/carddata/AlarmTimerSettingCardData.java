package com.vivo.agent.model.carddata;

import com.vivo.aivoice.sdk.command.SystemIntentCommand;

/**
 * A countdown timer: its length in seconds, the command that set it (start, stop...), and a tag
 * that tells two cards of the same timer apart from a new one.
 */
public class AlarmTimerSettingCardData extends BaseCardData {
    public static final int CARD_TYPE = 43;

    private int time;
    private long timeTag;
    private String control;
    private boolean newSupport;
    private SystemIntentCommand systemIntentCommand;

    public AlarmTimerSettingCardData(int time, long timeTag, String control, boolean newSupport, SystemIntentCommand systemIntentCommand) {
        super(CARD_TYPE);
        this.time = time;
        this.timeTag = timeTag;
        this.control = control;
        this.newSupport = newSupport;
        this.systemIntentCommand = systemIntentCommand;
    }

    public int getTime() {
        return time;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getControl() {
        return control;
    }

    /** Whether the clock app takes timer commands directly. */
    public boolean isNewSupport() {
        return newSupport;
    }

    public SystemIntentCommand getSystemIntentCommand() {
        return systemIntentCommand;
    }
}
