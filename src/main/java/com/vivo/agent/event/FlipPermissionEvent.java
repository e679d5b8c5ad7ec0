package com.vivo.agent.event;

/**
 * EventBus event: the user's answer on the outer screen's privacy page. which is a
 * DialogInterface button (BUTTON_POSITIVE, BUTTON_NEGATIVE) or BUTTON_INTERRUPT when the user
 * left the page through a policy link.
 */
public class FlipPermissionEvent {
    public static final int BUTTON_INTERRUPT = -4;

    private final int which;

    public FlipPermissionEvent(int which) {
        this.which = which;
    }

    public int getWhich() {
        return which;
    }
}
