/*
 * Offers an "echo" postfix template that turns the topmost expression passing the
 * NOT_FIELD_CONSTANT filter into an echo statement, with the caret placed after it.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpEchoPostfixTemplate extends PhpStringBasedPostfixTemplate {

  public PhpEchoPostfixTemplate() {
    super("echo", "echo expr;", PhpPostfixUtils.selectorTopmost(PhpPostfixUtils.NOT_FIELD_CONSTANT));
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "echo $expr$;$END$";
  }

}
