package com.vivo.agent.base.util;

/**
 * The network helpers under a shorter name; see NetworkUtils2.
 */
public class NetworkUtils extends NetworkUtils2 {
}
