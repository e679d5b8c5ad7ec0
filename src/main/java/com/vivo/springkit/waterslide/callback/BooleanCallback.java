/*
 * Callback that receives a single boolean flag when a state changes.
 */
package com.vivo.springkit.waterslide.callback;

public interface BooleanCallback {
  void onStateChanged(boolean finished);
}
