/*
 * Entry point for the PHP method hierarchy: it takes the function from the action's data context
 * as the target, opens a PhpMethodHierarchyBrowser on it, and on activation switches the browser
 * to the method-hierarchy type.
 */
package com.jetbrains.php.hierarchy.method;

import com.intellij.ide.hierarchy.HierarchyBrowser;
import com.intellij.ide.hierarchy.HierarchyProvider;
import com.intellij.ide.hierarchy.MethodHierarchyBrowserBase;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.hierarchy.PhpHierarchyUtils;

import org.jetbrains.annotations.NotNull;

public class PhpMethodHierarchyProvider implements HierarchyProvider {

  @Override
  public PsiElement getTarget(@NotNull DataContext dataContext) {
    return PhpHierarchyUtils.getFunction(dataContext);
  }

  @Override
  public @NotNull HierarchyBrowser createHierarchyBrowser(@NotNull PsiElement target) {
    PhpMethodHierarchyBrowser browser = new PhpMethodHierarchyBrowser(target.getProject(), target);
    return browser;
  }

  /**
   * Activation always selects the method type, the single tree the browser registers, and the cast
   * assumes the browser came from createHierarchyBrowser.
   */
  @Override
  public void browserActivated(@NotNull HierarchyBrowser hierarchyBrowser) {
    ((PhpMethodHierarchyBrowser)hierarchyBrowser).changeView(MethodHierarchyBrowserBase.getMethodType());
  }
}
