/*
 * Callback reporting a selected voice string together with its index.
 */
package com.vivo.agent.caption.view;

public interface StringIntListener {
    void onItemSelected(String selectedVoice, int index);
}
