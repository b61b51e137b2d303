/*
 * Shared base for PHP text-based postfix templates; it decides which element is replaced when a
 * template expands.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateExpressionSelector;
import com.intellij.codeInsight.template.postfix.templates.StringBasedPostfixTemplate;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;

import org.jetbrains.annotations.NotNull;

public abstract class PhpStringBasedPostfixTemplate extends StringBasedPostfixTemplate {

  public PhpStringBasedPostfixTemplate(@NotNull String name,
                                       @NotNull String example,
                                       @NotNull PostfixTemplateExpressionSelector selector) {
    super(name, example, selector);
  }

  @Override
  protected PsiElement getElementToRemove(PsiElement expr) {
    // An expression that sits directly in a group statement is replaced on its own. Otherwise its
    // parent, such as the enclosing statement, is replaced as a whole.
    return expr.getParent() instanceof GroupStatement ? expr : expr.getParent();
  }
}
