package com.vivo.agent.intentparser;

/**
 * Alarm scene state shared with the alarm cards: isStartCard is set when the user picks an alarm
 * on the select card, so the next alarm request is known to come from the card.
 */
public class AlarmCommandBuilder {
    public static boolean isStartCard = false;
}
