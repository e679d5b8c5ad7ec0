package com.vivo.agent.interact;

import android.os.Bundle;

/**
 * An interaction in which the user picks among options.
 */
public abstract class OptionsRequest extends InteractRequest {
    public abstract void onOptionsResult(boolean isFinal, Option[] options, Bundle extras);
}
