/*
 * Process-wide mutable flags for card showing, sort mode and editing, starting at false and 0.
 */
package com.vivo.agent.fullscreeninteraction.animation;

public class FullScreenFlags {
    public static boolean isCardShowing;

    public static int sortMode;

    public static boolean isEditing;
}
