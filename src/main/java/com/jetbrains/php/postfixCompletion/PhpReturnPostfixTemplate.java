/*
 * Postfix template that turns the topmost expression before the caret into a return statement,
 * with the caret placed after it.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReturnPostfixTemplate extends PhpStringBasedPostfixTemplate {

  public PhpReturnPostfixTemplate() {
    super("return", "return expr", PhpPostfixUtils.selectorTopmost());
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "return $expr$;" + "$END$";
  }
}
