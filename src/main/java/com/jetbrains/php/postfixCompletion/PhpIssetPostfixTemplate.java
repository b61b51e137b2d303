/*
 * Provides the "isset" postfix template, which wraps the topmost eligible expression in isset(...)
 * and then in an if statement. Only field references, array access expressions and variables are
 * eligible. The public condition below does this check, and the selector filters with it.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.SurroundPostfixTemplateBase;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.surroundWith.PhpExpressionWithIfSurrounder;

import org.jetbrains.annotations.NotNull;

public class PhpIssetPostfixTemplate extends SurroundPostfixTemplateBase {

  /**
   * Delegates to isAvailableAsIssetArgument. For example, $a->b or $arr[0] passes, while a call
   * such as f() fails.
   */
  public static final Condition<PsiElement> IS_AVAIALABLE_AS_ISSET_ARGUMENT = element -> isAvailableAsIssetArgument(element);

  protected PhpIssetPostfixTemplate() {
    super("isset", "if (isset(expr))", PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorTopmost(IS_AVAIALABLE_AS_ISSET_ARGUMENT));
  }

  @NotNull
  @Override
  protected String getHead() {
    // Together with the tail, this turns an expression such as $a into isset($a) inside the if
    // condition.
    return "isset(";
  }

  @NotNull
  @Override
  protected String getTail() {
    return ")";
  }

  @NotNull
  @Override
  protected Surrounder getSurrounder() {
    return new PhpExpressionWithIfSurrounder();
  }

  private static boolean isAvailableAsIssetArgument(PsiElement element) {
    return PhpPsiUtil.isOfType(element, PhpElementTypes.FIELD_REFERENCE) ||
           PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_ACCESS_EXPRESSION) ||
           PhpPsiUtil.isOfType(element, PhpStubElementTypes.VARIABLE);
  }

}
