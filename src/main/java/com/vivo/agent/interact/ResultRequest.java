package com.vivo.agent.interact;

import android.os.Bundle;

/**
 * An interaction whose answer the service gives through onResult.
 */
public abstract class ResultRequest extends InteractRequest {
    public abstract void onResult(Bundle result);
}
