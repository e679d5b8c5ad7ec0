/*
 * Callbacks for when the Jovi egg is shown or hidden.
 */
package com.vivo.agent.floatwindow.joviegg.listener;

public interface JoviEggListener {
    void onEggShown();

    void onEggHidden();
}
