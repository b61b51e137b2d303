/*
 * Reports else branches whose body is just an if statement, which should be written as one elseif
 * instead. PhpMergeNestedConditionIntention.getInnerOnlyIf decides whether the else body qualifies
 * and returns the inner if, or null. No quick fix is offered.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpMergeNestedConditionIntention;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpSeparateElseIfInspection extends PhpInspection implements CleanupLocalInspectionTool {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpElse(Else elseStatement) {
        If ifStatement = PhpMergeNestedConditionIntention.getInnerOnlyIf(elseStatement.getStatement());
        if (ifStatement != null) {

          // The highlight range is relative to the else element: it runs from the else's start to
          // the end of the inner if's first child. Example: else at offset 100 and that child
          // ending at 107 give range 0..7.
          holder.registerProblem(elseStatement, TextRange.create(0, ifStatement.getFirstChild().getTextRange().getEndOffset() -
              elseStatement.getTextRange().getStartOffset()), PhpBundle.message("inspection.message.psr.usage.else.if.construct"));
        }
      }
    };
  }
}
