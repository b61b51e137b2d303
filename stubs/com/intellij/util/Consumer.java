// Stand-in for the IDE platform's Consumer: takes a value.
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> {
  void consume(T t);
}
