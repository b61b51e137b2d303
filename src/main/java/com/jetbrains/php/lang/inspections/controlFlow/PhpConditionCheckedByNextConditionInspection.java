/*
 * Reports an operand of a PHP `&&` or `||` chain when a condition on the other side makes it
 * redundant, and treats `if (a) { if (b) … }` or `if (a) { while (b) … }` as `a && b`. Both sides
 * are flattened into parts joined by the same operator. Each right part goes through the
 * initial-state processors, which yield variable DFA states. Each left part is then re-analysed
 * against every such state, in plain and negated form, and `isChecked` decides whether the right
 * state makes it redundant. The first match is reported with a fix that deletes the operand or
 * replaces it with `true`, and stops the check.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.dataFlow.PhpConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer.PhpTypeContract;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer.PhpClassEqualToState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBaseStateConditionDFAnalyzer.PhpFunctionCallDfaState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor.PhpVariableDfaState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor.PhpVariableDfaStateWithInstruction;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeSmell.PhpInstanceofIsAlwaysTrueInspection.PhpDeleteBinaryOperandQuickFix;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpInitialDfaBasedTypeStateAnalyzer;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaAnalyzerProcessor;
import com.jetbrains.php.lang.inspections.controlFlow.constantCondition.PhpPreviousDfaBaseStateConditionDFAnalyzer;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator.ConstantValue;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.codeInsight.typeInference.PhpDfaBasedAnalyzerProcessor.wrapWithInstruction;
import static com.jetbrains.php.lang.inspections.codeSmell.PhpInstanceofIsAlwaysTrueInspection.getFixInternal;
import static com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection.createPreviousAnalyzer;
import static com.jetbrains.php.lang.inspections.controlFlow.PhpConditionAlreadyCheckedInspection.createProcessorsToFindInitialState;
import static com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector.canContainSideEffect;

public class PhpConditionCheckedByNextConditionInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpBinaryExpression(final BinaryExpression expression) {
        // Any operator reaches `doCheck`, which returns at once unless it is `&&` or `||`.
        doCheck(expression.getOperationType(), expression.getLeftOperand(), expression.getRightOperand());
      }

      @Override
      public void visitPhpIf(If ifStatement) {
        // An `if` with `elseif` or `else` branches is skipped, so that only nested checks
        // equivalent to `outer && inner` are examined.
        if (!isSimpleIf(ifStatement)) return;

        Statement body = ifStatement.getStatement();
        // A braced body counts only when it has exactly one statement; `tryCast` yields null when
        // that statement is not a control statement.
        ControlStatement innerControlStatement = ObjectUtils.tryCast(body instanceof GroupStatement
                                                                     ? ((GroupStatement)body).getOnlyStatement()
                                                                     : body, ControlStatement.class);
        if (innerControlStatement instanceof If && isSimpleIf((If)innerControlStatement) || innerControlStatement instanceof While) {
          // The nesting is analysed as an `&&` of the outer and inner conditions.
          doCheck(PhpTokenTypes.opAND, ifStatement.getCondition(), innerControlStatement.getCondition());
        }
      }

      private boolean isSimpleIf(If innerOnlyIf) {
        return innerOnlyIf != null && innerOnlyIf.getElseIfBranches().length == 0 && innerOnlyIf.getElseBranch() == null;
      }

      private void doCheck(final IElementType type, final PsiElement leftOperand, final PsiElement rightOperand) {
        if (type != PhpTokenTypes.opAND && type != PhpTokenTypes.opOR) {
          return;
        }
        // Operands that may have side effects are skipped, because the offered fix deletes or
        // replaces the left operand and would drop that effect.
        if (canContainSideEffect(leftOperand) || canContainSideEffect(rightOperand)) return;
        PsiElement right = PhpPsiUtil.unparenthesize(rightOperand);
        if (right == null) return;

        // Right parts are analysed under the outcome that keeps the chain going: true for `&&` and
        // false for `||`.
        final boolean isTrue = type == PhpTokenTypes.opAND;
        // For `$a && ($b && $c)` the right side splits into `$b` and `$c`, and each is tested
        // separately.
        for (PsiElement rightPart : splitByToken(right, type)) {
          for (PhpVariableDfaState<PhpDfaBasedTypeState> rightState : findStates(rightPart, isTrue)) {
            // It returns after the first registered problem, so each expression pair is reported
            // at most once.
            if (doCheck(leftOperand, type, rightPart, isTrue, rightState)) {
              return;
            }
          }
        }
      }

      // Returns true once a problem has been registered, which ends the caller's loops. A null
      // state yields false.
      private boolean doCheck(@Nullable PsiElement leftOperand,
                              @Nullable IElementType operationType,
                              PsiElement right,
                              boolean isTrue, PhpVariableDfaState<PhpDfaBasedTypeState> rightState) {
        if (rightState == null) {
          return false;
        }
        for (PsiElement left : splitByToken(leftOperand, operationType)) {
          // The left part is tested both plain and negated; either one matching is enough.
          if (stateFromLeftElementWillBeCheckedInRightState(left, isTrue, rightState, false) ||
              stateFromLeftElementWillBeCheckedInRightState(left, isTrue, rightState, true)) {
            // The highlight and fix target the outermost enclosing parentheses, so `(($x))` is
            // removed as a whole.
            PsiElement element = getTopmostParenthesizedExpression(left);
            // Inside a binary expression the operand is deleted; otherwise, as in a nested-if
            // condition, it is replaced with the constant `true`.
            LocalQuickFix fix = element.getParent() instanceof BinaryExpression
                                ? new PhpDeleteBinaryOperandQuickFix(element)
                                : getFixInternal(ConstantValue.TRUE, element);
            // The navigation fix is offered only in on-the-fly mode.
            LocalQuickFix[] fixes =
              isOnTheFly ? new LocalQuickFix[]{fix, new MyPhpShowCauseInstructionQuickFix(right, left)} : new LocalQuickFix[]{fix};

            holder.registerProblem(element, PhpBundle.message("inspection.message.will.be.covered.by", right.getText()),
                                   fixes);
            return true;
          }
        }
        return false;
      }

      // True only when the left analysis gives a known state that differs from the right state, on
      // the same variable name and not `ISSET`, and `isChecked` confirms it.
      private boolean stateFromLeftElementWillBeCheckedInRightState(PsiElement left,
                                                                    boolean isTrue,
                                                                    PhpVariableDfaState<PhpDfaBasedTypeState> rightState,
                                                                    boolean negations) {
        // The right state is wrapped without an instruction, so it serves only as the seed for the
        // previous-state analyzer.
        PhpVariableDfaStateWithInstruction<PhpDfaBasedTypeState> state = wrapWithInstruction(null, rightState);
        PhpPreviousDfaAnalyzerProcessor analyzer =
          createPreviousAnalyzer(left, state, negations, TextRange.EMPTY_RANGE, true);
        // A null analyzer means the left part cannot be related to this state.
        if (analyzer == null) return false;

        PhpPreviousDfaBaseStateConditionDFAnalyzer dfaAnalyzer = analyzer.createAnalyzer();
        // States are kept where the analysis is ambiguous.
        dfaAnalyzer.preserveStatesInAmbiguousStates();
        PhpDfaBaseStateConditionDFAnalyzer.PhpVariableDfaState leftState = dfaAnalyzer.performDFA(left, true);
        PhpDfaBasedTypeState leftDfaState = leftState.getState();
        return !analyzer.isUnknown(leftState) &&
               !leftDfaState.is(rightState.getState()) &&
               StringUtil.equals(rightState.getVariableName(), leftState.getVariableName()) &&
               leftDfaState != PhpDfaBaseStateConditionDFAnalyzer.ISSET &&
               isChecked(holder.getProject(), leftDfaState, rightState.getState(), isTrue);
      }
    };
  }

  /**
   * Climbs through parenthesized parents: for `((a))` starting at `a`, it returns the outer
   * `((a))`.
   */
  private static @NotNull PsiElement getTopmostParenthesizedExpression(@NotNull PsiElement element) {
    while (element.getParent() instanceof ParenthesizedExpression) {
      element = element.getParent();
    }
    return element;
  }

  /**
   * Recursively flattens nested binary expressions with the given operator, keeping left-to-right
   * order. With `&&`, `a && (b || c)` gives `[a, b || c]`. A null or empty element gives an empty
   * list.
   */
  private static Collection<PsiElement> splitByToken(PsiElement element, IElementType type) {
    element = PhpPsiUtil.unparenthesize(element);
    if (element == null) {
      return Collections.emptyList();
    }
    if (element instanceof BinaryExpression && ((BinaryExpression)element).getOperationType() == type) {
      Collection<PsiElement> res = new ArrayList<>();
      res.addAll(splitByToken(((BinaryExpression)element).getLeftOperand(), type));
      res.addAll(splitByToken(((BinaryExpression)element).getRightOperand(), type));
      return res;
    }
    return Collections.singleton(element);
  }

  private static boolean isChecked(@NotNull Project project, PhpDfaBasedTypeState left, PhpDfaBasedTypeState right, boolean isTrue) {
    // A not-primitive left state paired with a class-equality right state is never reported.
    // Neither is a typed call guard.
    if (left == PhpDfaDelegateBasedTypeState.NOT_PRIMITIVE && right instanceof PhpClassEqualToState ||
        mayBeTypedCallGuard(left, right)) {
      return false;
    }

    // For `&&` the right state must be covered by the left one; for `||` the right state must be
    // excluded by it.
    return isTrue ? right.coveredBy(project, left, true) : right.excludedBy(project, left, true);
  }

  /**
   * Matches a not-null state produced by a primitive type checker when the right side is a
   * function call one of whose resolved targets has a parameter typed to intersect that checker's
   * type.
   */
  private static boolean mayBeTypedCallGuard(PhpDfaBasedTypeState left, PhpDfaBasedTypeState right) {
    return left instanceof PhpNotNullByPrimitiveTypeChecker &&
           right instanceof PhpFunctionCallDfaState &&
           hasTypedParameterWithTypeCheckerName(((PhpFunctionCallDfaState)right).getCall(),
                                                ((PhpNotNullByPrimitiveTypeChecker)left).getPrimitiveTypeCheckerName());
  }

  private static boolean hasTypedParameterWithTypeCheckerName(FunctionReference call, String typeCheckerName) {
    // An unknown checker name yields no contract, and so false.
    PhpTypeContract typeContract = PhpTypeConditionDFAnalyzer.getTypeFromPrimitiveTypeChecker(typeCheckerName);
    return typeContract != null &&
           call.multiResolveStrict(Function.class)
             .stream().flatMap(f -> Arrays.stream(f.getParameters()))
             .anyMatch(p -> PhpType.intersects(p.getDeclaredType(), typeContract.getType()));
  }

  /**
   * Runs every initial-state processor on the operand under the given result and keeps only the
   * states that are not unknown. The result may hold several states or none.
   */
  private static Collection<PhpVariableDfaState<PhpDfaBasedTypeState>> findStates(PsiElement operand, boolean result) {
    var res = new ArrayList<PhpVariableDfaState<PhpDfaBasedTypeState>>();
    for (PhpInitialDfaBasedTypeStateAnalyzer<?> initialDfaBasedTypeStateAnalyzer : createProcessorsToFindInitialState()) {
      PhpConditionDFAnalyzer<? extends PhpVariableDfaState<PhpDfaBasedTypeState>> analyzer =
        initialDfaBasedTypeStateAnalyzer.createAnalyzer();
      var state = analyzer.performDFA(operand, result);
      if (!initialDfaBasedTypeStateAnalyzer.isUnknown(state)) {
        res.add(state);
      }
    }
    return res;
  }

  /**
   * Navigates to the right-hand condition and names the left operand's text in its hint.
   */
  private static class MyPhpShowCauseInstructionQuickFix extends PhpNavigateToElementQuickFix {
    private MyPhpShowCauseInstructionQuickFix(@NotNull PsiElement rightElement, PsiElement leftElement) {
      super(rightElement,
            PhpBundle.message("intention.family.name.navigate.to.cause"),
            PhpBundle.message("hint.evaluation.fully.contains", leftElement.getText()));
    }
  }
}
