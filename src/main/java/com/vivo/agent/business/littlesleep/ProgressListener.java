/*
 * Callback that receives an updated progress value as an int.
 */
package com.vivo.agent.business.littlesleep;

public interface ProgressListener {
    void onProgressChanged(int progress);
}
