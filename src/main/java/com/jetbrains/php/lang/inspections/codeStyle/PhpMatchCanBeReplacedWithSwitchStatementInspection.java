/*
 * Flags PHP 8 match expressions that sit at statement level and offers a quick fix that rewrites
 * the enclosing statement as a switch. The visitor first checks the parent shape with
 * canConvertToSwitch. It then compares each arm condition's global type with the argument's type
 * to choose between a plain fix and one labelled as changing semantics, since match compares
 * strictly and switch compares loosely. The fix derives a per-case prefix from the parent
 * (assignment target plus operator, or the parent's leading text), builds the switch text arm by
 * arm, and replaces the nearest enclosing Statement.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpSwitchCanBeReplacedWithMatchExpressionInspection.PhpReplaceSwitchWithMatchExpressionFix;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.PhpMatchExpressionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMatchCanBeReplacedWithSwitchStatementInspection extends PhpInspection {

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
        if (canConvertToSwitch(matchExpression)) {
          // Only the fix's label differs between the two branches; the rewrite itself is the same.
          if (semanticsWillNotBeChanged(matchExpression)) {
            holder.registerProblem(
              matchExpression.getFirstChild(),
              PhpBundle.message("inspection.message.match.can.be.replaced.with.switch"),
              new PhpReplaceMatchWithSwitchExpressionFix(false)
            );
          }
          else {
            holder.registerProblem(
              matchExpression.getFirstChild(),
              PhpBundle.message("inspection.message.match.can.be.replaced.with.switch.changing.semantics"),
              new PhpReplaceMatchWithSwitchExpressionFix(true)
            );
          }
        }
      }
    };
  }

  /**
   * Returns false when the argument is missing. Otherwise it returns true only if every condition
   * across all arms has a global type equal to the argument's. For example, an int argument with
   * conditions 1 and 2 passes, while a '1' string condition selects the warning fix. A match with
   * no conditions yields true.
   */
  private static boolean semanticsWillNotBeChanged(@NotNull PhpMatchExpression matchExpression) {
    PhpExpression argument = matchExpression.getArgument();
    if (argument == null) return false;

    PhpType matchExpressionArgumentType = argument.getGlobalType();

    return ContainerUtil.all(PhpMatchExpressionImpl.getAllConditions(matchExpression), e -> e.getGlobalType().equals(matchExpressionArgumentType));
  }

  /**
   * Accepts only a match whose parent is an assignment, throw, print or Statement, and whose
   * grandparent is a Statement. Anything nested deeper, such as a match used inside a larger
   * expression, is rejected, so the whole statement can be swapped for a switch.
   */
  private static boolean canConvertToSwitch(PhpMatchExpression matchExpression) {
    PsiElement parent = matchExpression.getParent();

    if (!(parent instanceof AssignmentExpression) &&
        !(parent instanceof PhpThrowExpression) &&
        !(parent instanceof PhpPrintExpression) &&
        !(parent instanceof Statement)) {
      return false;
    }

    return parent.getParent() instanceof Statement;
  }

  public static class PhpReplaceMatchWithSwitchExpressionFix implements LocalQuickFix {

    /**
     * Affects only the family name shown to the user, not the generated code.
     */
    private final boolean showWarning;

    public PhpReplaceMatchWithSwitchExpressionFix(boolean showWarning) {
      this.showWarning = showWarning;
    }

    @Override
    public @NotNull String getFamilyName() {
      if (showWarning) {
        return PhpBundle.message("intention.family.name.replace.match.with.switch.statement.changing.semantics");
      }
      else {
        return PhpBundle.message("intention.family.name.replace.match.with.switch.statement");
      }
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the match's first child, so the fix walks up from there to
      // reach the match expression.
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), PhpMatchExpression.class::isInstance);
      if (matchExpression == null) return;

      PsiElement matchExpressionParent = matchExpression.getParent();
      if (matchExpressionParent == null) return;

      // Null means the parent is a bare Statement, so each arm body is emitted as a standalone
      // expression statement.
      String armBodyPrefix = null;

      if (matchExpressionParent instanceof AssignmentExpression) {
        AssignmentExpression assignmentExpression = ((AssignmentExpression)matchExpressionParent);

        PhpPsiElement variable = assignmentExpression.getVariable();
        if (variable == null) return;

        // Variable text followed by the operator text from getAssignOpText, so every case body
        // assigns to the same target the match fed.
        armBodyPrefix = variable.getText() +
                        PhpReplaceSwitchWithMatchExpressionFix.getAssignOpText(assignmentExpression);
      } else if (matchExpressionParent instanceof PhpThrowExpression ||
                 matchExpressionParent instanceof PhpReturn ||
                 matchExpressionParent instanceof PhpEchoStatement ||
                 matchExpressionParent instanceof PhpPrintExpression
      ) {
        // Reuses the parent's leading child text, such as its keyword, so "return match…" becomes
        // "return <body>;" in each case.
        armBodyPrefix = matchExpressionParent.getFirstChild().getText() + " ";
      } else if(!(matchExpressionParent instanceof Statement)) {
        // Any other parent kind cannot be expressed as a per-case prefix, so the fix does nothing.
        return;
      }

      if (matchExpressionParent instanceof AssignmentExpression) {
        // Must run before the replacement below, while the assignment is still in the tree.
        removeVariableAssignmentIfSafe(matchExpression, (AssignmentExpression)matchExpressionParent);
      }

      PsiElement parentStatement = PhpPsiUtil.getParentByCondition(matchExpression, Statement.INSTANCEOF);
      if (parentStatement == null) return;

      // Throw and return already leave the switch, so break is added only for the other shapes to
      // stop fall-through into the next case.
      boolean addBreaks = !(matchExpressionParent instanceof PhpThrowExpression) && !(matchExpressionParent instanceof PhpReturn);

      parentStatement
        .replace(PhpPsiElementFactory.createStatement(project, generateSwitchFrom(matchExpression, armBodyPrefix, addBreaks)));
    }

    /**
     * Keeps the earlier assignment for SelfAssignmentExpression parents. It also keeps it when
     * there is no default arm, because the switch may then match no case and the variable must
     * keep its prior value. Only when every path assigns is the earlier assignment statement
     * deleted.
     */
    private static void removeVariableAssignmentIfSafe(PhpMatchExpression matchExpression, AssignmentExpression assignmentExpression) {
      if (assignmentExpression instanceof SelfAssignmentExpression || matchExpression.getDefaultMatchArm() == null) {
        return;
      }

      Pair<PsiElement, PsiElement> prevAssignmentStatementToAssignedValue =
        PhpReplaceSwitchWithMatchExpressionFix.getPrevAssignmentStatementToAssignedValue(assignmentExpression);

      // Only the statement half of the pair is used. Null means no removable earlier assignment
      // was found.
      PsiElement assignmentStatement = prevAssignmentStatementToAssignedValue.getFirst();

      if (assignmentStatement != null) {
        assignmentStatement.delete();
      }
    }

    /**
     * Builds the switch as one flat string. For example, match($a){1,2=>'x', default=>'y'} with
     * prefix P and breaks becomes switch($a){case 1:case 2:P'x';break;default:P'y';break;}.
     */
    private static @NotNull String generateSwitchFrom(@NotNull PhpMatchExpression matchExpression,
                                                      @Nullable String armBodyPrefix,
                                                      boolean addBreaks) {
      PhpExpression matchExpressionArgument = matchExpression.getArgument();
      // A missing argument yields "switch(){", and the resulting text is still handed to the
      // statement factory.
      String switchArgument = matchExpressionArgument != null ? matchExpressionArgument.getText() : "";

      StringBuilder text = new StringBuilder("switch(" + switchArgument + "){");

      for (PhpMatchArm arm : matchExpression.getMatchArms()) {
        generateCaseConditionsFrom(text, arm.getConditions());
        generateCaseBodyText(text, arm, armBodyPrefix, addBreaks);
      }

      // The default arm is emitted after all regular arms, with the same prefix and break
      // handling.
      Optional.ofNullable(matchExpression.getDefaultMatchArm())
        .ifPresent(defaultArm -> {
          text.append("default:");
          generateCaseBodyText(text, defaultArm, armBodyPrefix, addBreaks);
        });

      text.append("}");

      return text.toString();
    }

    private static void generateCaseConditionsFrom(@NotNull StringBuilder text,
                                                   @NotNull List<@NotNull PhpExpression> conditions) {
      // Each condition gets its own empty case label, so several conditions fall through to the
      // one shared body that follows.
      for (PhpExpression condition : conditions) {
        text.append("case ");
        text.append(condition.getText());
        text.append(":");
      }
    }

    private static void generateCaseBodyText(@NotNull StringBuilder text,
                                             PhpMatchArm arm,
                                             @Nullable String armBodyPrefix,
                                             boolean addBreaks) {
      if (armBodyPrefix != null) {
        text.append(armBodyPrefix);
      }

      PhpExpression bodyExpression = arm.getBodyExpression();
      // An arm without a body still receives the prefix and the break, but no expression or
      // semicolon.
      if (bodyExpression != null) {
        text.append(bodyExpression.getText());
        text.append(";");
      }

      if (addBreaks) {
        text.append("break;");
      }
    }
  }
}
