/*
 * Quick fix that suppresses an inspection for one statement, taking as its container the nearest
 * suppressible element found by PhpSuppressionUtil, kept only when that element is a Statement.
 */
package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Statement;

import org.jetbrains.annotations.NotNull;

public class PhpSuppressForStatementCommentFix extends AbstractPhpSuppressFix {

  public PhpSuppressForStatementCommentFix(String toolId) {
    super(toolId, false);
  }

  @NotNull
  @Override
  public String getText() {
    return PhpBundle.message("intention.name.suppress.for.statement");
  }

  @Override
  public PsiElement getContainer(PsiElement context) {
    // A named declaration or comment found by the lookup is not a Statement, so the cast yields
    // null and there is no container for this fix.
    return ObjectUtils.tryCast(PhpSuppressionUtil.findEnclosingSuppressibleStatement(context), Statement.class);
  }
}
