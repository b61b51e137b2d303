// Stand-in for the IDE platform's Factory: creates a value.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Factory<T> {
  T create();
}
