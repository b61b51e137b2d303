// Stand-in for the IDE platform's ArrayFactory: creates typed arrays.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ArrayFactory<T> {
  T @NotNull [] create(int count);
}
