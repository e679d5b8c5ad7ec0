/*
 * Marker interface with no methods; RainDateChecker takes one in its constructor.
 */
package com.vivo.agent.specialanimation.rainanimation.callback;

public interface AnimationListener {

}
