/*
 * Rewrites a PHP number literal without its digit separators. applyFix climbs from the problem
 * element to the enclosing expression and stops unless that expression is a NUMBER element. It
 * then builds a new NUMBER from the literal text and puts it in place of the old one.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpRemoveNumericLiteralsSeparatorsQuickFix implements LocalQuickFix {
  /**
   * The fix keeps no state, so one shared instance serves every problem.
   */
  static final LocalQuickFix INSTANCE = new PhpRemoveNumericLiteralsSeparatorsQuickFix();

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("remove.numeric.literals.separators");
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    PsiElement expression = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpExpression.INSTANCEOF);
    // This also stops when no enclosing expression is found.
    if (!PhpPsiUtil.isOfType(expression, PhpElementTypes.NUMBER)) return;

    // The replacement is parsed from the text that PhpPsiUtil.getLiteralText returns; if no NUMBER
    // can be built from it, the literal is left unchanged.
    PsiElement numberWithRemovedSeparators =
      PhpPsiElementFactory.createFromText(project, PhpElementTypes.NUMBER, PhpPsiUtil.getLiteralText(expression));

    if (numberWithRemovedSeparators == null) return;
    expression.replace(numberWithRemovedSeparators);
  }
}
