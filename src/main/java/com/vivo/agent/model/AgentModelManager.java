package com.vivo.agent.model;

import com.vivo.agent.AgentService;
import com.vivo.agent.service.AgentServiceManager;

/**
 * Keeps the agent's view of the phone current: refresh() makes the running AgentService read the
 * foreground activity again, so checks that follow see the activity now on top.
 */
public class AgentModelManager {
    private static final AgentModelManager INSTANCE = new AgentModelManager();

    public static AgentModelManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        AgentService service = AgentServiceManager.getInstance().getAgentService();
        if (service != null) {
            service.updateForegroundActivity(0);
        }
    }
}
