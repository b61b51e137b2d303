/*
 * Reports calls to the global array_search whose result is only tested with === false or !==
 * false, and offers to replace them with in_array or !in_array. The result may be compared
 * directly, or stored in a variable by a lone assignment statement whose later reads are all such
 * comparisons. getInArrayNegation decides whether a call qualifies and which form it needs. For
 * the assignment case it walks control-flow successors in
 * allVariableUsagesAreInFalseComparisonContext, which calls getInArrayNegation back with
 * assignment analysis turned off. The quick fix then rebuilds the argument text and swaps it into
 * the chosen target.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpNamedArgumentsWithChangedOrderInspection;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitReplaceAssertMethodReferenceQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.StatementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArraySearchInBooleanContextInspection extends PhpInspection {
  /**
   * Only strict comparisons count, because array_search can return 0, which loosely equals false.
   */
  private static final TokenSet STRICT_COMPARISON = TokenSet.create(PhpTokenTypes.opIDENTICAL, PhpTokenTypes.opNOT_IDENTICAL);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        if (!PhpCodeInsightUtil.isGlobalFunctionCallWithName(reference, "array_search")) return;

        // A null result means the value is used in some way other than a strict comparison with
        // false, so nothing is reported.
        final Boolean inArrayNegated = getInArrayNegation(reference, true);
        if (inArrayNegated == null) return;

        final ASTNode nameNode = reference.getNameNode();
        if (nameNode == null) return;

        // Climbs out of parentheses so that the comparison around a call like (array_search($n,
        // $h)) === false is found.
        PsiElement operand = reference;
        while (operand.getParent() instanceof ParenthesizedExpression) {
          operand = operand.getParent();
        }
        // In an assignment only the call is replaced, giving $pos = in_array($n, $h). Otherwise
        // the whole comparison is replaced, so array_search($n, $h) !== false becomes in_array($n,
        // $h).
        final PsiElement replacementTarget = operand.getParent() instanceof AssignmentExpression ? reference : operand.getParent();
        // The problem is placed on the name token, while the fix holds both the call and the
        // replacement target.
        holder.registerProblem(nameNode.getPsi(), PhpBundle.message(
                               "inspection.message.can.be.replaced.with.in.array.call",
                               inArrayNegated ? "!in_array" : "in_array"),
                               new PhpReplaceWithInArrayCallQuickFix(reference, replacementTarget, inArrayNegated));
      }
    };
  }

  /**
   * Returns true when the replacement must be !in_array, false when it must be plain in_array, and
   * null when the call does not qualify.
   */
  @Nullable
  private static Boolean getInArrayNegation(PsiElement arraySearchFunction, boolean checkVariablesAssignment) {
    AssignmentExpression parentAssignment = (AssignmentExpression)PhpPsiUtil.getParentByCondition(arraySearchFunction, false, AssignmentExpression.INSTANCEOF,
                                                                                                  Statement.INSTANCEOF);
    // The assignment path applies only when the call itself is the assigned value and the caller
    // asked for it. A parenthesized value comes back here through
    // getNegationFromFalseComparisonContext with the parentheses as the subject.
    if (parentAssignment != null && parentAssignment.getValue() == arraySearchFunction && checkVariablesAssignment) {
      final PsiElement assigmentGrandgranParent = parentAssignment.getParent();
      // The assignment must be the sole child of a plain statement, as in $pos = array_search($n,
      // $h);. An assignment nested in, say, an if condition yields null.
      if (!(assigmentGrandgranParent instanceof StatementImpl) || assigmentGrandgranParent.getChildren().length != 1 ||
          assigmentGrandgranParent.getFirstChild() != parentAssignment) {
        return null;
      }
      // A target that is not a simple Variable, or that has no access instruction, skips the flow
      // check. The call's parent is then the assignment, so the fallback below returns null.
      final Variable variable = ObjectUtils.tryCast(parentAssignment.getVariable(), Variable.class);
      final PhpAccessVariableInstruction accessInstruction =
        variable != null ? PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class) : null;
      if (accessInstruction != null) {
        // The stored value stays a search result, so the call becomes in_array without negation.
        // The later comparisons against false keep working on the boolean.
        return allVariableUsagesAreInFalseComparisonContext(variable, accessInstruction) ? false : null;
      }
    }
    // For a direct use, the answer depends on the expression immediately around the call.
    return getNegationFromFalseComparisonContext(arraySearchFunction, checkVariablesAssignment);
  }

  /**
   * Looks one level up from the call, recursing through parentheses, to find a strict comparison
   * whose other side is the false literal.
   */
  @Nullable
  private static Boolean getNegationFromFalseComparisonContext(PsiElement arraySearchFunction, boolean checkVariablesAssignment) {
    final PsiElement parent = arraySearchFunction.getParent();
    if (parent instanceof ParenthesizedExpression) {
      return getInArrayNegation(parent, checkVariablesAssignment);
    }
    else if (parent instanceof BinaryExpression) {
      final IElementType operation = ((BinaryExpression)parent).getOperationType();
      if (STRICT_COMPARISON.contains(operation)) {
        PsiElement leftOperand = ((BinaryExpression)parent).getLeftOperand();
        PsiElement rightOperand = ((BinaryExpression)parent).getRightOperand();
        // The opposite operand is whichever side is not the call, so both array_search(...) ===
        // false and false === array_search(...) match.
        final PsiElement opposite =
          leftOperand == arraySearchFunction ? rightOperand : rightOperand == arraySearchFunction ? leftOperand : null;
        if (PhpLangUtil.isFalse(opposite)) {
          // === false tests for "not found" and needs !in_array, so it returns true; !== false
          // returns false.
          return operation == PhpTokenTypes.opIDENTICAL;
        }
      }
    }
    return null;
  }

  /**
   * True only if at least one later read of the variable exists and every read reached is a strict
   * comparison with false.
   */
  private static boolean allVariableUsagesAreInFalseComparisonContext(Variable variable,
                                                                      PhpAccessVariableInstruction assignmentInstruction) {
    final Ref<Boolean> nonBooleanContextExists = new Ref<>(false);
    final Ref<Boolean> usagesExists = new Ref<>(false);
    PhpControlFlowUtil.processSuccessors(assignmentInstruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        // Skips the assignment's own target, which the walk also meets.
        if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variable.getName()) && instruction.getAnchor() != variable) {
          // A write replaces the stored search result, so the walk stops there.
          if (!instruction.getAccess().isRead()) {
            return false;
          }
          usagesExists.set(true);
          // Passing false keeps this check to the comparison context and avoids starting another
          // assignment analysis. For example, if ($pos === false) passes, but echo $pos marks the
          // variable as used elsewhere.
          if (getInArrayNegation(instruction.getAnchor(), false) == null) {
            nonBooleanContextExists.set(true);
            return false;
          }
        }
        return true;
      }
    });
    // An unread variable yields false, so a bare $pos = array_search(...); is not reported.
    return !nonBooleanContextExists.get() && usagesExists.get();
  }

  /**
   * The call is kept as the start element and the replacement target as the end element; both are
   * handed back to invoke.
   */
  private static class PhpReplaceWithInArrayCallQuickFix extends LocalQuickFixOnPsiElement {
    /**
     * When set, the generated expression gets a leading !.
     */
    private final boolean myInArrayNegated;

    private PhpReplaceWithInArrayCallQuickFix(FunctionReference arraySearchCall,
                                              PsiElement replacementTarget,
                                              boolean inArrayNegated) {
      super(arraySearchCall, replacementTarget);
      myInArrayNegated = inArrayNegated;
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement functionCall,
                       @NotNull PsiElement replacementTarget) {
      FunctionReference arraySearchCall = (FunctionReference)functionCall;
      ParameterList parameterList = arraySearchCall.getParameterList();
      if (parameterList == null) {
        return;
      }
      // Named arguments are first put into declaration order and then stripped of their names, so
      // the argument text works positionally.
      PhpNamedArgumentsWithChangedOrderInspection.sortNamedArguments(project, parameterList);
      PhpUnitReplaceAssertMethodReferenceQuickFix.dropNameIdentifiers(parameterList);
      // in_array takes needle, haystack and strict in the same order as array_search, so the
      // argument text is reused as is.
      String newExpressionText = "in_array(" + parameterList.getText() + ")";
      if (myInArrayNegated) {
        newExpressionText = '!' + newExpressionText;
      }
      replacementTarget.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpExpression.class, newExpressionText));
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.in.array.call");
    }
  }
}
