/*
 * Postfix template that wraps the topmost expression before the caret in a throw statement,
 * offered only when that expression could be an exception.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpThrowPostfixTemplate extends PhpStringBasedPostfixTemplate {

  /**
   * Only PHP expressions pass, and only when the annotator finds their type could derive from an
   * exception. This filter takes the place of the default field and constant filter.
   */
  public static final Condition<PsiElement> IS_THROWABLE =
    element -> element instanceof PhpExpression && PhpAnnotatorVisitor.isCouldBeDerivedFromException(element.getProject(), (PhpExpression)element);

  public PhpThrowPostfixTemplate() {
    super("throw", "throw expr", PhpPostfixUtils.selectorTopmost(IS_THROWABLE));
  }

  @Nullable
  @Override
  public String getTemplateString(@NotNull PsiElement element) {
    return "throw $expr$;" + "$END$";
  }
}
