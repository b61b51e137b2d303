// Stand-in for the IDE platform's HierarchyProvider: the type/method/call hierarchy extension of a language.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HierarchyProvider {
  /** The element to show the hierarchy of (from the caret or the selection), or null. */
  @Nullable PsiElement getTarget(@NotNull DataContext dataContext);

  @NotNull HierarchyBrowser createHierarchyBrowser(@NotNull PsiElement target);

  /** Called after the browser was created: picks the initial view. */
  void browserActivated(@NotNull HierarchyBrowser hierarchyBrowser);
}
