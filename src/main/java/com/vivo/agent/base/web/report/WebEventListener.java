package com.vivo.agent.base.web.report;

/**
 * The web event listener under the name the voice service uses.
 */
public interface WebEventListener extends com.vivo.agent.base.web.event.WebEventListener {
}
