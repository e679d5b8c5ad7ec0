/*
 * Common supertype that lets titles, add buttons and receivers share one list.
 */
package com.vivo.agent.business.autobroadcast.model;

public class BaseItem {
}
