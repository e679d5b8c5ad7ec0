package com.vivo.agent.base.common;

/**
 * Common base type of the presenters and of the full-screen view models.
 */
public class BaseAgentComponent {
}
