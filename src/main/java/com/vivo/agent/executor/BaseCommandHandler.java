package com.vivo.agent.executor;

import com.vivo.actor.sdk.ActorManagerApi;

/**
 * Base of the command handlers that run a parsed agent command (IntentCommand JSON) and answer
 * through the agent they were made with (report the result, speak, notify, report data).
 */
public abstract class BaseCommandHandler {
    protected ActorManagerApi mActorManagerApi;

    public BaseCommandHandler(ActorManagerApi manager) {
        mActorManagerApi = manager;
    }

    public abstract void handleCommand(String command);
}
