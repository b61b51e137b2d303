// Stand-in for the IDE platform's CachedValue: a value computed again once a dependency changed.
package com.intellij.psi.util;

import org.jetbrains.annotations.NotNull;

public interface CachedValue<T> {
  T getValue();

  @NotNull CachedValueProvider<T> getValueProvider();

  boolean hasUpToDateValue();

  T getUpToDateOrNull();
}
