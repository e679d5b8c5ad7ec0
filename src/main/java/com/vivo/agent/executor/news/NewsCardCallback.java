/*
 * Interface with one no-argument method for notifying a listener of an update.
 */
package com.vivo.agent.executor.news;

public interface NewsCardCallback {
    void onUpdate();
}
