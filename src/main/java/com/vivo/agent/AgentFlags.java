package com.vivo.agent;

/**
 * Build flags. {@link #enabled} marks the "base agent" build, whose package and main process are
 * com.vivo.base.agent: this build (on). The other names are the same flag as its callers spell
 * it. {@link #isLite} marks the lite build (off).
 */
public final class AgentFlags {
    public static final boolean enabled = true;
    public static final boolean isEnable = enabled;
    public static final boolean isEnabled = enabled;
    public static final boolean IsNewBaseApp = enabled;
    public static final boolean isLite = false;

    private AgentFlags() {
    }
}
