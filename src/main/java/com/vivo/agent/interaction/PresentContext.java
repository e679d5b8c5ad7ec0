/*
 * Looks up another interaction controller by its class.
 */
package com.vivo.agent.interaction;

interface PresentContext {
    <T extends InteractionController> T findController(Class<T> type);
}
