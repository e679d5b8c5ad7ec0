/*
 * Listener receiving integer left and top coordinates plus an integer type.
 */
package com.vivo.springkit.waterslide.callback;

public interface IntUpdateListener {
  void onUpdate(int newLeft, int newTop, int type);
}
