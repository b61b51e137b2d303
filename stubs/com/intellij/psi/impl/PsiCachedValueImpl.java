// Stand-in for com.intellij.psi.impl.PsiCachedValueImpl: a cached value of a PSI manager's project.
package com.intellij.psi.impl;

import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import org.jetbrains.annotations.NotNull;

public class PsiCachedValueImpl<T> implements CachedValue<T> {
  private final CachedValue<T> myDelegate;

  public PsiCachedValueImpl(@NotNull PsiManager manager, @NotNull CachedValueProvider<T> provider) {
    myDelegate = CachedValuesManager.getManager(manager.getProject()).createCachedValue(provider, false);
  }

  @Override
  public T getValue() { return myDelegate.getValue(); }

  @Override
  public @NotNull CachedValueProvider<T> getValueProvider() { return myDelegate.getValueProvider(); }

  @Override
  public boolean hasUpToDateValue() { return myDelegate.hasUpToDateValue(); }

  @Override
  public T getUpToDateOrNull() { return myDelegate.getUpToDateOrNull(); }
}
