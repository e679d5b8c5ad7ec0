/*
 * Declares a listener told when a privacy setting of a given type becomes enabled or disabled.
 */
package com.vivo.agent.privacy;

public interface PrivacyListener {
    /**
     * 当隐私状态发生变化时回调
     */
    void onPrivacyChanged(String type, boolean isEnabled);
}
