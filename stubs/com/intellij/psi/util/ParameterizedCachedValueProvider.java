// Stand-in for the IDE platform's ParameterizedCachedValueProvider.
package com.intellij.psi.util;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ParameterizedCachedValueProvider<T, P> {
  @Nullable CachedValueProvider.Result<T> compute(P param);
}
