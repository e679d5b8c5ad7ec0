/*
 * Mutable float cell, starting at zero, handed to each FlingAnimator.
 */
package com.vivo.springkit.property;

public final class FloatHolder {
  private float value = 0.0f;

  public void setValue(float value2) {
    this.value = value2;
  }

  public float getValue() {
    return this.value;
  }
}
