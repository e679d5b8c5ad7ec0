/*
 * Plain mutable holder for a channel's enabled, wakeup, voice mode, sender, source and finished
 * values, each with a getter and setter that store values without checks. A new instance starts
 * with every flag false and sender and source at 0, the Java defaults. sender and source share
 * their names with the int parameters of ChannelCallback.onStateChanged and onPanelChanged.
 */
package com.vivo.agent.startchannelfactory.model;

public class ChannelStatus {

    private boolean enabled;
    private boolean wakeup;
    private boolean voiceMode;
    /**
     * Stored as given; no range is checked here.
     */
    private int sender;
    private int source;
    /**
     * Set only through setFinished; nothing here ties it to enabled or the other fields.
     */
    private boolean finished;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setWakeup(boolean wakeup) {
        this.wakeup = wakeup;
    }

    public boolean isWakeup() {
        return this.wakeup;
    }

    public void setVoiceMode(boolean voiceMode) {
        this.voiceMode = voiceMode;
    }

    public boolean isVoiceMode() {
        return this.voiceMode;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public int getSender() {
        return this.sender;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return this.source;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

}
