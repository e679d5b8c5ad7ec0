package com.vivo.agent.interact;

import android.os.Bundle;

/**
 * An interaction whose answer the service gives through onContinue.
 */
public abstract class ContinueRequest extends InteractRequest {
    public abstract void onContinue(Bundle result);
}
