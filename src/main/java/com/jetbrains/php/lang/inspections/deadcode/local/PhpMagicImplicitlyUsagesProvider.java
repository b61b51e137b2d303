/*
 * Marks any PHP method whose name PhpLangUtil treats as magic as implicitly used, so the dead-code
 * check does not report it; every other element, and every read or write, is left to other
 * providers.
 */
package com.jetbrains.php.lang.inspections.deadcode.local;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;

public class PhpMagicImplicitlyUsagesProvider implements ImplicitUsageProvider {
  @Override
  public boolean isImplicitUsage(@NotNull PsiElement element) {
    if (element instanceof Method) {
      String methodName = ((Method)element).getName();
      return PhpLangUtil.isMagicMethod(methodName);
    }

    return false;
  }

  @Override
  public boolean isImplicitRead(@NotNull PsiElement element) {
    return false;
  }

  @Override
  public boolean isImplicitWrite(@NotNull PsiElement element) {
    return false;
  }
}
