/*
 * Reports double-quoted string literals that would mean the same in single quotes and offers a fix
 * that swaps the quotes. The visitor skips single-quoted literals, heredocs and anything inside a
 * PHPDoc comment. Whether the double quotes are needed is decided by
 * PhpReplaceUnnecessaryDoubleQuotesPasteProcessor.areDoubleQuotesNecessary, so this inspection and
 * the paste processor share one rule. Implementing CleanupLocalInspectionTool makes it eligible
 * for code cleanup runs.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.actions.copyPaste.PhpReplaceUnnecessaryDoubleQuotesPasteProcessor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.intentions.PhpReplaceQuotesIntention;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * @see PhpReplaceUnnecessaryDoubleQuotesPasteProcessor
 */
public class PhpUnnecessaryDoubleQuotesInspection extends PhpInspection implements CleanupLocalInspectionTool {
  /**
   * The fix keeps no state, so one shared instance serves every reported problem.
   */
  private static final LocalQuickFix FIX = new PhpReplaceUnnecessaryDoubleQuotesQuickFix();

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
        // The checks run in this order, so the parent walk and the necessity check run only for
        // double-quoted, non-heredoc literals.
        if (!expression.isSingleQuote() && !expression.isHeredoc() &&
            PsiTreeUtil.getParentOfType(expression, PhpDocComment.class) == null &&
            !PhpReplaceUnnecessaryDoubleQuotesPasteProcessor.areDoubleQuotesNecessary(expression)) {
          holder.registerProblem(expression, PhpBundle.message("inspection.message.double.quotes.are.unnecessary"), FIX);
        }
      }
    };
  }

  private static class PhpReplaceUnnecessaryDoubleQuotesQuickFix extends PhpQuickFixBase {
    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("replace.unnecessary.double.quotes");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast holds because problems are only registered on the StringLiteralExpression itself.
      StringLiteralExpression expression = (StringLiteralExpression)descriptor.getStartElement();
      // PhpReplaceQuotesIntention builds the single-quoted literal, which replaces the original
      // node.
      expression.replace(PhpReplaceQuotesIntention.createLiteralWithChangedQuotes(expression));
    }
  }
}
