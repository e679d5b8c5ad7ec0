package com.vivo.agent.base.util;

/**
 * The home view pager's manager. Its class object is the lock TextFilterUtil creates its
 * instance under.
 */
public class HomeViewpagerManager {
}
