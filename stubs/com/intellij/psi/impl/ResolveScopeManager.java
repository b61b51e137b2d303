// Stand-in for the IDE platform's ResolveScopeManager: the scope in which an element can be used.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;

public final class ResolveScopeManager {
  private ResolveScopeManager() { }

  /** Every file of the element's project. */
  public static @NotNull SearchScope getElementUseScope(@NotNull PsiElement element) {
    // This stub always gives the whole project, while the platform narrows the use scope for each
    // element.
    return GlobalSearchScope.allScope(element.getProject());
  }
}
