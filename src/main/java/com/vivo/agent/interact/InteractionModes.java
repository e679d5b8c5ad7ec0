package com.vivo.agent.interact;

/**
 * The interaction type of a window: exclusive or shared use of the voice, and how it is shown
 * (display mode 1, 2 or 64 in the low byte).
 */
public class InteractionModes {
    public static final int MODE_EXCLUSIVE = 0x100;
    public static final int MODE_SHARED = 0x200;
    public static final int DISPLAY_MASK = 0xFF;

    public static class InteractionModeUtils {
        public static boolean isExclusiveMode(int type) {
            return (type & MODE_EXCLUSIVE) != 0;
        }

        public static boolean isSharedMode(int type) {
            return (type & MODE_SHARED) != 0;
        }

        public static int getDisplayMode(int type) {
            return type & DISPLAY_MASK;
        }
    }
}
