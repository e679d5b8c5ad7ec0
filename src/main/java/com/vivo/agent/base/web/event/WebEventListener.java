package com.vivo.agent.base.web.event;

import java.util.Map;

/**
 * Receives the events the web pages report (their key/value parameters).
 */
public interface WebEventListener {
    void onEvent(Map<String, String> data);
}
