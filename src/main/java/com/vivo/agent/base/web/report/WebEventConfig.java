package com.vivo.agent.base.web.report;

/**
 * The web event configuration under the name the voice service uses; see
 * com.vivo.agent.base.web.event.WebEventConfig.
 */
public class WebEventConfig extends com.vivo.agent.base.web.event.WebEventConfig {
}
