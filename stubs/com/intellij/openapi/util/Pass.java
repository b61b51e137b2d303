// Stand-in for the IDE platform's Pass: a callback given one value.
package com.intellij.openapi.util;

public abstract class Pass<T> implements java.util.function.Consumer<T> {
  public abstract void pass(T t);

  @Override
  public void accept(T t) {
    pass(t);
  }
}
