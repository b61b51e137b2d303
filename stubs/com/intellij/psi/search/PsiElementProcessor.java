// Stand-in for the IDE platform's PsiElementProcessor: processes PSI elements one by one; false stops.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface PsiElementProcessor<T extends PsiElement> {
  boolean execute(@NotNull T element);
}
