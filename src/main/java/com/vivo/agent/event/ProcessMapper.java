package com.vivo.agent.event;

/**
 * Maps a process name to the process type that events are sent for.
 */
public interface ProcessMapper {
    int getProcessType(String processName);
}
