package com.vivo.agent.nluinterface;

/**
 * The countdown timer's state shared by every timer card: seconds left, the tag of the timer the
 * last card showed, and how many timer cards are attached.
 */
public class AlarmNlu {
    public static int remainTime;
    public static long lastTimeTag;
    public static int attachCount;

    private AlarmNlu() {
    }
}
