package com.vivo.agent.interact;

import android.os.Bundle;

/**
 * An interaction whose answer the service gives through onUpdate.
 */
public abstract class UpdateRequest extends InteractRequest {
    public abstract void onUpdate(boolean isFinal, Bundle result);
}
