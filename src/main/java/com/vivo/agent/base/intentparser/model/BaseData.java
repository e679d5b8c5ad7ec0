package com.vivo.agent.base.intentparser.model;

/**
 * The data a display step of a recognised command carries for its handler (for a "jump" step, the
 * page to open); each kind of step has its subclass.
 */
public class BaseData {
}
