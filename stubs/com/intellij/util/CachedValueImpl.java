// Stand-in for the IDE platform's CachedValueImpl: a cached value made straight from its provider.
package com.intellij.util;

import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import org.jetbrains.annotations.NotNull;

public class CachedValueImpl<T> implements CachedValue<T> {
  private final CachedValue<T> myValue;

  public CachedValueImpl(@NotNull CachedValueProvider<T> provider) {
    myValue = CachedValuesManager.getManager(null).createCachedValue(provider);
  }

  @Override
  public T getValue() { return myValue.getValue(); }

  @Override
  public @NotNull CachedValueProvider<T> getValueProvider() { return myValue.getValueProvider(); }

  @Override
  public boolean hasUpToDateValue() { return myValue.hasUpToDateValue(); }

  @Override
  public T getUpToDateOrNull() { return myValue.getUpToDateOrNull(); }
}
