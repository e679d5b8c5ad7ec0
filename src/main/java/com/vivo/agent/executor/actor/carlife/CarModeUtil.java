package com.vivo.agent.executor.actor.carlife;

import com.vivo.agent.executor.handler.ExecutorStatus;

/**
 * The phone's car mode: on where the Jovi car mode is supported and drive mode is enabled.
 */
public class CarModeUtil {

    public static boolean isCarModeOpen() {
        return ExecutorStatus.isJoviCarModeSupported() && ExecutorStatus.isDriveModeEnabled();
    }
}
