/*
 * Flags plain assignments whose value is a binary expression that can be written as a compound
 * assignment, such as `$a = $a + $b` becoming `$a += $b`. For each assignment, the visitor first
 * tries the direct match from PhpReplaceableAssignmentCondition, where the assigned variable
 * equals one operand of the top-level operator. If that fails, it asks the complex quick fix for a
 * suitable operator inside the expression and offers that fix instead. The operator set depends on
 * whether the project supports COALESCE_ASSIGN. Both paths report through registerProblem, which
 * builds the message from the fix's replacement text.
 */
package com.jetbrains.php.lang.inspections.assignment;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.assignment.PhpPhpReplaceComplexAssignmentWithOperatorAssignmentQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.assignment.PhpReplaceAssignmentWithOperatorAssignmentQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpAssignmentReplaceableWithOperatorAssignmentInspection extends PhpInspection {
  /**
   * Math, bitwise and concatenation operators are offered for rewriting whatever the language
   * level.
   */
  private static final TokenSet alwaysReplaceableOperatorTypes = TokenSet.orSet(PhpTokenTypes.tsMATH_OPS,
                                                                                PhpTokenTypes.tsBIT_BINARY_OPS,
                                                                                TokenSet.create(PhpTokenTypes.opCONCAT));
  /**
   * Adds the coalesce operator to the base set; it is used only when the project supports
   * COALESCE_ASSIGN.
   */
  private static final TokenSet replaceableOperatorTypes74 = TokenSet.orSet(alwaysReplaceableOperatorTypes,
                                                                            TokenSet.create(PhpTokenTypes.opCOALESCE));
  /**
   * Only these operators accept the variable as the right operand, so `$a = $b * $a` is flagged
   * while `$a = $b - $a` and `$a = $b . $a` are not.
   */
  private static final TokenSet commutativeOperatorTypes = TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMUL,
                                                                           PhpTokenTypes.opBIT_AND, PhpTokenTypes.opBIT_OR,
                                                                           PhpTokenTypes.opBIT_XOR);
  /**
   * The two-argument constructor puts no restriction on the remaining operand.
   */
  private static final Condition<AssignmentExpression> alwaysReplaceableAssignmentCondition =
    new PhpReplaceableAssignmentCondition(alwaysReplaceableOperatorTypes, commutativeOperatorTypes);
  private static final Condition<AssignmentExpression> replaceableAssignmentCondition74 =
    new PhpReplaceableAssignmentCondition(replaceableOperatorTypes74, commutativeOperatorTypes);

  /**
   * Chooses the condition by the assignment's project language level; the else branch of the
   * visitor repeats the same check, so both paths use the same operator set.
   */
  private static boolean isReplaceableAssignment(AssignmentExpression expression) {
    final Project project = expression.getProject();

    if (PhpLanguageFeature.COALESCE_ASSIGN.isSupported(project)) {
      return replaceableAssignmentCondition74.value(expression);
    }

    return alwaysReplaceableAssignmentCondition.value(expression);
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignment) {
        // Only assignments whose whole right side is a binary expression are considered; `$a =
        // foo()` is skipped before any condition runs.
        final BinaryExpression expression = ObjectUtils.tryCast(assignment.getValue(), BinaryExpression.class);
        if (expression == null) {
          return;
        }
        // Direct case, for example `$s = $s . $t`, where the fix name is built from the operator
        // text.
        if (isReplaceableAssignment(assignment)) {
          String operator = PhpReplaceAssignmentWithOperatorAssignmentQuickFix.getOperatorText(expression);
          String name = PhpBundle.message("quickfix.replace.assignment.with.operator.assignment.name", operator);
          registerProblem(new PhpReplaceAssignmentWithOperatorAssignmentQuickFix(name), assignment);
        }
        else {
          // Fallback for expressions the direct check rejects; it uses the same language-level
          // choice of operators.
          TokenSet replaceableOperatorTypes = PhpLanguageFeature.COALESCE_ASSIGN.isSupported(assignment.getProject())
                                              ? replaceableOperatorTypes74
                                              : alwaysReplaceableOperatorTypes;
          PsiElement operator = PhpPhpReplaceComplexAssignmentWithOperatorAssignmentQuickFix.getReplaceableOperatorWithMinorPrecedence(
            assignment, replaceableOperatorTypes);
          // Null means the helper found no replaceable operator, so nothing is reported for this
          // assignment.
          if (operator != null) {
            String name = PhpBundle.message("quickfix.replace.assignment.with.operator.assignment.name",
                                            PhpPhpReplaceComplexAssignmentWithOperatorAssignmentQuickFix.getOperatorText(operator));
            registerProblem(new PhpPhpReplaceComplexAssignmentWithOperatorAssignmentQuickFix(name, operator), assignment);
          }
        }
      }

      // Shared by both fix kinds, since the complex fix is passed as the simpler fix type; the
      // message quotes the exact text the fix would produce for this assignment.
      private void registerProblem(PhpReplaceAssignmentWithOperatorAssignmentQuickFix fix,
                                   AssignmentExpression assignment) {
        String replacementExpression = fix.getReplacementExpressionString(assignment);
        String text = PhpBundle.message("inspection.assignment.replaceable.with", replacementExpression);
        // The highlight type can drop to INFORMATION depending on the assigned variable; see
        // getHighlightType.
        holder.registerProblem(assignment, text, PhpReplaceableAssignmentCondition.getHighlightType(assignment), fix);
      }
    };
  }
}
