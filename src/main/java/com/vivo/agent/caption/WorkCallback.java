/*
 * Callback with one method that receives an amount of work and an untyped argument.
 */
package com.vivo.agent.caption;

public interface WorkCallback {

    void onWork(int workLoad, Object arg);
}
