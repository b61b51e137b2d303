// Stand-in for the IDE platform's ParameterizedCachedValue.
package com.intellij.psi.util;

public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);

  boolean hasUpToDateValue();
}
