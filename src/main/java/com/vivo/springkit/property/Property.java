/*
 * Named abstract accessor that reads and writes a float on objects of type T.
 */
package com.vivo.springkit.property;

public abstract class Property<T> {
  final String name;

  public abstract float get(T object);

  public abstract void set(T object, float value);

  public Property(String name2) {
    this.name = name2;
  }
}
