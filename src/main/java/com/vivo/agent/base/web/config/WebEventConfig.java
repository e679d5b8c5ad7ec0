package com.vivo.agent.base.web.config;

/**
 * The web event configuration under the name the Application uses; see
 * com.vivo.agent.base.web.event.WebEventConfig.
 */
public class WebEventConfig extends com.vivo.agent.base.web.event.WebEventConfig {
}
