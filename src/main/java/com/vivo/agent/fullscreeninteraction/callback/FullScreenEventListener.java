/*
 * Empty marker interface that the listener interfaces here extend as a shared type.
 */
package com.vivo.agent.fullscreeninteraction.callback;

public interface FullScreenEventListener {

}
