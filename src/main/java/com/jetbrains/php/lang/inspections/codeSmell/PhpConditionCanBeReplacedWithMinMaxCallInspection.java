/*
 * Reports comparisons whose two outcomes each pick one of the two compared operands, and offers to
 * rewrite them as a min() or max() call. The visitor handles ternaries directly. It also handles
 * if/else statements whose branches each hold a single return or a single assignment. Both paths
 * go through checkCondition, which matches operands to variants, rejects side effects, boolean
 * mixes and nullable types, and chooses min or max. The quick fix later finds the construct again
 * as the parent of the highlighted element and rebuilds it from text.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpSwitchCanBeReplacedWithMatchExpressionInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.intentions.PhpInvertIfIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConditionCanBeReplacedWithMinMaxCallInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(@NotNull If ifStatement) {
        // Only a plain if/else qualifies; with no else, or with any elseif, there is no two-way
        // choice to fold into one call.
        final Else elseBranch = ifStatement.getElseBranch();
        if (elseBranch == null || ifStatement.getElseIfBranches().length > 0) {
          return;
        }

        // Each variant is the returned value or the assigned right-hand side of the branch's
        // single statement, or null when the branch holds anything else.
        final PhpExpression trueVariant = extractRhsFromOnlyStatement(ifStatement.getStatement());
        final PhpExpression falseVariant = extractRhsFromOnlyStatement(elseBranch.getStatement());

        final Statement trueStatement = PhpInvertIfIntention.getOnlyStatement(ifStatement.getStatement());
        final Statement falseStatement = PhpInvertIfIntention.getOnlyStatement(elseBranch.getStatement());

        // Both branches must be the same kind (both returns or both assignments). Comparing the
        // statements keeps a return from pairing with an assignment.
        if (trueVariant == null || falseVariant == null || trueStatement == null || falseStatement == null ||
            (trueStatement instanceof PhpReturn) != (falseStatement instanceof PhpReturn)) {
          return;
        }
        // Once the return check above passes and both variants are non-null, a true branch holding
        // an assignment means the false branch holds one too, so the cast is valid. The shared
        // homogeneity check from the switch-to-match inspection must then also accept the pair.
        if (trueStatement.getFirstChild() instanceof AssignmentExpression &&
            !PhpSwitchCanBeReplacedWithMatchExpressionInspection.isHomogeneousAssignments(
              (PhpExpression)trueStatement.getFirstChild(), (PhpExpression)falseStatement.getFirstChild())) {
          return;
        }
        // The if's first child is highlighted so that applyFix, which takes the parent of the
        // highlighted element, lands on the If itself.
        checkCondition(holder, ifStatement.getFirstChild(), ifStatement.getCondition(), trueVariant, falseVariant);
      }

      @Override
      public void visitPhpTernaryExpression(@NotNull TernaryExpression expression) {
        // Highlighting the condition works the same way: its parent is the TernaryExpression that
        // the quick fix replaces.
        checkCondition(holder, expression.getCondition(), expression.getCondition(), expression.getTrueVariant(), expression.getFalseVariant());
      }
    };
  }

  /**
   * Returns the value a branch produces: the argument of a sole return, or the right side of a
   * sole assignment. Returns null when getOnlyStatement yields nothing, for a return with no
   * expression, and for any other kind of statement.
   */
  @Nullable
  private static PhpExpression extractRhsFromOnlyStatement(@Nullable PhpPsiElement statement) {
    Statement onlyStatement = PhpInvertIfIntention.getOnlyStatement(statement);
    if (onlyStatement == null) {
      return null;
    }
    if (onlyStatement instanceof PhpReturn) {
      return ObjectUtils.tryCast(((PhpReturn)onlyStatement).getArgument(), PhpExpression.class);
    }
    if (onlyStatement.getFirstChild() instanceof AssignmentExpression) {
      return PhpSwitchCanBeReplacedWithMatchExpressionInspection
        .destructureAssignment((AssignmentExpression)onlyStatement.getFirstChild()).getSecond();
    }
    return null;
  }

  /**
   * Registers a min or max problem only when the condition is an ordering comparison whose two
   * operands are, in some order, exactly the two variants.
   */
  private static void checkCondition(@NotNull final ProblemsHolder holder,
                                     @Nullable PsiElement elementToHighlight,
                                     @Nullable PhpPsiElement condition,
                                     @Nullable PhpPsiElement trueVariant,
                                     @Nullable PhpPsiElement falseVariant) {
    if (!(condition instanceof BinaryExpression) || trueVariant == null || falseVariant == null || elementToHighlight == null) {
      return;
    }
    final IElementType opType = ((BinaryExpression)condition).getOperationType();

    // Equality and all other operators have no min/max equivalent, so only <, <=, > and >= pass.
    if (opType != PhpTokenTypes.opLESS && opType != PhpTokenTypes.opLESS_OR_EQUAL &&
        opType != PhpTokenTypes.opGREATER && opType != PhpTokenTypes.opGREATER_OR_EQUAL) {
      return;
    }
    PsiElement leftOperand = ((BinaryExpression)condition).getLeftOperand();
    // leftEqFalse records which variant the left operand matched, and the other variant must then
    // match the right operand. For `$a < $b ? $a : $b`, the left operand equals the true variant,
    // so leftEqFalse is false and $b must equal the right operand.
    boolean leftEqFalse = PhpPsiUtil.areElementsEquivalent(falseVariant, leftOperand);
    if (!leftEqFalse && !PhpPsiUtil.areElementsEquivalent(leftOperand, trueVariant)) {
      return;
    }
    final @NotNull PsiElement second = leftEqFalse ? trueVariant : falseVariant;
    final PsiElement rightOperand = ((BinaryExpression)condition).getRightOperand();
    // The original code evaluates one operand twice (once in the comparison, once in the branch),
    // while the rewrite evaluates each once. Operands that may have side effects would therefore
    // behave differently, so they are rejected.
    if (!PhpPsiUtil.areElementsEquivalent(rightOperand, second) ||
        (PhpSideEffectDetector.canContainSideEffect(leftOperand) || PhpSideEffectDetector.canContainSideEffect(rightOperand))) {
      return;
    }

    // Operand types are completed with global() against the project before the boolean and
    // nullable checks below inspect them.
    PhpType leftOpType = new PhpType().add(leftOperand).global(condition.getProject());
    PhpType rightOpType = new PhpType().add(rightOperand).global(condition.getProject());

    // A comparison is skipped if exactly one of its two operands can be boolean.
    if (PhpStrictTypeCheckingInspection.hasBoolean(leftOpType) && !PhpStrictTypeCheckingInspection.hasBoolean(rightOpType) ||
        PhpStrictTypeCheckingInspection.hasBoolean(rightOpType) && !PhpStrictTypeCheckingInspection.hasBoolean(leftOpType)) {
      return;
    }

    if (leftOpType.isNullable() || rightOpType.isNullable()) {
      return;
    }

    // XOR of "left operand matched the false variant" with "operator is < or <=". For example, `$a
    // < $b ? $a : $b` gives false ^ true, so min. `$a > $b ? $a : $b` gives false ^ false, so max.
    // `$a < $b ? $b : $a` gives true ^ true, so max.
    boolean isMin = leftEqFalse ^ (opType == PhpTokenTypes.opLESS || opType == PhpTokenTypes.opLESS_OR_EQUAL);
    if (isMin) {
      holder.registerProblem(
        elementToHighlight,
        PhpBundle.message("inspection.message.can.be.replaced.with.min.max.call", "min"),
        PhpReplaceConditionWithMinMaxCall.REPLACE_WITH_MIN
      );
    }
    else {
      holder.registerProblem(
        elementToHighlight,
        PhpBundle.message("inspection.message.can.be.replaced.with.min.max.call", "max"),
        PhpReplaceConditionWithMinMaxCall.REPLACE_WITH_MAX
      );
    }
  }

  /**
   * The only state is the min/max flag, so two shared instances serve every registered problem.
   */
  private static class PhpReplaceConditionWithMinMaxCall implements LocalQuickFix {
    private static final PhpReplaceConditionWithMinMaxCall REPLACE_WITH_MIN = new PhpReplaceConditionWithMinMaxCall(true);
    private static final PhpReplaceConditionWithMinMaxCall REPLACE_WITH_MAX = new PhpReplaceConditionWithMinMaxCall(false);

    private final boolean myIsMin;

    private PhpReplaceConditionWithMinMaxCall(boolean isMin) {
      myIsMin = isMin;
    }

    @NotNull
    @Override
    public String getName() {
      return PhpBundle.message("intention.name.replace.with.min.max.call", myIsMin ? "min" : "max");
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.min.max.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The highlighted element is either the if's first child or the ternary's condition, so its
      // parent is the construct to replace.
      var element = descriptor.getPsiElement().getParent();

      if (element instanceof If) {
        replaceIfStatementWithMinMaxCall(project, (If)element);
      }
      else if (element instanceof TernaryExpression) {
        PsiElement trueVariant = ((TernaryExpression)element).getTrueVariant();
        PsiElement falseVariant = ((TernaryExpression)element).getFalseVariant();
        if (trueVariant == null || falseVariant == null) {
          return;
        }
        // The whole ternary becomes the call, with operands copied from the condition rather than
        // from the variants.
        element.replace(PhpPsiElementFactory.createFunctionReference(project, getMinMaxCall(((TernaryExpression)element).getCondition())));
      }
    }

    /**
     * Repeats the visitor's extraction and returns without editing if any piece is missing.
     */
    private void replaceIfStatementWithMinMaxCall(@NotNull Project project, @NotNull If ifStatement) {
      PhpExpression trueVariant = extractRhsFromOnlyStatement(ifStatement.getStatement());
      if (trueVariant == null) {
        return;
      }
      Else elseBranch = ifStatement.getElseBranch();
      if (elseBranch == null) {
        return;
      }
      PhpExpression falseVariant = extractRhsFromOnlyStatement(elseBranch.getStatement());
      if (falseVariant == null) {
        return;
      }
      Statement onlyStatement = PhpInvertIfIntention.getOnlyStatement(ifStatement.getStatement());
      if (onlyStatement == null) {
        return;
      }
      PsiElement child = onlyStatement.getFirstChild();
      // For an assignment other than a SelfAssignmentExpression, the statement that the
      // switch-to-match helper reports as the previous assignment to the same variable is deleted,
      // when one exists, before the if is replaced.
      if (child instanceof AssignmentExpression && !(child instanceof SelfAssignmentExpression)) {
        var prevAssignmentToValue = PhpSwitchCanBeReplacedWithMatchExpressionInspection.PhpReplaceSwitchWithMatchExpressionFix
          .getPrevAssignmentStatementToAssignedValue(ifStatement, ((AssignmentExpression)child).getVariable());
        if (prevAssignmentToValue.first != null) {
          prevAssignmentToValue.first.delete();
        }
      }
      // The prefix comes from the assignment when there is one, and otherwise from the return
      // statement. The new statement text is that prefix, a space, the call and a semicolon.
      String leftHandSideText = PhpSwitchCanBeReplacedWithMatchExpressionInspection.PhpReplaceSwitchWithMatchExpressionFix
        .getLeftHandSideText(child instanceof AssignmentExpression ? child : onlyStatement);
      String minMaxCallText = leftHandSideText + " " + getMinMaxCall(ifStatement.getCondition()) + ";";
      ifStatement.replace(PhpPsiElementFactory.createStatement(project, minMaxCallText));
    }

    @NotNull
    private String getMinMaxCall(PsiElement condition) {
      // checkCondition registers this quick fix only for binary conditions, so any other input
      // here breaks a precondition.
      assert condition instanceof BinaryExpression;

      PsiElement leftOperand = ((BinaryExpression)condition).getLeftOperand();
      PsiElement rightOperand = ((BinaryExpression)condition).getRightOperand();
      assert leftOperand != null && rightOperand != null;

      // Operands keep their source order and text, so `$a < $b` yields `min($a, $b)`.
      return (myIsMin ? "min" : "max") + "(" + leftOperand.getText() + ", " + rightOperand.getText() + ")";
    }
  }
}
