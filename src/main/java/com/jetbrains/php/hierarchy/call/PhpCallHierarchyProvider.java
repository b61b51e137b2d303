/*
 * Entry point for the PHP call hierarchy: it takes the target Function from the data context,
 * creates a PhpCallHierarchyBrowser for it, and switches an activated browser to the callers view.
 */
package com.jetbrains.php.hierarchy.call;

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase;
import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;

import org.jetbrains.annotations.NotNull;

public class PhpCallHierarchyProvider implements HierarchyProvider {
  @Override
  public PsiElement getTarget(@NotNull DataContext dataContext) {
    return PhpHierarchyUtils.getFunction(dataContext);
  }

  @NotNull
  @Override
  public HierarchyBrowser createHierarchyBrowser(@NotNull PsiElement target) {
    return new PhpCallHierarchyBrowser(target.getProject(), target);
  }

  /**
   * The cast relies on the browser having been created by createHierarchyBrowser above.
   */
  @Override
  public void browserActivated(@NotNull HierarchyBrowser hierarchyBrowser) {
    ((PhpCallHierarchyBrowser)hierarchyBrowser).changeView(CallHierarchyBrowserBase.getCallerType());
  }
}
