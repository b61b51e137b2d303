/*
 * Flags assignment expressions inside the conditions of if, elseif, ternary, do-while, while and
 * for. Each visitor method passes its condition to checkCondition, which reports every assignment
 * found at or below the condition. Only an if whose condition is not a MultiassignmentExpression
 * gets the quick fix. The fix moves the assignment into a statement before the if and leaves the
 * assigned variable in the condition.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.surroundWith.PhpBlockSurrounder;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAssignmentInConditionInspection extends PhpInspection {
  /**
   * Stateless, so the single INSTANCE is shared by every registered problem.
   */
  private static class PhpMoveAssignmentOutOfTheConditionQuickFix implements LocalQuickFix {
    private static final LocalQuickFix INSTANCE = new PhpMoveAssignmentOutOfTheConditionQuickFix();

    @Override
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    public String getFamilyName() {
      return PhpAssignmentInConditionInspection.getMoveAssignmentOutOfTheConditionFixName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is registered on the assignment itself, so the start element is expected to be
      // that assignment; anything else makes the fix do nothing.
      AssignmentExpression assignmentExpression = ObjectUtils.tryCast(descriptor.getStartElement(), AssignmentExpression.class);
      if (assignmentExpression == null) {
        return;
      }

      final PhpPsiElement variable = assignmentExpression.getVariable();
      if (variable == null) {
        return;
      }

      // The fix only acts when the assignment's direct parent is the If; an assignment nested
      // deeper in the condition is left unchanged.
      final If parentIf = ObjectUtils.tryCast(assignmentExpression.getParent(), If.class);
      if (parentIf == null) {
        return;
      }

      final PsiElement parent = parentIf.getParent();
      // For example, `if ($a = f())` gets `$a = f();` inserted just before it in the same parent.
      // The text is read here, before the replacement below changes it.
      final PsiElement introducedAssignmentStatement = parent.addBefore(
        PhpPsiElementFactory.createStatement(project, assignmentExpression.getText() + ';'), parentIf
      );

      // The assignment is replaced only after the statement is built, so the condition then tests
      // `$a`, the value just assigned; swapping the two steps would copy the bare variable
      // instead.
      assignmentExpression.replace(variable);

      // When the if is the direct child of a control statement or an else, the new statement and
      // the if are wrapped in one block so they stay together there.
      if (parent instanceof ControlStatement || parent instanceof Else) {
        new PhpBlockSurrounder().surroundElements(
          project, new PsiElement[]{introducedAssignmentStatement, parentIf}
        );
      }
    }
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If ifStatement) {
        final PsiElement condition = ifStatement.getCondition();
        if (condition instanceof MultiassignmentExpression) {
          checkCondition(holder, condition);
        }
        else {
          checkCondition(holder, condition, PhpMoveAssignmentOutOfTheConditionQuickFix.INSTANCE);
        }
      }

      @Override
      public void visitPhpElseIf(ElseIf elseIfStatement) {
        checkCondition(holder, elseIfStatement.getCondition());
      }

      @Override
      public void visitPhpTernaryExpression(TernaryExpression ternaryExpression) {
        checkCondition(holder, ternaryExpression.getCondition());
      }

      @Override
      public void visitPhpDoWhile(DoWhile doWhileStatement) {
        checkCondition(holder, doWhileStatement.getCondition());
      }

      @Override
      public void visitPhpWhile(While whileStatement) {
        checkCondition(holder, whileStatement.getCondition());
      }

      @Override
      public void visitPhpFor(For forStatement) {
        // A for loop can have several comma-separated conditions, and each one is checked.
        for (PhpPsiElement condition: forStatement.getConditionalExpressions()) {
          checkCondition(holder, condition);
        }
      }
    };
  }

  private static void checkCondition(
    @NotNull ProblemsHolder holder,
    @Nullable PsiElement condition,
    LocalQuickFix... fixes
  ) {
    // The non-strict search includes the condition itself, so both `if ($a = f())` and an
    // assignment nested inside the condition are reported. An empty fixes array reports the
    // problem with no quick fix.
    for (AssignmentExpression assignment: PhpPsiUtil.findChildrenNonStrict(condition, AssignmentExpression.class)) {
      holder.registerProblem(assignment, PhpBundle.message("inspection.assignment.in.condition"), fixes);
    }
  }

  /**
   * Used as the quick fix's family name. It is static, so it can be read without an inspection
   * instance.
   */
  @Nls
  public static String getMoveAssignmentOutOfTheConditionFixName() {
    return PhpBundle.message("inspection.assignment.in.condition.move.assignment.out.of.condition.fix.name");
  }
}
