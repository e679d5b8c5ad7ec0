package com.vivo.agent.interact;

import android.os.Bundle;

/**
 * A request that hears which options were chosen.
 */
public interface OptionResultListener {
    void onOptionResult(boolean finished, Option[] options, Bundle bundle);
}
