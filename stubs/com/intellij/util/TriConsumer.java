// Stand-in for com.intellij.util.TriConsumer: a consumer of three values.
package com.intellij.util;

@FunctionalInterface
public interface TriConsumer<A, B, C> {
  void accept(A a, B b, C c);
}
