// Stand-in for the IDE platform's IntRef: a mutable int.
package com.intellij.openapi.util;

public class IntRef {
  private int myValue;

  public IntRef() { }

  public IntRef(int value) { myValue = value; }

  public int get() { return myValue; }

  public void set(int value) { myValue = value; }

  public int inc() { return ++myValue; }

  public int dec() { return --myValue; }

  @Override
  public String toString() { return String.valueOf(myValue); }
}
