/*
 * Flags PHP 8 if chains whose conditions compare one expression with === against three or more
 * values and end in an else, and offers a fix that rewrites the chain as a match expression. The
 * visitor gets the compared expression and the branch list from the if-to-switch intention's
 * helpers, then leaves the final eligibility decision to the switch-to-match inspection. The fix
 * rebuilds the same expression and branches from the flagged if and passes them to that
 * inspection's fix.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithSwitchIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIfCanBeReplacedWithMatchExpressionInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(@NotNull If ifStatement) {
        // An if whose parent is an else is the tail of an enclosing chain, so it is skipped and
        // only the outermost if is checked.
        if (ifStatement.getParent() instanceof Else) {
          return;
        }
        PsiElement expression = PhpReplaceIfWithSwitchIntention.getConditionExpression(ifStatement, PhpTokenTypes.opIDENTICAL, true);
        if (expression == null) {
          return;
        }
        List<PhpReplaceIfWithSwitchIntention.IfStatementBranch> branches = new SmartList<>();
        PhpReplaceIfWithSwitchIntention.collectBranches(ifStatement, expression, branches, new SmartList<>(), PhpTokenTypes.opIDENTICAL);
        Else elseBranch = ifStatement.getElseBranch();
        // Two branches plus an else is left alone, and so is any chain without a final else.
        if (branches.size() < 3 || elseBranch == null) {
          return;
        }
        if (!PhpSwitchCanBeReplacedWithMatchExpressionInspection.canBeReplacedWithMatchExpression(ifStatement, branches, elseBranch)) {
          return;
        }

        // The problem is anchored on the if's first child rather than the whole statement; the fix
        // climbs back from that element to the If.
        holder.registerProblem(ifStatement.getFirstChild(), PhpBundle.message("inspection.message.can.be.replaced.with.match.expression"),
                               PhpReplaceIfWithMatchExpressionFix.INSTANCE);
      }
    };
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Match expressions exist only from PHP 8.0, so the inspection is off for lower language
    // levels.
    return PhpLanguageLevel.PHP800;
  }


  public static class PhpReplaceIfWithMatchExpressionFix implements LocalQuickFix {
    private static final LocalQuickFix INSTANCE = new PhpReplaceIfWithMatchExpressionFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.if.with.match.expression");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the first child registered by the visitor, so the nearest If ancestor
      // is the flagged statement.
      If ifStatement = (If)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), If.INSTANCEOF);
      assert ifStatement != null;
      List<PhpReplaceIfWithSwitchIntention.IfStatementBranch> branches = new SmartList<>();
      PsiElement expression = PhpReplaceIfWithSwitchIntention.getConditionExpression(ifStatement, PhpTokenTypes.opIDENTICAL, true);
      PhpReplaceIfWithSwitchIntention.collectBranches(ifStatement, expression, branches, new SmartList<>(), PhpTokenTypes.opIDENTICAL);
      // Branches are collected again from the current tree rather than carried over from the
      // visitor, and with none the fix does nothing.
      if (branches.isEmpty()) {
        return;
      }

      PhpSwitchCanBeReplacedWithMatchExpressionInspection.PhpReplaceSwitchWithMatchExpressionFix.applyFix(project, ifStatement,
                                                                                                          expression, branches);
    }
  }
}
