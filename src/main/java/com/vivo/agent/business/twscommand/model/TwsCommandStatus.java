/*
 * A mutable holder for a page title, an optional command text and a checked flag that starts
 * false. The activity compares the title to choose which page to show, and reads the checked flag
 * to decide how back behaves.
 */
package com.vivo.agent.business.twscommand.model;

public class TwsCommandStatus {
    private String title;
    private String command;
    private boolean checked = false;

    public TwsCommandStatus() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
