/*
 * Contract for a chat-mode animation that can be started, stopped and queried for whether it is
 * running.
 */
package com.vivo.agent.business.chatmode.view;

public interface ChatModeAnimationController {
    boolean isActive();
    void start();
    void stop();
}
